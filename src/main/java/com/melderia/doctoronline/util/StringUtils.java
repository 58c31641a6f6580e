package com.melderia.doctoronline.util;

/**
 * 描述：字符串工具
 */
public class StringUtils {

    /** null 或空串 */
    public static boolean isEmpty(String str) {
        // A string of spaces counts as non-empty.
        return str == null || str.length() == 0;
    }
}
