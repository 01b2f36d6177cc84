// Stand-in for jPOS's IFA_BINARY: fixed-length binary field written as ASCII hex.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFA_BINARY extends ISOFieldPackager {
    public IFA_BINARY(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.BINARY;
    }
}
