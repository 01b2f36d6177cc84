/*
 * Carries the string values of a fund transfer response's numbered ISO 8583 fields, one property
 * per field; unlike the request class it holds no MTI.
 */
package com.dalbetra.iso8583.entities;

import lombok.Data;

/**
 * The fields of a fund transfer response, as DBManagerHelper copies them.
 */
@Data
public class FundtransferResponse {
    /**
     * The request record these field values belong to.
     */
    private ISO8583Request requestId;
    private String field2;
    private String field3;
    private String field4;
    private String field11;
    private String field12;
    private String field17;
    private String field32;
    private String field38;
    private String field39;
    private String field48;
    private String field49;
    private String field123;
    private String field125;
    private String field126;
}
