// Stand-in for jPOS's PADChannel: no length framing; a message ends where its own structure
// (MTI, bitmap and the packager's fields) ends.
package org.jpos.iso.channel;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOPackager;

public class PADChannel extends BaseChannel {
    public PADChannel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }

    @Override
    protected void sendMessageLength(int len) {
    }

    @Override
    protected int getMessageLength() {
        return -1;
    }
}
