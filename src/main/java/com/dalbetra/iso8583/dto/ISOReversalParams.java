/*
 * Holds the inputs for a reversal message as a mutable bean. Lombok generates its accessors,
 * equals, hashCode and toString, and its setters return the instance, so calls can be chained.
 */
package com.dalbetra.iso8583.dto;

import com.dalbetra.iso8583.entities.FundtransferRequest;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.HashMap;
import java.util.Map;

@Data
@Accessors(chain = true)
public class ISOReversalParams {
    private String sourceAccountNumber;
    private String destinationAccountNumber;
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
    private String issuerId;
    private boolean esewaConcat;
    private String esewaIdPlaceHolder;
    private String stanId;
    private String dateTime;
    private String transactionType;
    private FundtransferRequest fundtransferRequest;
    /**
     * Starts as an empty map, so callers can read or add entries without a null check unless a
     * setter replaces it with null.
     */
    private Map<String, String> originalFundTransferISODetailMap = new HashMap<>();
}
