/*
 * Fills a caller-supplied ISOMsg in place and returns it. Fund transfers pass accounts and
 * narrations through unchanged with a generated STAN. Account enquiries build a composite field
 * 102, and reversals use the interface default.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583LaxmiBankMessageManager implements IISO8583MessageManager {
    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        m.set(11, stanGenerator.generateSTAN());
        // Field 12 takes the caller's date-time, while field 17 is read from the clock, so the two
        // can differ if the params were built earlier.
        m.set(12, fundTransferParams.getDateTime());
        String date = Util.getCurrentDate();
        m.set(17, date);
        m.set(102, fundTransferParams.getFromAccountNumber());
        m.set(103, fundTransferParams.getToAccountNumber());
        m.set(125, fundTransferParams.getNarration1());
        m.set(126, fundTransferParams.getNarration2());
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
        // The first four account characters, padded with spaces to width 8, sit between the padded
        // bank code and the full account. An account shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
