/*
 * Fills a caller-supplied ISOMsg in place and returns it. Fund transfers use the Globus-named date
 * and time helpers, while account enquiries use the plain ones; reversals use the interface
 * default. Within a transfer, one generated STAN and one date reading each feed several fields.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583KistMessageManager implements IISO8583MessageManager {
    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        System.out.println("For KIST BANK");
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        m.set(7, Util.getCurrentDateTimeForGlobus());
        String stan = stanGenerator.generateSTAN();
        m.set(11,stan);
        m.set(12, Util.getCurrentTimeForGlobus());
        // The date is read once and written to fields 13 and 15 and into the reference, so all
        // three match even if the clock crosses midnight during the build.
        String date = Util.getCurrentDateForGlobus();
        m.set(13,date);
        m.set(15,date);
        // The reference is the date followed by the STAN, passed to padLeft with "0" and width 12.
        // If that pads on the left to the width, "0203" and "45" would give "000000020345".
        m.set(37, Util.padLeft(date+stan, "0", 12));

        m.set(102,fundTransferParams.getFromAccountNumber());
        m.set(103,fundTransferParams.getToAccountNumber());
        m.set(123, fundTransferParams.getNarration1());
        m.set(124, fundTransferParams.getNarration2());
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
        // The first four account characters form the branch code, padded to width 8 before the
        // full account; a shorter account throws StringIndexOutOfBoundsException.
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
