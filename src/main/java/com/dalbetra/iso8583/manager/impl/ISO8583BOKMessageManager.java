/*
 * Fills a caller-supplied jPOS ISOMsg with fund transfer or account enquiry fields and returns the
 * same instance. Fields 102 and 103 join a bank code of width 11, a branch part of width 8 and the
 * account number, and field 103 also gets two leading spaces. In the fund transfer, each branch
 * part comes from FundTransferParams when supplied; otherwise Util.getBokBranchCode derives it
 * from the account number. Narrations 1 and 2 go to fields 125 and 126. Reversals use the
 * interface default.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;
import org.springframework.util.StringUtils;

public class ISO8583BOKMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        String toAccountLeftPadding = "  ";
         // Exceptions are printed and thrown on, so callers receive no partly built message rather
         // than an error.
         try
         {
             System.out.println("BOK Called");

             m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
             // Field 11 comes from a fresh generateSTAN call, not from the STAN id on the params.
             m.set(11, stanGenerator.generateSTAN());
             m.set(12, Util.getCurrentDateTime());
             m.set(17, Util.getCurrentDate());
             // StringUtils.isEmpty is true for both null and "", so either one makes the code
             // derive the branch from the source account number. Any non-empty supplied code, even
             // one of only spaces, is used as given.
             String fromBranchCode = StringUtils.isEmpty(fundTransferParams.getSourceAccountBranchCode()) ? Util.padRight((Util.getBokBranchCode(fundTransferParams.getFromAccountNumber())),
                     " ", 8) : Util.padRight(fundTransferParams.getSourceAccountBranchCode(), " ", 8);
             String bankId = Util.padRight(actualBankCode, " ",11);
             String field102 = bankId + fromBranchCode + fundTransferParams.getFromAccountNumber();
             // The destination branch follows the same rule: the supplied code if non-empty,
             // otherwise one derived from the destination account number.
             String toBranchCode = StringUtils.isEmpty(fundTransferParams.getDestinationAccountBranchCode()) ? Util.padRight(Util.getBokBranchCode(fundTransferParams.getToAccountNumber()), " ", 8) : Util.padRight(fundTransferParams.getDestinationAccountBranchCode(), " ", 8);
             String field103 = toAccountLeftPadding+bankId+toBranchCode+fundTransferParams.getToAccountNumber();
             m.set(102, field102);
             m.set(103, field103);
             m.set(125, fundTransferParams.getNarration1());
             m.set(126, fundTransferParams.getNarration2());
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
        // The enquiry's branch part is the first four account characters. A shorter account throws
        // StringIndexOutOfBoundsException, and no catch surrounds it.
        String fromBranchCode = Util.padRight(accountNumber.substring(0,4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
