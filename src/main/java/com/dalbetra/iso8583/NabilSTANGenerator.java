/*
 * Returns the last eight digits of the current epoch milliseconds as the STAN, so values repeat
 * about every 27.8 hours.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.interfaces.ISTANGenerator;

public class NabilSTANGenerator implements ISTANGenerator {

    @Override
    public String generateSTAN() {
        String stan = String.valueOf(System.currentTimeMillis());
        return stan.substring(stan.length() - 8);
    }

}
