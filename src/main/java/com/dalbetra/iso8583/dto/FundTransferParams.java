/*
 * Holds the inputs for one fund transfer as a mutable bean: accounts, amount, currency, fee,
 * free-form ISO field values, trace identifiers, channel and branch codes. Lombok's @Data
 * generates the accessors, equals, hashCode and toString. @NoArgsConstructor lets callers build it
 * empty and fill it through setters; the other constructor sets a fixed subset at once.
 */
package com.dalbetra.iso8583.dto;

import com.dalbetra.esewa.shared.model.EsewaToBankTransactionChannel;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

@Data
@NoArgsConstructor
public class FundTransferParams {

    private String fromAccountNumber;
    private String toAccountNumber;
    /**
     * Boxed, so it stays null when the object is built empty and never set, while the fee is held
     * as text.
     */
    private Double transactionAmount;
    private String transactionCurrencyCode;
    private String feeAmount;
    private String field43;
    private String field125;
    private String field126;
    private String commissionPartnerAccount;
    private Long clientRequestTraceId;
    private String narration1;
    private String narration2;
    private String eSewaID;
    /**
     * Starts as an empty HashMap under both constructors, so reading it right after construction
     * gives an empty map, not null.
     */
    private Map<String, String> originalFundTransferISODetailMap = new HashMap<>();
    private String issuerId;
    private boolean esewaConcat;
    private String esewaIdPlaceHolder;
    private String stanId;
    private String rrNumber;
    private String dateTime;
    private String transactionType;
    private EsewaToBankTransactionChannel channel;
    private String sourceAccountBranchCode;
    private String destinationAccountBranchCode;

    /**
     * Written out so the eSewaID accessors carry exactly the names geteSewaID and seteSewaID.
     */
    public String geteSewaID() {
        return eSewaID;
    }

    public void seteSewaID(String eSewaID) {
        this.eSewaID = eSewaID;
    }

    /**
     * Sets thirteen fields; the commission account, narrations, issuer, RR number, date-time,
     * transaction type, channel and branch codes stay null. The placeholder argument comes before
     * the esewaConcat flag, the reverse of the field order, so callers must pass them in that
     * order.
     */
    public FundTransferParams(String fromAccountNumber,
                              String toAccountNumber,
                              Double transactionAmount,
                              String transactionCurrencyCode,
                              String feeAmount,
                              String field43,
                              String field125,
                              String field126,
                              Long clientRequestTraceId,
                              String eSewaID,
                              String esewaIdPlaceHolder,
                              boolean esewaConcat,
                              String stanId) {
        this.fromAccountNumber = fromAccountNumber;
        this.toAccountNumber = toAccountNumber;
        this.transactionAmount = transactionAmount;
        this.transactionCurrencyCode = transactionCurrencyCode;
        this.feeAmount = feeAmount;
        this.field43 = field43;
        this.field125 = field125;
        this.field126 = field126;
        this.clientRequestTraceId = clientRequestTraceId;
        this.eSewaID = eSewaID;
        this.esewaConcat = esewaConcat;
        this.esewaIdPlaceHolder = esewaIdPlaceHolder;
        // Goes through the Lombok-generated setter, which only assigns the field, so the effect
        // matches the direct assignments above.
        this.setStanId(stanId);
    }

}
