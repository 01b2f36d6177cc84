/*
 * Immutable holder for the narration placeholder field number (kept as text) and the concat flag,
 * both fixed at construction. ISO8583NabilMessageManager reads them at the start of each transfer
 * and reversal.
 */
package com.dalbetra.iso8583.manager.impl;

public class ISO8583NabilMessageManagerSuper{

    private final String narrationPlaceHolderId;
    private final boolean narrationConcat;

    public ISO8583NabilMessageManagerSuper(String narrationPlaceHolderId,boolean narrationConcat) {
        this.narrationPlaceHolderId = narrationPlaceHolderId;
        this.narrationConcat = narrationConcat;

    }

    public String getNarrationPlaceHolderId() {
        return narrationPlaceHolderId;
    }

    public boolean isNarrationConcat() {
        return narrationConcat;
    }
}
