// Stand-in for jPOS's ASCIIChannel: each message is preceded by its length in 4 ASCII digits.
package org.jpos.iso.channel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOPackager;

public class ASCIIChannel extends BaseChannel {
    public ASCIIChannel(String host, int port, ISOPackager p) {
        super(host, port, p);
    }

    @Override
    protected void sendMessageLength(int len) throws IOException {
        if (len > 9999) {
            throw new IOException("message too long: " + len);
        }
        out.write(String.format("%04d", len).getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    protected int getMessageLength() throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        try {
            return Integer.parseInt(new String(b, StandardCharsets.ISO_8859_1));
        } catch (NumberFormatException e) {
            throw new IOException("invalid length header " + new String(b, StandardCharsets.ISO_8859_1));
        }
    }
}
