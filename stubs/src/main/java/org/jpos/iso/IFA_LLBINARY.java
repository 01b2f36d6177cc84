// Stand-in for jPOS's IFA_LLBINARY: binary field with a two-digit ASCII length.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_LLBINARY extends ISOFieldPackager {
    public IFA_LLBINARY(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.LLBIN;
    }
}
