// Stand-in for jPOS's NACChannel: a 2-byte binary length, then the TPDU (when one is given), then
// the message; the length counts the TPDU too.
package org.jpos.iso.channel;

import java.io.IOException;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOPackager;

public class NACChannel extends BaseChannel {
    private final byte[] tpdu;

    public NACChannel(String host, int port, ISOPackager p, byte[] tpdu) {
        super(host, port, p);
        this.tpdu = tpdu == null ? new byte[0] : tpdu;
    }

    @Override
    protected void sendMessageLength(int len) throws IOException {
        out.writeShort(len + tpdu.length);
        out.write(tpdu);
    }

    @Override
    protected int getMessageLength() throws IOException {
        int len = in.readUnsignedShort() - tpdu.length;
        // The received TPDU is discarded; jPOS keeps it as the message header.
        in.readFully(new byte[tpdu.length]);
        return len;
    }
}
