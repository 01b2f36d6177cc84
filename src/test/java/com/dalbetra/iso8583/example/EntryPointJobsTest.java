package com.dalbetra.iso8583.example;

import com.dalbetra.iso8583.CbsFixture;
import com.dalbetra.iso8583.ISO8583GenericTasks;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The entry point's jobs through the example's wiring (generic connector) against the CBS stand-in. */
class EntryPointJobsTest {
    /**
     * Shared by several tests whose transfers move money between them, so their balances depend on
     * which tests have already run.
     */
    static final String A = "0101524000001";
    static final String B = "0101524000002";
    static CbsFixture cbs;
    static AnnotationConfigApplicationContext context;
    static DalbeTraISOEntryPoint entryPoint;

    @BeforeAll
    static void start() throws Exception {
        cbs = new CbsFixture("cbs.properties");
        // One context serves all tests, so the beans and their connection setup are built once.
        context = cbs.sharedContext();
        entryPoint = context.getBean(DalbeTraISOEntryPoint.class);
    }

    @AfterAll
    static void stop() throws Exception {
        cbs.close();
    }

    /**
     * Reads the available balance, not the ledger balance, through a balance enquiry on the shared
     * entry point.
     */
    static double available(String account) {
        return entryPoint.balanceEnquiry(account).getAccountBalances().getAvailableBalance();
    }

    /**
     * Goes through Example.run with the "transfer" command instead of calling the entry point
     * directly, and returns its response so callers can reverse the transfer later.
     */
    static ApplicationResponse transfer(String from, String to, String amount) throws Exception {
        return Example.run(context, "transfer", from, to, amount);
    }

    @Test
    void echoIsAnswered() {
        ApplicationResponse r = entryPoint.echo();
        assertTrue(r.getStatus());
        assertEquals("Echo received from the CBS server", r.getMessage());
    }

    @Test
    void balanceEnquiryGivesLedgerAndAvailable() {
        // Account 0101524000003 is not touched by any transfer here, so its 1000.0 ledger and
        // available balances are fixed values. The next test shows it is a closed account.
        ApplicationResponse r = entryPoint.balanceEnquiry("0101524000003");
        assertTrue(r.getStatus());
        assertEquals(1000.0, r.getAccountBalances().getLedgerBalance());
        assertEquals(1000.0, r.getAccountBalances().getAvailableBalance());
    }

    @Test
    void accountValidationGivesHolderStatusAndBalance() {
        ApplicationResponse r = entryPoint.accountValidation("0101524000003");
        assertEquals("00", r.getErrorCode());
        assertEquals("Closed Account Holder", r.getMap().get("holder_name"));
        assertEquals("C", r.getMap().get("account_status"));
        assertEquals(1000.0, r.getAccountBalances().getAvailableBalance());
    }

    @Test
    void unknownAccountTakesTheErrorPath() {
        ApplicationResponse r = entryPoint.accountValidation("9999999999");
        assertEquals("-1", r.getErrorCode());
        assertEquals("Invalid account", r.getMessage());
    }

    @Test
    void transferMovesBalancesAndReversalRestoresThem() throws Exception {
        // Balances are read first because other tests in the shared context have moved them. For
        // example, a = 1000 should become 750 after the transfer and 1000 again after the
        // reversal.
        double a = available(A);
        double b = available(B);
        ApplicationResponse transfer = transfer(A, B, "250.00");
        assertTrue(transfer.getStatus(), transfer.getMessage());
        assertEquals(a - 250, available(A));
        assertEquals(b + 250, available(B));

        // The reversal is built from the amount and the request fields that Example.requestFields
        // takes from the earlier transfer's response.
        ApplicationResponse reversal = Example.run(context, "reverse", "250.00", Example.requestFields(transfer));
        assertTrue(reversal.getStatus(), reversal.getMessage());
        assertEquals(a, available(A));
        assertEquals(b, available(B));

        ApplicationResponse again = Example.run(context, "reverse", "250.00", Example.requestFields(transfer));
        assertFalse(again.getStatus());
        assertEquals("914", again.getErrorCode());
        assertEquals("Original transaction not found", again.getMessage());
    }

    @Test
    void olderReversalLeavesNoConnectionForALateAnswer() throws Exception {
        // The reversal parameters come from a real 2.00 transfer made through the shared context,
        // so there is a genuine original to reverse.
        ISOReversalParams params = Example.reversalParams("2.00", Example.requestFields(transfer(A, B, "2.00")));
        try (ServerSocket late = cbs.lateProxy();
             AnnotationConfigApplicationContext slow = CbsFixture.lateContext(late)) {
            ISO8583GenericTasks tasks = slow.getBean(ISO8583GenericTasks.class);
            assertFalse(tasks.reverseTransferredFund(params).getStatus());
            assertFalse(tasks.reverseTransferredFund(params).getStatus());
        }
    }

    @Test
    void reversalThatCannotBeBuiltIsNotSent() throws Exception {
        ISOReversalParams params = Example.reversalParams("2.00", Example.requestFields(transfer(A, B, "2.00")));
        // Without an amount the reversal message cannot be built, and the entry point must report
        // a forwarding failure without sending anything.
        params.setTransactionAmount(null);
        ApplicationResponse r = entryPoint.reversal(params);
        assertFalse(r.getStatus());
        assertEquals("Could not forward the transaction to the CBS server", r.getMessage());
        // A null request message shows that nothing was packed or sent.
        assertNull(r.getRequestISOMessage());
    }

    @Test
    void transferWithNarrationIsApplied() throws Exception {
        double b = available(B);
        ApplicationResponse r = Example.run(context, "transfer-narration", A, B, "10.00", "rent", "december");
        assertTrue(r.getStatus(), r.getMessage());
        // The first narration, "rent", travels in field 125 of the request. The transfer must
        // still credit B by 10.
        assertEquals("rent", r.getRequestISOMessage().getString(125));
        assertEquals(b + 10, available(B));
    }

    @Test
    void transferThroughTheContextIsTimedByTheAspect() throws Exception {
        // System.err is swapped for a buffer so the timing line the aspect writes there can be
        // searched.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            transfer(A, B, "1.00");
        } finally {
            // Restored in finally so later tests still write to the real stderr even if the
            // transfer throws.
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("fund transfer (synchronous mode)"), captured.toString());
    }

    @Test
    void insufficientFundsGivesItsResponseText() throws Exception {
        ApplicationResponse r = transfer(A, B, "99999999.00");
        assertFalse(r.getStatus());
        assertEquals("116", r.getErrorCode());
        assertEquals("Insufficient funds", r.getMessage());
    }

    @Test
    void repeatedStanIsTakenAsAlreadyDoneAndNotAppliedTwice() throws Exception {
        // Sending the same parameters twice resends the same trace number. The second answer is
        // "000" with the "already exist" text, and B rises by 5 once, not by 10.
        FundTransferParams params = Example.transferParams(context, A, B, "5.00");
        double b = available(B);
        assertTrue(entryPoint.transferFund(params).getStatus());
        ApplicationResponse again = entryPoint.transferFund(params);
        assertTrue(again.getStatus());
        assertEquals("000", again.getErrorCode());
        assertTrue(again.getMessage().startsWith("Transaction already exist on CBS"));
        assertEquals(b + 5, available(B));
    }

    @Test
    void standInNotRunningFailsToConnect() throws Exception {
        // Same free-then-closed port trick as above, so the context has a CBS address where
        // nothing listens.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        try (AnnotationConfigApplicationContext down = CbsFixture.context(port)) {
            ApplicationResponse r = down.getBean(DalbeTraISOEntryPoint.class).echo();
            assertFalse(r.getStatus());
            // With no listener on the port, echo must fail at connection time with this message
            // rather than time out.
            assertEquals("Could not establish connection with the CBS server", r.getMessage());
        }
    }
}
