package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

/**
 * Builds request messages for TDBL. Fund transfer errors are printed and thrown on.
 */
public class ISO8583TDBLMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        try {
            // The account numbers go into fields 102 and 103 unchanged, with no bank or branch
            // prefix.
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));

            //		7	TRANSMISSION DATE & TIME	MMDDhhmmss
            m.set(7, Util.getCurrentDateTimeForPDX());

            //		11	SYSTEMS TRACE AUDIT NUMBER	999999
            m.set(11, stanGenerator.generateSTAN());

            //		12	TIME, LOCAL TRANSACTION	hhmmss
            m.set(12, Util.getCurrentTimeForPDX());

            //		13	DATE, LOCAL TRANSACTION	MMDD
            m.set(13, Util.getCurrentDateForPDX());

            //		15	DATE, SETTLEMENT	MMDD
            m.set(15, Util.getCurrentDateForPDX());

            //		102 Account 1 Identifier	Sender's Account Number
            m.set(102, fundTransferParams.getFromAccountNumber());

            //		103 Account 2 Identifier	Receiver's Account Number
            m.set(103, fundTransferParams.getToAccountNumber());

            //		123 Extended Data-01
            m.set(123, fundTransferParams.getNarration1());

            //		124 Extended Data-02
            m.set(124, fundTransferParams.getNarration2());
        }catch(Exception e1) {
            // Errors are printed and thrown on, so no partly built message is returned.
            e1.printStackTrace();
            throw e1;
        }
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m,ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        return IISO8583MessageManager.super.getReversalISOMsg(m,isoReversalParams, stanGenerator,actualBankCode);
    }

    @Override
    public String obtainAccountNumber(String accountNumber){
        return accountNumber;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
//		Balance Enquiry Request ansb1	0200
//		2	Main Account Number	REC09A	n6
//		3	Processing Code	310000	n6
//		102	Sender's AccountNumber (Persona Account)	999999...	ans19
        String bankId = Util.padRight(actualBankCode," ",11);
        // Field 102 is bank id padded to 11, then the first four characters padded to 8, then the
        // full account number.
        m.set(11, stanGenerator.generateSTAN());

        m.set(12, Util.getCurrentDateTime());

        String date = Util.getCurrentDate();
        m.set(17, date);

        // Throws StringIndexOutOfBoundsException if the account number is shorter than 4
        // characters; there is no catch here.
        String fromBranchCode =  Util.padRight(accountNumber.substring(0,4)," ",8);

        String field102 = bankId+fromBranchCode+accountNumber;
        m.set(102, field102);
        return m;
    }


}
