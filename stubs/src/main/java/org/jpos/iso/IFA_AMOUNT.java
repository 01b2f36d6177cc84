// Stand-in for jPOS's IFA_AMOUNT: fixed-length amount field (sign and digits) in ASCII.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_AMOUNT extends ISOFieldPackager {
    public IFA_AMOUNT(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.ALPHA;
    }
}
