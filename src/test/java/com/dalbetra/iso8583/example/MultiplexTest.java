/*
 * Runs transfer and reversal through the multiplexed path, using a temporary copy of
 * examplewallet/deploy whose MUX and ChannelManager files are rewritten to the test's port and
 * timeout. The methods run in their @Order. First the transfer is refused when the ChannelManager
 * file is left out. Then a round trip moves B's balance up and back, checked through a second,
 * non-multiplexed context. Finally a peer that never answers produces the no-response markers.
 * Each test starts its own fixture or peer and closes it.
 */
package com.dalbetra.iso8583.example;

import com.dalbetra.iso8583.CbsFixture;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Transfer and reversal over the multiplexed channel: Q2 deploys the shipped MUX and ChannelManager. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultiplexTest {

    /** A copy of the shipped deploy folder pointed at port, with the ChannelManager timeout given. */
    static String deployDir(int port, String timeout, boolean withManager) throws Exception {
        // A fresh temporary directory for each call, so the tests never share deploy files.
        Path dir = Files.createTempDirectory("deploy");
        Path shipped = Path.of("examplewallet/deploy");
        // The MUX copy has the text value="8583" replaced by the given port. If the shipped file
        // lacks that exact text, the copy keeps the shipped value.
        Files.writeString(dir.resolve("10_mux.xml"), Files.readString(shipped.resolve("10_mux.xml"))
                .replace("value=\"8583\"", "value=\"" + port + "\""));
        // Leaving the ChannelManager file out is what makes the first test's transfer fail with
        // "Could Not Initialize channel manager".
        if (withManager) {
            // Only the exact text name="timeout" value="10000" is rewritten. For example, "1000"
            // gives a one-second timeout.
            Files.writeString(dir.resolve("20_channel_manager.xml"), Files.readString(shipped.resolve("20_channel_manager.xml"))
                    .replace("name=\"timeout\" value=\"10000\"", "name=\"timeout\" value=\"" + timeout + "\""));
        }
        return dir.toString();
    }

    @Test
    @Order(1)
    void withoutChannelManagerTheTransferIsRefused() throws Exception {
        try (CbsFixture cbs = new CbsFixture("cbs.properties");
             AnnotationConfigApplicationContext context = cbs.context("multiplexed=true",
                     "jpos.client.deploy.dir=" + deployDir(cbs.cbs.getPort(), "10000", false))) {
            ApplicationResponse r = Example.run(context, "transfer-mux", EntryPointJobsTest.A, EntryPointJobsTest.B, "1.00");
            assertFalse(r.getStatus());
            assertEquals("Could Not Initialize channel manager", r.getMessage());
        }
    }

    @Test
    @Order(2)
    void transferAndReversalByMultiplexMoveBalancesAndBack() throws Exception {
        try (CbsFixture cbs = new CbsFixture("cbs.properties");
             AnnotationConfigApplicationContext context = cbs.context("multiplexed=true",
                     "jpos.client.deploy.dir=" + deployDir(cbs.cbs.getPort(), "10000", true));
             AnnotationConfigApplicationContext direct = cbs.context()) {
            DalbeTraISOEntryPoint balances = direct.getBean(DalbeTraISOEntryPoint.class);
            double b = balances.balanceEnquiry(EntryPointJobsTest.B).getAccountBalances().getAvailableBalance();

            ApplicationResponse transfer = Example.run(context, "transfer-mux", EntryPointJobsTest.A, EntryPointJobsTest.B, "100.00");
            assertTrue(transfer.getStatus(), transfer.getMessage());
            // B must rise by exactly 100, for example from 1000 to 1100, and return to 1000 after
            // the reversal.
            assertEquals(b + 100, balances.balanceEnquiry(EntryPointJobsTest.B).getAccountBalances().getAvailableBalance());

            ApplicationResponse reversal = Example.run(context, "reverse-mux", "100.00", Example.requestFields(transfer));
            assertTrue(reversal.getStatus(), reversal.getMessage());
            assertEquals(b, balances.balanceEnquiry(EntryPointJobsTest.B).getAccountBalances().getAvailableBalance());
        }
    }

    @Test
    @Order(3)
    void silentCbsGivesNoResponseMarkers() throws Exception {
        try (ServerSocket silent = CbsFixture.silentPeer(10000)) {
            try (AnnotationConfigApplicationContext context = CbsFixture.context(silent.getLocalPort(), "multiplexed=true",
                    "jpos.client.deploy.dir=" + deployDir(silent.getLocalPort(), "1000", true))) {
                ApplicationResponse transfer = Example.run(context, "transfer-mux", EntryPointJobsTest.A, EntryPointJobsTest.B, "1.00");
                // On timeout there is no response message, only the fixed marker text in place of
                // the ISO response.
                assertNull(transfer.getResponseISOMessage());
                assertEquals("<isomsg>response not received with in defined time</isomsg>", transfer.getIsoresponse());

                ApplicationResponse reversal = Example.run(context, "reverse-mux", "1.00", Example.requestFields(transfer));
                // The reversal of the unanswered transfer reports its own no-response text.
                assertEquals("no response received from server.Sometimes this might be due to timeout", reversal.getMessage());
            }
        }
    }
}
