/*
 * Static log call that takes a tag and a message and discards both.
 */
package com.lorsavan.util;

public class LogUtil2 {
    public static void log(Object tag, String message) {
    }
}
