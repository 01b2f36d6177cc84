// Part of the stand-ins: builds a jPOS stand-in channel from a framing name (ASCII, POST, NAC, PAD)
// and a packager given as an XML path or a packager class name.
package standin;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.channel.ASCIIChannel;
import org.jpos.iso.channel.NACChannel;
import org.jpos.iso.channel.PADChannel;
import org.jpos.iso.channel.PostChannel;
import org.jpos.iso.packager.GenericPackager;

public final class Channels {
    private Channels() {
    }

    public static ISOPackager packager(String spec) throws Exception {
        if (spec.endsWith(".xml")) {
            return new GenericPackager(spec);
        }
        return (ISOPackager) Class.forName(spec, true, Thread.currentThread().getContextClassLoader())
                .getDeclaredConstructor().newInstance();
    }

    public static BaseChannel create(String framing, String host, int port, String packagerSpec) throws Exception {
        ISOPackager p = packager(packagerSpec);
        switch (framing.trim().toUpperCase()) {
            case "ASCII":
                return new ASCIIChannel(host, port, p);
            case "POST":
                return new PostChannel(host, port, p);
            case "NAC":
                return new NACChannel(host, port, p, null);
            case "PAD":
                return new PADChannel(host, port, p);
            default:
                throw new IllegalArgumentException("unknown framing " + framing);
        }
    }
}
