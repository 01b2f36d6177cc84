package com.dalbetra.iso8583.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * One mini statement line, with the running balance it was given.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MiniStatement {
    /**
     * Boxed types: the no-args constructor leaves these null, not zero or epoch.
     */
    private Date txDate;
    private String txParticular;
    private String txType;
    private Double txAmount;
    private Double balance;
}
