package com.dalbetra.iso8583;

import com.dalbetra.iso8583.example.Example;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import standin.cbs.CbsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

/**
 * Starts the CBS stand-in on a free loopback port with fresh accounts, and builds the example's
 * Spring context pointed at it. Settings are the shipped ones in conf/ (the tests' working
 * directory), changed by "name=value" pairs.
 */
public final class CbsFixture implements AutoCloseable {
    public final CbsServer cbs;
    private AnnotationConfigApplicationContext context;

    public CbsFixture(String settingsFile, String... cbsChanges) throws IOException {
        Properties cbsSettings = load(settingsFile, cbsChanges);
        cbsSettings.setProperty("port", "0");
        // Each fixture works on its own copy, so balances changed by one test never reach the
        // next.
        Path accounts = Files.createTempFile("accounts", ".csv");
        Files.copy(Path.of("cbs-accounts.csv"), accounts, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        cbsSettings.setProperty("accounts", accounts.toString());
        cbs = new CbsServer(cbsSettings);
        cbs.start();
    }

    public static Properties load(String file, String... changes) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        for (String change : changes) {
            // Splits at the first '='; a later change to the same name wins, and a change without
            // '=' throws.
            int eq = change.indexOf('=');
            p.setProperty(change.substring(0, eq), change.substring(eq + 1));
        }
        return p;
    }

    /** A copy of a shipped settings file with the changes applied; returns its path. */
    public static String copy(String file, String... changes) throws IOException {
        Path copy = Files.createTempFile(file.replace('.', '-'), ".properties");
        try (FileOutputStream out = new FileOutputStream(copy.toFile())) {
            load(file, changes).store(out, null);
        }
        return copy.toString();
    }

    /** The example's context against this stand-in; exampleChanges override example.properties. */
    public AnnotationConfigApplicationContext context(String... exampleChanges) throws Exception {
        return context(cbs.getPort(), exampleChanges);
    }

    public static AnnotationConfigApplicationContext context(int port, String... exampleChanges) throws Exception {
        Properties overrides = new Properties();
        // The port and a 3 s timeout go into a copy of iso8583.properties, because the tasks read
        // them from that file. An "iso.properties=" entry among exampleChanges is applied
        // afterwards and replaces this copy.
        overrides.setProperty("iso.properties", copy("iso8583.properties", "iso8583.server.port=" + port, "channel.timeout.period=3000"));
        for (String change : exampleChanges) {
            int eq = change.indexOf('=');
            overrides.setProperty(change.substring(0, eq), change.substring(eq + 1));
        }
        return Example.context(overrides);
    }

    public AnnotationConfigApplicationContext sharedContext(String... exampleChanges) throws Exception {
        // Built only on the first call; the changes given to later calls are ignored. close()
        // closes it.
        if (context == null) {
            context = context(exampleChanges);
        }
        return context;
    }

    /** A peer on a free port that takes one connection and answers nothing for holdMillis. */
    public static ServerSocket silentPeer(long holdMillis) throws IOException {
        // Accepts a single connection. Any later connection waits in the backlog unanswered.
        ServerSocket silent = new ServerSocket(0);
        Thread peer = new Thread(() -> {
            try (Socket s = silent.accept()) {
                Thread.sleep(holdMillis);
            } catch (Exception ignored) {
                // test over
            }
        });
        peer.setDaemon(true);
        peer.start();
        return silent;
    }

    /** The example's context through a late proxy, with a receive timeout shorter than its delay. */
    public static AnnotationConfigApplicationContext lateContext(ServerSocket late, String... exampleChanges) throws Exception {
        String[] changes = Arrays.copyOf(exampleChanges, exampleChanges.length + 1);
        // Appended last, so it replaces the copy context(port, ...) makes: 1000 ms timeout against
        // the proxy's 1500 ms delay.
        changes[exampleChanges.length] = "iso.properties=" + copy("iso8583.properties",
                "iso8583.server.port=" + late.getLocalPort(), "channel.timeout.period=1000");
        return context(late.getLocalPort(), changes);
    }

    /** A proxy on a free port in front of this stand-in that hands on each answer 1.5 s late. */
    public ServerSocket lateProxy() throws IOException {
        // Must exceed lateContext's 1000 ms receive timeout.
        long delayMillis = 1500;
        ServerSocket proxy = new ServerSocket(0);
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), cbs.getPort());
                    pipe(client, server, 0);
                    pipe(server, client, delayMillis);
                }
            } catch (IOException closed) {
                // test over
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return proxy;
    }

    private static void pipe(Socket from, Socket to, long delayMillis) {
        Thread pipe = new Thread(() -> {
            byte[] buffer = new byte[4096];
            // Closing both sockets when one direction ends also ends the pipe going the other way.
            try (from; to) {
                InputStream in = from.getInputStream();
                // A read of -1 at end of stream stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    Thread.sleep(delayMillis);
                    // what came meanwhile (e.g. the rest of the message) goes with it
                    n += in.read(buffer, n, Math.min(in.available(), buffer.length - n));
                    to.getOutputStream().write(buffer, 0, n);
                }
            } catch (Exception ended) {
                // either side closed
            }
        });
        pipe.setDaemon(true);
        pipe.start();
    }

    @Override
    public void close() throws IOException {
        // Only the shared context is owned here; contexts from context() are the caller's to
        // close.
        if (context != null) {
            context.close();
        }
        cbs.close();
    }
}
