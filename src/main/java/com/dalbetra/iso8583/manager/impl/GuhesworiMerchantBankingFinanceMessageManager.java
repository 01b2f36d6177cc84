/*
 * Fills a caller-supplied jPOS ISOMsg in place with the fields of a fund transfer or an account
 * enquiry, and returns that same instance, so the caller keeps control of the MTI, packaging and
 * sending. The fund transfer path picks the field 3 processing code from the transaction type and
 * channel in FundTransferParams, and the field 41 terminal id from the channel alone. It then
 * copies the amount, account numbers and narration. The enquiry path draws its trace numbers from
 * the STAN generator instead of the params. obtainAccountNumber hands the account number back
 * unchanged.
 */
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

public class GuhesworiMerchantBankingFinanceMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(GuhesworiMerchantBankingFinanceMessageManager.class);

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        log.info(" Inside messanger class :GuhesworiMerchantBankingFinanceMessageManager");

        log.info("Transaction Channel: {} Transaction Type {}", fundTransferParams.getChannel(), fundTransferParams.getTransactionType());

        m.set(2, fundTransferParams.getStanId());

        // The branches are tested in order, so the two settlement types get their code whatever
        // the channel. A credit settlement only reaches its own branch when the channel is none of
        // the three tested in the second branch. When nothing matches, field 3 is left as it was
        // on the incoming message. A null transaction type or channel throws NullPointerException
        // here.
        if( fundTransferParams.getTransactionType().equals(BankTransactionType.SRC_LOCAL_STTLMNT.name()) ||
                fundTransferParams.getTransactionType().equals(BankTransactionType.ESEWA_LOAD_LOCAL_STTLMT.name()) ) {
            m.set(3, "401020");
        } else if(fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.ESEWA) ||
                fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.ESEWA_CORPORATE) ||
                fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.THIRD_PARTY)) {
            //esewa and third party fund transfer
            m.set(3, "401040");
        } else if(fundTransferParams.getTransactionType().equals(BankTransactionType.CREDIT_TRANSACTION_STTLMT.name())) {
            m.set(3, "401030");
        } else if (fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.FONEPAY)) {
            m.set(3, "401020");
        }

        // The amount goes through convertFullTwoDecimalPlaceAmountIntoPaisa rather than
        // FloatAmtToStringFormatAmt, so its format follows that helper alone.
        m.set(4, Util.convertFullTwoDecimalPlaceAmountIntoPaisa(fundTransferParams.getTransactionAmount()));
        m.set(7, Util.getCurrentDateTimeWithYearTwoDigit());
        m.set(11, fundTransferParams.getStanId());
        m.set(12, Util.getCurrentYearMonthAndDay());
        m.set(17, Util.getCurrentTemenosDate());

        //Field 41(Card Acceptor Terminal Identification) depends on the channel
        if(fundTransferParams.getChannel().equals(EsewaToBankTransactionChannel.FONEPAY)) {
            // Both terminal-id literals are eight characters long, the second with three trailing
            // spaces, so field 41 has one width for either channel.
            m.set(41, "FONEPAY ");
        } else {
            m.set(41, "ESEWA   ");
        }
        m.set(49, "524");
        m.set(102, fundTransferParams.getFromAccountNumber());
        m.set(103, fundTransferParams.getToAccountNumber());
        m.set(104, fundTransferParams.getNarration1());

        log.info(" GuhesworiMerchantBankingFinanceMessageManager iso message for fund transfer: {}", m);

        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams reversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws ISOException {
        return null;
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return accountNumber;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        // Fields 2 and 11 each take their own generateSTAN call, so they match only if the
        // generator returns the same value twice.
        m.set(2, stanGenerator.generateSTAN());
        m.set(3, "390001");
        // The enquiry sends a fixed twelve-zero amount rather than a converted one.
        m.set(4, "000000000000");
        m.set(7, Util.getCurrentDateTimeWithYearTwoDigit());
        m.set(11, stanGenerator.generateSTAN());
        m.set(12, Util.getCurrentYearMonthAndDay());
        m.set(17, Util.getCurrentTemenosDate());

        m.set(49, "524");
        m.set(102, accountNumber);

        return m;
    }
}
