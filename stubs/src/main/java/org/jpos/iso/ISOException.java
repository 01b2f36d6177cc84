// Stand-in for jPOS's ISOException: the checked error of packing, parsing and channel work.
package org.jpos.iso;

public class ISOException extends Exception {
    public ISOException(String message) {
        super(message);
    }

    public ISOException(String message, Throwable cause) {
        super(message, cause);
    }
}
