/*
 * Turns a byte array into one standard Base64 string using android.util.Base64.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Kit {
    public static String Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
