/*
 * Plain holder for an account number, the first cheque number and how many leaves to cover, set
 * through the constructor or the setters.
 */
package com.dalbetra.iso8583.dto;

public class ChequeStatusInformationParams {

    private String accountNumber;
    private Integer chequeStartNo;
    private Integer leavesCount;

    public ChequeStatusInformationParams(String accountNumber, Integer chequeStartNo, Integer leavesCount) {
        this.accountNumber = accountNumber;
        this.chequeStartNo = chequeStartNo;
        this.leavesCount = leavesCount;
    }

    /**
     * The no-argument form leaves all three fields null, so callers must set them before the
     * Integer values are unboxed as numbers.
     */
    public ChequeStatusInformationParams() {
    }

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
}
