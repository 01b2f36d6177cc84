/*
 * Fills a caller-supplied jPOS ISOMsg with fund transfer or account enquiry fields and returns the
 * same instance. The fund transfer copies values from FundTransferParams and the ForPDX date
 * helpers, and puts the account numbers in fields 102 and 103 without any bank or branch prefix.
 * The enquiry builds field 102 from the bank code, the first four account characters and the
 * account itself.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583CivilMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        // Exceptions are printed and thrown on; no partly filled message is returned.
        try
        {
            // Fields 4 and 6 each hold the same transaction amount, converted twice from one
            // value.
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            m.set(6, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            m.set(7, Util.getCurrentDateTimeForPDX());
            m.set(11, fundTransferParams.getStanId());
            m.set(12, fundTransferParams.getDateTime());
            // Fields 13 and 15 both come from Util.getCurrentDateForPDX through separate calls, so
            // they can differ only if the date changes between the two calls.
            m.set(13, Util.getCurrentDateForPDX());
            m.set(15, Util.getCurrentDateForPDX());
            // The currency code comes from the params rather than a fixed value, and field 12
            // carries the caller's date-time unchanged.
            m.set(49, fundTransferParams.getTransactionCurrencyCode());
            m.set(102, fundTransferParams.getFromAccountNumber());
            m.set(103, fundTransferParams.getToAccountNumber());
            // The narrations go to fields 123 and 124 here.
            m.set(123, fundTransferParams.getNarration1());
            m.set(124, fundTransferParams.getNarration2());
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
        // The branch part is the first four account characters, so an account shorter than four
        // throws StringIndexOutOfBoundsException.
        String fromBranchCode = Util.padRight(accountNumber.substring(0,4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
