package com.velmelix.formatter;

/**
 * Capitalizes the first letter of every word and leaves the other letters as they are, so "mary
 * ann mcDonald" gives "Mary Ann McDonald".
 */
public class WordCapFormatter extends TextFormatter {

    @Override
    public String format(CharSequence text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text);
        boolean wordStart = true;
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if (Character.isWhitespace(c)) {
                wordStart = true;
            } else if (wordStart) {
                result.setCharAt(i, Character.toUpperCase(c));
                wordStart = false;
            }
        }
        return result.toString();
    }
}
