package com.dalbetra.iso8583.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The balance layouts' defaults (no layout file): each block is read at its own width. */
class BalanceLayoutTest {

    @Test
    void fallbackTimeIsReadAtItsOwnWidth() {
        // ledger 20, available 20, float, FFD and user-defined 17 each, currency 3, fallback time 14
        String balance = String.format("%-20s%-20s%-17s%-17s%-17s%s%s",
                "1001524C000010000000", "1002524C000010000000", "0", "0", "0", "524", "20261213104500");
        // The fallback time starts at offset 94 (20 + 20 + 3 × 17 + 3) and is 14 characters long;
        // both modifiers must read that same slice.
        assertEquals("20261213104500", new AccountBalanceModifier(balance).getFallbackTime(balance));
        assertEquals("20261213104500", new AccountBalanceModifierGlobus(balance).getFallbackTime(balance));
    }
}
