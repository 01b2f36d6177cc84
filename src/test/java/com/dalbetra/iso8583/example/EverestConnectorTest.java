package com.dalbetra.iso8583.example;

import com.dalbetra.iso8583.CbsFixture;
import com.dalbetra.iso8583.ISO8583EverestTask;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.MiniStatement;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import com.dalbetra.iso8583.interfaces.IISO8583Tasks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Everest connector's jobs through the example's wiring against the CBS stand-in (PostChannel). */
class EverestConnectorTest {
    static final String A = "0101524000001";
    static final String B = "0101524000002";
    static final String UNKNOWN = "0101524999999";
    static CbsFixture cbs;
    static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        cbs = new CbsFixture("cbs-post.properties");
        context = cbs.sharedContext("connector=everest");
    }

    @AfterAll
    static void stop() throws Exception {
        cbs.close();
    }

    /**
     * Forwards its arguments, a command followed by that command's values, to Example.run on the
     * shared context.
     */
    static ApplicationResponse run(String... args) throws Exception {
        return Example.run(context, args);
    }

    @Test
    void echoBalanceAndValidationWork() throws Exception {
        assertTrue(run("echo").getStatus());
        assertEquals(50000.0, run("balance", B).getAccountBalances().getLedgerBalance());
        ApplicationResponse validation = run("validate", B);
        assertEquals("00", validation.getErrorCode());
        assertEquals("Sita Kumari Sharma", validation.getMap().get("holder_name"));
        assertEquals("A", validation.getMap().get("account_status"));
    }

    @Test
    void transfersShowInTheMiniStatementWithRunningBalances() throws Exception {
        // 0101524000004 is dormant, so a transfer from it is refused with the text the response
        // codes map to.
        String account = "0101524000004";
        // the dormant account can't transfer; the refusal's text comes from the response codes
        ApplicationResponse refused = run("transfer", account, A, "1.00");
        assertFalse(refused.getStatus());
        assertEquals("Account is not active", refused.getMessage());

        // Reads the statement first so the later check can work from the opening ledger balance
        // and the number of lines already present.
        ApplicationResponse statement = run("ministatement", B);
        double opening = statement.getAccountBalances().getLedgerBalance();
        int before = statement.getResponseMessages().size();
        // One credit of 40.00 into B and then one debit of 15.50 out of B, which should add
        // exactly two statement lines.
        assertTrue(run("transfer", A, B, "40.00").getStatus());
        assertTrue(run("transfer", B, A, "15.50").getStatus());

        statement = run("ministatement", B);
        assertTrue(statement.getStatus());
        @SuppressWarnings("unchecked")
        List<MiniStatement> lines = statement.getResponseMessages();
        assertEquals(before + 2, lines.size());
        // The new lines are expected at the end of the list, credit first and debit second.
        MiniStatement credit = lines.get(lines.size() - 2);
        MiniStatement debit = lines.get(lines.size() - 1);
        assertEquals("+", credit.getTxType());
        assertEquals(40.0, credit.getTxAmount());
        assertEquals("-", debit.getTxType());
        assertEquals(15.5, debit.getTxAmount());
        // This expects each line's balance to be the balance before that line's own amount is
        // applied. For example, a credit line at 1000 is followed by a debit line at 1040.
        assertEquals(credit.getBalance() + 40.0, debit.getBalance());
        // The net effect on B is +24.50. For example, an opening balance of 50000 becomes 50024.5.
        assertEquals(opening + 40.0 - 15.5, run("balance", B).getAccountBalances().getLedgerBalance());
    }

    @Test
    void miniStatementOfUnknownAccountGivesItsResponseText() throws Exception {
        ApplicationResponse r = run("ministatement", UNKNOWN);
        assertFalse(r.getStatus());
        assertEquals("Invalid account", r.getMessage());
    }

    @Test
    void chequeCanBeStoppedAndItsStatusEnquired() throws Exception {
        // Stops cheques from 2001 with the values "3" and "LOST". Cheque 2003 is then expected to
        // be STOPPED, and 2099 still ISSUED.
        ApplicationResponse stop = run("stopcheque", A, "2001", "3", "LOST");
        assertTrue(stop.getStatus());
        assertEquals("Cheque Stop Success", stop.getMessage());
        ApplicationResponse status = run("chequestatus", A, "2003", "1");
        assertTrue(status.getStatus());
        assertEquals("STOPPED", status.getMessage());
        assertEquals("ISSUED", run("chequestatus", A, "2099", "1").getMessage());
    }

    @Test
    void chequeJobsOfUnknownAccountGiveTheirResponseText() throws Exception {
        // Both cheque jobs map an unknown account to the same "Invalid account" text, and the stop
        // request also reports failure.
        assertEquals("Invalid account", run("chequestatus", UNKNOWN, "1", "1").getMessage());
        ApplicationResponse stop = run("stopcheque", UNKNOWN, "1", "1", "LOST");
        assertFalse(stop.getStatus());
        assertEquals("Invalid account", stop.getMessage());
    }

    @Test
    void taskBuiltWithItsMessagesStartsFromItsSettingsAndReportsAFailedStart() throws Exception {
        // Both hand-built tasks share the context's message builder. The second one is built with
        // the extra "broken" argument.
        IISO8583Messages messages = context.getBean(IISO8583Messages.class);
        ISO8583EverestTask wired = (ISO8583EverestTask) context.getBean(IISO8583Tasks.class);
        ISO8583EverestTask task = new ISO8583EverestTask(messages);
        ISO8583EverestTask broken = new ISO8583EverestTask(messages, "broken");
        // Each task copies the four file settings from the wired task, so it starts from the same
        // configuration the context uses.
        for (ISO8583EverestTask t : List.of(task, broken)) {
            t.setDalbetraISO8583propertiesfile(wired.getDalbetraISO8583propertiesfile());
            t.setIso8583Responsespropertiesfile(wired.getIso8583Responsespropertiesfile());
            t.setApplicationMessagespropertiesfile(wired.getApplicationMessagespropertiesfile());
            t.setPackagerFile(wired.getPackagerFile());
        }
        // With those settings the hand-built task must start and answer an echo on its own.
        assertTrue(task.initialiseImproved());
        assertTrue(task.sendEcho().getStatus());

        // A packager file that does not exist makes the task's start fail.
        broken.setPackagerFile("missing-packager.xml");
        // The entry point is created outside the context, so the broken task is the only one it
        // can use. Its transfer must report the failed start instead of sending.
        DalbeTraISOEntryPoint entryPoint = new DalbeTraISOEntryPoint();
        entryPoint.setIiso8583Tasks(broken);
        ApplicationResponse r = entryPoint.transferFund(Example.transferParams(context, A, B, "1.00"));
        assertFalse(r.getStatus());
        assertEquals("Could Not Initialize The ISO System", r.getMessage());
    }

    @Test
    void transferWhoseMessageCannotBeBuiltIsNotSent() throws Exception {
        FundTransferParams params = Example.transferParams(context, A, B, "1.00");
        // Without an amount the transfer message cannot be built, so nothing goes to the CBS and
        // the ISO request text stays null.
        params.setTransactionAmount(null);
        ApplicationResponse r = context.getBean(DalbeTraISOEntryPoint.class).transferFund(params);
        assertFalse(r.getStatus());
        assertEquals("Could not forward the transaction to the CBS server", r.getMessage());
        assertNull(r.getIsorequest());
    }

    @Test
    void transfersDoNotLeaveTheirLogFilesOpen() throws Exception {
        // One transfer runs before counting so that any log file opened for the first time is
        // already in the baseline.
        assertTrue(run("transfer", A, B, "1.00").getStatus());
        long open = openLogFiles();
        for (int i = 0; i < 3; i++) {
            assertTrue(run("transfer", A, B, "1.00").getStatus());
        }
        // Three more transfers must leave the number of open log-file descriptors unchanged.
        assertEquals(open, openLogFiles());
    }

    /**
     * Lists /proc/self/fd, so it works only where the process's descriptors are exposed there, as
     * on Linux. It counts descriptors whose link target ends in "/-" followed by today's date as
     * dd-MM-yyyy.
     */
    static long openLogFiles() throws IOException {
        String logFile = "/-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().endsWith(logFile);
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void reversalUndoesTheTransferOnce() throws Exception {
        double a = run("balance", A).getAccountBalances().getLedgerBalance();
        ApplicationResponse transfer = run("transfer", A, B, "300.00");
        assertTrue(transfer.getStatus());
        assertEquals(a - 300, run("balance", A).getAccountBalances().getLedgerBalance());

        String fields = Example.requestFields(transfer);
        // The first reversal goes straight to the entry point with parameters built from the
        // transfer's request fields. It must bring A back to the balance read before the 300.00
        // transfer.
        ApplicationResponse reversal = context.getBean(DalbeTraISOEntryPoint.class).reversal(Example.reversalParams("300.00", fields));
        assertTrue(reversal.getStatus(), reversal.getMessage());
        assertEquals(a, run("balance", A).getAccountBalances().getLedgerBalance());

        // The second reversal goes through the "reverse" command with the same fields and must
        // find no original left to undo.
        ApplicationResponse again = run("reverse", "300.00", fields);
        assertFalse(again.getStatus());
        assertEquals("Original transaction not found", again.getMessage());
    }
}
