/*
 * Fills a caller-supplied jPOS ISOMsg with one bank's fund-transfer, reversal and account-enquiry
 * fields and returns that same object. Fund transfers zero-pad the amount and the STAN, pad the
 * composite account fields to fixed widths, and put the STAN and date into field 127. The reversal
 * rebuilds its fields from the original transfer's field map, so it repeats the original STAN,
 * times and field 127 rather than drawing a new STAN.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.constants.FinacleConstants;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISO8583NICAsiaMessageManager implements IISO8583MessageManager {

    private static final Logger log = LoggerFactory.getLogger(ISO8583NICAsiaMessageManager.class);

    @Override
    public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        // field 103 is left padded with two spaces
        String toAccountLeftPadding = "  ";
        try {
            // Field 4 is the formatted amount left-padded with '0' to 16 characters. The reversal
            // pads its amount the same way.
            m.set(4, ISOUtil.padleft(Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()), 16, '0'));
            String stan = stanGenerator.generateSTAN();
            m.set(11, ISOUtil.padleft(stan, 12, '0'));
            m.set(12, Util.getCurrentDateTime());
            String currentDate = Util.getCurrentDate();
            m.set(17, currentDate);
            String fromAcBranchCode = Util.padRight(fundTransferParams.getFromAccountNumber().substring(0, 2), " ", 8);
            String toAcBranchCode = Util.padRight(fundTransferParams.getToAccountNumber().substring(0, 2), " ", 8);
            String bankId = Util.padRight(actualBankCode, " ", 11);

            String field102 = bankId + fromAcBranchCode + fundTransferParams.getFromAccountNumber();
            String field103 = toAccountLeftPadding + bankId + toAcBranchCode + fundTransferParams.getToAccountNumber();

            // Field 102 is padded to 38 characters. Field 103, which carries two extra leading
            // spaces, is padded to 40.
            m.set(102, Util.padRight(field102, " ", 38));
            m.set(103, Util.padRight(field103, " ", 40));
            m.set(125, fundTransferParams.getNarration1());
            m.set(126, fundTransferParams.getNarration1());
            // Field 127 is the STAN padded to 12 digits, a colon, then characters 2 to 7 of the
            // current date string. STAN 42 gives 000000000042 followed by ":" and six date
            // characters. A date string shorter than eight characters makes substring throw.
            m.set(127, ISOUtil.padleft(stan, 12, '0') + ":" + currentDate.substring(2, 8));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return m;
    }

    @Override
    public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams reversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
        log.info("Creating ISO reversal message");

        // Every value except the amount comes from the original transfer's map, keyed by field
        // number as a string, such as "2" or "11".
        m.set(2, reversalParams.getOriginalFundTransferISODetailMap().get("2"));
        m.set(4, ISOUtil.padleft(Util.FloatAmtToStringFormatAmt(reversalParams.getTransactionAmount()), 16, '0'));
        m.set(11, reversalParams.getOriginalFundTransferISODetailMap().get("11"));
        m.set(12, reversalParams.getOriginalFundTransferISODetailMap().get("12"));
        m.set(17, reversalParams.getOriginalFundTransferISODetailMap().get("17"));
        // Field 56 joins MTI_TX, the original STAN, the original field 12, the length of field 32
        // as two zero-padded digits, and then field 32 itself. For field 32 123456 the tail is
        // 06123456. Field 32 must already be set on m, or length() throws.
        m.set(56, FinacleConstants.MTI_TX + reversalParams.getOriginalFundTransferISODetailMap().get("11") + reversalParams.getOriginalFundTransferISODetailMap().get("12") + ISOUtil.padleft(String.valueOf(m.getString(32).length()), 2, '0') + m.getString(32));
        m.set(102, reversalParams.getOriginalFundTransferISODetailMap().get("102"));
        m.set(103, reversalParams.getOriginalFundTransferISODetailMap().get("103"));
        // Narrations get a REV- prefix. A null original narration becomes REV-null through string
        // concatenation.
        m.set(125, "REV-" + reversalParams.getOriginalFundTransferISODetailMap().get("125"));
        m.set(126, "REV-" + reversalParams.getOriginalFundTransferISODetailMap().get("126"));
        m.set(127, reversalParams.getOriginalFundTransferISODetailMap().get("127"));

        return m;
    }

    @Override
    public String obtainAccountNumber(String accountNumber) {
        return accountNumber;
    }

    @Override
    public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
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
