// Stand-in for jPOS's BaseChannel: one TCP connection that sends and receives ISOMsgs packed with
// the channel's packager; subclasses say how a message's length is framed.
package org.jpos.iso;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import org.jpos.util.LogSource;
import org.jpos.util.Logger;

public abstract class BaseChannel implements LogSource {
    private final String host;
    private final int port;
    protected ISOPackager packager;
    private Socket socket;
    protected DataInputStream in;
    protected DataOutputStream out;
    private int timeout;
    private Logger logger;
    private String realm;

    protected BaseChannel(String host, int port, ISOPackager packager) {
        this.host = host;
        this.port = port;
        this.packager = packager;
    }

    public void connect() throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), timeout);
        bind(s);
    }

    /** Waits for a peer on the server socket and serves it through this channel. */
    public void accept(ServerSocket server) throws IOException {
        bind(server.accept());
    }

    private void bind(Socket s) throws IOException {
        s.setSoTimeout(timeout);
        socket = s;
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void disconnect() throws IOException {
        Socket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    /** Read timeout in milliseconds; 0 waits for ever. */
    public void setTimeout(int timeout) throws SocketException {
        this.timeout = timeout;
        if (socket != null) {
            socket.setSoTimeout(timeout);
        }
    }

    /**
     * Neither send nor receive here handles a message header or channel filters, both of which
     * jPOS's BaseChannel supports.
     */
    public void send(ISOMsg m) throws IOException, ISOException {
        if (!isConnected()) {
            throw new IOException("channel not connected");
        }
        m.setPackager(packager);
        byte[] b = m.pack();
        synchronized (this) {
            sendMessageLength(b.length);
            out.write(b);
            out.flush();
        }
        log("send", m);
    }

    public ISOMsg receive() throws IOException, ISOException {
        if (!isConnected()) {
            throw new IOException("channel not connected");
        }
        ISOMsg m = new ISOMsg();
        m.setPackager(packager);
        int len = getMessageLength();
        if (len < 0) {
            readByStructure(m);
        } else {
            byte[] b = new byte[len];
            in.readFully(b);
            m.unpack(b);
        }
        log("receive", m);
        return m;
    }

    /** For framings without a length: reads until the packager can unpack a whole message. */
    private void readByStructure(ISOMsg m) throws IOException, ISOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (true) {
            int n = in.read(chunk);
            if (n < 0) {
                throw new EOFException("peer closed the connection");
            }
            buf.write(chunk, 0, n);
            try {
                m.unpack(buf.toByteArray());
                return;
            } catch (ISOException incomplete) {
                if (buf.size() > 65536) {
                    throw incomplete;
                }
            }
        }
    }

    /** Writes the length framing before a message of len bytes. */
    protected abstract void sendMessageLength(int len) throws IOException;

    /** Reads the framing and returns the message length, or -1 when the framing has no length. */
    protected abstract int getMessageLength() throws IOException;

    @Override
    public void setLogger(Logger logger, String realm) {
        this.logger = logger;
        this.realm = realm;
    }

    private void log(String tag, ISOMsg m) {
        if (logger != null) {
            logger.log(realm, tag, m.toString());
        }
    }
}
