/*
 * Contract for the entry point that callers use for echo, balance, transfer and reversal requests,
 * each returning an ApplicationResponse.
 */
package com.dalbetra.iso8583.entrypoint;

import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;

public interface IISOEntryPoint {

	public ApplicationResponse echo();
	public ApplicationResponse balanceEnquiry(String accountnumber);
	public ApplicationResponse transferFund(FundTransferParams fundTransferParams);
	@Deprecated
	public ApplicationResponse reverseTransferFund(Long clientRequestTraceId);
	public ApplicationResponse transferFundWithNarration(FundTransferParams fundTransferParams);
	/**
	 * Implementations that do not override this return null instead of a response.
	 */
	default ApplicationResponse transferFundByMultiplex(FundTransferParams fundTransferParams){
		return null;
	}
	public ApplicationResponse reversal(ISOReversalParams isoReversalParams);
	public ApplicationResponse reversalByMultiplex(ISOReversalParams isoReversalParams);
	
}
