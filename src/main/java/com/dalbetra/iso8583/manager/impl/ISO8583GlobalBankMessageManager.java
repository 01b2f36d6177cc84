/*
 * Fills a caller-supplied ISOMsg in place for fund transfers, and builds reversals through the
 * interface default after a log line. Fund-transfer account fields are composite: padded bank
 * code, a branch code cut from the account's first two characters, then the account. The
 * destination field is led by two spaces. obtainAccountNumber and getAccountEnquiry return null
 * here.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The whole fund-transfer build is wrapped so that any failure, such as a short account number, is
 * printed and thrown on, so no partly filled message is returned.
 */
public class ISO8583GlobalBankMessageManager implements IISO8583MessageManager {
    private static final Logger log = LoggerFactory.getLogger(ISO8583GlobalBankMessageManager.class);

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        log.info("GlobalBankMessageManager Called");
        String toAccountLeftPadding = "  ";
        try {
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            // Field 11 takes the params' RR number rather than a generated STAN, so the
            // stanGenerator argument is not read in this method.
            m.set(11,fundTransferParams.getRrNumber());
            m.set(12, Util.getCurrentDateTime());
            m.set(17, Util.getCurrentDate());
            // substring(0, 2) needs accounts of at least two characters. A shorter one throws
            // inside the try, and fields 4, 11, 12 and 17 already set stay on the caller's m.
            String fromAcBranchCode = Util.padRight(fundTransferParams.getFromAccountNumber().substring(0, 2), " ", 8);
            String toAcBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0, 2), " ", 8);
            String bankId = Util.padRight(actualBankCode, " ", 11);
            String field102 = bankId + fromAcBranchCode + fundTransferParams.getFromAccountNumber();
            String field103 = toAccountLeftPadding + bankId + toAcBranchCode + fundTransferParams.getToAccountNumber();
            m.set(102, field102);
            m.set(103, field103);
            m.set(125, fundTransferParams.getNarration1());
            // Reads back field 125 just set, so fields 125 and 126 both carry narration1.
            m.set(126, m.getString(125));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams reversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        log.info("Creating ISO reversal message in GlobalBankMessageManager");
          return IISO8583MessageManager.super.getReversalISOMsg(m, reversalParams, stanGenerator, actualBankCode);
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return null;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        return null;
    }
}
