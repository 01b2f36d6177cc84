// Stand-in for jPOS's ISOUtil: the padding and sleeping helpers the library calls.
package org.jpos.iso;

public final class ISOUtil {
    private ISOUtil() {
    }

    public static String padleft(String s, int len, char c) throws ISOException {
        if (s.length() > len) {
            throw new ISOException("invalid len " + s.length() + "/" + len);
        }
        StringBuilder sb = new StringBuilder(len);
        for (int i = s.length(); i < len; i++) {
            sb.append(c);
        }
        return sb.append(s).toString();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
