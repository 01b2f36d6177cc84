/*
 * Fills a caller-supplied jPOS ISOMsg with one bank's fund-transfer and account-enquiry fields and
 * returns that same object. Fund transfers build composite account fields: the padded bank code, a
 * padded prefix cut from the account number, then the account itself. Field 103 also starts with
 * two spaces. Reversals are delegated to the interface default, and account numbers pass through
 * unchanged.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583NIBLMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        // field 103 is left padded with two spaces
        String toAccountLeftPadding = "  ";
        try {
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            String stan = stanGenerator.generateSTAN();
            m.set(11, stan);
            m.set(12, Util.getCurrentDateTime());
            m.set(17, Util.getCurrentDate());
            // The source prefix is two characters and the destination prefix three, each padded to
            // width 8. For example, destination 12345678 gives prefix 123.
            String fromAcBranchCode = Util.padRight(fundTransferParams.getFromAccountNumber().substring(0, 2), " ", 8);
            String toAcBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0, 3), " ", 8);
            String bankId = Util.padRight(actualBankCode, " ", 11);

            String field102 = bankId + fromAcBranchCode + fundTransferParams.getFromAccountNumber();
            // For bank code B and destination 12345678, field 103 is two spaces, then B padded to
            // 11, then 123 padded to 8, then 12345678.
            String field103 = toAccountLeftPadding + bankId + toAcBranchCode + fundTransferParams.getToAccountNumber();

            m.set(102, field102);
            m.set(103, field103);
            m.set(125, fundTransferParams.getNarration1());
            m.set(126, fundTransferParams.getNarration2());
        } catch (Exception e) {
            // Failures, such as an account shorter than the prefix, are printed and thrown on; no
            // partly filled message comes back.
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
        // Enquiries cut a four-character prefix, unlike the two and three characters used in fund
        // transfers. An account shorter than four characters makes substring throw.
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
