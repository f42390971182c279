package com.velmelix.formatter;

/**
 * Turns text into its display form. CustomEditText applies one to its field as the user types.
 */
public abstract class TextFormatter {

    /**
     * Returns the formatted text; null gives an empty string.
     */
    public abstract String format(CharSequence text);
}
