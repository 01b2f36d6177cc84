// Stand-in for jPOS's IFA_LLCHAR: character field with a two-digit ASCII length.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_LLCHAR extends ISOFieldPackager {
    public IFA_LLCHAR(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.LLVAR;
    }
}
