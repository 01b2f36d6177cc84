/*
 * Returns the last six digits of the current epoch milliseconds, so values repeat every 1,000
 * seconds.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.interfaces.ISTANGenerator;

public class STANGenerator implements ISTANGenerator {

    @Override
    public String generateSTAN() {
        String stan = String.valueOf(System.currentTimeMillis());
        return stan.substring(stan.length() - 6);
    }

}
