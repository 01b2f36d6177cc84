/*
 * Runs as a jPOS Q2 service: initService finds a MUX in NameRegistrar, reads the timeout,
 * readiness-key and logon-interval settings, and registers this object as "manager" for other
 * code. sendEcho then tests the link through the shared Space and that MUX, and records the result
 * in NameRegistrar under JPTS_LOGON. plus the readiness key. sendEcho depends on the mux and
 * readyKey that initService sets.
 */
package com.dalbetra.iso8583.qbean;

import java.lang.reflect.Field;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.MUX;
import org.jpos.q2.QBeanSupport;
import org.jpos.space.Space;
import org.jpos.space.SpaceFactory;
import org.jpos.util.NameRegistrar;
import org.springframework.util.ReflectionUtils;

public class ChannelManager extends QBeanSupport {

    private Space sp = SpaceFactory.getSpace();
    private long maxTimeOut;
    private MUX mux;
    private String[] key;
    String readyKey;
    long logonInterval;
    private static final String LOGON = "JPTS_LOGON.";

    @SuppressWarnings("Duplicates")
    @Override
    protected void initService() throws ISOException {
        log.info("initializing ChannelManager Service");
        // Failures are logged, not rethrown, so later steps are skipped and their fields stay null
        // or 0.
        try {
            this.mux = (MUX) NameRegistrar.get("mux." + cfg.get("mux"));
            log.info("search timeout ......");
            this.maxTimeOut = cfg.getLong("timeout");
            log.info("search channel-ready ......");
            this.readyKey = cfg.get("channel-ready");
            log.info("search manager ......");
            NameRegistrar.register("manager", this);
            log.info("getDeclaredField  ......");
            // getDeclaredField sees only fields declared on the MUX's runtime class, not inherited
            // ones.
            Field field = mux.getClass().getDeclaredField("key");
            log.info("calling reflection ......");
            field.setAccessible(true); //enable us to read the mux's non-public key field
            log.info("called setAccessible ......");
            this.logonInterval = cfg.getLong("logon-interval");
            log.info("called logonInterval ......");
            this.key = (String[]) ReflectionUtils.getField(field, mux);
        } catch (NameRegistrar.NotFoundException e) {
            log.error("Error in initializing service :" + e.getMessage());
        } catch (NoSuchFieldException e) {
            log.info("unable to read unique key field in mux config 'key'");
            e.printStackTrace();
        } catch (Exception e) {
            log.info("unhandled exception:{}" + e.getMessage(), e);
        }

    }


    public void sendEcho(ISOMsg isoMsg) {
        // rd waits up to the timeout without removing the entry.
        Object sessionId = sp.rd(readyKey, cfg.getLong("timeout"));
        if (sessionId == null) {
            getLog().info("Channel " + readyKey + " not ready");
            // Not ready: records a failed logon and returns without the pause below.
            NameRegistrar.register(LOGON + readyKey, false);
            return;
        }

        try {
            ISOMsg response = mux.request(isoMsg, cfg.getLong("timeout"));
            // A null response means the MUX timed out, so false is recorded.
            NameRegistrar.register(LOGON + readyKey, response != null);
        } catch (ISOException e) {
            getLog().warn(e);
        }
        // Pauses logonInterval ms after each send attempt, including ones that threw, which paces
        // repeated calls.
        ISOUtil.sleep(logonInterval);
    }

    public Space getSp() {
        return sp;
    }

    public long getMaxTimeOut() {
        return maxTimeOut;
    }

    public MUX getMux() {
        return mux;
    }

    public String[] getKey() {
        return key;
    }

    public String getReadyKey() {
        return readyKey;
    }

    public long getLogonInterval() {
        return logonInterval;
    }
}
