/*
 * Fills a caller-supplied jPOS ISOMsg in place and returns the same object. Fund transfers and
 * account enquiries each have their own rules, and reversals use the interface default unchanged.
 * A fund transfer takes one fresh STAN from the generator and reuses it in the retrieval
 * reference, so the generator is called once per transfer message.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583FlexMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        System.out.println("For FLEX BANK");
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        m.set(7, Util.getCurrentDateTimeForFlex());
        String stan = stanGenerator.generateSTAN();
        m.set(11, stan);
        m.set(12, Util.getCurrentTimeForFlex());
        m.set(13, Util.getCurrentDateForFlex());
        m.set(15, Util.getCurrentDateForFlex());
        // Field 32 must already be on m when this runs. getValue returns it as an Object, and the
        // cast throws ClassCastException unless it holds a String.
        String aii = (String) m.getValue(32);
        System.out.println("AII:" + aii);
        // The retrieval reference is field 32 followed by the STAN, e.g. "123" and "000045" give
        // "123000045". Reading the local stan keeps fields 11 and 37 in step.
        m.set(37, aii+stan);
        m.set(102, fundTransferParams.getFromAccountNumber());
        m.set(103, fundTransferParams.getToAccountNumber());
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
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
