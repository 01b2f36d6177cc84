/*
 * Slices a fixed-length balance string into named fields (ledger, available, float, FFD,
 * user-defined, currency code, fallback time) using widths and offsets. init loads defaults from
 * AccountBalanceConstants and overrides them from an optional properties file. It then derives
 * each field's start by adding the previous field's width. Layout values are static, so every
 * construction resets the layout for all instances. Getters with a String parameter parse that
 * argument, the no-argument ones parse the stored balance, and getAccountBalances bundles the
 * ledger and available values into an AccountBalances.
 */
package com.dalbetra.iso8583.util;

import com.dalbetra.iso8583.constants.AccountBalanceConstants;
import com.dalbetra.iso8583.dto.AccountBalances;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountBalanceModifier {

	private static final Logger log = LoggerFactory.getLogger(AccountBalanceModifier.class);

	/**
	 * Rebuilt on each init call; because it is static, it reflects the last instance created.
	 */
	private static Properties accountBalanceProperties;

	/** Path of the property file that overrides the account balance layout **/
	private String iso8583AccountBalance;

	private String balance;

	/**
	 * Field widths in characters; defaults come from AccountBalanceConstants, and each can be
	 * overridden by a size.* property.
	 */
	private static Integer sizeLedgerBal, sizeAvailableBal, sizeFloatBal, sizeFFDBal, sizeUserDefBal, sizeBalCurrCode,
			sizeFallBackTime;
	/**
	 * Derived offsets, each the previous offset plus the previous width; these are never set from
	 * properties.
	 */
	private static Integer startPosLedgerBal, startPosAvailableBal, startPosFloatBal, startPosFFDBal, startPosUserDefBal,
			startPosBalCurrCode, startPosFallbackTime;

	/**
	 * balStartIndex and balTotalLength select the amount inside the trimmed ledger or available
	 * slice. currCodeStartIndex is an absolute index used only by getBalanceCurrencyCode(String)
	 * and getBalanceType.
	 */
	private static Integer balStartIndex, currCodeStartIndex, balTotalLength;

	/**
	 * No file path is set here, so init logs an error and keeps the defaults.
	 */
	public AccountBalanceModifier() {
		init();
	}

	public AccountBalanceModifier(String balance) {
		this.balance = balance;
		init();

	}

	/**
	 * Both fields are assigned before init so that it can read the named property file.
	 */
	public AccountBalanceModifier(String balance, String iso8583AccountBalance) {
		super();
		this.balance = balance;
		this.iso8583AccountBalance = iso8583AccountBalance;
		init();
	}

	public void init() {

		log.info("Initializing account balance size");

		sizeLedgerBal = AccountBalanceConstants.SIZE_LEDGER_BAL;
		sizeAvailableBal = AccountBalanceConstants.SIZE_AVAILABLE_BAL;
		sizeFloatBal = AccountBalanceConstants.SIZE_FLOAT_BAL;
		sizeFFDBal = AccountBalanceConstants.SIZE_FFD_BAL;
		sizeUserDefBal = AccountBalanceConstants.SIZE_USER_DEF_BAL;
		sizeBalCurrCode = AccountBalanceConstants.SIZE_BAL_CURR_CODE;
		// Fallback time has its own default size; the "size.fallback.time" property can change it.
		sizeFallBackTime = AccountBalanceConstants.SIZE_FALL_BACK_TIME;

		balStartIndex = AccountBalanceConstants.BAL_START_INDEX;
		currCodeStartIndex = AccountBalanceConstants.CURRENCY_CODE_START_INDEX;
		balTotalLength = AccountBalanceConstants.BAL_TOTAL_LENGTH;

		try {
			accountBalanceProperties = new Properties();

			// A missing path is routed through the IOException handler, so the defaults stay in
			// place.
			if (iso8583AccountBalance == null) {
				throw new IOException("No account balance property file configured");
			}
			try (FileInputStream in = new FileInputStream(iso8583AccountBalance)) {
				accountBalanceProperties.load(in);
			}

			// Each override applies only when its key is present and non-empty. A non-numeric
			// value throws NumberFormatException, which the IOException handler does not catch; it
			// leaves init and the constructor, and later keys are not read.
			if (accountBalanceProperties.getProperty("size.ledger.bal") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("size.ledger.bal"))) {
				sizeLedgerBal = Integer
						.parseInt(accountBalanceProperties.getProperty("size.ledger.bal"));
			}

			if (accountBalanceProperties.getProperty("size.available.bal") != null
					&& !"".equalsIgnoreCase(accountBalanceProperties
					.getProperty("size.available.bal"))) {
				sizeAvailableBal = Integer.parseInt(
						accountBalanceProperties.getProperty("size.available.bal"));
			}

			if (accountBalanceProperties.getProperty("size.float.bal") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("size.float.bal"))) {
				sizeFloatBal = Integer
						.parseInt(accountBalanceProperties.getProperty("size.float.bal"));
			}

			if (accountBalanceProperties.getProperty("size.ffd.bal") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("size.ffd.bal"))) {
				sizeFFDBal = Integer
						.parseInt(accountBalanceProperties.getProperty("size.ffd.bal"));
			}

			if (accountBalanceProperties.getProperty("size.user.def.bal") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("size.user.def.bal"))) {
				sizeUserDefBal = Integer.parseInt(
						accountBalanceProperties.getProperty("size.user.def.bal"));
			}

			if (accountBalanceProperties.getProperty("size.bal.curr.code") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("size.bal.curr.code"))) {
				sizeBalCurrCode = Integer.parseInt(
						accountBalanceProperties.getProperty("size.bal.curr.code"));
			}

			if (accountBalanceProperties.getProperty("size.fallback.time") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("size.fallback.time"))) {
				sizeFallBackTime = Integer.parseInt(
						accountBalanceProperties.getProperty("size.fallback.time"));
			}

			if (accountBalanceProperties.getProperty("bal.start.index") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("bal.start.index"))) {
				balStartIndex = Integer.parseInt(
						accountBalanceProperties.getProperty("bal.start.index"));
			}

			if (accountBalanceProperties.getProperty("curr.code.start.index") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("curr.code.start.index"))) {
				currCodeStartIndex = Integer.parseInt(accountBalanceProperties
						.getProperty("curr.code.start.index"));
			}

			if (accountBalanceProperties.getProperty("bal.length") != null
					&& !"".equalsIgnoreCase(
					accountBalanceProperties.getProperty("bal.length"))) {
				balTotalLength = Integer.parseInt(
						accountBalanceProperties.getProperty("bal.length"));
			}

		} catch (IOException ex) {
			// Only file problems land here; the defaults set above remain and start positions are
			// still computed.
			log.error("Problem loading property file for account balance. Using defaults");
			log.error(ex.getMessage());
			System.err.println("Error Problem loading property file for account balance. Using defaults"
					+ ex.getMessage());
			ex.printStackTrace();
		}

		log.info("Initializing start postions of account balance");

		// Runs after the overrides, so a changed width shifts every later field. For example, if
		// the ledger starts at 0 with width 20 and available has width 20, available starts at 20
		// and float at 40.
		startPosLedgerBal = AccountBalanceConstants.START_POS_LEDGER_BAL;
		startPosAvailableBal = startPosLedgerBal + sizeLedgerBal;
		startPosFloatBal = startPosAvailableBal + sizeAvailableBal;
		startPosFFDBal = startPosFloatBal + sizeFloatBal;
		startPosUserDefBal = startPosFFDBal + sizeFFDBal;
		startPosBalCurrCode = startPosUserDefBal + sizeUserDefBal;
		startPosFallbackTime = startPosBalCurrCode + sizeBalCurrCode;

	}

	/**
	 * @return the balance
	 */
	public String getBalance() {
		return this.balance;
	}

	/**
	 * @param balance: fixed-length string holding the account balance
	 *                 information without separators
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * Function: getLedgerBalance
	 *
	 * @return :String
	 */
	public String getLedgerBalance(String balance) {

		// Trimming before indexing means leading spaces in the slice shift where balStartIndex
		// lands.
		String parsedBalance = balance.substring(startPosLedgerBal, (startPosLedgerBal + sizeLedgerBal)).trim();

		return parsedBalance.substring(balStartIndex, balStartIndex + balTotalLength).trim();

	}

	/**
	 * Function: getLedgerBalanceType
	 * The type is the character just before the amount.
	 *
	 * @return :String
	 */
	public String getLedgerBalanceType(String balance) {

		String parsedBalance = balance.substring(startPosLedgerBal, (startPosLedgerBal + sizeLedgerBal)).trim();

		// Needs a balStartIndex of at least 1.
		String balType = parsedBalance.substring(balStartIndex - 1, balStartIndex);

		return balType;

	}

	public String getAvailableBalance(String balance) {
		String parsedBalance = balance.substring(startPosAvailableBal, (startPosAvailableBal + sizeAvailableBal))
				.trim();
		// Unlike the ledger getter, takes everything from balStartIndex to the end of the slice
		// rather than balTotalLength characters.
		return parsedBalance.substring(balStartIndex).trim();

	}

	/**
	 * Function: getAvailableBalanceType
	 * The type is the character just before the amount.
	 *
	 * @return :String
	 */
	public String getAvailableBalanceType(String balance) {

		String parsedBalance = balance.substring(startPosAvailableBal, (startPosAvailableBal + sizeAvailableBal))
				.trim();

		String balType = parsedBalance.substring(balStartIndex - 1, balStartIndex);

		return balType;

	}

	public String getFloatBalance(String balance) {
		// Input shorter than an offset plus its width throws StringIndexOutOfBoundsException; no
		// length check is made.
		return balance.substring(startPosFloatBal, (startPosFloatBal + sizeFloatBal)).trim();
	}

	public String getFFDBalance(String balance) {
		return balance.substring(startPosFFDBal, (startPosFFDBal + sizeFFDBal)).trim();

	}

	public String getUserDefinedBalance(String balance) {
		return balance.substring(startPosUserDefBal, (startPosUserDefBal + sizeUserDefBal)).trim();

	}

	public String getBalanceCurrencyCode(String balance) {
		// Uses currCodeStartIndex, whereas getBalanceCurrencyCode() uses the derived
		// startPosBalCurrCode; the two agree only if the configured index matches.
		return balance.substring(currCodeStartIndex, (currCodeStartIndex + sizeBalCurrCode)).trim();

	}

	public String getBalanceType(String balance) {

		// Takes the single character right after the currency code; it is not trimmed, so a space
		// is returned as is.
		int startIndex = currCodeStartIndex + sizeBalCurrCode;
		int endIndex = currCodeStartIndex + sizeBalCurrCode + 1;

		return balance.substring(startIndex, endIndex);

	}

	public String getFallbackTime(String balance) {
		return balance.substring(startPosFallbackTime, (startPosFallbackTime + sizeFallBackTime)).trim();
	}

	/**
	 * Returns the whole trimmed ledger slice, without the amount extraction done by
	 * getLedgerBalance(String).
	 */
	public String getLedgerBalance() {
		return balance.substring(startPosLedgerBal, (startPosLedgerBal + sizeLedgerBal)).trim();

	}

	public String getAvailableBalance() {
		return balance.substring(startPosAvailableBal, (startPosAvailableBal + sizeAvailableBal)).trim();

	}

	public String getFloatBalance() {
		return balance.substring(startPosFloatBal, (startPosFloatBal + sizeFloatBal)).trim();
	}

	public String getFFDBalance() {
		return balance.substring(startPosFFDBal, (startPosFFDBal + sizeFFDBal)).trim();

	}

	public String getUserDefinedBalance() {
		return balance.substring(startPosUserDefBal, (startPosUserDefBal + sizeUserDefBal)).trim();

	}

	public String getBalanceCurrencyCode() {
		return balance.substring(startPosBalCurrCode, (startPosBalCurrCode + sizeBalCurrCode)).trim();

	}

	public String getFallbackTime() {
		return balance.substring(startPosFallbackTime, (startPosFallbackTime + sizeFallBackTime)).trim();
	}

	public AccountBalances getAccountBalances(String balance) {

		AccountBalances accountBalances = new AccountBalances();

		accountBalances.setAvailableBalance(getAvailableBalance(balance));
		accountBalances.setLedgerBalance(getLedgerBalance(balance));
		return accountBalances;

	}
	
	public AccountBalances getAccountBalances() {

		AccountBalances accountBalances = new AccountBalances();

		// Passes the stored balance to the parsing getters, so the amount extraction applies; a
		// null balance throws NullPointerException.
		accountBalances.setAvailableBalance(getAvailableBalance(balance));
		accountBalances.setLedgerBalance(getLedgerBalance(balance));
		return accountBalances;

	}

}
