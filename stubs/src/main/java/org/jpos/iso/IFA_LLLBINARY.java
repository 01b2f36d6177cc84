// Stand-in for jPOS's IFA_LLLBINARY: binary field with a three-digit ASCII length.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_LLLBINARY extends ISOFieldPackager {
    public IFA_LLLBINARY(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.LLLBIN;
    }
}
