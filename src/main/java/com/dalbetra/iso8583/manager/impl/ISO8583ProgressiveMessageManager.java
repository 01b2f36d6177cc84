package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.esewa.shared.constants.BankTransactionType;
import com.dalbetra.esewa.shared.model.EsewaToBankTransactionChannel;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds Progressive messages, using fixed processing codes in field 3 and terminal ids in field
 * 41.
 */
public class ISO8583ProgressiveMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(ISO8583ProgressiveMessageManager.class); 

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg isoMsg, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
       log.info(" inside messanger class :ISO8583ProgressiveMessageManager");
       log.info("Transaction Channel: {} Transaction Type {}",fundTransferParams.getChannel(),fundTransferParams.getTransactionType());

       isoMsg.set(2,fundTransferParams.getStanId());//data element 2
       // The order of the checks sets priority. Settlement transaction types win over the eSewa,
       // eSewa corporate and third-party channels, which win over credit settlement and Fonepay.
       // If none matches, field 3 is left unset.
       if(fundTransferParams.getTransactionType().equals(BankTransactionType.SRC_LOCAL_STTLMNT.name()) || 
       fundTransferParams.getTransactionType().equals(BankTransactionType.ESEWA_LOAD_LOCAL_STTLMT.name())){
            isoMsg.set(3, "401020");
        } else if (fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.ESEWA) 
            || fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.ESEWA_CORPORATE)
            || fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.THIRD_PARTY)) {
            isoMsg.set(3, "401040");
        } else if (fundTransferParams.getTransactionType().equals(BankTransactionType.CREDIT_TRANSACTION_STTLMT.name())) {
            isoMsg.set(3, "401030");
        } else if (fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.FONEPAY)) {
            isoMsg.set(3, "401020");
        }
        isoMsg.set(4, Util.convertFullTwoDecimalPlaceAmountIntoPaisa(fundTransferParams.getTransactionAmount()));//data element 4
        isoMsg.set(7, Util.getCurrentDateTimeWithYearTwoDigit());//data element 7
        isoMsg.set(11,fundTransferParams.getStanId());//data element  11
        isoMsg.set(12, Util.getCurrentYearMonthAndDay());//data element 12
        isoMsg.set(17, Util.getCurrentTemenosDate()); //data element 17
        if(fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.FONEPAY)){
            // Terminal id values are padded with trailing spaces to 8 characters.
            isoMsg.set(41, "FONEPAY ");
        }else{
            isoMsg.set(41, "ESEWA   ");//data element 41
        }  //Card Acceptor Terminal Identfication
        // The fund transfer sends alphabetic "NPR", while the account enquiry below sends numeric
        // "524" in the same field.
        isoMsg.set(49, "NPR");//data element 49 Field 49 contains the ISO currency code for the source account of the transaction; 
       // In case multiple currencies are supported in Realtime then appropriate 3 digit code to be sent in this field. 
       // If only one currency will be supported then NPR hard coded to this field will work.
       isoMsg.set(102, fundTransferParams.getFromAccountNumber());
       isoMsg.set(103, fundTransferParams.getToAccountNumber());
       isoMsg.set(104, fundTransferParams.getNarration1());
       log.info(" progressive iso message for fund transfer: {}",isoMsg);
        return isoMsg;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams reversalParams, ISTANGenerator stanGenerator,String actualBankCode) throws Exception {
        return IISO8583MessageManager.super.getReversalISOMsg(m, reversalParams, stanGenerator, actualBankCode);
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return accountNumber;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode)
            throws Exception {
        // generateSTAN is called twice, so fields 2 and 11 may carry different values.
        m.set(2,stanGenerator.generateSTAN());//data element 2 ; In Online Account Inquiry and balance enquiry transaction, this field can be used to send unique rrn to core.
        m.set(3,"390001");//data element 3 Processing Code
        // Enquiries carry a zero amount of 12 digits.
        m.set(4,"000000000000");//data element 4 Amount
        m.set(7,Util.getCurrentDateTimeWithYearTwoDigit());//data element 7
        m.set(11, stanGenerator.generateSTAN());//data element 11 unique Transaction request tracing id in source system
        m.set(12, Util.getCurrentYearMonthAndDay());//data element 12
        m.set(17, Util.getCurrentTemenosDate()); //data element 17
        m.set(49, "524");//data element 49 ; Field 49 contains the ISO currency code for the source account of the transaction; 
        // In case multiple currencies are supported in Realtime then appropriate 3 digit code to be sent in this field.
        // If only one currency will be supported then NPR hard coded to this field will work.
        m.set(102, accountNumber);//data element 102 Source Account number
        return m;
    }
}
