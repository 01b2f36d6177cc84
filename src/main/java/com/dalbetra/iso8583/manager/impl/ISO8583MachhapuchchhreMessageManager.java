/*
 * Fills a caller-supplied jPOS ISOMsg with one bank's fund-transfer and account-enquiry fields and
 * returns that same object. Fund transfers take the STAN from the transfer parameters, while
 * account enquiries draw a fresh one from the generator. Reversals are delegated to the
 * interface's default method, and account numbers pass through unchanged.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import java.time.Instant;

import org.jpos.iso.ISOMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISO8583MachhapuchchhreMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(ISO8583MachhapuchchhreMessageManager.class);

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        try {
            log.info("Configuring Message for MacchaPuchhre Bank");
            // Field 4 holds the amount converted by the paisa helper, not the float formatter that
            // the other managers in this package use.
            m.set(4, Util.convertFullTwoDecimalPlaceAmountIntoPaisa(fundTransferParams.getTransactionAmount()));
            // The STAN is read from the transfer parameters, so the caller must set it there; this
            // method never calls the stanGenerator argument.
            m.set(11, fundTransferParams.getStanId());
            m.set(12, Util.getCurrentDateTime());
            m.set(17, Util.getCurrentDate());
            String currentMilliSec = String.valueOf(Instant.now().toEpochMilli());
            // Dropping the first of the 13 epoch-millisecond digits leaves a 12-character field
            // 37, so 1234567890123 gives 234567890123.
            m.set(37, currentMilliSec.substring(1, 13));
            m.set(102, fundTransferParams.getFromAccountNumber());
            m.set(103, fundTransferParams.getToAccountNumber());
            // Both narrations are trimmed, so a null narration throws here.
            m.set(125, fundTransferParams.getNarration1().trim());
            m.set(126, fundTransferParams.getNarration2().trim());
        } catch (Exception e) {
            // Exceptions are printed and thrown on; the caller gets no partly filled message.
            e.printStackTrace();
            throw e;
        }
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        return IISO8583MessageManager.super.getReversalISOMsg(m, isoReversalParams, stanGenerator, actualBankCode);
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return accountNumber;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        // Field 102 is built from the bank code padded to width 11, then the first four account
        // characters padded to width 8, then the full account. An account of fewer than four
        // characters makes substring throw.
        String bankId = Util.padRight(actualBankCode, " ", 11);
        m.set(11, stanGenerator.generateSTAN());
        m.set(12, Util.getCurrentDateTime());
        String date = Util.getCurrentDate();
        m.set(17, date);
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
