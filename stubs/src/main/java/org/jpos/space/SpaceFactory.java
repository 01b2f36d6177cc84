// Stand-in for jPOS's SpaceFactory: hands out the one in-memory Space of this process.
package org.jpos.space;

import java.util.HashMap;
import java.util.Map;

public final class SpaceFactory {
    private static final Space SPACE = new Space() {
        private final Map<Object, Object> entries = new HashMap<>();

        @Override
        public synchronized void out(Object key, Object value) {
            // A second out under the same key replaces the first here; jPOS's TSpace queues both.
            entries.put(key, value);
            notifyAll();
        }

        @Override
        public synchronized Object rd(Object key, long timeout) {
            long end = System.currentTimeMillis() + timeout;
            long left = timeout;
            while (!entries.containsKey(key) && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                left = end - System.currentTimeMillis();
            }
            return entries.get(key);
        }

        @Override
        public synchronized Object inp(Object key) {
            return entries.remove(key);
        }
    };

    private SpaceFactory() {
    }

    public static Space getSpace() {
        return SPACE;
    }
}
