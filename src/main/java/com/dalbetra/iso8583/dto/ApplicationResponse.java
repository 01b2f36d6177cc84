/*
 * Carries one request's outcome: status, message, error code, balances, response lines, and the
 * request and response messages in object and text form with their times. Lombok generates the
 * accessors, equals, hashCode and toString.
 */
package com.dalbetra.iso8583.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.jpos.iso.ISOMsg;

@Data
@ToString
@EqualsAndHashCode
public class ApplicationResponse {

    private Boolean status;
    private String message;
    private String errorCode;
    private String txId;

    private List responseMessages;
    private AccountBalances accountBalances;
    private ISOMsg responseISOMessage;
    private ISOMsg requestISOMessage;

    private String isoresponse;
    private String isorequest;
    private Date isoRequestTime;
    private Date isoResponseTime;
    private Map<String, String> map;

    public ApplicationResponse() {
        this.status = false;
        this.message = "";
        this.responseMessages = new ArrayList<>();
        this.accountBalances = new AccountBalances();
        this.errorCode = "";
        this.txId = "";
    }

    /**
     * Unlike the no-argument constructor, this one leaves the list, balances, error code and
     * transaction id null.
     */
    public ApplicationResponse(Boolean status, String message) {
        this.status = status;
        this.message = message;
    }
}
