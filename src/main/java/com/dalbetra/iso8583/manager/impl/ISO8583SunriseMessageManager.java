package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

/**
 * Builds request messages for Sunrise. Fund transfer errors are printed and thrown on, so the
 * method returns no partly filled message.
 */
public class ISO8583SunriseMessageManager implements IISO8583MessageManager {

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        System.out.println("Finacle Called");
        // Field 103 starts with two extra spaces that field 102 does not have.
        String toAccountLeftPadding = "  ";
        try {
            //		4	AMOUNT, TRANSACTION	9999999999999D99	n 16
            m.set(4,Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));

            //		11	System Trace Audit Number	 	n 6
            String stan = stanGenerator.generateSTAN();
            m.set(11,stan);
            //		12	TIME, LOCAL TRANSACTION	hhmmss	n 6
            m.set(12,Util.getCurrentDateTime());
            //		17	Capture Date	yyyymmdd	n 8
            m.set(17, Util.getCurrentDate());
            //		24	NETWORK INTERNATIONAL IDENTIFIER	200	n 3
            m.set(24,"200");

            // *************** Sender's Account Details **************************

            //102 Format: Route Id+Locator Code(Maximum 11 digits)+AccountNumber(Maximum 19 digits)
            //ans ...50

            String fromAcBranchCode =  Util.padRight(fundTransferParams.getFromAccountNumber().substring(0,3)," ",8);

            // Only the first three characters of the account number are taken as the branch code,
            // padded right to 8. An account number shorter than 3 characters throws, and the catch
            // throws it on.
            String toAcBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0,3) ," ",8);

            // The bank code is padded right to 11 characters. Field 102 is then bank id (11) +
            // branch (8) + account number; for a 3-character account number that is 22 characters.
            String bankId = Util.padRight(actualBankCode," ",11);
            String field102 = bankId+fromAcBranchCode+fundTransferParams.getFromAccountNumber();
            String field103 = toAccountLeftPadding+bankId+toAcBranchCode+fundTransferParams.getToAccountNumber();

            m.set(102,field102);
            m.set(103,field103);

            // ***************** Debit/Credit/other ************************
//		123	DR/CR Flag	CMN	ans 3
            m.set(123, "CMN");

//		125	Extended Description Field -03	narration1	ans 999
            m.set(125, fundTransferParams.getNarration1());
        }catch(Exception e) {
            // Any failure is printed and thrown on, so m is not returned with only the fields set up
            // to that point.
            e.printStackTrace();
            throw e;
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
        // The enquiry does not set a processing code, so field 3 must already be set on the
        // incoming message.
        m.set(11, stanGenerator.generateSTAN());

        m.set(12, Util.getCurrentDateTime());

        String date = Util.getCurrentDate();
        m.set(17, date);

        // The enquiry takes four characters for the branch code, while the fund transfer takes
        // three. An account number shorter than 4 characters throws out of this method.
        String fromBranchCode =  Util.padRight(accountNumber.substring(0,4)," ",8);

        String field102 = bankId+fromBranchCode+accountNumber;
        m.set(102, field102);
        return m;
    }
}
