// Stand-in for jPOS's Space: a shared place to put entries under keys and wait for them.
package org.jpos.space;

public interface Space {
    void out(Object key, Object value);

    /** Reads the entry under key, leaving it in place; waits up to timeout ms, else null. */
    Object rd(Object key, long timeout);

    /** Takes the entry under key away at once, or null. */
    Object inp(Object key);
}
