/*
 * Slices a fixed-width balance record into seven text fields: ledger, available, float, FFD and
 * user-defined balance, currency code and fallback time. A static initializer runs once per class
 * load. It takes each field width from AccountBalanceConstants, lets a properties file override
 * it, and then chains the start offsets so each field begins where the previous one ends. Every
 * getter cuts its field with substring and trims the padding; one set reads a string passed in,
 * the other reads the stored balance. getAccountBalances gathers all seven fields into an
 * AccountBalances object.
 */
package com.dalbetra.iso8583.util;

import com.dalbetra.iso8583.constants.AccountBalanceConstants;
import com.dalbetra.iso8583.dto.AccountBalances;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountBalanceModifierGlobus {

    private static final Logger log = LoggerFactory.getLogger(AccountBalanceModifierGlobus.class);

    /**
     * Holds the overrides read from the properties file. It is read only in the static
     * initializer, so edits to the file take effect only when the class is loaded again.
     */
    private static Properties accountBalanceProperties;
    /**
     * The record that the no-argument getters slice; it stays null after the no-argument
     * constructor until setBalance is called, and those getters then throw NullPointerException.
     */
    private String balance;

    /**
     * Field widths in characters, shared by all instances; defaults come from
     * AccountBalanceConstants and the properties file may replace any of them.
     */
    private static Integer sizeLedgerBal;
    private static Integer sizeAvailableBal;
    private static Integer sizeFloatBal;
    private static Integer sizeFFDBal;
    private static Integer sizeUserDefBal;
    private static Integer sizeBalCurrCode;
    private static Integer sizeFallBackTime;

    /**
     * Offsets of each field, derived once from the widths; only the ledger offset is a constant,
     * so changing any width shifts every field after it.
     */
    private static Integer startPosLedgerBal;
    private static Integer startPosAvailableBal;
    private static Integer startPosFloatBal;
    private static Integer startPosFFDBal;
    private static Integer startPosUserDefBal;
    private static Integer startPosBalCurrCode;
    private static Integer startPosFallbackTime;

    static {
        log.info("Initializing account balance size");
        sizeLedgerBal = AccountBalanceConstants.SIZE_LEDGER_BAL;
        sizeAvailableBal = AccountBalanceConstants.SIZE_AVAILABLE_BAL;
        sizeFloatBal = AccountBalanceConstants.SIZE_FLOAT_BAL;
        sizeFFDBal = AccountBalanceConstants.SIZE_FFD_BAL;
        sizeUserDefBal = AccountBalanceConstants.SIZE_USER_DEF_BAL;
        sizeBalCurrCode = AccountBalanceConstants.SIZE_BAL_CURR_CODE;
        sizeFallBackTime = AccountBalanceConstants.SIZE_FALL_BACK_TIME;
        // Only an IOException from opening or reading the file is caught, and the widths already
        // set then stay in place. The Properties object is created before the file is opened, so
        // it exists but is empty when the file is missing.
        try {
            accountBalanceProperties = new Properties();
            // A relative name, which FileInputStream resolves against the process's working
            // directory; try-with-resources closes the stream even if load fails.
            try (FileInputStream in = new FileInputStream("iso8583FinacleAccountBalance.properties")) {
                accountBalanceProperties.load(in);
            }
            // A key is used only when it is present and non-empty, otherwise the constant default
            // stays; the value goes straight to Integer.parseInt, so it must be a plain decimal
            // integer.
            if (accountBalanceProperties.getProperty("size.ledger.bal") != null && !"".equalsIgnoreCase(accountBalanceProperties.getProperty("size.ledger.bal"))) {
                sizeLedgerBal = Integer.parseInt(accountBalanceProperties.getProperty("size.ledger.bal"));
            }
            if (accountBalanceProperties.getProperty("size.available.bal") != null && !"".equalsIgnoreCase(accountBalanceProperties.getProperty("size.available.bal"))) {
                sizeAvailableBal = Integer.parseInt(accountBalanceProperties.getProperty("size.available.bal"));
            }
            if (accountBalanceProperties.getProperty("size.float.bal") != null && !"".equalsIgnoreCase(accountBalanceProperties.getProperty("size.float.bal"))) {
                sizeFloatBal = Integer.parseInt(accountBalanceProperties.getProperty("size.float.bal"));
            }
            if (accountBalanceProperties.getProperty("size.ffd.bal") != null && !"".equalsIgnoreCase(accountBalanceProperties.getProperty("size.ffd.bal"))) {
                sizeFFDBal = Integer.parseInt(accountBalanceProperties.getProperty("size.ffd.bal"));
            }
            if (accountBalanceProperties.getProperty("size.user.def.bal") != null && !"".equalsIgnoreCase(accountBalanceProperties.getProperty("size.user.def.bal"))) {
                sizeUserDefBal = Integer.parseInt(accountBalanceProperties.getProperty("size.user.def.bal"));
            }
            if (accountBalanceProperties.getProperty("size.bal.curr.code") != null && !"".equalsIgnoreCase(accountBalanceProperties.getProperty("size.bal.curr.code"))) {
                sizeBalCurrCode = Integer.parseInt(accountBalanceProperties.getProperty("size.bal.curr.code"));
            }
            if (accountBalanceProperties.getProperty("size.fallback.time") != null && !"".equalsIgnoreCase(accountBalanceProperties.getProperty("size.fallback.time"))) {
                sizeFallBackTime = Integer.parseInt(accountBalanceProperties.getProperty("size.fallback.time"));
            }
        } catch (IOException ex) {
            log.error("Problem loading property file for account balance. Using defaults");
            log.error(ex.getMessage());
            ex.printStackTrace();
        }

        log.info("Initializing start postions of account balance");
        // Offsets are computed after the try block so they reflect the final widths whether or not
        // the file loaded. Each start is the previous start plus the previous width: with a ledger
        // start of 0 and widths of 17 and 17, available begins at 17 and float at 34.
        startPosLedgerBal = AccountBalanceConstants.START_POS_LEDGER_BAL;
        startPosAvailableBal = startPosLedgerBal + sizeLedgerBal;
        startPosFloatBal = startPosAvailableBal + sizeAvailableBal;
        startPosFFDBal = startPosFloatBal + sizeFloatBal;
        startPosUserDefBal = startPosFFDBal + sizeFFDBal;
        startPosBalCurrCode = startPosUserDefBal + sizeUserDefBal;
        startPosFallbackTime = startPosBalCurrCode + sizeBalCurrCode;
    }

    public AccountBalanceModifierGlobus() {

    }

    public AccountBalanceModifierGlobus(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Returns the trimmed ledger slice of the given record. The record must be at least
     * startPosLedgerBal + sizeLedgerBal characters long or substring throws
     * StringIndexOutOfBoundsException; every getter keeps the same rule for its own field.
     */
    public String getLedgerBalance(String balance) {
        return balance.substring(startPosLedgerBal, startPosLedgerBal + sizeLedgerBal).trim();
    }

    public String getAvailableBalance(String balance) {
        return balance.substring(startPosAvailableBal, startPosAvailableBal + sizeAvailableBal).trim();
    }

    public String getFloatBalance(String balance) {
        return balance.substring(startPosFloatBal, startPosFloatBal + sizeFloatBal).trim();
    }

    public String getFFDBalance(String balance) {
        return balance.substring(startPosFFDBal, startPosFFDBal + sizeFFDBal).trim();
    }

    public String getUserDefinedBalance(String balance) {
        return balance.substring(startPosUserDefBal, startPosUserDefBal + sizeUserDefBal).trim();
    }

    public String getBalanceCurrencyCode(String balance) {
        return balance.substring(startPosBalCurrCode, startPosBalCurrCode + sizeBalCurrCode).trim();
    }

    /**
     * Fallback time is the last field, so this getter needs the longest record:
     * startPosFallbackTime + sizeFallBackTime characters.
     */
    public String getFallbackTime(String balance) {
        return balance.substring(startPosFallbackTime, startPosFallbackTime + sizeFallBackTime).trim();
    }

    public String getLedgerBalance() {
        return balance.substring(startPosLedgerBal, startPosLedgerBal + sizeLedgerBal).trim();
    }

    public String getAvailableBalance() {
        return balance.substring(startPosAvailableBal, startPosAvailableBal + sizeAvailableBal).trim();
    }

    public String getFloatBalance() {
        return balance.substring(startPosFloatBal, startPosFloatBal + sizeFloatBal).trim();
    }

    public String getFFDBalance() {
        return balance.substring(startPosFFDBal, startPosFFDBal + sizeFFDBal).trim();
    }

    public String getUserDefinedBalance() {
        return balance.substring(startPosUserDefBal, startPosUserDefBal + sizeUserDefBal).trim();
    }

    public String getBalanceCurrencyCode() {
        return balance.substring(startPosBalCurrCode, startPosBalCurrCode + sizeBalCurrCode).trim();
    }

    public String getFallbackTime() {
        return balance.substring(startPosFallbackTime, startPosFallbackTime + sizeFallBackTime).trim();
    }


    /**
     * Fills a new AccountBalances by calling each String-taking getter on the same record; if any
     * field runs past the record's end, the exception propagates and no object is returned.
     */
    public AccountBalances getAccountBalances(String balance) {

        AccountBalances accountBalances = new AccountBalances();
        accountBalances.setAvailableBalance(getAvailableBalance(balance));
        accountBalances.setBalanceCurrCode(getBalanceCurrencyCode(balance));
        accountBalances.setFallBackTime(getFallbackTime(balance));
        accountBalances.setFfdBalance(getFFDBalance(balance));
        accountBalances.setFloatBalance(getFloatBalance(balance));
        accountBalances.setLedgerBalance(getLedgerBalance(balance));
        accountBalances.setUserDefBalance(getUserDefinedBalance(balance));

        return accountBalances;
    }

    /**
     * Passes the stored balance to the String-taking getters, so the result equals
     * getAccountBalances(getBalance()).
     */
    public AccountBalances getAccountBalances() {

        AccountBalances accountBalances = new AccountBalances();
        accountBalances.setAvailableBalance(getAvailableBalance(balance));
        accountBalances.setBalanceCurrCode(getBalanceCurrencyCode(balance));
        accountBalances.setFallBackTime(getFallbackTime(balance));
        accountBalances.setFfdBalance(getFFDBalance(balance));
        accountBalances.setFloatBalance(getFloatBalance(balance));
        accountBalances.setLedgerBalance(getLedgerBalance(balance));
        accountBalances.setUserDefBalance(getUserDefinedBalance(balance));

        return accountBalances;
    }
}
