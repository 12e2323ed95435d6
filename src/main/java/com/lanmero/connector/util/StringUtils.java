/*
 * Static string helpers: a null-or-empty test and a parser that builds an int from every decimal
 * digit in a string, skipping all other characters.
 */
package com.lanmero.connector.util;

/**
 * 描述：字符串工具类
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The digits in the text, other characters skipped, as one number: " 5001" gives 5001 and
     * text with no digit gives 0.
     */
    public static Integer digitInteger(String str) {
        int nValue = 0;
        // A null str throws NullPointerException here; a sign is skipped, so "-5" gives 5, "a1b2"
        // gives 12, and past Integer.MAX_VALUE the int wraps around.
        for (char c : str.toCharArray()) {
            if (c >= '0' && c <= '9') {
                nValue = nValue * 10 + (c - '0');
            }
        }
        return nValue;
    }
}
