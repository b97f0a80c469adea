/*
 * Holds a shared UTF-8 Charset, looked up once at class load.
 */
package com.lorsavan.util;

import java.nio.charset.Charset;

public final class Charsets {
    public static final Charset UTF8;

    static {
        UTF8 = Charset.forName("utf-8");

    }
}
