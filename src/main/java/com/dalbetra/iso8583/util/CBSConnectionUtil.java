/*
 * Static helpers for a jPOS BaseChannel: one makes sure a channel is connected, trying a single
 * reconnect, and the other disconnects it without throwing.
 */
package com.dalbetra.iso8583.util;

import java.io.IOException;

import org.jpos.iso.BaseChannel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CBSConnectionUtil {

    private final static Logger log = LoggerFactory.getLogger(CBSConnectionUtil.class);

    /**
     * Returns true at once when isConnected already reports a connection. Otherwise it calls
     * connect once, with no retry loop, and returns false if that throws IOException.
     */
    public static boolean isChannelConnected(BaseChannel channel) {
        if (!channel.isConnected()) {
            log.info("channel was not connected..");
            try {
                log.info("retrying to connect..");
                channel.connect();
                log.info("channel connected successfully");
                return true;
            } catch (IOException ex) {
                log.info("failed to reconnect due to exception::{}", ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * A null channel is ignored, and an IOException from disconnect is logged, not rethrown.
     */
    public static void disconnectChannel(BaseChannel channel) {
        if (null == channel) {
            return;
        }
        try {
            channel.disconnect();
            log.info("channel disconnected successfully");
        } catch (IOException ex) {
            log.info("could not disconnect because of the exception:: {}", ex.getMessage());
        }
    }

    private CBSConnectionUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
