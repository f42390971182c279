package com.velmelix.formatter;

/**
 * US/Canada style from the digits of a number: "3125551234" and "+1 312 555 1234" give
 * "(312) 555-1234". Shorter digit runs are formatted as far as they go, so the text can be
 * formatted while typed: "312" stays "312", "3125" gives "(312) 5", "3125551" gives "(312) 555-1".
 * Numbers of more than 10 digits (other than a leading 1) are left as typed.
 */
public class PhoneFormatter extends TextFormatter {

    @Override
    public String format(CharSequence text) {
        if (text == null) {
            return "";
        }
        String digits = text.toString().replaceAll("\\D", "");
        if (digits.length() == 11 && digits.charAt(0) == '1') {
            digits = digits.substring(1);
        }
        if (digits.length() > 10) {
            return text.toString();
        }
        if (digits.length() <= 3) {
            return digits;
        }
        StringBuilder result = new StringBuilder("(").append(digits, 0, 3).append(") ");
        if (digits.length() <= 6) {
            return result.append(digits.substring(3)).toString();
        }
        return result.append(digits, 3, 6).append('-').append(digits.substring(6)).toString();
    }
}
