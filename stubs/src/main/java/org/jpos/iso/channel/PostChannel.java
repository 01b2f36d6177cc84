// Stand-in for jPOS's PostChannel: each message is preceded by its length in 2 binary bytes.
package org.jpos.iso.channel;

import java.io.IOException;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOPackager;

public class PostChannel extends BaseChannel {
    public PostChannel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }

    @Override
    protected void sendMessageLength(int len) throws IOException {
        out.writeShort(len);
    }

    @Override
    protected int getMessageLength() throws IOException {
        return in.readUnsignedShort();
    }
}
