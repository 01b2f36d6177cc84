// Plain stand-in for a jPOS MUX bean: deployed by the Q2 stand-in, it owns one channel to the CBS
// (settings: channel, host, port, packager), connects it in the background, puts the ready key into
// the Space while connected, registers itself as mux.<name>, and pairs each reply with its request
// by the fields named in "key" (e.g. 11,41).
package org.jpos.q2.iso;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.MUX;
import org.jpos.q2.QBeanSupport;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.NameRegistrar;
import standin.Channels;

public class ChannelMUX extends QBeanSupport implements MUX {
    private String[] key;
    private String ready;
    private BaseChannel channel;
    private final Space sp = SpaceFactory.getSpace();
    private final Map<String, BlockingQueue<ISOMsg>> pending = new ConcurrentHashMap<>();

    @Override
    protected void initService() throws Exception {
        key = cfg.get("key").split("\\s*,\\s*");
        ready = cfg.get("ready");
        channel = Channels.create(cfg.get("channel"), cfg.get("host"), (int) cfg.getLong("port"), cfg.get("packager"));
        NameRegistrar.register("mux." + getName(), this);
    }

    @Override
    protected void startService() {
        Thread t = new Thread(this::receiveLoop, "mux-" + getName());
        t.setDaemon(true);
        t.start();
    }

    private void receiveLoop() {
        while (true) {
            try {
                if (!channel.isConnected()) {
                    channel.connect();
                    sp.out(ready, getName());
                    log.info("channel connected");
                }
                ISOMsg reply = channel.receive();
                BlockingQueue<ISOMsg> waiting = pending.remove(keyOf(reply));
                if (waiting != null) {
                    waiting.offer(reply);
                } else {
                    log.info("unmatched reply " + reply);
                }
            } catch (SocketTimeoutException idle) {
                // nothing came in; keep listening
            } catch (IOException | ISOException e) {
                sp.inp(ready);
                try {
                    channel.disconnect();
                } catch (IOException ignored) {
                    // already gone
                }
                ISOUtil.sleep(1000);
            }
        }
    }

    private String keyOf(ISOMsg m) {
        StringBuilder sb = new StringBuilder();
        for (String k : key) {
            String v = m.getString(Integer.parseInt(k));
            sb.append(v == null ? "" : v.trim().replaceFirst("^0+", "")).append('|');
        }
        return sb.toString();
    }

    @Override
    public ISOMsg request(ISOMsg m, long timeout) throws ISOException {
        if (!channel.isConnected() && sp.rd(ready, timeout) == null) {
            return null;
        }
        String k = keyOf(m);
        BlockingQueue<ISOMsg> reply = new ArrayBlockingQueue<>(1);
        pending.put(k, reply);
        try {
            channel.send(m);
            return reply.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            throw new ISOException("cannot send: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            pending.remove(k);
        }
    }
}
