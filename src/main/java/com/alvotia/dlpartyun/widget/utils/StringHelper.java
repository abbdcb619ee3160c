package com.alvotia.dlpartyun.widget.utils;

/**
 * String checks used throughout the app.
 */
public class StringHelper {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Whether the text is a mainland mobile number (the rule of StringUtils.isMobileNO). */
    public static boolean isPhoneCDMAValid(String phone) {
        return !isNullOrEmpty(phone) && StringUtils.isMobileNO(phone);
    }
}
