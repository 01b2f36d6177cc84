/*
 * Fills a caller-supplied ISOMsg in place for fund transfers and account enquiries and returns it;
 * the reversal method returns null here. Fund-transfer account fields join the padded bank code, a
 * fixed branch code and the account number, and the destination field is led by two spaces. Any
 * failure in the transfer build is printed and rethrown.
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

public class ISO8583KumariMessageManager implements IISO8583MessageManager {
    private static final Logger log = LoggerFactory.getLogger(ISO8583KumariMessageManager.class);
    /**
     * Fixed branch code used for both source and destination in transfers, rather than one cut
     * from the account number as in the enquiry.
     */
    final static String STATIC_BRANCH_CODE = "000";

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        log.info("KumariMessageManager called");

        String toAccountLeftPadding = "  ";
        try {
            m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
            // Field 11 takes the params' RR number; the generator is not read in this method.
            m.set(11,fundTransferParams.getRrNumber());
            m.set(12, Util.getCurrentDateTime());
            m.set(17, Util.getCurrentDate());
            // Branch code of customer's account
            String fromAcBranchCode = Util.padRight(STATIC_BRANCH_CODE, " ", 8);
            // Branch code of Beneficiary's account
            String toAcBranchCode = Util.padRight(STATIC_BRANCH_CODE, " ", 8);
            // BankId in ISO 8583 standard
            String bankId = Util.padRight(actualBankCode, " ", 11);
            String field102 = bankId + fromAcBranchCode + fundTransferParams.getFromAccountNumber();
            // The two leading spaces go only on field 103, so for accounts of equal length 103 is
            // two characters longer than 102.
            String field103 = toAccountLeftPadding + bankId + toAcBranchCode + fundTransferParams.getToAccountNumber();
            m.set(102, field102);
            m.set(103, field103);
            m.set(125, fundTransferParams.getNarration1());
            log.info("From AccountNumber: {}, To Account Number:{}", field102, field103);
        } catch (Exception e) {
            // Fields set before a failure stay on the caller's m, since set changes it in place.
            e.printStackTrace();
            throw e;
        }
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator,  String actualBankCode) throws Exception {
        return null;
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
        String fromBranchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        String field102 = bankId + fromBranchCode + accountNumber;
        m.set(102, field102);
        return m;
    }
}
