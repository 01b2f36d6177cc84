// Stand-in for jPOS's NameRegistrar: a process-wide map of named objects.
package org.jpos.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NameRegistrar {
    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>();

    private NameRegistrar() {
    }

    public static void register(String name, Object value) {
        REGISTRY.put(name, value);
    }

    public static Object get(String name) throws NotFoundException {
        Object o = REGISTRY.get(name);
        if (o == null) {
            throw new NotFoundException(name);
        }
        return o;
    }

    public static class NotFoundException extends Exception {
        public NotFoundException() {
            super();
        }

        public NotFoundException(String name) {
            super(name);
        }
    }
}
