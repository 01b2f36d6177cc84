/*
 * Offers one static accessor, getSTAN, which returns null on every call.
 */
package com.dalbetra.iso8583.util;

public class STANGenerator {

    public static String getSTAN() {
        return null;
    }
}
