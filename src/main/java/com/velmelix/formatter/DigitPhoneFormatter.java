package com.velmelix.formatter;

/**
 * Storage form of a phone number: only its digits and a '+', so "+1 (312) 555-1234" gives
 * "+13125551234".
 */
public class DigitPhoneFormatter extends TextFormatter {

    @Override
    public String format(CharSequence text) {
        return text == null ? "" : text.toString().replaceAll("[^\\d+]", "");
    }
}
