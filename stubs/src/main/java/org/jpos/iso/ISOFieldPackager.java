// Stand-in for jPOS's ISOFieldPackager: one field's kind and maximum length, mapped to a j8583 type.
package org.jpos.iso;

import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;
import com.solab.iso8583.util.HexCodec;

public abstract class ISOFieldPackager {
    private final int length;
    private final String description;

    protected ISOFieldPackager(int length, String description) {
        this.length = length;
        this.description = description;
    }

    public int getLength() {
        return length;
    }

    /** The j8583 type this field is packed as. */
    public abstract IsoType getIsoType();

    boolean isBinary() {
        IsoType t = getIsoType();
        return t == IsoType.BINARY || t == IsoType.LLBIN || t == IsoType.LLLBIN;
    }

    /** Binary fields are held in the message as hex text. */
    IsoValue<?> toIsoValue(int fldno, String value) throws ISOException {
        // Binary values are held as hex text here, two characters per byte, so a length of 8
        // admits 16 characters; jPOS holds binary field values as byte arrays instead.
        int max = isBinary() ? length * 2 : length;
        if (value.length() > max) {
            throw new ISOException("field " + fldno + " (" + description + ") is " + value.length()
                    + " long, more than its maximum " + max);
        }
        IsoType t = getIsoType();
        try {
            if (isBinary()) {
                byte[] b = HexCodec.hexDecode(value);
                return new IsoValue<>(t, b, t == IsoType.BINARY ? length : b.length);
            }
            return new IsoValue<>(t, value, t.needsLength() ? length : value.length());
        } catch (RuntimeException e) {
            throw new ISOException("field " + fldno + " (" + description + "): " + e.getMessage(), e);
        }
    }

    String fromIsoValue(IsoValue<?> v) {
        Object o = v.getValue();
        if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            return HexCodec.hexEncode(b, 0, b.length);
        }
        return v.toString();
    }
}
