// Stand-in for jPOS's MUX: sends a request and waits for the reply matched to it.
package org.jpos.iso;

public interface MUX {
    /** Returns the matching reply, or null when none comes within timeout milliseconds. */
    ISOMsg request(ISOMsg m, long timeout) throws ISOException;
}
