// Stand-in for the eSewa shared model enum: the channels the bank message managers tell apart.
package com.dalbetra.esewa.shared.model;

public enum EsewaToBankTransactionChannel {
    ESEWA, ESEWA_CORPORATE, THIRD_PARTY, FONEPAY
}
