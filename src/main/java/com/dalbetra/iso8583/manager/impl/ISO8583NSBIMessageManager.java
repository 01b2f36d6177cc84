/*
 * Fills the fields of a jPOS ISOMsg that the caller passes in, for a fund transfer or an account
 * enquiry, and returns that same message. Fields 102 and 103 are each built from the bank code
 * given to Util.padRight with width 11, a branch part taken from the account number's first three
 * characters, and then the full account number. Reversal uses the interface's default method, and
 * obtainAccountNumber returns its input as is.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583NSBIMessageManager implements IISO8583MessageManager {
    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {

        // Only field 103 starts with these two spaces; field 102 starts directly with the bank id.
        String toAccountLeftPadding = "  ";
        // Any exception here, including a null or shorter than three character account number, is
        // printed and thrown on. No partly filled message is returned.
        try {

            // field:4
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            // field:11
            m.set(11, stanGenerator.getUniqueParams().getRrNumber());
            // field:12
            m.set(12, Util.getCurrentDateTime());
            // field:17
            m.set(17, Util.getCurrentDate());
            // field:102 From Account Number
            String fromAcBranchCode = Util.padRight(fundTransferParams.getFromAccountNumber().substring(0, 3), " ", 8);
            // Each branch part is the first three characters of its account number before padding,
            // e.g. "0011234567" gives "001", which goes to Util.padRight with a space and width 8.
            String toAcBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0, 3), " ", 8);
            String bankId = Util.padRight(actualBankCode, " ", 11);
            // The account's leading characters appear twice in field 102, once as the padded
            // branch part and again at the start of the full number.
            String field102 = bankId + fromAcBranchCode + fundTransferParams.getFromAccountNumber();
            String field103 = toAccountLeftPadding + bankId + toAcBranchCode + fundTransferParams.getToAccountNumber();
            m.set(102, field102);
            // field:103 To Account Number
            m.set(103, field103);
            // field:125, limited to the last 15 characters
            String narrationOne = fundTransferParams.getNarration1();
            // Keeps the end of the narration, so a 20 character narration loses its first 5
            // characters. A null narration throws NullPointerException here.
            if (narrationOne.length() > 15) {
                narrationOne = narrationOne.substring(narrationOne.length() - 15);
            }
            m.set(125, narrationOne);
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        // No layout of its own; the reversal comes entirely from the interface default.
        return IISO8583MessageManager.super.getReversalISOMsg(m, isoReversalParams, stanGenerator, actualBankCode);
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        // Returned unchanged; getAccountEnquiry here builds field 102 without calling it.
        return accountNumber;
    }

    /**
     * Unlike the transfer, field 11 comes from generateSTAN instead of
     * getUniqueParams().getRrNumber(), and no amount or field 103 is set. There is no try/catch,
     * so exceptions pass up without a printed stack trace.
     */
    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {

        // field:11
        m.set(11, stanGenerator.generateSTAN());
        // field:12
        m.set(12, Util.getCurrentDateTime());
        // field:17
        String date = Util.getCurrentDate();
        m.set(17, date);
        // field:102 From Account Number
        String bankId = Util.padRight(actualBankCode, " ", 11);
        // Same layout as the transfer's field 102: the padded bank id, the first three characters
        // padded to width 8, then the full number.
        String fromAcBranchCode = Util.padRight(accountNumber.substring(0, 3), " ", 8);
        String field102 = bankId + fromAcBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
