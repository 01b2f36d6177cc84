// Stand-in for the eSewa shared constants enum: the settlement kinds the bank message managers read.
package com.dalbetra.esewa.shared.constants;

public enum BankTransactionType {
    SRC_LOCAL_STTLMNT, ESEWA_LOAD_LOCAL_STTLMT, CREDIT_TRANSACTION_STTLMT
}
