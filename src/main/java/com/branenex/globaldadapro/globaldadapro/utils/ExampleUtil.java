/*
 * isEmpty is true for null, zero length or whitespace-only text: "  " counts as empty, " a " does
 * not.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

/**
 * 推送相关小工具
 */
public class ExampleUtil {

    public static boolean isEmpty(String s) {
        if (null == s)
            return true;
        if (s.length() == 0)
            return true;
        if (s.trim().length() == 0)
            return true;
        return false;
    }
}
