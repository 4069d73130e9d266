/*
 * Swaps digits character by character between Latin and Persian forms; every other character is
 * copied unchanged, and null gives null.
 */
package com.syvivia.common.utility;

/**
 * Converts digits between Latin and Persian forms.
 */
public class FormatHelper {
    /**
     * Each string holds the digits zero to nine in order, so a digit's index equals its value.
     */
    private static final String PERSIAN = "۰۱۲۳۴۵۶۷۸۹";
    private static final String ARABIC = "٠١٢٣٤٥٦٧٨٩";

    public static String toPersianNumber(String text) {
        if (text == null)
            return null;
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            out.append(c >= '0' && c <= '9' ? PERSIAN.charAt(c - '0') : c);
        return out.toString();
    }

    /**
     * Persian and Arabic-Indic digits become Latin ones.
     */
    public static String toGeorgianNumber(String text) {
        if (text == null)
            return null;
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Persian is checked first, then Arabic-Indic; a character in neither gives -1 and is
            // kept as it is.
            int digit = PERSIAN.indexOf(c) >= 0 ? PERSIAN.indexOf(c) : ARABIC.indexOf(c);
            out.append(digit >= 0 ? (char) ('0' + digit) : c);
        }
        return out.toString();
    }
}
