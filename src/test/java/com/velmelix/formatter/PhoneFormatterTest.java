/*
 * Checks PhoneFormatter: +1 with ten digits gives (312) 555-1234, four digits open the area code,
 * three stay bare, and a longer number is left as typed.
 */
package com.velmelix.formatter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhoneFormatterTest {

    @Test
    public void formatsUsNumbersAsTheyAreTyped() {
        PhoneFormatter formatter = new PhoneFormatter();
        assertEquals("(312) 555-1234", formatter.format("+1 312 555 1234"));
        assertEquals("(312) 5", formatter.format("3125"));
        assertEquals("312", formatter.format("312"));
        assertEquals("44 20 7946 0958 11", formatter.format("44 20 7946 0958 11"));
    }
}
