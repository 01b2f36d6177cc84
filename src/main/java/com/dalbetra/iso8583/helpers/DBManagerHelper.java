/*
 * Copies selected fields of a jPOS ISOMsg into new entity objects for fund-transfer requests and
 * responses and reversal requests and responses. Each static method builds one entity, copies the
 * MTI when that entity has one, then copies a fixed list of field numbers, storing an empty string
 * for any field the message lacks. The methods keep no shared state and only read the ISOMsg, so
 * they can be called in any order and each returns a fresh object.
 */
package com.dalbetra.iso8583.helpers;

import com.dalbetra.iso8583.entities.FundtransferRequest;
import com.dalbetra.iso8583.entities.FundtransferResponse;
import com.dalbetra.iso8583.entities.ReversalRequest;
import com.dalbetra.iso8583.entities.ReversalResponse;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public class DBManagerHelper {

    /**
     * Reads the MTI first; getMTI is the only call here declared to throw ISOException, which is
     * why the method declares it. Copies fields 2, 3, 4, 11, 12, 17, 24, 32, 43, 46, 49, 102, 103,
     * 123, 125 and 126; any other field in the message is dropped.
     */
    public static FundtransferRequest getFundTransferRequestFromISOMsg(ISOMsg isoMsg) throws ISOException {
        FundtransferRequest fundtransferRequest = new FundtransferRequest();

        fundtransferRequest.setMti(isoMsg.getMTI());
        // An absent field is stored as "", so afterwards an absent field cannot be told apart from
        // one that was present with an empty value.
        fundtransferRequest.setField2(isoMsg.hasField(2) ? isoMsg.getString(2) : "");
        fundtransferRequest.setField3(isoMsg.hasField(3) ? isoMsg.getString(3) : "");
        fundtransferRequest.setField4(isoMsg.hasField(4) ? isoMsg.getString(4) : "");
        fundtransferRequest.setField11(isoMsg.hasField(11) ? isoMsg.getString(11) : "");
        fundtransferRequest.setField12(isoMsg.hasField(12) ? isoMsg.getString(12) : "");
        fundtransferRequest.setField17(isoMsg.hasField(17) ? isoMsg.getString(17) : "");
        fundtransferRequest.setField24(isoMsg.hasField(24) ? isoMsg.getString(24) : "");
        fundtransferRequest.setField32(isoMsg.hasField(32) ? isoMsg.getString(32) : "");
        fundtransferRequest.setField43(isoMsg.hasField(43) ? isoMsg.getString(43) : "");
        fundtransferRequest.setField46(isoMsg.hasField(46) ? isoMsg.getString(46) : "");
        fundtransferRequest.setField49(isoMsg.hasField(49) ? isoMsg.getString(49) : "");
        fundtransferRequest.setField102(isoMsg.hasField(102) ? isoMsg.getString(102) : "");
        fundtransferRequest.setField103(isoMsg.hasField(103) ? isoMsg.getString(103) : "");
        fundtransferRequest.setField123(isoMsg.hasField(123) ? isoMsg.getString(123) : "");
        fundtransferRequest.setField125(isoMsg.hasField(125) ? isoMsg.getString(125) : "");
        fundtransferRequest.setField126(isoMsg.hasField(126) ? isoMsg.getString(126) : "");

        return fundtransferRequest;

    }

    /**
     * Copies no MTI, so unlike the other three mappers it raises no checked exception. Its field
     * list drops 24, 43, 46, 102 and 103 from the request list and adds 38, 39 and 48.
     */
    public static FundtransferResponse getFundTransferResponseFromISOMsg(ISOMsg isoMsg) {
        FundtransferResponse fundtransferResponse = new FundtransferResponse();

        fundtransferResponse.setField2(isoMsg.hasField(2) ? isoMsg.getString(2) : "");
        fundtransferResponse.setField3(isoMsg.hasField(3) ? isoMsg.getString(3) : "");
        fundtransferResponse.setField4(isoMsg.hasField(4) ? isoMsg.getString(4) : "");
        fundtransferResponse.setField11(isoMsg.hasField(11) ? isoMsg.getString(11) : "");
        fundtransferResponse.setField12(isoMsg.hasField(12) ? isoMsg.getString(12) : "");
        fundtransferResponse.setField17(isoMsg.hasField(17) ? isoMsg.getString(17) : "");
        fundtransferResponse.setField32(isoMsg.hasField(32) ? isoMsg.getString(32) : "");
        fundtransferResponse.setField38(isoMsg.hasField(38) ? isoMsg.getString(38) : "");
        fundtransferResponse.setField39(isoMsg.hasField(39) ? isoMsg.getString(39) : "");
        fundtransferResponse.setField48(isoMsg.hasField(48) ? isoMsg.getString(48) : "");
        fundtransferResponse.setField49(isoMsg.hasField(49) ? isoMsg.getString(49) : "");
        fundtransferResponse.setField123(isoMsg.hasField(123) ? isoMsg.getString(123) : "");
        fundtransferResponse.setField125(isoMsg.hasField(125) ? isoMsg.getString(125) : "");
        fundtransferResponse.setField126(isoMsg.hasField(126) ? isoMsg.getString(126) : "");

        return fundtransferResponse;
    }


    /**
     * Copies the MTI and fields 2, 3, 4, 11, 12, 17, 24, 32, 49, 56, 102 and 123; fields 125 and
     * 126 are not read, so the narration that getReversalISOMsg writes there is not kept.
     */
    public static ReversalRequest getReversalRequestFromISOMsg(ISOMsg isoMsg) throws ISOException {
        ReversalRequest reversalRequest = new ReversalRequest();

        reversalRequest.setMti(isoMsg.getMTI());
        reversalRequest.setField2(isoMsg.hasField(2) ? isoMsg.getString(2) : "");
        reversalRequest.setField3(isoMsg.hasField(3) ? isoMsg.getString(3) : "");
        reversalRequest.setField4(isoMsg.hasField(4) ? isoMsg.getString(4) : "");
        reversalRequest.setField11(isoMsg.hasField(11) ? isoMsg.getString(11) : "");
        reversalRequest.setField12(isoMsg.hasField(12) ? isoMsg.getString(12) : "");
        reversalRequest.setField17(isoMsg.hasField(17) ? isoMsg.getString(17) : "");
        reversalRequest.setField24(isoMsg.hasField(24) ? isoMsg.getString(24) : "");
        reversalRequest.setField32(isoMsg.hasField(32) ? isoMsg.getString(32) : "");
        reversalRequest.setField49(isoMsg.hasField(49) ? isoMsg.getString(49) : "");
        // Field 56 is copied only by this mapper; in a reversal built by getReversalISOMsg it
        // holds the MTI constant, the padded original STAN, the original field 12 and the
        // length-prefixed field 32.
        reversalRequest.setField56(isoMsg.hasField(56) ? isoMsg.getString(56) : "");
        reversalRequest.setField102(isoMsg.hasField(102) ? isoMsg.getString(102) : "");
        reversalRequest.setField123(isoMsg.hasField(123) ? isoMsg.getString(123) : "");


        return reversalRequest;

    }

    /**
     * Same field list as the fund-transfer response mapper minus 125 and 126, plus the MTI, which
     * brings back the checked ISOException from getMTI.
     */
    public static ReversalResponse getReversalResponseFromISOMsg(ISOMsg isomsg) throws ISOException {
        ReversalResponse reversalResponse = new ReversalResponse();

        reversalResponse.setMti(isomsg.getMTI());
        reversalResponse.setField2(isomsg.hasField(2) ? isomsg.getString(2) : "");
        reversalResponse.setField3(isomsg.hasField(3) ? isomsg.getString(3) : "");
        reversalResponse.setField4(isomsg.hasField(4) ? isomsg.getString(4) : "");
        reversalResponse.setField11(isomsg.hasField(11) ? isomsg.getString(11) : "");
        reversalResponse.setField12(isomsg.hasField(12) ? isomsg.getString(12) : "");
        reversalResponse.setField17(isomsg.hasField(17) ? isomsg.getString(17) : "");
        reversalResponse.setField32(isomsg.hasField(32) ? isomsg.getString(32) : "");
        reversalResponse.setField38(isomsg.hasField(38) ? isomsg.getString(38) : "");
        reversalResponse.setField39(isomsg.hasField(39) ? isomsg.getString(39) : "");
        reversalResponse.setField48(isomsg.hasField(48) ? isomsg.getString(48) : "");
        reversalResponse.setField49(isomsg.hasField(49) ? isomsg.getString(49) : "");
        reversalResponse.setField123(isomsg.hasField(123) ? isomsg.getString(123) : "");

        return reversalResponse;
    }
}
