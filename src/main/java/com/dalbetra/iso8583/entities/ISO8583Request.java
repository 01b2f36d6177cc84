package com.dalbetra.iso8583.entities;

import lombok.Data;

import java.sql.Timestamp;

/**
 * Record of one request to the CBS and how far it got (see Constants for the states).
 */
@Data
public class ISO8583Request {
    /**
     * One of the states in Constants; like every field here, null until set.
     */
    private Integer operationStatus;
    private Timestamp entryDatetime;
    private Timestamp processedDatetime;
    private Long requestTraceId;
    private String parametersinfo;
    private String requestType;
}
