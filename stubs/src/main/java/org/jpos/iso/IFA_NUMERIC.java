// Stand-in for jPOS's IFA_NUMERIC: fixed-length numeric field in ASCII digits, padded left with zeros.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_NUMERIC extends ISOFieldPackager {
    public IFA_NUMERIC(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.NUMERIC;
    }
}
