/*
 * Fills a jPOS ISOMsg for a fund transfer or a reversal and returns the same message, left-padding
 * the amount to 16 and the STAN to 12 with '0'. The transfer takes its STAN and date-time from the
 * parameters. The reversal copies identifying fields from the original transfer's detail map and
 * takes the account numbers from the reversal parameters. Account enquiry and obtainAccountNumber
 * both return null.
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
import org.springframework.util.StringUtils;

public class ISO8583PrabhuMessageManager implements IISO8583MessageManager {

	private static final Logger log = LoggerFactory.getLogger(ISO8583PrabhuMessageManager.class);

	@Override
	public ISOMsg getFundTransferForBank(ISOMsg isoMsg, FundTransferParams fundTransferParams,
                                         ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
		// Exceptions are printed and thrown on, so no partly filled message is returned.
		try {
			// The same stanId goes into field 2 as is and into field 11 padded, e.g. "4567"
			// becomes "000000004567". A formatted amount of "10000" becomes "0000000000010000" in
			// field 4.
			String stanId = fundTransferParams.getStanId();
			// field:02
			isoMsg.set(2, stanId);
			// field:04
			isoMsg.set(4, ISOUtil.padleft(Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()), 16, '0'));
			// field:11
			isoMsg.set(11, ISOUtil.padleft(stanId, 12,'0'));
			// field:12
			isoMsg.set(12, fundTransferParams.getDateTime());
			// field:17
			isoMsg.set(17, Util.getCurrentDate());
			// field:102 From Account Number
			isoMsg.set(102, fundTransferParams.getFromAccountNumber());
			// field:103 To Account Number
			isoMsg.set(103, fundTransferParams.getToAccountNumber());
			// field:125
			isoMsg.set(125, fundTransferParams.getNarration1());
			// field:126
			isoMsg.set(126, fundTransferParams.getNarration2());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return isoMsg;
	}

	@Override
	public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams reversalParams, ISTANGenerator stanGenerator,String actualBankCode) throws Exception {
		// Field 17 is copied from the original transfer, while field 12 is the current time
		// through getField12. In field 56, field 32 is left-padded to 11 and that padded length
		// comes first. The length is always "11", because ISOUtil.padleft throws ISOException for
		// a longer value, e.g. "12345" gives "1100000012345". The message must already carry field
		// 32.
		log.info("Creating ISO reversal message");
		// field:2
		m.set(2,reversalParams.getOriginalFundTransferISODetailMap().get("2"));
		// field:4
		m.set(4, ISOUtil.padleft(Util.FloatAmtToStringFormatAmt(reversalParams.getTransactionAmount()),16,'0'));
		// field:11
		m.set(11,ISOUtil.padleft(reversalParams.getOriginalFundTransferISODetailMap().get("11"),12,'0'));
		// field:12
		m.set(12, getField12(Util.getCurrentDateTime()));
		// field:17
		m.set(17, reversalParams.getOriginalFundTransferISODetailMap().get("17"));

		// field:56
		m.set(56,FinacleConstants.MTI_TX+ISOUtil.padleft(reversalParams.getOriginalFundTransferISODetailMap().get("11"),12,'0')+reversalParams.getOriginalFundTransferISODetailMap().get("12")
				+ISOUtil.padleft(m.getString(32),11,'0').length()+ISOUtil.padleft(m.getString(32),11,'0'));

		// field:102 From Account Number
		m.set(102, reversalParams.getSourceAccountNumber());
		// field:103 To Account Number
		m.set(103, reversalParams.getDestinationAccountNumber());
		// field:125
		m.set(125, "REV-"+Objects.toString(reversalParams.getOriginalFundTransferISODetailMap().get("125"), ""));
		// Field 126 is reversed with the "REV-" prefix as well; an original without it gives "REV-".
		m.set(126, "REV-"+Objects.toString(reversalParams.getOriginalFundTransferISODetailMap().get("126"), ""));
		return m;
	}

	@Override
	public String obtainAccountNumber(String accountNumber) {
		// Returns null instead of the input account number.
		return null;
	}

	@Override
	public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
		// Returns null instead of a message, so no enquiry is built here.
		return null;
	}

	/**
	 * Falls back to a fresh Util.getCurrentDateTime() only when given null or empty. Its one
	 * caller already passes Util.getCurrentDateTime(), so the fallback runs only if that call
	 * returns null or empty.
	 */
	private String getField12(String dateTime){
		if(StringUtils.isEmpty(dateTime)){
			String currentDateTime = Util.getCurrentDateTime();
			log.info("Field-12:{},length:{}",currentDateTime,currentDateTime.length());
			return currentDateTime;
		}
		log.info("fiel-12:{},length:{}",dateTime,dateTime.length());
		return dateTime;
	}

}
