/*
 * Fills a caller-supplied jPOS ISOMsg with fund transfer or account enquiry fields and returns the
 * same instance. The fund transfer takes its trace number from the params' RR number. It builds
 * fields 102 and 103 from a bank code of width 11, the first two account characters as a branch
 * part of width 8, and the raw account, with two leading spaces on field 103. The enquiry uses a
 * generator STAN and a four-character branch part. Reversals use the interface default, and
 * obtainAccountNumber returns its input unchanged.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583FinacleMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        System.out.println("Finacle Called");
        String toAccountLeftPadding = "  ";
        // Exceptions are printed and thrown on, so no partly filled message is returned.
        try
        {
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            // Field 11 is the RR number from the params, so the STAN generator plays no part on
            // this path.
            m.set(11, fundTransferParams.getRrNumber());
            m.set(12, Util.getCurrentDateTime());
            m.set(17, Util.getCurrentDate());
            // The branch part is the first two characters, e.g. "01" from "0123456789". A shorter
            // account throws StringIndexOutOfBoundsException, which is printed and rethrown below.
            String fromAcBranchCode = Util.padRight(fundTransferParams.getFromAccountNumber().substring(0,2), " ",8);
            String toAcBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0,2), " ", 8);
            String bankId = Util.padRight(actualBankCode, " ",11);
            String field102 = bankId + fromAcBranchCode + fundTransferParams.getFromAccountNumber();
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
        // The enquiry takes four characters as the branch part, not the two used for fund
        // transfers, and an account shorter than four throws.
        String fromBranchCode = Util.padRight(accountNumber.substring(0,4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
