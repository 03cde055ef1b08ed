package com.telravo.base.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when the text holds something other than white space. */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** Masks the middle of a mobile number: 13812345678 becomes 138****5678. */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
