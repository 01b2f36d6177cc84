// Stand-in for jPOS's QBeanSupport: the base of a bean Q2 deploys; Q2 hands it its name and
// settings, then initialises and starts it.
package org.jpos.q2;

import org.jpos.core.Configuration;
import org.jpos.util.Log;

public abstract class QBeanSupport {
    protected Configuration cfg;
    protected Log log;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setConfiguration(Configuration cfg) {
        this.cfg = cfg;
        this.log = new Log(getClass().getName() + (name == null ? "" : "." + name));
    }

    public Log getLog() {
        return log;
    }

    protected void initService() throws Exception {
    }

    protected void startService() throws Exception {
    }

    /** Called by Q2: initialises, then starts the bean. */
    public void deploy() throws Exception {
        // Unlike jPOS, init and start run here as one call.
        initService();
        startService();
    }
}
