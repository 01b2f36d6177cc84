/*
 * Supplies a trace audit number by returning Util's current date-time string, fresh on each call,
 * with nothing stored between calls.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

public class CivilSTANGenerator implements ISTANGenerator {

    @Override
    public String generateSTAN() {
        return Util.getCurrentDateTimeInNanoSecond();
    }
}
