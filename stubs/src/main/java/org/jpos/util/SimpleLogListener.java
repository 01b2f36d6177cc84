// Stand-in for jPOS's SimpleLogListener: writes each event as one readable line to a stream; a
// stream that has failed (e.g. closed) is skipped.
package org.jpos.util;

import java.io.PrintStream;
import java.util.Date;

public class SimpleLogListener implements LogListener {
    private final PrintStream out;

    public SimpleLogListener(PrintStream out) {
        this.out = out;
    }

    @Override
    public void log(String realm, String tag, String text) {
        if (out.checkError()) {
            return;
        }
        // jPOS's SimpleLogListener dumps the whole LogEvent as multi-line XML instead.
        out.println("<log realm=\"" + realm + "\" at=\"" + new Date() + "\"><" + tag + ">" + text + "</" + tag + "></log>");
        out.flush();
    }
}
