// Stand-in for jPOS's ISOBasePackager: a table of field packagers (index = field number); packing
// and parsing are handed on to j8583 in ISO-8859-1, with ASCII MTI and lengths.
package org.jpos.iso;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoValue;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.FieldParseInfo;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class ISOBasePackager implements ISOPackager {
    static final String ENCODING = "ISO-8859-1";
    protected ISOFieldPackager[] fld = new ISOFieldPackager[0];
    /** j8583's parse guide for fields 2 to 128, built once from the field table. */
    private final Map<Integer, FieldParseInfo> guide = new HashMap<>();

    public void setFieldPackager(ISOFieldPackager[] fld) {
        this.fld = fld;
        guide.clear();
        for (int i = 2; i < fld.length && i <= 128; i++) {
            if (fld[i] != null) {
                guide.put(i, FieldParseInfo.getInstance(fld[i].getIsoType(), fld[i].getLength(), ENCODING, false));
            }
        }
    }

    private boolean binaryBitmap() {
        return fld.length > 1 && fld[1] instanceof IFB_BITMAP;
    }

    private ISOFieldPackager packagerFor(int fldno) throws ISOException {
        if (fldno >= fld.length || fld[fldno] == null) {
            throw new ISOException("no packager for field " + fldno);
        }
        return fld[fldno];
    }

    @Override
    public byte[] pack(ISOMsg m) throws ISOException {
        String mti = m.getMTI();
        if (!mti.matches("\\d{4}")) {
            throw new ISOException("invalid MTI " + mti);
        }
        IsoMessage im = new IsoMessage();
        im.setCharacterEncoding(ENCODING);
        im.setBinaryBitmap(binaryBitmap());
        im.setType(Integer.parseInt(mti, 16));
        for (Map.Entry<Integer, String> e : m.getFields().entrySet()) {
            int i = e.getKey();
            // Fields 0 and 1 are skipped: the MTI is always written as four ISO-8859-1 characters
            // and the bitmap by j8583, so the table's packagers for fields 0 and 1 never pack
            // anything here, unlike jPOS, where they pack the MTI and the bitmap.
            if (i < 2) {
                continue;
            }
            if (i > 128) {
                throw new ISOException("field " + i + " is out of range");
            }
            im.setField(i, packagerFor(i).toIsoValue(i, e.getValue()));
        }
        return im.writeData();
    }

    @Override
    public int unpack(ISOMsg m, byte[] b) throws ISOException {
        if (b.length < 4) {
            throw new ISOException("message too short: " + b.length + " bytes");
        }
        String mti = new String(b, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (!mti.matches("\\d{4}")) {
            throw new ISOException("invalid MTI " + mti);
        }
        int type = Integer.parseInt(mti, 16);
        MessageFactory<IsoMessage> factory = new MessageFactory<>();
        factory.setCharacterEncoding(ENCODING);
        factory.setUseBinaryBitmap(binaryBitmap());
        factory.setParseMap(type, guide);
        IsoMessage im;
        try {
            im = factory.parseMessage(b, 0);
        } catch (ParseException | java.io.UnsupportedEncodingException | RuntimeException e) {
            throw new ISOException("cannot unpack: " + e.getMessage(), e);
        }
        m.set(0, mti);
        for (int i = 2; i <= 128; i++) {
            IsoValue<?> v = im.getField(i);
            if (v != null) {
                m.set(i, fld[i].fromIsoValue(v));
            }
        }
        return im.writeData().length;
    }
}
