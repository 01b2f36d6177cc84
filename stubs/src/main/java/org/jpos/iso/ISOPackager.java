// Stand-in for jPOS's ISOPackager: turns an ISOMsg into bytes and back.
package org.jpos.iso;

public interface ISOPackager {
    byte[] pack(ISOMsg m) throws ISOException;

    /** Fills m from b and returns the number of bytes the message took. */
    int unpack(ISOMsg m, byte[] b) throws ISOException;
}
