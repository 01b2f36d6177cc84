package com.dalbetra.iso8583.dto;

import lombok.Data;

/**
 * Input of MiniStatementGenerator: the balance to start from and the raw fixed-length records.
 */
@Data
public class MiniStatementParams {
    private Double currentBalance;
    private String rawMiniStatement;
}
