/*
 * Fills a caller-supplied ISOMsg in place for fund transfers, account enquiries and echo messages,
 * and returns the same object; reversals use the interface default. Fund transfers take STAN and
 * retrieval reference from the params rather than the generator. They choose their account fields
 * by comparing the source account with two fixed payable account numbers. Echo messages get both
 * values from the generator's unique params instead.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import java.util.Date;

import org.jpos.iso.ISODate;
import org.jpos.iso.ISOMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISO8583FlexSiddMessageManager implements IISO8583MessageManager {
    private static final Logger log = LoggerFactory.getLogger(ISO8583FlexSiddMessageManager.class);
    /**
     * Terminal IDs for field 41 and the processing code for field 3 are written only when the
     * source account matches one of the payable constants below.
     */
    private static final String ESEWA_TERMINAL_VALUE = "SBLESEWA" ;
    private static final String FONEPAY_TERMINAL_VALUE = "SBLIBFT1";
    private static final String PROCESSING_CODE = "260000" ;
    private static final String ESEWA_PAYABLE = "290100963" ;
    private static final String FONEPAY_PAYABLE = "290100961" ;

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        log.info("getting ISOMsg For FLEX Siddaratha BANK");
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        m.set(7, Util.getCurrentDateTimeForFlex());
        m.set(11, fundTransferParams.getStanId());
        m.set(12, Util.getCurrentTimeForFlex());
        m.set(13, Util.getCurrentDateForFlex());
        m.set(15, Util.getCurrentDateForFlex());
        m.set(37, fundTransferParams.getRrNumber());
        
	//if Esewa or FonePay, then send respective terminal code and processing code and toAccount code
        if (fundTransferParams.getFromAccountNumber().equalsIgnoreCase(ESEWA_PAYABLE)){
            m.set(3, PROCESSING_CODE);
            m.set(41, ESEWA_TERMINAL_VALUE);
            m.set(102, fundTransferParams.getToAccountNumber());
        }else if (fundTransferParams.getFromAccountNumber().equalsIgnoreCase(FONEPAY_PAYABLE)){
            m.set(3, PROCESSING_CODE);
            m.set(41, FONEPAY_TERMINAL_VALUE);
            m.set(102, fundTransferParams.getToAccountNumber());
        }else{
            m.set(102, fundTransferParams.getFromAccountNumber());
            m.set(103, fundTransferParams.getToAccountNumber());
        }

        m.set(121, fundTransferParams.getNarration1());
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
        // substring(0, 4) takes the first four characters as the branch code, e.g. "0123456789"
        // gives "0123". An account shorter than four characters throws
        // StringIndexOutOfBoundsException, and fields 11, 12 and 17 are already on m by then.
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }

    @Override
    public ISOMsg getEchoMsg(ISOMsg m, ISTANGenerator istanGenerator) {
        ISTANGenerator.UniqueParams uniqueParams = istanGenerator.getUniqueParams();
        // Transmission date and time as in the transfer: 14:05:09 on 3 Feb 2024 formats as
        // "0203140509".
        m.set(7, ISODate.formatDate(new Date(), "MMddHHmmss"));
        // STAN and retrieval reference are both read from the one object returned by a single
        // getUniqueParams call.
        m.set(11, uniqueParams.getStanId());
        m.set(37, uniqueParams.getRrNumber());
        return m;
    }

}
