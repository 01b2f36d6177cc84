/*
 * Builds a two-record raw mini statement, runs it through MiniStatementGenerator and checks each
 * record's parsed fields and the balance it carries.
 */
package com.dalbetra.iso8583.util;

import com.dalbetra.iso8583.dto.MiniStatement;
import com.dalbetra.iso8583.dto.MiniStatementParams;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MiniStatementGeneratorTest {

    @Test
    void recordsAreSplitWithTheShippedLayoutAndCarryTheRunningBalance() {
        MiniStatementParams params = new MiniStatementParams();
        // Each record is a 10-character particular, a sign, 12 amount digits with two implied
        // decimals and a yyyyMMdd date, so 000000100000 reads as 1000.0 and 000000025000 as 250.0.
        params.setRawMiniStatement("Salary    +00000010000020261201ATM cash  -00000002500020261205");
        params.setCurrentBalance(50.0);

        List<MiniStatement> lines = MiniStatementGenerator.getMiniStatement(params);

        assertEquals(2, lines.size());
        assertEquals("Salary", lines.get(0).getTxParticular());
        assertEquals("+", lines.get(0).getTxType());
        assertEquals(1000.0, lines.get(0).getTxAmount());
        assertEquals(50.0, lines.get(0).getBalance());
        assertEquals("-", lines.get(1).getTxType());
        assertEquals(250.0, lines.get(1).getTxAmount());
        // The second record's balance is the 50.0 current balance plus the first record's 1000.0.
        assertEquals(1050.0, lines.get(1).getBalance());
        // 126 is the year 2026 counted from 1900.
        assertEquals(126, lines.get(1).getTxDate().getYear());
    }
}
