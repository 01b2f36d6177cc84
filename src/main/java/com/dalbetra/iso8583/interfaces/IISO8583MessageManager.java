/*
 * Contract for filling bank-specific ISO messages: callers hand in an ISOMsg to complete with
 * parameters, a STAN generator and a bank code, and get an ISOMsg back. Fund-transfer and
 * account-enquiry building and account-number parsing are left to implementations. The reversal
 * default copies the original transfer's values from a map keyed by field number as text, and the
 * echo default returns its message untouched.
 */
package com.dalbetra.iso8583.interfaces;

import com.dalbetra.iso8583.constants.FinacleConstants;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.util.Util;

import java.util.Objects;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;

public interface IISO8583MessageManager {

    ISOMsg getFundTransferForBank(ISOMsg isoMsg, FundTransferParams fundTransferParams, ISTANGenerator istanGenerator, String actualBankCode) throws Exception;


    default ISOMsg getReversalISOMsg(ISOMsg reversalIsoMsg, ISOReversalParams isoReversalParams, ISTANGenerator istanGenerator, String actualBankCode) throws Exception {

        reversalIsoMsg.set(2, isoReversalParams.getOriginalFundTransferISODetailMap().get("2"));
        // The amount is formatted by Util and left-padded with zeros to 16 characters; a formatted
        // amount longer than 16 makes padleft throw ISOException.
        reversalIsoMsg.set(4, ISOUtil.padleft(Util.FloatAmtToStringFormatAmt(isoReversalParams.getTransactionAmount()), 16, '0'));
        // For example, an original STAN of "123456" becomes "000000123456".
        reversalIsoMsg.set(11, ISOUtil.padleft(isoReversalParams.getOriginalFundTransferISODetailMap().get("11"), 12, '0'));
        reversalIsoMsg.set(12, isoReversalParams.getOriginalFundTransferISODetailMap().get("12"));
        reversalIsoMsg.set(17, isoReversalParams.getOriginalFundTransferISODetailMap().get("17"));

        // Field 32 must already be set on the passed message, since its length is read here; for
        // example, a field 32 of "044" contributes "03044" after the padded STAN and the original
        // field 12.
        reversalIsoMsg.set(56,
                FinacleConstants.MTI_TX
                        + ISOUtil.padleft(isoReversalParams.getOriginalFundTransferISODetailMap().get("11"), 12, '0')
                        + isoReversalParams.getOriginalFundTransferISODetailMap().get("12")
                        + ISOUtil.padleft(reversalIsoMsg.getString(32).length() + "", 2, '0')
                        + reversalIsoMsg.getString(32));

        reversalIsoMsg.set(102, isoReversalParams.getOriginalFundTransferISODetailMap().get("102"));
        reversalIsoMsg.set(103, isoReversalParams.getOriginalFundTransferISODetailMap().get("103"));
        // Field 126 repeats field 125, so it must be set after 125. An original without a
        // narration gives "REV-".
        reversalIsoMsg.set(125, "REV-" + Objects.toString(isoReversalParams.getOriginalFundTransferISODetailMap().get("125"), ""));
        reversalIsoMsg.set(126, reversalIsoMsg.getString(125));

        return reversalIsoMsg;
    }

    String obtainAccountNumber(String data);

    ISOMsg getAccountEnquiry(ISOMsg accountEnquiryIsoMsg, String accountNumber, ISTANGenerator istanGenerator, String actualBankCode) throws Exception;

    default ISOMsg getEchoMsg(ISOMsg echoIsoMsg, ISTANGenerator istanGenerator) {
        return echoIsoMsg;
    }

}
