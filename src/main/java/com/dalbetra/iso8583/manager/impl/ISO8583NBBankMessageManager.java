/*
 * Fills a caller-supplied jPOS ISOMsg with one bank's fund-transfer and account-enquiry fields and
 * returns that same object. Fund transfers send the raw account numbers in fields 102 and 103, use
 * PDX-format times, and put the first narration in field 123. Enquiries build a composite field
 * 102 from the bank code and the account. Reversals are delegated to the interface default.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import org.jpos.iso.ISOMsg;

public class ISO8583NBBankMessageManager implements IISO8583MessageManager{

	@Override
	public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
		try {
			System.out.println("NB BANK CALLED");
			m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
			// Fields 7, 12 and 13 come from the PDX time helpers. This path sets no field 17.
			m.set(7, Util.getCurrentDateTimeForPDX());
			m.set(11, stanGenerator.generateSTAN());
			m.set(12, Util.getCurrentTimeForPDX());
			m.set(13, Util.getCurrentDateForPDX());
			m.set(102, fundTransferParams.getFromAccountNumber());
			m.set(103, fundTransferParams.getToAccountNumber());
			m.set(123, fundTransferParams.getNarration1());
		} catch (Exception e1) {
			// Errors are printed and thrown on, so no partly built message is returned.
			e1.printStackTrace();
			throw e1;
		}
		return m;
	}

	@Override
	public ISOMsg getReversalISOMsg(ISOMsg m, ISOReversalParams isoReversalParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
		return IISO8583MessageManager.super.getReversalISOMsg(m, isoReversalParams, stanGenerator, actualBankCode);
	}

	@Override
	public String obtainAccountNumber(String accountNumber) {
		return accountNumber;
	}
	
	@Override
	public ISOMsg getAccountEnquiry(ISOMsg m, String accountNumber, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
		// Field 102 joins the bank code padded to width 11, the first four account characters
		// padded to width 8, and the full account. An account shorter than four characters makes
		// substring throw.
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
