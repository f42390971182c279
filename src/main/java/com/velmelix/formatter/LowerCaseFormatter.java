/*
 * Lower-cases using US locale rules, so the result does not change with the device locale.
 */
package com.velmelix.formatter;

import java.util.Locale;

public class LowerCaseFormatter extends TextFormatter {

    @Override
    public String format(CharSequence text) {
        return text == null ? "" : text.toString().toLowerCase(Locale.US);
    }
}
