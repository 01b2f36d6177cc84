/*
 * Holds balance amounts as raw strings in the smallest currency unit and exposes each as a Double
 * in main units or as a formatted string. The numeric getters divide the parsed value by 100 and
 * fall back to 0 with an info log when the text does not parse, including the empty default. The
 * formatted getters pass the raw text to the shared utility unchanged, so they never see that
 * fallback.
 */
package com.dalbetra.iso8583.dto;

import com.dalbetra.iso8583.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountBalances {

    private static final Logger log = LoggerFactory.getLogger(AccountBalances.class);

    //IN PAISA
    private String ledgerBalance;
    private String availableBalance;
    private String floatBalance;
    private String ffdBalance;
    private String userDefBalance;
    private String fallBackTime;
    private String balanceCurrCode;

    /**
     * Every field starts as an empty string rather than null, so an unset amount takes the
     * NumberFormatException path and returns 0 instead of failing with a null pointer.
     */
    public AccountBalances() {
        this.ledgerBalance = "";
        this.availableBalance = "";
        this.floatBalance = "";
        this.ffdBalance = "";
        this.userDefBalance = "";
        this.fallBackTime = "";
        this.balanceCurrCode = "";
    }

    /**
     * Example: "12345" gives 12345 / 100 = 123.45, while "" or "12,34" throw NumberFormatException
     * and return 0, the same value a real zero balance gives.
     */
    public Double getAvailableBalance() {
        try {
            return Double.parseDouble(availableBalance) / 100;

        } catch (NumberFormatException nme) {
            log.info(nme.getMessage());
            return 0d;
        }
    }

    public String getFormattedAvailableBalance() {
        return Util.stringAmtToFloatFormatAmt(availableBalance);
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getBalanceCurrCode() {
        return balanceCurrCode;
    }

    public void setBalanceCurrCode(String balanceCurrCode) {
        this.balanceCurrCode = balanceCurrCode;
    }

    /**
     * The fallback time and currency code are plain text, returned exactly as set with no parsing.
     */
    public String getFallBackTime() {
        return fallBackTime;
    }

    public void setFallBackTime(String fallBackTime) {
        this.fallBackTime = fallBackTime;
    }

    public String getFormattedFfdBalance() {
        return Util.stringAmtToFloatFormatAmt(ffdBalance);
    }

    public Double getFfdBalance() {
        try {
            return Double.parseDouble(ffdBalance) / 100;

        } catch (NumberFormatException nme) {
            log.info(nme.getMessage());
            return 0d;
        }
    }

    public void setFfdBalance(String ffdBalance) {
        this.ffdBalance = ffdBalance;
    }

    public Double getFloatBalance() {
        try {
            return Double.parseDouble(floatBalance) / 100;

        } catch (NumberFormatException nmfe) {
            log.info(nmfe.getMessage());
            return 0d;
        }
    }

    public String getFromattedFloatBalance() {
        return Util.stringAmtToFloatFormatAmt(floatBalance);
    }

    public void setFloatBalance(String floatBalance) {
        this.floatBalance = floatBalance;
    }

    public Double getLedgerBalance() {

        try {
            return Double.parseDouble(ledgerBalance) / 100;

        } catch (NumberFormatException nmfe) {
            log.info(nmfe.getMessage());
            return 0d;
        }
    }

    public String getFormattedLedgerBalance() {
        return Util.stringAmtToFloatFormatAmt(ledgerBalance);
    }

    public void setLedgerBalance(String ledgerBalance) {
        this.ledgerBalance = ledgerBalance;
    }

    public Double getUserDefBalance() {
        try {
            return Double.parseDouble(userDefBalance) / 100;

        } catch (NumberFormatException nmfe) {
            log.info(nmfe.getMessage());
            return 0d;
        }
    }

    public String getFormattedUserDefBalance() {
        return Util.stringAmtToFloatFormatAmt(userDefBalance);
    }

    public void setUserDefBalance(String userDefBalance) {
        this.userDefBalance = userDefBalance;
    }
}
