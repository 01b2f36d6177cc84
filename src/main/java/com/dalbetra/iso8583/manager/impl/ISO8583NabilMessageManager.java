/*
 * Fills a jPOS ISOMsg for a fund transfer, a reversal or an account enquiry and returns the same
 * message. At the start of each transfer and each reversal, the narration placeholder field number
 * and the concat flag are copied from the injected ISO8583NabilMessageManagerSuper into instance
 * fields. That makes them per-instance mutable state, which the two getters also expose. After the
 * fixed fields are set, narration2 is written to the field with that number, or appended there
 * after a colon when concat is on. A reversal copies the original transfer's fields from a detail
 * map keyed by field number strings.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.constants.FinacleConstants;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import java.util.Objects;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ISO8583NabilMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(ISO8583NabilMessageManager.class);

    /**
     * Set by Spring injection. If the object is built outside Spring it stays null, and the first
     * read in a transfer or reversal throws NullPointerException.
     */
    @Autowired
    ISO8583NabilMessageManagerSuper nabManagerSuper;

    /**
     * Holds a field number as text and is parsed with Integer.parseInt only when narration2 is
     * non-empty. A non-numeric value then throws NumberFormatException.
     */
    private String esewaIdFieldPlaceholder;

    /**
     * When true, narration2 is appended after a colon to whatever the placeholder field already
     * holds, instead of replacing it.
     */
    private boolean concatEsewaIdToISOField;

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator,String actualBankCode) throws Exception {

        // These are copied into instance fields, as getReversalISOMsg also does before it uses
        // them.
        esewaIdFieldPlaceholder=nabManagerSuper.getNarrationPlaceHolderId();
        concatEsewaIdToISOField=nabManagerSuper.isNarrationConcat();

        // Only field 103 gets these two leading spaces.
        String toAccountLeftPadding = "  ";

        // field:2
        m.set(2,fundTransferParams.getRrNumber());
        // field:4
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        // field:11
        m.set(11,fundTransferParams.getRrNumber());
        // field:12
        m.set(12, Util.getCurrentDateTime());
        // field:17
        m.set(17, Util.getCurrentDate());
        // field:102 From Account Number
        String branchCode = Util.padRight(fundTransferParams.getFromAccountNumber().substring(0, 2), " ", 8);
        // The branch part here is the account's first two characters, e.g. "0123456789" gives
        // "01". Both field 2 and field 11 above carry the same getRrNumber() value.
        String bankId = Util.padRight(actualBankCode, " ", 11);
        String field102 = bankId + branchCode + fundTransferParams.getFromAccountNumber();
        // field:103 To Account Number
        String toBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0, 2), " ", 8);
        // Field 103 reuses the bank id from field 102 and adds the to-account's own two-character
        // branch part.
        String field103 = toAccountLeftPadding + bankId + toBranchCode + fundTransferParams.getToAccountNumber();
        System.out.println("Field102:"+field102);
        // field:102 From Account Number
        m.set(102, field102);
        System.out.println("Field103:"+field103);
        // field:103 To Account Number
        m.set(103, field103);
        // field:125
        System.out.println("Narration1: "+fundTransferParams.getNarration1());
        System.out.println("Narration2: "+fundTransferParams.getNarration2());

        // Field 125 is set before the placeholder step. If the placeholder is "125" and concat is
        // on, narration2 is appended to it, e.g. "PAY" and "9800" give "PAY:9800".
        m.set(125, fundTransferParams.getNarration1());

        //if provided.
        if(esewaIdFieldPlaceholder!=null && !esewaIdFieldPlaceholder.isEmpty() && fundTransferParams.getNarration2()!=null && !fundTransferParams.getNarration2().isEmpty()){
            // Needs both a non-empty placeholder and a non-empty narration2. Otherwise the
            // placeholder field keeps whatever the fixed steps put in it.
            int placeHolder=Integer.parseInt(esewaIdFieldPlaceholder);
            log.info("Narration Two : "+fundTransferParams.getNarration2()+" and concat "+concatEsewaIdToISOField);
            if(concatEsewaIdToISOField){
                Object object = m.getValue(placeHolder);
                // getValue returns null for an unset field, and in that case narration2 alone is
                // written.
                m.set(placeHolder,object==null ? fundTransferParams.getNarration2() : object.toString()+":"+fundTransferParams.getNarration2());
            }else{
                // Without concat, any value already in the placeholder field is overwritten.
                m.set(placeHolder,fundTransferParams.getNarration2());
            }
        }

        return m;
    }

        /**
         * The detail map is read with the keys "2", "11", "12", "102", "103" and "125"; a missing
         * "125" leaves field 125 as just "REV-". The message must already carry field 32, because
         * field 56 takes its length, and an unset field 32 makes getString return null and
         * .length() throw.
         */
        @Override
        public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams reversalParams, ISTANGenerator stanGenerator,String actualBankCode) throws Exception {
            log.info("Creating ISO reversal message");
        esewaIdFieldPlaceholder=nabManagerSuper.getNarrationPlaceHolderId();
        // Field 56 below joins MTI_TX, the original STAN left-padded with '0' to 12, the original
        // field 12, the length of field 32 as two digits, and field 32 itself. For example, STAN
        // "123" and field 32 "12345" give "000000000123", then the original field 12, then
        // "0512345".
        concatEsewaIdToISOField=nabManagerSuper.isNarrationConcat();
        // field:2
        m.set(2,reversalParams.getOriginalFundTransferISODetailMap().get("2"));
        // field:4
        m.set(4, Util.FloatAmtToStringFormatAmt(reversalParams.getTransactionAmount()));
        // field:11
        m.set(11,reversalParams.getOriginalFundTransferISODetailMap().get("11"));
        // field:12
        m.set(12, Util.getCurrentDateTime());
        // field:17
        m.set(17, Util.getCurrentDate());
        // field:56
        m.set(56,FinacleConstants.MTI_TX+ISOUtil.padleft(reversalParams.getOriginalFundTransferISODetailMap().get("11"),12,'0')+reversalParams.getOriginalFundTransferISODetailMap().get("12")
                +ISOUtil.padleft(m.getString(32).length()+"",2,'0')+m.getString(32));
        // field:102 From Account Number
        m.set(102, reversalParams.getOriginalFundTransferISODetailMap().get("102"));
        // field:103 To Account Number
        m.set(103, reversalParams.getOriginalFundTransferISODetailMap().get("103"));
        // field:125
        m.set(125, "REV-"+Objects.toString(reversalParams.getOriginalFundTransferISODetailMap().get("125"), ""));
        //if provided.
        if(esewaIdFieldPlaceholder!=null && !esewaIdFieldPlaceholder.isEmpty() && reversalParams.getNarration2()!=null && !reversalParams.getNarration2().isEmpty()){
            // Same placeholder step as the transfer, except that without concat the value gets a
            // "REV-" prefix. With concat there is no prefix, so a placeholder of "125" turns
            // "REV-PAY" into "REV-PAY:9800".
            int placeHolder=Integer.parseInt(esewaIdFieldPlaceholder);
            log.info("Narration Two : "+reversalParams.getNarration2()+" and concat "+concatEsewaIdToISOField);
            if(concatEsewaIdToISOField){
                Object object = m.getValue(placeHolder);
                m.set(placeHolder,object==null ? reversalParams.getNarration2() : object.toString()+":"+reversalParams.getNarration2());
            }else{
                m.set(placeHolder,"REV-"+reversalParams.getNarration2());
            }
        }
        return m;
    }



    /**
     * The branch part here is four characters, not the two used in the transfer, so an account
     * number shorter than four characters throws StringIndexOutOfBoundsException. No amount or
     * field 103 is set.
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

    /**
     * Both getters return what the last transfer or reversal copied in; before any such call they
     * return null and false.
     */
    public String getEsewaIdFieldPlaceholder() {
        return esewaIdFieldPlaceholder;
    }

    public boolean isConcatEsewaIdToISOField() {
        return concatEsewaIdToISOField;
    }

    @Override
    public String obtainAccountNumber(String accountNumber){
        // Returned unchanged; none of the message builders here call it.
        return accountNumber;
    }
}
