/*
 * Fills a caller-supplied jPOS ISOMsg with one bank's fund-transfer and account-enquiry fields and
 * returns that same object. Before a fund transfer the caller must set field 32, because the
 * method reads it. Reversals are delegated to the interface's default method, and account numbers
 * pass through unchanged.
 */
package com.dalbetra.iso8583.manager.impl;

import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.Util;

import java.time.Instant;

import org.jpos.iso.ISOMsg;

public class ISO8583MacchaPuchreTemenosMessageManager implements IISO8583MessageManager{
	
	@Override
	public ISOMsg getFundTransferForBank(ISOMsg m, FundTransferParams fundTransferParams, ISTANGenerator stanGenerator, String actualBankCode) throws Exception {
		try {
			System.out.println("Configuring Message for Temenos Bank");
			// Field 3 is set only for these three transaction types; for any other type it keeps
			// whatever the caller put there. A null transaction type throws here.
			if (fundTransferParams.getTransactionType().equals("WITHDRAW") || fundTransferParams.getTransactionType().equals("SOURCE") || fundTransferParams.getTransactionType().equals("DESTINATION")) {
				m.set(3, "401044");
			}
			m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
			// Fields 4 and 6 both carry the same formatted transaction amount.
			m.set(6, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
			String stan = stanGenerator.generateSTAN();
			m.set(11, stan);
			m.set(12, Util.getCurrentTemenosDateTime());
			m.set(17, Util.getCurrentTemenosDate());
			// Field 32 must already be set by the caller, otherwise getValue returns null and
			// toString throws, which the catch below prints and throws on.
			String aii = m.getValue(32).toString();
			System.out.println("AII:" + aii);
			String currentMilliSec = String.valueOf(Instant.now().toEpochMilli());
			// Epoch milliseconds currently have 13 digits, so keeping indexes 1 to 12 gives a
			// 12-character field 37: 1234567890123 becomes 234567890123.
			m.set(37, currentMilliSec.substring(1, 13));
			m.set(102, fundTransferParams.getFromAccountNumber());
			m.set(103, fundTransferParams.getToAccountNumber());
			m.set(125, fundTransferParams.getNarration1());
		}
		catch (Exception e) {
			// Any failure is printed and thrown on, so no partly filled message reaches the caller.
			e.printStackTrace();
			throw e;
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
		// Field 102 is built from the bank code run through padRight to width 11, then the first
		// four account characters padded to width 8, then the full account number. An account
		// shorter than four characters makes substring throw.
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
