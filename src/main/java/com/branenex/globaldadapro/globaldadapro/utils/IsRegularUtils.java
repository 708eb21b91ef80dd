/*
 * Whole-string regex checks that return false for null instead of throwing.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class IsRegularUtils {

    /**
     * 手机号：1 开头的 11 位数字（第二位 3-9）
     */
    public static boolean isMobileNO(String mobiles) {
        // "13912345678" matches, while "12912345678" fails on the second digit.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    /**
     * 邮箱
     */
    public static boolean isEmailNO(String email) {
        return email != null && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumNo(String str) {
        // The empty string, a sign or a decimal point fails.
        return str != null && Pattern.matches("^[0-9]+$", str);
    }
}
