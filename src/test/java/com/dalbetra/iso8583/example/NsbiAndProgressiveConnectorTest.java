/*
 * Runs the NSBI and Progressive connectors, each in a nested class with a per-class lifecycle.
 * Each nested class builds its fixture and context once, as fields set at construction, and closes
 * them in its own @AfterAll. The shared helper transfers 25.00 from A to B and reverses it,
 * reading balances through a separate everest-connector context so the connector under test
 * doesn't check itself. Progressive also covers a reversal against a late-answering proxy, an
 * account inquiry with pipe-separated parts, and the processing code chosen for each transaction
 * type and channel.
 */
package com.dalbetra.iso8583.example;

import com.dalbetra.esewa.shared.model.EsewaToBankTransactionChannel;
import com.dalbetra.iso8583.CbsFixture;
import com.dalbetra.iso8583.ISO8583ProgressiveTasks;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The NSBI and Progressive connectors (PostChannel with EBLPackager, STANs from MariaDB). */
class NsbiAndProgressiveConnectorTest {
    static final String A = "0101524000001";
    static final String B = "0101524000002";

    /**
     * Returns the ledger balance, not the available balance, through whatever context is passed
     * in.
     */
    static double balance(AnnotationConfigApplicationContext direct, String account) {
        return direct.getBean(DalbeTraISOEntryPoint.class).balanceEnquiry(account).getAccountBalances().getLedgerBalance();
    }

    /** Transfers 25.00 from A to B, checks the balances moved, reverses it and checks them back. */
    static void transferAndReverse(CbsFixture cbs, AnnotationConfigApplicationContext context) throws Exception {
        // The checking context is built and closed on each call and is always the everest
        // connector, whichever connector the context argument uses.
        try (AnnotationConfigApplicationContext direct = cbs.context("connector=everest")) {
            double a = balance(direct, A);
            ApplicationResponse transfer = Example.run(context, "transfer", A, B, "25.00");
            assertTrue(transfer.getStatus(), transfer.getMessage());
            // A must drop by 25, for example from 1000 to 975, and go back to 1000 after the
            // reversal.
            assertEquals(a - 25, balance(direct, A));
            ApplicationResponse reversal = Example.run(context, "reverse", "25.00", Example.requestFields(transfer));
            assertTrue(reversal.getStatus(), reversal.getMessage());
            assertEquals(a, balance(direct, A));
        }
    }

    @Nested
    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    class Nsbi {
        /**
         * Field initialisers run inside the constructor, so their checked exceptions must be
         * declared by the constructor below.
         */
        final CbsFixture cbs = new CbsFixture("cbs-post.properties");
        /**
         * Picks the NSBI connector, message manager and STAN generator by name through context
         * properties.
         */
        final AnnotationConfigApplicationContext context = cbs.context("connector=nsbi",
                "manager=com.dalbetra.iso8583.manager.impl.ISO8583NSBIMessageManager",
                "stan.generator=com.dalbetra.iso8583.NSBISTANGenerator");

        /**
         * Exists only to declare throws Exception, which the throwing field initialisers require.
         */
        Nsbi() throws Exception {
        }

        @AfterAll
        void stop() throws Exception {
            context.close();
            cbs.close();
        }

        @Test
        void echoAndBalanceEnquiry() throws Exception {
            assertTrue(Example.run(context, "echo").getStatus());
            ApplicationResponse balance = Example.run(context, "balance", "0101524000003");
            assertTrue(balance.getStatus());
            // The available balance of 0101524000003 is fixed at 1000 because no test transfers
            // with it.
            assertEquals(1000.0, balance.getAccountBalances().getAvailableBalance());
        }

        @Test
        void transferAndReversal() throws Exception {
            transferAndReverse(cbs, context);
        }

        @Test
        void accountInquiryGivesHolderAndStatus() throws Exception {
            ApplicationResponse r = Example.run(context, "validate", B);
            assertEquals("00", r.getErrorCode());
            assertEquals("Sita Kumari Sharma", r.getMap().get("holder_name"));
            assertEquals("A", r.getMap().get("account_status"));
        }

        @Test
        void accountInquiryRefusesOtherCurrencyAndClosedAccounts() throws Exception {
            // The first account is refused as not belonging to this bank. The closed account
            // 0101524000003 is refused for its status, and both give error code "-1".
            ApplicationResponse otherCurrency = Example.run(context, "validate", "0101840000001");
            assertEquals("-1", otherCurrency.getErrorCode());
            assertEquals("Account does not belong to this bank", otherCurrency.getMessage());
            ApplicationResponse closed = Example.run(context, "validate", "0101524000003");
            assertEquals("-1", closed.getErrorCode());
            assertEquals("Transaction not permitted for this account status", closed.getMessage());
        }
    }

    @Nested
    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    class Progressive {
        final CbsFixture cbs = new CbsFixture("cbs-progressive.properties");
        final AnnotationConfigApplicationContext context = cbs.context("connector=progressive",
                "manager=com.dalbetra.iso8583.manager.impl.ISO8583ProgressiveMessageManager",
                "stan.generator=com.dalbetra.iso8583.ProgressiveSTANGenerator");

        Progressive() throws Exception {
        }

        @AfterAll
        void stop() throws Exception {
            context.close();
            cbs.close();
        }

        @Test
        void transferAndReversal() throws Exception {
            transferAndReverse(cbs, context);
        }

        @Test
        void olderReversalLeavesNoConnectionForALateAnswer() throws Exception {
            // The reversal parameters come from a real 2.00 transfer through the normal context.
            // Only the reversals go through the late proxy.
            ISOReversalParams params = Example.reversalParams("2.00",
                    Example.requestFields(Example.run(context, "transfer", A, B, "2.00")));
            try (ServerSocket late = cbs.lateProxy();
                 AnnotationConfigApplicationContext slow = CbsFixture.lateContext(late, "connector=progressive",
                         "manager=com.dalbetra.iso8583.manager.impl.ISO8583ProgressiveMessageManager",
                         "stan.generator=com.dalbetra.iso8583.ProgressiveSTANGenerator")) {
                ISO8583ProgressiveTasks tasks = slow.getBean(ISO8583ProgressiveTasks.class);
                // Both reversal attempts must fail, so the second attempt must not succeed on a
                // late answer meant for the first.
                assertFalse(tasks.reverseTransferredFund(params).getStatus());
                assertFalse(tasks.reverseTransferredFund(params).getStatus());
            }
        }

        @Test
        void accountInquiryReadsThePipeSeparatedParts() throws Exception {
            // Holder, type, status and currency come back as separate map entries read from one
            // pipe-separated answer.
            ApplicationResponse r = Example.run(context, "validate", A);
            assertEquals("00", r.getErrorCode());
            assertEquals("Ram Bahadur Thapa", r.getMap().get("holder_name"));
            assertEquals("SAVING", r.getMap().get("account_type"));
            assertEquals("A", r.getMap().get("account_status"));
            assertEquals("NPR", r.getMap().get("account_currency"));
        }

        @Test
        void processingCodeFollowsTransactionTypeThenChannel() throws Exception {
            // The code depends on both the type and the channel. The same type gives 401040 for
            // ESEWA and 401030 for FONEPAY, while SRC_LOCAL_STTLMNT with FONEPAY gives 401020.
            assertEquals("401020", processingCode("SRC_LOCAL_STTLMNT", EsewaToBankTransactionChannel.FONEPAY));
            assertEquals("401040", processingCode("CREDIT_TRANSACTION_STTLMT", EsewaToBankTransactionChannel.ESEWA));
            assertEquals("401030", processingCode("CREDIT_TRANSACTION_STTLMT", EsewaToBankTransactionChannel.FONEPAY));
        }

        /**
         * Sends a real transfer with the given type and channel, requires it to succeed with a
         * non-empty field 3 in the response, and returns field 3 of the request.
         */
        String processingCode(String type, EsewaToBankTransactionChannel channel) {
            FundTransferParams params = Example.transferParams(context, A, B, "1.00");
            params.setTransactionType(type);
            params.setChannel(channel);
            ApplicationResponse r = context.getBean(DalbeTraISOEntryPoint.class).transferFund(params);
            assertTrue(r.getStatus(), r.getMessage());
            assertFalse(r.getResponseISOMessage().getString(3).isEmpty());
            return r.getRequestISOMessage().getString(3);
        }
    }
}
