// Stand-in for jPOS's ISODate: formats a date with a SimpleDateFormat pattern.
package org.jpos.iso;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ISODate {
    private ISODate() {
    }

    public static String formatDate(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }
}
