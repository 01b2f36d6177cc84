/*
 * Carries a fund transfer request's MTI and the string values of its numbered ISO 8583 fields, one
 * property per field, with Lombok generating the accessors.
 */
package com.dalbetra.iso8583.entities;

import lombok.Data;

/**
 * The fields of a fund transfer request, as DBManagerHelper copies them.
 */
@Data
public class FundtransferRequest {
    /**
     * Links these field values to the request record they belong to.
     */
    private ISO8583Request requestId;
    private String mti;
    private String field2;
    private String field3;
    private String field4;
    private String field11;
    private String field12;
    private String field17;
    private String field24;
    private String field32;
    private String field43;
    private String field46;
    private String field49;
    private String field102;
    private String field103;
    private String field123;
    private String field125;
    private String field126;
}
