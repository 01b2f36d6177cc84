/*
 * Fills a caller-supplied ISOMsg in place and returns it. Fund transfers get the amount, times, a
 * generated STAN, a retrieval reference built from it, the currency and both accounts. Account
 * enquiries build a composite field 102, and reversals use the interface default.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583JantaMessageManager implements IISO8583MessageManager {
    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        System.out.println("For JANTA BANK");
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        m.set(7, Util.getCurrentDateTimeForFlex());
        // One generator call per transfer; the STAN is held in a local so fields 11 and 37 carry
        // the same value.
        String stan = stanGenerator.generateSTAN();
        m.set(11, stan);
        m.set(12, Util.getCurrentTimeForFlex());
        m.set(13, Util.getCurrentDateForFlex());
        m.set(15, Util.getCurrentDateForFlex());
        // The retrieval reference is a fixed six-character prefix plus the STAN, e.g. STAN
        // "000045" gives "636276000045".
        String rrnum = "636276" + stan;
        m.set(37, rrnum);
        m.set(49, fundTransferParams.getTransactionCurrencyCode());
        m.set(102, fundTransferParams.getFromAccountNumber());
        m.set(103, fundTransferParams.getToAccountNumber());
        // Field 104 carries the customer's narration.
        m.set(104, fundTransferParams.getNarration1());
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator,  String actualBankCode) throws Exception {
        return IISO8583MessageManager.super.getReversalISOMsg(m, isoReversalParams, stanGenerator, actualBankCode);
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return accountNumber;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode)  throws Exception{
        String bankId = Util.padRight(actualBankCode, " ", 11);
        m.set(11, stanGenerator.generateSTAN());
        m.set(12, Util.getCurrentDateTime());
        String date = Util.getCurrentDate();
        m.set(17, date);
        // The branch code is the account's first four characters, e.g. "1234567890" gives "1234".
        // Accounts shorter than four characters throw StringIndexOutOfBoundsException after fields
        // 11, 12 and 17 are set.
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
