// Stand-in for jPOS's LogSource: something that writes its events to a Logger under a realm.
package org.jpos.util;

public interface LogSource {
    /**
     * jPOS's LogSource also declares getRealm and getLogger.
     */
    void setLogger(Logger logger, String realm);
}
