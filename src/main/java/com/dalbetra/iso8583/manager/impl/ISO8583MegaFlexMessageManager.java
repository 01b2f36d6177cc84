/*
 * Fills a caller-supplied jPOS ISOMsg with one bank's fund-transfer and account-enquiry fields and
 * returns that same object. The fund transfer builds field 37 from field 32, so the caller must
 * set field 32 first. The fund transfer has no catch block, so its failures reach the caller
 * directly. Reversals are delegated to the interface default, and account numbers pass through
 * unchanged.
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

public class ISO8583MegaFlexMessageManager implements IISO8583MessageManager{

    private static final Logger log = LoggerFactory.getLogger(ISO8583MegaFlexMessageManager.class);

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        // Fields 7, 12, 13 and 15 come from the Flex-specific time and date helpers. Fields 13 and
        // 15 get the same date.
        m.set(7, Util.getCurrentDateTimeForFlex());
        String stan = stanGenerator.generateSTAN();
        m.set(11, stan);
        m.set(12, Util.getCurrentTimeForFlex());
        m.set(13, Util.getCurrentDateForFlex());
        m.set(15, Util.getCurrentDateForFlex());
        // If field 32 is missing, this gives null, and the length call below then throws. A value
        // that is not a String fails the cast.
        String aii= (String)m.getValue(32);
        // Field 32 needs at least five characters. For 12345678 the prefix of field 37 is 123,
        // followed by the current milliseconds in hex; a shorter value makes substring throw.
        log.info("AII: rrnum-32 {} ", aii);

        // RRN: field 32 without its last 5 chars, followed by the current time in hex
        String valueForfield37 = aii.substring(0,aii.length()-5)+ Long.toHexString(System.currentTimeMillis());

        log.info("valueForfield37 {} ", valueForfield37);
        m.set(37,valueForfield37);
        m.set(102, fundTransferParams.getFromAccountNumber());
        m.set(103, fundTransferParams.getToAccountNumber());
        // If narration2 is null, field 104 holds narration1 alone. Otherwise the two are joined by
        // "::", so A and B give A::B.
        String narration = fundTransferParams.getNarration2() == null ? fundTransferParams.getNarration1() : fundTransferParams.getNarration1() + "::" + fundTransferParams.getNarration2();
        m.set(104, narration);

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
