// Stand-in for jPOS's Log: the log a QBean writes to, handed on to SLF4J.
package org.jpos.util;

import org.slf4j.LoggerFactory;

public class Log {
    private final org.slf4j.Logger log;

    public Log(String name) {
        log = LoggerFactory.getLogger(name);
    }

    public void info(Object o) {
        log.info(String.valueOf(o));
    }

    public void info(Object o, Object detail) {
        log.info(o + " " + detail);
    }

    public void warn(Object o) {
        log.warn(String.valueOf(o));
    }

    public void error(Object o) {
        log.error(String.valueOf(o));
    }
}
