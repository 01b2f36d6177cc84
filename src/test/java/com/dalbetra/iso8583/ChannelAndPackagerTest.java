package com.dalbetra.iso8583;

import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.entrypoint.DalbeTraISOEntryPoint;
import com.dalbetra.iso8583.example.Example;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.packager.GenericPackager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jPOS stand-in's packing and framing, through the library's own packager and tasks. */
class ChannelAndPackagerTest {

    /**
     * Only fields up to 64 are set unless secondaryBitmap is true; fields 102, 103 and 125 then
     * force a secondary bitmap.
     */
    static ISOMsg sample(boolean secondaryBitmap) throws ISOException {
        ISOMsg m = new ISOMsg();
        m.setMTI("1200");
        m.set(3, "400000");
        m.set(4, "25000");
        m.set(11, "123");
        m.set(49, "524");
        m.set(43, "Kathmandu branch");
        if (secondaryBitmap) {
            m.set(102, "11018      01      0101524000001");
            m.set(103, "  11018      01      0101524000002");
            m.set(125, "narration");
        }
        return m;
    }

    @ParameterizedTest
    @CsvSource({"xml,false", "xml,true", "ebl,false", "ebl,true"})
    void packedMessageUnpacksToTheSameFields(String packagerKind, boolean secondaryBitmap) throws Exception {
        // packager.xml is read relative to the working directory.
        ISOPackager packager = packagerKind.equals("xml") ? new GenericPackager("packager.xml") : new EBLPackager();
        ISOMsg m = sample(secondaryBitmap);
        m.setPackager(packager);
        byte[] packed = m.pack();
        // binary bitmap right after the MTI; its first bit says whether a secondary one follows
        assertEquals(secondaryBitmap, (packed[4] & 0x80) != 0);

        ISOMsg back = new ISOMsg();
        back.setPackager(packager);
        // unpack must consume exactly the packed length, leaving no trailing bytes.
        assertEquals(packed.length, back.unpack(packed));
        assertEquals("1200", back.getMTI());
        // Fields 4 and 11 come back left-padded with zeros, to 16 and 12 digits, so both packagers
        // pad these numeric fields to a fixed length.
        assertEquals("0000000000025000", back.getString(4));
        assertEquals("000000000123", back.getString(11));
        assertEquals("Kathmandu branch", back.getString(43));
        assertEquals(m.getString(102), back.getString(102));
        assertEquals(m.getString(125), back.getString(125));
        assertEquals(secondaryBitmap, back.hasField(103));
    }

    @Test
    void valueLongerThanItsFieldOrWithoutPackagerIsRefused() throws Exception {
        ISOMsg m = sample(false);
        m.setPackager(new EBLPackager());
        // Seven digits is one more than the six the sample gives field 3, and the test expects
        // pack to refuse it.
        m.set(3, "4000000");
        assertThrows(ISOException.class, m::pack);
        m.set(3, "400000");
        // With field 3 back to a valid value, the only remaining cause of failure is field 129.
        m.set(129, "x");
        assertThrows(ISOException.class, m::pack);
    }

    @ParameterizedTest
    @CsvSource({"ASCII,ASCIIChannel", "POST,POSTChannel", "NAC,NACChannel", "PAD,PADChannel"})
    void echoIsAnsweredOverEachFraming(String framing, String channelType) throws Exception {
        try (CbsFixture cbs = new CbsFixture("cbs.properties", "framing=" + framing);
             AnnotationConfigApplicationContext context = cbs.context("channel.type=" + channelType)) {
            ApplicationResponse r = context.getBean(DalbeTraISOEntryPoint.class).echo();
            assertTrue(r.getStatus(), r.getMessage());
        }
    }

    @Test
    void silentPeerEndsReceiveWithFailedPerformTx() throws Exception {
        // The peer holds its connection silently for 6000 ms, longer than the 3000 ms receive
        // timeout the fixture configures. The echo must therefore end by timeout, not by a closed
        // socket.
        try (ServerSocket silent = CbsFixture.silentPeer(6000)) {
            try (AnnotationConfigApplicationContext context = CbsFixture.context(silent.getLocalPort())) {
                ApplicationResponse r = context.getBean(DalbeTraISOEntryPoint.class).echo();
                assertFalse(r.getStatus());
                assertEquals("Could not perform the transaction", r.getMessage());
            }
        }
    }

    /** A request that timed out leaves no connection behind whose late answer the next request would read. */
    @ParameterizedTest
    @CsvSource({"cbs.properties,generic,echo", "cbs.properties,generic,balance 0101524000001",
            "cbs-post.properties,everest,transfer 0101524000001 0101524000002 1.00"})
    void lateAnswerIsNotTakenForTheNextRequest(String cbsSettings, String connector, String operation) throws Exception {
        // The proxy delays each answer by 1500 ms against a 1000 ms timeout, so the first request
        // fails. The second must fail as well; if it succeeded, it would have read the first
        // request's late answer.
        try (CbsFixture cbs = new CbsFixture(cbsSettings);
             ServerSocket late = cbs.lateProxy();
             AnnotationConfigApplicationContext context = CbsFixture.lateContext(late, "connector=" + connector)) {
            assertFalse(Example.run(context, operation.split(" ")).getStatus());
            assertFalse(Example.run(context, operation.split(" ")).getStatus());
        }
    }
}
