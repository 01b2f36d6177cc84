/*
 * Fills a caller-supplied jPOS ISOMsg with Reliance Finance request fields and returns that same
 * object, so the caller keeps ownership and sets any fields not written here. For a fund transfer,
 * the processing code and terminal id are chosen from the transfer's type and channel, and the
 * STAN is taken from the params rather than the generator. For an account enquiry, the generator
 * supplies the values for fields 2 and 11.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.esewa.shared.constants.BankTransactionType;
import com.dalbetra.esewa.shared.model.EsewaToBankTransactionChannel;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISO8583RelianceFinanceMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(ISO8583RelianceFinanceMessageManager.class);
    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        log.info(" inside messanger class :ISO8583RelianceFinanceMessageManager");
        log.info("Transaction Channel: {} Transaction Type {}",fundTransferParams.getChannel(),fundTransferParams.getTransactionType());
        // Settlement types are checked first, so SRC_LOCAL_STTLMNT or ESEWA_LOAD_LOCAL_STTLMT
        // gives 401020 whatever the channel. getTransactionType() and getChannel() are both
        // dereferenced, so a null value throws NullPointerException.
        if(fundTransferParams.getTransactionType().equals(BankTransactionType.SRC_LOCAL_STTLMNT.name()) || fundTransferParams.getTransactionType().equals(BankTransactionType.ESEWA_LOAD_LOCAL_STTLMT.name())){
            m.set(3, "401020");
        }else {
            // The channel test runs before the credit-settlement test. So ESEWA with
            // CREDIT_TRANSACTION_STTLMT gets 401040, while FONEPAY with that type gets 401030.
            // When no branch matches, field 3 keeps whatever value m already had.
            if(fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.ESEWA) || fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.ESEWA_CORPORATE) || fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.THIRD_PARTY)){
                m.set(3, "401040");
            }
            else if(fundTransferParams.getTransactionType().equals(BankTransactionType.CREDIT_TRANSACTION_STTLMT.name())){
                m.set(3, "401030");
            }
            else if(fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.FONEPAY)){
                m.set(3, "401020");
            }
        }

        //        4	AMOUNT, TRANSACTION
        m.set(4,Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));

        //		7	TRANSMISSION DATE & TIME	MMDDhhmmss
        m.set(7, Util.getCurrentDateTimeForGlobus());

        //		11	SYSTEMS TRACE AUDIT NUMBER	999999
        String stan = fundTransferParams.getStanId();
        // This STAN comes from the params, not from stanGenerator, and it is reused in field 37.
        m.set(11,stan);

        //		12	TIME, LOCAL TRANSACTION	hhmmss
        m.set(12, Util.getCurrentTimeForGlobus());

        // The date is read once and feeds fields 13, 15 and 37, so all three carry the same value.
        String date = Util.getCurrentDateForGlobus();
        m.set(13, date);
        m.set(15, date);

//        37	RETRIEVAL REFERENCE NUMBER	12 n, ans
        m.set(37, Util.padLeft(date+stan,"0",12));
        // Both terminal ids are eight characters long: FONEPAY followed by one space, and ESEWA
        // followed by three.
        if(fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.FONEPAY)){
            m.set(41, "FONEPAY ");
        }else{
            m.set(41, "ESEWA   ");
        }



//        102	Sender's AccountNumber (Persona Account)	999999...	19 ans
        m.set(102, fundTransferParams.getFromAccountNumber());
//        103	Receiver's AccountNumber (Persona Account)	999999...	19 ans
        m.set(103, fundTransferParams.getToAccountNumber());

//        104	Extended Description Field -01 Narration 1	Narration 1	16 ans
        m.set(104, fundTransferParams.getNarration1());

//        124	Sender's Information	Essential Information	19 ans ,s
        m.set(124, fundTransferParams.getNarration2());

        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        return null;
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return null;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
//        2	Confirmation Code	ans ...19
//        3	Processing Code	999999	n, 6
//        7	TRANSMISSION DATE & TIME
//        11	System Trace Audit Number	999999	n, 6
//        12	TIME, LOCAL TRANSACTION	hhmmss	n, 6
//        17	Capture Date	yyyymmdd	n, 8
//        102	Sender's AccountNumber (Persona Account)	999999...	19 ans


        m.set(2,stanGenerator.generateSTAN());
        m.set(3,"390001");
        // Field 7 is the transmission date and time (MMddHHmmss), as in the transfer.
        m.set(7,Util.getCurrentDateTimeForGlobus());
        // Field 11 makes its own generateSTAN() call, separate from the one for field 2, so the
        // generator is called twice per enquiry.
        m.set(11,stanGenerator.generateSTAN());
        m.set(12,Util.getCurrentTimeForGlobus());
        // The enquiry's capture date uses getCurrentTemenosDate. The transfer sets no field 17.
        m.set(17,Util.getCurrentTemenosDate());
        m.set(102, accountNumber);
        return m;
    }
}
