/*
 * Contract for producing complete ISO messages per operation from plain inputs such as an account
 * number or a parameter object; no base message or STAN generator is passed in, so any such values
 * come from the implementation.
 */
package com.dalbetra.iso8583.interfaces;

import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;

import org.jpos.iso.ISOMsg;

public interface IISO8583Messages {
    ISOMsg isoMsgEcho();
    ISOMsg isoMsgBalanceEnquiry(String accountNumber);
    ISOMsg isoMsgMiniStatement(String accountNumber);
    ISOMsg isoMsgFundTransfer(FundTransferParams fundTransferParams);
    ISOMsg isoMsgChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams);
    ISOMsg isoMsgChequeStop(StopChequePaymentParams stopChequePaymentParams);

    String getBankCode();

    ISOMsg accountEnquiry(String accountNumber);

    ISOMsg getISOMessageForReversal(ISOReversalParams reversalParams);
}
