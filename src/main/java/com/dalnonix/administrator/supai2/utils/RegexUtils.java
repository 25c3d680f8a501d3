/*
 * Rejects null first. The two lookaheads demand at least one digit and one letter, so abc123
 * passes and abcdef fails.
 */
package com.dalnonix.administrator.supai2.utils;

public class RegexUtils {
    /*
      密码要求6-16位数字和英文字母组合
     */
    public static boolean isPassword(String password) {
        return password != null && password.matches("(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{6,16}");
    }
}
