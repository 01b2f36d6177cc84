// Stand-in for jPOS's ISOMsg: fields 0 (the MTI) to 128 held as strings, packed by its packager.
package org.jpos.iso;

import java.util.Map;
import java.util.TreeMap;

public class ISOMsg {
    private final TreeMap<Integer, String> fields = new TreeMap<>();
    private ISOPackager packager;

    /** Stores a field; a null value unsets it. */
    public void set(int fldno, String value) {
        if (value == null) {
            fields.remove(fldno);
        } else {
            fields.put(fldno, value);
        }
    }

    /**
     * Only a plain field number is accepted here; a dotted subfield path such as 48.1, which jPOS
     * resolves, makes parseInt throw.
     */
    public void set(String fpath, String value) {
        set(Integer.parseInt(fpath.trim()), value);
    }

    public Object getValue(int fldno) {
        return fields.get(fldno);
    }

    public String getString(int fldno) {
        return fields.get(fldno);
    }

    public boolean hasField(int fldno) {
        return fields.containsKey(fldno);
    }

    public String getMTI() throws ISOException {
        if (!hasField(0)) {
            throw new ISOException("MTI not available");
        }
        return getString(0);
    }

    public void setMTI(String mti) throws ISOException {
        if (mti == null || mti.length() != 4) {
            throw new ISOException("invalid MTI " + mti);
        }
        set(0, mti);
    }

    /** The highest field number present, 0 when only the MTI (or nothing) is set. */
    public int getMaxField() {
        return fields.isEmpty() ? 0 : fields.lastKey();
    }

    public Map<Integer, String> getFields() {
        return fields;
    }

    public void setPackager(ISOPackager packager) {
        this.packager = packager;
    }

    public byte[] pack() throws ISOException {
        if (packager == null) {
            throw new ISOException("no packager set");
        }
        return packager.pack(this);
    }

    public int unpack(byte[] b) throws ISOException {
        if (packager == null) {
            throw new ISOException("no packager set");
        }
        return packager.unpack(this, b);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<isomsg>");
        fields.forEach((k, v) -> sb.append("<field id=\"").append(k).append("\" value=\"").append(v).append("\"/>"));
        return sb.append("</isomsg>").toString();
    }
}
