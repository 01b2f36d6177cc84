/*
 * Builds fund transfer, reversal and account enquiry messages on a caller-supplied ISOMsg and
 * returns the same instance. Private helpers supply the shared pieces. getField11 falls back to a
 * fixed trace number when handed an empty one. getField12 and getField17 fall back to the current
 * date-time and the current date. getField102 joins the padded bank code, a branch part taken from
 * the first four account characters, and the account padded with width 19. The reversal reads
 * field 32 from the message, so the caller must set it first. Only the enquiry installs a
 * packager.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.EBLPackager;
import com.dalbetra.iso8583.constants.FinacleConstants;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ISO8583EverestMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(ISO8583EverestMessageManager.class);

    /**
     * getField11 returns this whenever the trace number it receives is null or empty, so every
     * such message carries this one value.
     */
    private static final String TRACE_AUDIT_NUMBER = "157637000001";

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {

        log.info(" inside messanger class :ISO8583EverestMessageManager");
        String toAccountLeftPadding = "  ";
        m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
        // Field 11 uses the RR number from the generator's unique params rather than generateSTAN.
        // If that number is empty, the fixed TRACE_AUDIT_NUMBER is sent.
        m.set(11,getField11(stanGenerator.getUniqueParams().getRrNumber()));
        m.set(12,getField12(fundTransferParams.getDateTime()));
        m.set(17,getField17(Util.getCurrentDate()));
        // Field 103 keeps the destination account unpadded after its branch part, while field 102,
        // built through getField102, passes the account through padRight with width 19.
        String toBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0, 4), " ", 8);
        String bankId = Util.padRight(actualBankCode, " ", 11);
        String field103 = toAccountLeftPadding + bankId + toBranchCode + fundTransferParams.getToAccountNumber();
        m.set(102, getField102(bankId, fundTransferParams.getFromAccountNumber()));
        m.set(103, field103);
        m.set(125, fundTransferParams.getNarration1());
        m.set(126, fundTransferParams.getNarration2());

        log.info(" everest iso message for account inquiry: {}", m);
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams reversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws ISOException {

        log.info("Creating ISO reversal message");
        String toAccountLeftPadding = "  ";
        // The reversal converts its amount with convertFullTwoDecimalPlaceAmountIntoPaisa, while
        // the fund transfer uses FloatAmtToStringFormatAmt.
        m.set(4, Util.convertFullTwoDecimalPlaceAmountIntoPaisa(reversalParams.getTransactionAmount()));
        // padleft fills to twelve with leading zeros, so "123456" becomes "000000123456". jPOS
        // padleft throws ISOException for a value longer than twelve. An empty STAN is first
        // replaced by the fixed trace number, which is already twelve characters long.
        m.set(11, ISOUtil.padleft(getField11(stanGenerator.generateSTAN()), 12, '0'));
        m.set(12,getField12(reversalParams.getDateTime()));
        m.set(17,getField17(Util.getCurrentDate()));
        // Field 56 is MTI_TX, the original STAN zero-padded to 12, field 12, then field 32
        // prefixed by its 2-digit length. Field 12 must be set first, and field 32 must already be
        // on the message or this throws.
        m.set(56, FinacleConstants.MTI_TX + ISOUtil.padleft(reversalParams.getStanId(), 12, '0') + m.getString(12) + ISOUtil.padleft(m.getString(32).length() + "", 2, '0') + m.getString(32));
        // The destination's branch part is its first four characters, so a shorter destination
        // account throws StringIndexOutOfBoundsException.
        String toBranchCode = Util.padRight(reversalParams.getDestinationAccountNumber().substring(0, 4), " ", 8);
        String bankId = Util.padRight(actualBankCode, " ", 11);
        String field103 = toAccountLeftPadding + bankId + toBranchCode + reversalParams.getDestinationAccountNumber();
        m.set(102, getField102(bankId, reversalParams.getSourceAccountNumber()));
        m.set(103, field103);
        m.set(125, reversalParams.getNarration1());
        m.set(126, reversalParams.getNarration2());
        return m;
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return accountNumber;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        String bankId = Util.padRight(actualBankCode, " ",11);
        // The trace number comes from the generator, as for the reversal; null inputs make the
        // other helpers fall back to the current date-time and current date.
        m.set(11,getField11(stanGenerator.generateSTAN()));
        m.set(12, getField12(null));
        m.set(17,getField17(null));
        m.set(102, getField102(bankId, accountNumber));
        // Only this path sets a packager, replacing any already on the message. Fund transfers and
        // reversals are packed with whatever packager the caller supplied.
        m.setPackager(new EBLPackager());
        return m;
    }

    private String getField102(final String bankId, final String accountNumber) {
        // For account "0123456789", the branch part is "0123" passed to padRight with width 8, and
        // the account itself is passed with width 19. The log line records the total length so the
        // layout can be checked.
        final String field102 = bankId + getBranchCodeByAccountNumber(accountNumber) + Util.padRight(accountNumber, " ", 19);
        log.info("field-102:{},length:{}", field102, field102.length());
        return field102;

    }

    private String getBranchCodeByAccountNumber(String accountNumber) {
        // An account shorter than four characters throws StringIndexOutOfBoundsException, and a
        // null account throws NullPointerException.
        String branchCode = Util.padRight(accountNumber.substring(0, 4), " ", 8);
        log.info("extracted branchCode form account number:{}", branchCode);
        return branchCode;
    }

    private String getField11(String traceAuditNumber) {
        // StringUtils.isEmpty treats null and "" alike, so both fall back to the constant.
        if(StringUtils.isEmpty(traceAuditNumber)) {
            log.info("fiel-11:{},length:{}", TRACE_AUDIT_NUMBER, TRACE_AUDIT_NUMBER.length());
            return TRACE_AUDIT_NUMBER;
        }
        log.info("fiel-11:{},length:{}", traceAuditNumber, traceAuditNumber.length());
        return traceAuditNumber;

    }

    private String getField12(String dateTime) {
        // A non-empty date-time is passed through unchanged. Only null or empty input triggers
        // Util.getCurrentDateTime.
        if (StringUtils.isEmpty(dateTime)) {
            String currentDateTime = Util.getCurrentDateTime();
            log.info("Field-12:{},length:{}", currentDateTime, currentDateTime.length());
            return currentDateTime;
        }
            log.info("fiel-12:{},length:{}", dateTime, dateTime.length());
            return dateTime;
    }

    private String getField17(String date) {
        // The fund transfer and reversal both pass Util.getCurrentDate(), so this fallback is
        // reached from the enquiry's null, or if that helper ever returns an empty string.
        if(StringUtils.isEmpty(date)) {
            String currentDate = Util.getCurrentDate();
            log.info("field-17:{},length:{}", currentDate, currentDate.length());
            return currentDate;
        }
            log.info("fiel-17:{},length:{}", date, date.length());
            return date;
    }
}
