/*
 * Fills a caller-supplied jPOS ISOMsg with the fields of a fund transfer or an account enquiry,
 * and returns the same instance. Fields 102 and 103 are built by joining three parts in order: the
 * bank code passed to Util.padRight with width 11, a branch part passed with width 8, and the raw
 * account number. Field 103 is also led by two spaces. Reversals go to the interface's default
 * method.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583BOAMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        System.out.println("BOA Called");
        String toAccountLeftPadding = "  ";
        // Any exception, including substring on an account shorter than 2 characters, is printed
        // and thrown on, so no partly filled message is returned.
        try
        {
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            // The trace number comes from a fresh generateSTAN call rather than from the STAN id
            // carried in the params.
            String stan = stanGenerator.generateSTAN();
            m.set(11, stan);
            m.set(12, Util.getCurrentDateTime());
            m.set(17, Util.getCurrentDate());
            // The branch part is the first two characters of each account, e.g. "01" from
            // "0123456789". An account shorter than two characters throws
            // StringIndexOutOfBoundsException, which the catch below prints and rethrows.
            String fromAcBranchCode = Util.padRight(fundTransferParams.getFromAccountNumber().substring(0,2), " ",8);
            String toAcBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0,2), " ", 8);
            String bankId = Util.padRight(actualBankCode, " ",11);
            String field102 = bankId + fromAcBranchCode + fundTransferParams.getFromAccountNumber();
            // Field 103 differs from field 102 only by its two leading spaces, so both carry the
            // same bank and branch layout.
            String field103 =  toAccountLeftPadding+bankId+toAcBranchCode+fundTransferParams.getToAccountNumber();
            m.set(102, field102);
            m.set(103, field103);
            m.set(125, fundTransferParams.getNarration1());
        }
        catch (Exception e)
        {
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
        String bankId = Util.padRight(actualBankCode, " ",11);
        m.set(11, stanGenerator.generateSTAN());
        m.set(12, Util.getCurrentDateTime());
        String date = Util.getCurrentDate();
        m.set(17, date);
        // Unlike the fund transfer, the enquiry takes the first four characters as the branch
        // part. An account under four characters throws here with nothing to catch it. Only field
        // 102 is filled; no field 103 is set.
        String fromBranchCode = Util.padRight(accountNumber.substring(0,4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
