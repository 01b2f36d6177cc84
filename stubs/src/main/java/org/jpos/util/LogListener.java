// Stand-in for jPOS's LogListener: receives each event a Logger is given.
package org.jpos.util;

public interface LogListener {
    /**
     * jPOS passes and returns a LogEvent here instead.
     */
    void log(String realm, String tag, String text);
}
