// CBS stand-in: a small ISO 8583 server on this machine's loopback standing in for a bank's core
// banking system. It holds accounts (loaded from a file) and a journal in memory and computes every
// answer from them. Settings: port, framing (ASCII, POST, NAC, PAD), packager (an XML path or a
// packager class name), accounts file, the response codes it answers with, and the account-enquiry
// name field and its form. Run: CbsServer <settings.properties>
package standin.cbs;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import standin.Channels;

public class CbsServer {

    static final class Account {
        final String number;
        final String holder;
        final String status;
        long balance;
        final List<String> journal = new ArrayList<>();

        Account(String number, String holder, String status, long balance) {
            this.number = number;
            this.holder = holder;
            this.status = status;
            this.balance = balance;
        }
    }

    static final class Transfer {
        final Account from;
        final Account to;
        final long amount;
        boolean reversed;

        Transfer(Account from, Account to, long amount) {
            this.from = from;
            this.to = to;
            this.amount = amount;
        }
    }

    private final Properties cfg;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Transfer> applied = new HashMap<>();
    private final Set<String> stoppedCheques = new HashSet<>();
    private final ServerSocket server;
    private int txCounter;

    public CbsServer(Properties cfg) throws IOException {
        this.cfg = cfg;
        for (String line : Files.readAllLines(Path.of(cfg.getProperty("accounts")))) {
            String[] p = line.split(",");
            if (p.length == 4 && !line.startsWith("#")) {
                accounts.put(p[0].trim(), new Account(p[0].trim(), p[1].trim(), p[2].trim(), Long.parseLong(p[3].trim())));
            }
        }
        server = new ServerSocket(Integer.parseInt(cfg.getProperty("port", "0")), 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves connections (one thread each) until close() is called. */
    public void serve() {
        while (!server.isClosed()) {
            try {
                BaseChannel channel = Channels.create(cfg.getProperty("framing"), "127.0.0.1", getPort(), cfg.getProperty("packager"));
                channel.accept(server);
                Thread t = new Thread(() -> converse(channel), "cbs-connection");
                t.setDaemon(true);
                t.start();
            } catch (SocketException closed) {
                return;
            } catch (Exception e) {
                System.out.println("CBS: cannot accept: " + e);
            }
        }
    }

    public Thread start() {
        Thread t = new Thread(this::serve, "cbs-server");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public void close() throws IOException {
        server.close();
    }

    private void converse(BaseChannel channel) {
        try {
            while (true) {
                ISOMsg request = channel.receive();
                channel.send(answer(request));
            }
        } catch (EOFException | SocketException gone) {
            // the client hung up
        } catch (IOException | ISOException e) {
            System.out.println("CBS: connection ended: " + e.getMessage());
        } finally {
            try {
                channel.disconnect();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private String code(String name) {
        return cfg.getProperty("code." + name);
    }

    /** The account whose number the field ends with, or null. */
    private Account find(String field) {
        if (field == null) {
            return null;
        }
        String v = field.trim();
        Account best = null;
        for (Account a : accounts.values()) {
            if (v.endsWith(a.number) && (best == null || a.number.length() > best.number.length())) {
                best = a;
            }
        }
        return best;
    }

    private static String stan(String v) {
        return v == null ? "" : v.trim().replaceFirst("^0+", "");
    }

    private static long paisa(String v) {
        String digits = v == null ? "" : v.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Ledger then available block: 4-digit block id, currency 524, C/D sign, 12 digits of paisa. */
    static String balanceField(Account a) {
        String amount = (a.balance < 0 ? "D" : "C") + String.format("%012d", Math.abs(a.balance));
        return "1001524" + amount + "1002524" + amount;
    }

    private boolean active(Account a) {
        for (String s : cfg.getProperty("active.statuses", "A").split(",")) {
            if (s.trim().equalsIgnoreCase(a.status)) {
                return true;
            }
        }
        return false;
    }

    private void record(Account a, String particular, char sign, long amount) {
        String p = String.format("%-10.10s", particular);
        a.journal.add(p + sign + String.format("%012d", amount) + new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    synchronized ISOMsg answer(ISOMsg request) throws ISOException {
        ISOMsg reply = new ISOMsg();
        request.getFields().forEach(reply::set);
        String mti = request.getMTI();
        reply.setMTI(String.format("%04d", Integer.parseInt(mti) + 10));
        String kind;
        // a short processing code (e.g. 94) arrives zero-padded to the field's length
        String proc = request.hasField(3) ? request.getString(3).trim().replaceFirst("^0+", "") : "";
        char cls = mti.charAt(1);
        String result;
        if (cls == '8') {
            kind = "echo";
            result = code("success");
        } else if (cls == '4') {
            kind = "reversal";
            result = reverse(request, reply);
        } else if (proc.startsWith("30") || proc.startsWith("31")) {
            kind = "balance";
            result = balance(request, reply);
        } else if (proc.startsWith("38")) {
            kind = "ministatement";
            result = miniStatement(request, reply);
        } else if (proc.startsWith("39")) {
            kind = "account enquiry";
            result = accountEnquiry(request, reply);
        } else if (proc.startsWith("94") || proc.startsWith("95")) {
            kind = proc.startsWith("94") ? "cheque status" : "stop cheque";
            result = cheque(request, reply, proc.startsWith("95"));
        } else {
            kind = "transfer";
            result = transfer(request, reply);
        }
        reply.set(39, result);
        System.out.println("CBS: " + mti + " " + kind + " stan=" + request.getString(11) + " -> " + result);
        return reply;
    }

    private String balance(ISOMsg request, ISOMsg reply) {
        Account a = find(request.getString(102));
        if (a == null) {
            return code("unknown.account");
        }
        reply.set(54, balanceField(a));
        reply.set(48, balanceField(a));
        return code("success");
    }

    private String accountEnquiry(ISOMsg request, ISOMsg reply) {
        Account a = find(request.getString(102));
        if (a == null) {
            return code("unknown.account");
        }
        String name;
        if ("pipe".equalsIgnoreCase(cfg.getProperty("name.form"))) {
            // account|branch|customer id|holder|short name|type|status|currency
            name = a.number + "|" + a.number.substring(0, 3) + "|" + a.number + "|" + a.holder + "|"
                    + a.holder.split(" ")[0] + "|SAVING|" + a.status + "|NPR";
        } else {
            name = String.format("%-" + cfg.getProperty("name.width", "40") + "s", a.holder) + a.status;
        }
        reply.set(Integer.parseInt(cfg.getProperty("balance.field", "54")), balanceField(a));
        reply.set(Integer.parseInt(cfg.getProperty("name.field", "48")), name);
        return code("success");
    }

    private String miniStatement(ISOMsg request, ISOMsg reply) {
        Account a = find(request.getString(102));
        if (a == null) {
            return code("unknown.account");
        }
        List<String> lines = a.journal.subList(Math.max(0, a.journal.size() - 10), a.journal.size());
        // 48 carries the balance the listed lines start from; each line then moves it on
        long opening = a.balance;
        for (String line : lines) {
            long amount = Long.parseLong(line.substring(11, 23));
            opening += line.charAt(10) == '+' ? -amount : amount;
        }
        reply.set(48, balanceField(new Account(a.number, a.holder, a.status, opening)));
        reply.set(125, String.join("", lines));
        return code("success");
    }

    private String cheque(ISOMsg request, ISOMsg reply, boolean stop) {
        Account a = find(request.getString(102));
        if (a == null) {
            return code("unknown.account");
        }
        // field 62: start number then leaf count; a stop gives them as 8 + 3 zero-padded digits,
        // a status enquiry as 16 + 3 space-padded characters
        String f62 = request.getString(62);
        int width = stop ? 8 : 16;
        long start = paisa(f62.substring(0, width));
        long leaves = paisa(f62.substring(width, width + 3));
        boolean stopped = false;
        for (long n = start; n < start + Math.max(1, leaves); n++) {
            if (stop) {
                stoppedCheques.add(a.number + "|" + n);
            }
            stopped |= stoppedCheques.contains(a.number + "|" + n);
        }
        reply.set(125, stopped ? "STOPPED" : "ISSUED");
        return code("success");
    }

    private String transfer(ISOMsg request, ISOMsg reply) {
        String stan = stan(request.getString(11));
        if (applied.containsKey(stan)) {
            return code("duplicate");
        }
        Account from = find(request.getString(102));
        Account to = find(request.getString(103));
        if (from == null || to == null) {
            return code("unknown.account");
        }
        if (!active(from) || !active(to)) {
            return code("not.active");
        }
        long amount = paisa(request.getString(4));
        if (from.balance < amount) {
            return code("insufficient.funds");
        }
        from.balance -= amount;
        to.balance += amount;
        record(from, "Transfer", '-', amount);
        record(to, "Transfer", '+', amount);
        applied.put(stan, new Transfer(from, to, amount));
        txCounter++;
        reply.set(38, String.format("%06d", txCounter));
        reply.set(125, "TX" + String.format("%08d", txCounter));
        reply.set(48, balanceField(from));
        return code("success");
    }

    private String reverse(ISOMsg request, ISOMsg reply) {
        Transfer t = applied.get(stan(request.getString(11)));
        String original = request.getString(56);
        if (t == null && original != null && original.length() >= 16) {
            t = applied.get(stan(original.substring(4, 16)));
        }
        if (t == null || t.reversed) {
            return code("no.original");
        }
        t.reversed = true;
        t.from.balance += t.amount;
        t.to.balance -= t.amount;
        record(t.from, "Reversal", '+', t.amount);
        record(t.to, "Reversal", '-', t.amount);
        reply.set(48, balanceField(t.from));
        return code("success");
    }

    public static void main(String[] args) throws IOException {
        Properties cfg = new Properties();
        try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "cbs.properties")) {
            cfg.load(in);
        }
        CbsServer cbs = new CbsServer(cfg);
        System.out.println("CBS stand-in listening on 127.0.0.1:" + cbs.getPort() + " (" + cfg.getProperty("framing") + ", " + cfg.getProperty("packager") + ")");
        cbs.serve();
    }
}
