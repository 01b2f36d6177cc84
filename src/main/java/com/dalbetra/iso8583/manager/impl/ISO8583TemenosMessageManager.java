/*
 * Fills a caller-supplied jPOS ISOMsg with Temenos request fields for a fund transfer, an account
 * enquiry and an echo, and returns the same object each time. The transfer builds its retrieval
 * reference from field 32, so the caller must have set field 32 in m beforehand. Reversal goes to
 * the interface default, and account numbers pass through unchanged.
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

public class ISO8583TemenosMessageManager implements IISO8583MessageManager {
    private static final Logger log = LoggerFactory.getLogger(ISO8583TemenosMessageManager.class);

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        try{
            log.info("Configuring Message for Temenos Bank");
            m.set(4,Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            // Field 6 carries the same formatted amount as field 4.
            m.set(6, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            String stan = stanGenerator.generateSTAN();
            m.set(11, stan);
            m.set(12, Util.getCurrentTimeForFlex());
            m.set(17, Util.getCurrentTemenosDate());

            // Retrieval reference number is the acquiring institution id followed by the STAN
            String aii = m.getValue(32).toString();
            // If field 32 was never set, getValue returns null and the toString() call above
            // throws NullPointerException, which the catch prints and rethrows.
            log.info("AII:"+aii);
            m.set(37,  aii+ stan);

            // *************** Sender's Account Details **************************

            m.set(102, fundTransferParams.getFromAccountNumber());
            m.set(103, fundTransferParams.getToAccountNumber());

            m.set(125, fundTransferParams.getNarration1());
        }catch(Exception e1) {
            // Failures are printed and thrown on, and no partly built message is returned.
            e1.printStackTrace();
            throw e1;
        }
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        return IISO8583MessageManager.super.getReversalISOMsg(m, isoReversalParams, stanGenerator,actualBankCode);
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

        // For field 12 the enquiry uses getCurrentDateTime, whereas the transfer uses
        // getCurrentTimeForFlex.
        m.set(12, Util.getCurrentDateTime());

        String date = Util.getCurrentDate();
        m.set(17, date);

        // An account number shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException. Example: with account 12345678, the branch is 1234
        // padded right to 8. Field 102 is then the bank code padded to 11, followed by that
        // branch, followed by 12345678.
        String fromBranchCode =  Util.padRight(accountNumber.substring(0,4)," ",8);

        String field102 = bankId+fromBranchCode+accountNumber;
        m.set(102, field102);
        return m;
    }

    /**
     * Echo sets only fields 7 and 11. Everything else, including the MTI, is left as the caller
     * set it.
     */
    @Override
    public ISOMsg getEchoMsg(ISOMsg m, ISTANGenerator istanGenerator) {
        //		7	TRANSMISSION DATE & TIME	MMDDhhmmss
        m.set(7,Util.getCurrentDateTimeForGlobus());

        //		11	SYSTEMS TRACE AUDIT NUMBER	999999
        m.set(11,istanGenerator.generateSTAN());
        return m;
    }
}
