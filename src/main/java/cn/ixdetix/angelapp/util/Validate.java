/*
 * Checks a phone number against the eleven-digit pattern; null fails, and so does any other text,
 * e.g. "12800000000".
 */
package cn.ixdetix.angelapp.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Validate {

    /** 大陆手机号：1开头，第二位3-9，共11位 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean getPhoneBoolean(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
