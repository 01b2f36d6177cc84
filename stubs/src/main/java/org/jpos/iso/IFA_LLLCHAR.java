// Stand-in for jPOS's IFA_LLLCHAR: character field with a three-digit ASCII length.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_LLLCHAR extends ISOFieldPackager {
    public IFA_LLLCHAR(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.LLLVAR;
    }
}
