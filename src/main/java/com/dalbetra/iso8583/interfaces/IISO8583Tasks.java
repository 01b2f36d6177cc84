/*
 * Contract for operations that each return an ApplicationResponse (echo, balance, mini statement,
 * cheque status and stop, transfer, reversal, account inquiry), plus setup through initialise or
 * initialiseImproved.
 */
package com.dalbetra.iso8583.interfaces;

import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;

import org.jpos.util.NameRegistrar;

public interface IISO8583Tasks {

    ApplicationResponse sendEcho();

    ApplicationResponse getAccountBalance(String accountNumber);

    ApplicationResponse getAccountMiniStatement(String accountNumber);

    ApplicationResponse getChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams);

    ApplicationResponse stopChequePayment(StopChequePaymentParams stopChequePaymentParams);

    ApplicationResponse transferFund(FundTransferParams fundTransferParams);

    /**
     * Unless overridden, the multiplexed transfer and reversal return null, so callers must check
     * for null before using the response.
     */
    default ApplicationResponse transferFundByMultiplex(FundTransferParams fundTransferParams) {
        return null;
    }

    default ApplicationResponse doReversalByMultiplex(ISOReversalParams isoReversalParams) {
        return null;
    }

    boolean initialiseImproved();

    /**
     * The default always throws NotFoundException, so an implementation that does not override it
     * reports the mux manager as unavailable in the same way as a failed NameRegistrar lookup.
     */
    default void initMuxChannelManager() throws NameRegistrar.NotFoundException {
        throw new NameRegistrar.NotFoundException();
    }

    void initialise();

    void testTransferFund(FundTransferParams fundTransferParams);

    ApplicationResponse accountInquiry(String effectiveAccountNumber);
    ApplicationResponse doReversal(ISOReversalParams reversalParams);
}
