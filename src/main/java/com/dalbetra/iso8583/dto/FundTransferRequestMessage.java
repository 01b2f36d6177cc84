/*
 * Pairs a jPOS ISOMsg for a fund transfer request with an ISO8583Request entity, with Lombok
 * getters and setters on both.
 */
package com.dalbetra.iso8583.dto;

import com.dalbetra.iso8583.entities.ISO8583Request;

import lombok.Getter;
import lombok.Setter;

import org.jpos.iso.ISOMsg;

@Getter
@Setter
public class FundTransferRequestMessage {
    private ISOMsg isoMsg;
    private ISO8583Request iso8583Request;

    /**
     * Starts with empty, non-null instances so callers can set fields at once.
     */
    public FundTransferRequestMessage() {
        isoMsg = new ISOMsg();
        iso8583Request = new ISO8583Request();
    }

    /**
     * Stores the given references as they are, without copying or null checks.
     */
    public FundTransferRequestMessage(ISOMsg isoMsg, ISO8583Request iso8583Request) {
        this.isoMsg = isoMsg;
        this.iso8583Request = iso8583Request;
    }
}
