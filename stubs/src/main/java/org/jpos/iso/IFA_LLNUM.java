// Stand-in for jPOS's IFA_LLNUM: numeric field with a two-digit ASCII length.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_LLNUM extends ISOFieldPackager {
    public IFA_LLNUM(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.LLVAR;
    }
}
