// Stand-in for jPOS's IF_CHAR: fixed-length character field, padded right with spaces.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IF_CHAR extends ISOFieldPackager {
    public IF_CHAR(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.ALPHA;
    }
}
