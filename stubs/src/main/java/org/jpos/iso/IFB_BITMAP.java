// Stand-in for jPOS's IFB_BITMAP: binary bitmap (field 1); its presence makes the packager write a binary bitmap.
package org.jpos.iso;

import com.solab.iso8583.IsoType;

public class IFB_BITMAP extends ISOFieldPackager {
    public IFB_BITMAP(int len, String description) {
        super(len, description);
    }

    @Override
    public IsoType getIsoType() {
        return IsoType.BINARY;
    }
}
