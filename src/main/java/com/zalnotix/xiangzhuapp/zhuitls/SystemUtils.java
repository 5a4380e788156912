/*
 * Static helper that writes a message line to standard output.
 */
package com.zalnotix.xiangzhuapp.zhuitls;

public class SystemUtils {

    public static void print(String msg) {
        System.out.println(msg);
    }
}
