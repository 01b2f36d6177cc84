/*
 * Holds the account, first cheque number, leaf count and reason code for a stop-payment request as
 * a plain mutable bean; its setters return void, so calls cannot be chained.
 */
package com.dalbetra.iso8583.dto;

public class StopChequePaymentParams {
    private String accountNumber;

    /**
     * A boxed Integer stays null until set, so unboxing it unchecked throws NullPointerException.
     */
    private Integer chequeStartNo;

    private Integer leavesCount;

    private String reasonCode;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public Integer getChequeStartNo() {
        return chequeStartNo;
    }

    public void setChequeStartNo(Integer chequeStartNo) {
        this.chequeStartNo = chequeStartNo;
    }

    public Integer getLeavesCount() {
        return leavesCount;
    }

    public void setLeavesCount(Integer leavesCount) {
        this.leavesCount = leavesCount;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }
}
