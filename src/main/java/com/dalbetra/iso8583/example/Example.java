/*
 * Builds a Spring context from layered settings, then runs one banking operation named on the
 * command line and prints its result. context() stacks the property sources and registers the
 * wiring, plus optional database and Q2 configurations that depend on those settings. run() maps
 * the operation name to a call on the entry point or the tasks bean, and the *Params helpers build
 * its inputs. The fields() helpers turn a message into "N=value;N=value" text, with the MTI as
 * field 0, which is the form reverse takes back. Together they let a transfer's printed request
 * fields be pasted into a later reverse command.
 */
package com.dalbetra.iso8583.example;

import com.dalbetra.esewa.shared.model.EsewaToBankTransactionChannel;
import com.dalbetra.iso8583.aop.AOPConfig;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import com.dalbetra.iso8583.helpers.DBManagerHelper;
import com.dalbetra.iso8583.interfaces.IISO8583Tasks;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.qbean.Q2Server;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jpos.iso.ISOMsg;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * The host's part, in short: builds the Spring context the way an integrating application would
 * (settings from example.properties in the working directory, overridable by -D system properties
 * or by the given overrides) and runs one operation from the command line.
 */
public class Example {

    /**
     * Settings are looked up in order: overrides first, then JVM system properties and environment
     * variables, and example.properties last. Because the sources are added before refresh, the
     * property checks below already see every layer.
     */
    public static AnnotationConfigApplicationContext context(Properties overrides) throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("overrides", overrides));
        // The file is resolved against the working directory, and a missing file makes this
        // constructor throw.
        context.getEnvironment().getPropertySources().addLast(new ResourcePropertySource("file:example.properties"));
        context.register(AOPConfig.class, ExampleWiring.class);
        // Only STAN generator class names matching this pattern get the JPA wiring. The
        // stanGenerator bean needs that wiring to supply a SequenceDataRepository to a
        // one-argument constructor.
        if (context.getEnvironment().getProperty("stan.generator", "").matches(".*(Everest|NSBI|Progressive|Prabhu)STANGenerator")) {
            context.register(ExampleDatabase.class);
        }
        // The Q2 bean is registered only for multiplexed runs; main sets this flag for every
        // "-mux" operation.
        if (context.getEnvironment().getProperty("multiplexed", Boolean.class, false)) {
            context.register(Q2Server.class);
        }
        context.refresh();
        return context;
    }

    public static FundTransferParams transferParams(AnnotationConfigApplicationContext context, String from, String to, String amount) {
        // The STAN and RR number come as one pair from the configured generator, so both stay
        // unique together.
        ISTANGenerator.UniqueParams unique = context.getBean(ISTANGenerator.class).getUniqueParams();
        FundTransferParams params = new FundTransferParams();
        params.setFromAccountNumber(from);
        params.setToAccountNumber(to);
        params.setTransactionAmount(Double.valueOf(amount));
        params.setTransactionCurrencyCode("524");
        // The trace id is the clock in milliseconds, so two transfers built in the same
        // millisecond share it.
        params.setClientRequestTraceId(System.currentTimeMillis());
        params.setStanId(unique.getStanId());
        params.setRrNumber(unique.getRrNumber());
        params.setDateTime(com.dalbetra.iso8583.util.Util.getCurrentDateTime());
        params.setTransactionType(context.getEnvironment().getProperty("transaction.type"));
        // valueOf throws IllegalArgumentException for a name that is not a constant of the enum.
        // The default is ESEWA.
        params.setChannel(EsewaToBankTransactionChannel.valueOf(context.getEnvironment().getProperty("transaction.channel", "ESEWA")));
        params.setNarration1(context.getEnvironment().getProperty("narration1"));
        params.setNarration2(context.getEnvironment().getProperty("narration2"));
        return params;
    }

    /** The reversal of a transfer whose request fields are given as "N=value;N=value;...". */
    public static ISOReversalParams reversalParams(String amount, String fields) throws Exception {
        // The same pairs fill both the map and a jPOS message. The key is trimmed but the value is
        // not, so "11= 123" keeps its leading space, and on a duplicate key the last pair wins.
        // Each pair needs an '=': without one, indexOf gives -1 and substring throws. Values
        // cannot contain ';'. Example: "0=1200;11=000123;102=A1" gives MTI 1200, stanId "000123",
        // source account "A1" and a null destination.
        ISOMsg original = new ISOMsg();
        Map<String, String> map = new TreeMap<>();
        for (String pair : fields.split(";")) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            original.set(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }
        return new ISOReversalParams()
                .setTransactionAmount(Double.valueOf(amount))
                .setSourceAccountNumber(map.get("102"))
                .setDestinationAccountNumber(map.get("103"))
                .setStanId(map.get("11"))
                .setOriginalFundTransferISODetailMap(map)
                .setFundtransferRequest(DBManagerHelper.getFundTransferRequestFromISOMsg(original));
    }

    /**
     * Walks field numbers 0 to the highest set field and skips the gaps. Field 0 is the MTI, so a
     * 1200 message with fields 3 and 11 yields "0=1200;3=400000;11=000123". A null message gives
     * "".
     */
    static String fields(ISOMsg m) {
        if (m == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= m.getMaxField(); i++) {
            if (m.hasField(i)) {
                sb.append(sb.length() == 0 ? "" : ";").append(i).append('=').append(m.getString(i));
            }
        }
        return sb.toString();
    }

    /** The "N=value;..." form of a message the tasks logged as text ("  MTI : 1200    Field-3 : ..."). */
    static String fields(String readable) {
        // Only the text before " . Packed info:" is read. Each "MTI : x" or "Field-N : x" runs
        // lazily up to the next run of four whitespace characters followed by "Field-N : ", or to
        // the end. MTI becomes key 0. Example: "  MTI : 1200    Field-3 : 400000" gives
        // "0=1200;3=400000".
        if (readable == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("(MTI|Field-(\\d+)) : (.*?)(?=\\s{4}Field-\\d+ : |$)")
                .matcher(readable.split(" \\. Packed info:")[0].trim());
        while (m.find()) {
            sb.append(sb.length() == 0 ? "" : ";").append(m.group(2) == null ? "0" : m.group(2)).append('=').append(m.group(3));
        }
        return sb.toString();
    }

    /** The request's fields in the form reverse takes, whichever way the task kept the request. */
    static String requestFields(ApplicationResponse r) {
        // The message object is preferred; the logged text is the fallback, and with neither the
        // result is "".
        return r.getRequestISOMessage() != null ? fields(r.getRequestISOMessage()) : fields(r.getIsorequest());
    }

    static void print(ApplicationResponse r) {
        if (r == null) {
            System.out.println("response: null");
            return;
        }
        System.out.println("status: " + r.getStatus());
        System.out.println("message: " + r.getMessage());
        System.out.println("error code: " + r.getErrorCode());
        System.out.println("tx id: " + r.getTxId());
        if (r.getAccountBalances() != null) {
            System.out.println("ledger balance: " + r.getAccountBalances().getLedgerBalance());
            System.out.println("available balance: " + r.getAccountBalances().getAvailableBalance());
        }
        System.out.println("map: " + r.getMap());
        if (r.getResponseMessages() != null) {
            r.getResponseMessages().forEach(line -> System.out.println("statement: " + line));
        }
        System.out.println("request fields: " + requestFields(r));
        // Uses the same preference for the response: the message object first, then its logged
        // text.
        System.out.println("response fields: " + (r.getResponseISOMessage() != null ? fields(r.getResponseISOMessage()) : fields(r.getIsoresponse())));
    }

    /**
     * args[0] selects the operation and later arguments are read by position, so a missing one
     * throws ArrayIndexOutOfBoundsException before any call is made.
     */
    public static ApplicationResponse run(AnnotationConfigApplicationContext context, String... args) throws Exception {
        DalbeTraISOEntryPoint entryPoint = context.getBean(DalbeTraISOEntryPoint.class);
        switch (args[0]) {
            case "echo":
                return entryPoint.echo();
            case "balance":
                return entryPoint.balanceEnquiry(args[1]);
            case "validate":
                return entryPoint.accountValidation(args[1]);
            case "transfer":
                return entryPoint.transferFund(transferParams(context, args[1], args[2], args[3]));
            case "transfer-narration": {
                FundTransferParams params = transferParams(context, args[1], args[2], args[3]);
                // The command-line narrations replace those taken from the settings by
                // transferParams; a missing second one becomes an empty string.
                params.setNarration1(args[4]);
                params.setNarration2(args.length > 5 ? args[5] : "");
                return entryPoint.transferFundWithNarration(params);
            }
            case "transfer-mux":
                return entryPoint.transferFundByMultiplex(transferParams(context, args[1], args[2], args[3]));
            case "reverse":
                return entryPoint.reversal(reversalParams(args[1], args[2]));
            case "reverse-mux":
                return entryPoint.reversalByMultiplex(reversalParams(args[1], args[2]));
            // These last three operations call the tasks bean directly, without going through the
            // entry point.
            case "ministatement":
                return context.getBean(IISO8583Tasks.class).getAccountMiniStatement(args[1]);
            case "chequestatus":
                return context.getBean(IISO8583Tasks.class).getChequeStatusInformation(
                        new ChequeStatusInformationParams(args[1], Integer.valueOf(args[2]), Integer.valueOf(args[3])));
            case "stopcheque": {
                StopChequePaymentParams params = new StopChequePaymentParams();
                params.setAccountNumber(args[1]);
                params.setChequeStartNo(Integer.valueOf(args[2]));
                params.setLeavesCount(Integer.valueOf(args[3]));
                params.setReasonCode(args[4]);
                return context.getBean(IISO8583Tasks.class).stopChequePayment(params);
            }
            default:
                throw new IllegalArgumentException("unknown operation " + args[0]);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: Example echo | balance ACC | validate ACC | transfer FROM TO AMOUNT"
                    + " | transfer-narration FROM TO AMOUNT N1 N2 | reverse AMOUNT 'FIELDS' | transfer-mux FROM TO AMOUNT"
                    + " | reverse-mux AMOUNT 'FIELDS' | ministatement ACC | chequestatus ACC START LEAVES"
                    + " | stopcheque ACC START LEAVES REASON");
            return;
        }
        Properties overrides = new Properties();
        // A "-mux" operation must turn the flag on here, before the context is built, because
        // context() decides whether to register Q2Server from it.
        if (args[0].endsWith("-mux")) {
            overrides.setProperty("multiplexed", "true");
        }
        // try-with-resources closes the context, and with it the beans, before the JVM exits.
        try (AnnotationConfigApplicationContext context = context(overrides)) {
            System.out.println("operation: " + Arrays.toString(args));
            print(run(context, args));
        }
        // Ends the JVM even if non-daemon threads started by the context are still alive.
        System.exit(0);
    }
}
