/*
 * Fills a jPOS ISOMsg for a fund transfer or an account enquiry and returns the same message. The
 * transfer puts one generated STAN in field 11, the rr number in field 37 and the same current
 * date in fields 13 and 15. It sends both account numbers through obtainAccountNumber, which adds
 * "B" plus the first three characters to numbers that don't start with "B". The enquiry builds
 * field 102 differently, from the padded bank id, a four-character branch part and the full
 * number. Reversal uses the interface default.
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

public class ISO8583PumoriMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(ISO8583PumoriMessageManager.class);

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg isoMsg, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
       log.info("preparing iso msg ..");
       //field 04
       isoMsg.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));//data element 4
        //field 07
        isoMsg.set(7, Util.getCurrentDateTimeForGlobus());//data element 7
        // generateSTAN is called once per transfer, and its value goes only into field 11.
        String stan = stanGenerator.generateSTAN();
        //field 11
        isoMsg.set(11,stan);//data element 11
        //field 12
        isoMsg.set(12, Util.getCurrentTimeForGlobus());//data element 12
        // One date value feeds both field 13 and field 15, so the two fields always match within a
        // message.
        String currentDate = Util.getCurrentDateForGlobus();
        //field 13
        isoMsg.set(13, currentDate);//data element 13
        //field 15
        isoMsg.set(15, currentDate);//data element 15
        //field 37
        isoMsg.set(37, fundTransferParams.getRrNumber());//dataElement 37
       // field 102
       isoMsg.set(102, obtainAccountNumber(fundTransferParams.getFromAccountNumber()));
       // field 103
       isoMsg.set(103, obtainAccountNumber(fundTransferParams.getToAccountNumber()));
       //field 123
       isoMsg.set(123, fundTransferParams.getNarration1());
       //field 124
       isoMsg.set(124, fundTransferParams.getNarration2());
      return isoMsg;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        return IISO8583MessageManager.super.getReversalISOMsg(m, isoReversalParams, stanGenerator, actualBankCode);
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
       // Numbers that already start with "B" pass through unchanged; others get "B" plus their
       // first three characters, e.g. "0011234567" becomes "B0010011234567". A null number throws
       // NullPointerException, and a number shorter than three characters without a leading "B"
       // throws StringIndexOutOfBoundsException.
       if(!accountNumber.startsWith("B")){
           String initialFrom=accountNumber.substring(0,3);
           System.out.println("Initial Branch code of "+accountNumber+" is "+initialFrom);
           accountNumber="B"+initialFrom+accountNumber;
           System.out.println("Final account number: "+accountNumber);
           return accountNumber;
       }
       return accountNumber;
    }

    /**
     * Does not call obtainAccountNumber. Field 102 is the bank id, then the first four characters
     * given to Util.padRight with a space and width 8, then the full number, e.g. "0011234567"
     * contributes "0011".
     */
    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {

        // field:102 From Account Number
        String bankId = Util.padRight(actualBankCode, " ", 11);
        m.set(11, stanGenerator.generateSTAN());
        // field:12
        m.set(12, Util.getCurrentDateTime());
        // field:17
        String date = Util.getCurrentDate();
        m.set(17, date);
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
