/*
 * Static helpers over jPOS ISOMsg objects: a readable dump for logs, copying stored field values
 * back into a message, refreshing field 17 and reading the ISO version from the MTI.
 */
package com.dalbetra.iso8583.util;

import com.dalbetra.iso8583.constants.ISOVersion;

import java.util.Map;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public final class ISOMsgUtil {

    /**
     * Writes the MTI, then each present field from 1 to getMaxField, one per line; on ISOException
     * the text built so far is returned.
     */
    public static String getReadableMessage(ISOMsg isoMsg) {

        StringBuilder builder = new StringBuilder();

        try {
            builder.append(String.format("MTI = %s%n", isoMsg.getMTI()));
            for (int i = 1; i <= isoMsg.getMaxField(); i++) {
                if (isoMsg.hasField(i)) {
                    builder.append(String.format("Field (%s) = %s%n", i, isoMsg.getString(i)));
                }
            }
        } catch (ISOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Sets each map entry on m through set(String, String), using the key as the field path; m
     * itself is changed and returned.
     */
    public static ISOMsg getISOMessageFromOriginalISORequestMap(ISOMsg m, Map<String, String> originalISORequestMap) {
        originalISORequestMap.keySet().forEach(key -> m.set(key, originalISORequestMap.get(key)));
        return m;
    }

    public static void setCurrentDateAsCaptureDate(ISOMsg m) {
        if (m.hasField(17)) {
            m.set(17, Util.getCurrentDate());
        }
    }

    /**
     * Only the MTI's first character is checked: '0' maps to 1987, '1' to 1993, and any other
     * character to 2003.
     */
    public static ISOVersion getISOVersion(ISOMsg m) throws ISOException {
        char firstChar = m.getMTI().charAt(0);
        if (firstChar == '0') {
            return ISOVersion.ISO_VERSION_1987;
        }
        if (firstChar == '1') {
            return ISOVersion.ISO_VERSION_1993;
        }
        return ISOVersion.ISO_VERSION_2003;
    }

    private ISOMsgUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
