/*
 * Fills a caller-supplied jPOS ISOMsg with Trust request fields for a fund transfer and an account
 * enquiry, and returns that same object. Unlike the other managers, the transfer has no catch, so
 * any exception reaches the caller without being printed. Reversal goes to the interface default,
 * and account numbers pass through unchanged.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583TrustMessageManager implements IISO8583MessageManager {


    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams , ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        System.out.println("Trust Bank calling");
        m.set(4,Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));

        // One STAN is drawn and used twice: in field 11, and in field 37, where it is passed
        // through Util.padLeft with "0" and 6 and placed after the DDMMYY date.
        String stan = stanGenerator.generateSTAN();
        //		11	SYSTEMS TRACE AUDIT NUMBER	999999
        m.set(11,stan);
        //		12	TIME, LOCAL TRANSACTION	hhmmss
        m.set(12, Util.getCurrentDateTime());

        //		37	RETRIEVAL REFERENCE NUMBER	999999999999	n, ans...12
        m.set(37,Util.getDDMMYY()+Util.padLeft(stan,"0",6));


        //		102	Origin Account Number
        m.set(102,fundTransferParams.getFromAccountNumber());


        //		103	Receiver's AccountNumber (Persona Account)
        m.set(103,fundTransferParams.getToAccountNumber());

        m.set(123,fundTransferParams.getField125());
        m.set(124,fundTransferParams.getField126());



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
        m.set(11, stanGenerator.generateSTAN());

        m.set(12, Util.getCurrentDateTime());

        String date = Util.getCurrentDate();
        m.set(17, date);

        // substring(0,4) needs at least four characters. Those four become the branch code, padded
        // right to 8, which sits between the 11-character bank id and the full account number in
        // field 102.
        String fromBranchCode =  Util.padRight(accountNumber.substring(0,4)," ",8);

        String field102 = bankId+fromBranchCode+accountNumber;
        m.set(102, field102);
        return m;
    }




}
