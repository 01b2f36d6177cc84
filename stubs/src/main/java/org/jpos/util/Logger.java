// Stand-in for jPOS's Logger: hands each event to every listener added to it.
package org.jpos.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    private final List<LogListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LogListener l) {
        listeners.add(l);
    }

    public void removeListener(LogListener l) {
        listeners.remove(l);
    }

    /**
     * jPOS's Logger.log takes a LogEvent instead.
     */
    public void log(String realm, String tag, String text) {
        for (LogListener l : listeners) {
            l.log(realm, tag, text);
        }
    }
}
