/*
 * Sends ISO 8583 requests (echo, balance enquiry, mini statement, cheque status, account inquiry,
 * fund transfer and reversal) to a host and turns each reply into an ApplicationResponse. Setup
 * loads three properties files: main settings, texts for response codes, and application messages.
 * Unless multiplexing is on, setup then builds a jPOS GenericPackager and one BaseChannel of the
 * configured type. Most operations share that one channel: they connect it, build the request
 * through IISO8583Messages, attach the packager, send, block on receive, match field 39 against
 * configured codes and disconnect. The multiplexed variants instead hand the request to the MUX
 * held by the ChannelManager and wait up to its maximum timeout.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.constants.Constants;
import com.dalbetra.iso8583.dto.AccountBalances;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.MiniStatementParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;
import com.dalbetra.iso8583.entities.FundtransferRequest;
import com.dalbetra.iso8583.entities.ISO8583Request;
import com.dalbetra.iso8583.entities.ReversalRequest;
import com.dalbetra.iso8583.entities.ReversalResponse;
import com.dalbetra.iso8583.helpers.DBManagerHelper;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import com.dalbetra.iso8583.interfaces.IISO8583Tasks;
import com.dalbetra.iso8583.qbean.ChannelManager;
import com.dalbetra.iso8583.util.AccountBalanceModifier;
import com.dalbetra.iso8583.util.CBSConnectionUtil;
import com.dalbetra.iso8583.util.MiniStatementGenerator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.SocketException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.channel.ASCIIChannel;
import org.jpos.iso.channel.NACChannel;
import org.jpos.iso.channel.PADChannel;
import org.jpos.iso.channel.PostChannel;
import org.jpos.iso.packager.GenericPackager;
import org.jpos.util.Logger;
import org.jpos.util.NameRegistrar;
import org.jpos.util.SimpleLogListener;
import org.slf4j.LoggerFactory;

/**
 * Holds mutable shared state: the channel, the packager and the loaded properties. Each
 * direct-channel method sends and then receives on the single channel field and disconnects it
 * afterwards, so these methods rely on one operation running at a time on an instance.
 */
public class ISO8583GenericTasks implements IISO8583Tasks {

	/**
	 * Application diagnostics go to this slf4j logger. Raw jPOS channel traffic goes to the
	 * separate isoLogger, and only while a balance enquiry is running.
	 */
	private static final org.slf4j.Logger log = LoggerFactory.getLogger(ISO8583GenericTasks.class);
	/**
	 * Built from packagerFile during setup, or injected through setIsoPackager. Every request
	 * message gets this packager just before it is sent, so the channel packs it with these field
	 * definitions. Setup does not build it when multiplexing is on.
	 */
	private ISOPackager isoPackager; // default iso packager
	/**
	 * Created during setup according to channelType. If multiplexing is on, or the type matches no
	 * case, it keeps whatever setChannel last gave it.
	 */
	private BaseChannel channel; // default channel
	/**
	 * Builds every outgoing message. It must be injected before setup, because setup calls
	 * getBankCode on it.
	 */
	private IISO8583Messages iso8583Messages;
	/**
	 * Keys read from these settings: channel.timeout.period, iso8583.server.ip,
	 * iso8583.server.port, echo.success.code, response.success.code, response.duplicate.code,
	 * account.balance.field, account.name.field, account.name.split and account.status.split.
	 */
	private Properties dalbetraISO8583properties; // to load dalbetra property file

	/**
	 * Keyed by the field-39 code as a string. The key "unknown" holds the fallback text for codes
	 * that have no entry or an empty entry.
	 */
	private Properties iso8583Responses; // to load response codes and their meaning
	/**
	 * Keys used here: failed.conn.establish, failed.forward.tx, failed.perform.tx,
	 * failed.response.received and success.echo.received.
	 */
	private Properties applicationMessages; // to load application messages


	/**
	 * Passed to BaseChannel.setTimeout, which jPOS applies as the socket read timeout in
	 * milliseconds. A receive that waits longer fails with an IOException.
	 */
	private Integer channelTimeoutPeriod;
	private Integer iso8583ServerPort;

	private String iso8583ServerIp;
	private String packagerFile;
	private String applicationName;
	/**
	 * Passed as the second constructor argument to AccountBalanceModifier in the balance enquiry
	 * and the local test. How it shapes the parsing is up to that class.
	 */
	private String iso8583AccountBalance;
	private String dalbetraISO8583propertiesfile;
	private String iso8583Responsespropertiesfile;
	private String applicationMessagespropertiesfile;
	private String iso8583Messagepropertiesfile;
	/**
	 * Created during property loading with the day-month-year pattern. It names one ISO log file
	 * per day, so every call on the same day appends to the same file.
	 */
	private DateFormat dateFormat;
	/**
	 * Static, so all instances share it. A balance enquiry adds a listener for its own duration
	 * and removes it again in its finally block.
	 */
	private static final Logger isoLogger = new Logger();
	/**
	 * Matched exactly against "ASCIIChannel", "PADChannel", "POSTChannel" and "NACChannel". Any
	 * other value creates no channel.
	 */
	private String channelType;
	/**
	 * Supplies the MUX and its maximum timeout to the multiplexed transfer and reversal. It is set
	 * through setChannelManager, or looked up once by initMuxChannelManager.
	 */
	private ChannelManager channelManager;
	/**
	 * Unboxed during setup. If it was never set, the unboxing throws, the generic catch logs the
	 * error, and setup returns false.
	 */
	private Boolean isChanelMultiplexed;
	/**
	 * Joined directly with "isoLog-". It therefore needs a trailing path separator for the log
	 * file to land inside that directory.
	 */
	private String isoLogPath;
	/**
	 * Records a successful setup through initialiseImproved. Once it is true, later calls skip
	 * setup entirely.
	 */
	private boolean isInitialised=false;
	/**
	 * Once true, the three properties files are never reloaded, even if setup is run again to
	 * rebuild the channel.
	 */
	private boolean isISOPropertiesInitialised=false;
	/**
	 * Stored as the ISO response text when the MUX returns no reply within its timeout. It is the
	 * only mark of a timeout that transferFundByMultiplex leaves.
	 */
	private static final String NO_RESPONSE_WITHIN_DEFINED_TIME = "<isomsg>response not received with in defined time</isomsg>";

	/**
	 * Loads the three files once, through try-with-resources so all streams close. If any file
	 * cannot be opened or read, the IOException is logged, the flag stays false, and the next call
	 * tries again. A missing or non-numeric timeout or port throws NumberFormatException. That
	 * exception is not caught here and reaches the caller.
	 */
	private boolean initializeInjectedProperties() {
		if (isISOPropertiesInitialised) return true;
		try (FileInputStream dalbetraISO8583Stream = new FileInputStream(dalbetraISO8583propertiesfile);
		FileInputStream responsesStream = new FileInputStream(iso8583Responsespropertiesfile);
		FileInputStream messageStream = new FileInputStream(applicationMessagespropertiesfile)) {
			// Creates fresh objects, so properties injected earlier through setters are replaced
			// once this load runs.
			dalbetraISO8583properties = new Properties();
			dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			iso8583Responses = new Properties();
			applicationMessages = new Properties();

			log.info("Starting Loading  Properties");
			dalbetraISO8583properties.load(dalbetraISO8583Stream);
			iso8583Responses.load(responsesStream);
			applicationMessages.load(messageStream);
			// A missing key gives parseInt(null), which throws NumberFormatException before the
			// flag is set.
			channelTimeoutPeriod = Integer.parseInt(dalbetraISO8583properties.getProperty("channel.timeout.period"));
			iso8583ServerIp = dalbetraISO8583properties.getProperty("iso8583.server.ip");
			iso8583ServerPort = Integer.parseInt(dalbetraISO8583properties.getProperty("iso8583.server.port"));
			// Set only after all three loads and both number parses succeed. A partial load leaves
			// it false.
			isISOPropertiesInitialised=true;
		} catch (IOException ex) {
			log.info("Error while initialization the injected Properties.::{}", ex.getMessage());
		}
		return isISOPropertiesInitialised;
	}

	/**
	 * Runs after construction and again through initialiseImproved. It reports failure by
	 * returning false instead of throwing. Its own return value is not stored, so the first
	 * initialiseImproved call runs it again and rebuilds the packager and channel. Properties are
	 * loaded only once either way.
	 */
	@PostConstruct
	private boolean initializeISO8583System() {
		log.info("Initializing ISO8583 System...");
		try {
			if (!initializeInjectedProperties()) {
				log.info("Could not initialise iosproperty files");
				return false;
			}
			// In multiplexed mode no packager or channel is built. Transfers and reversals then go
			// through the ChannelManager's MUX instead.
			if (isChanelMultiplexed) return true;
			log.info("Loading packager:" + getPackagerFile());
			// GenericPackager reads field definitions from the XML file at this path. A missing or
			// invalid file raises an ISOException, handled below.
			isoPackager = new GenericPackager(getPackagerFile());
			String bankCode = iso8583Messages.getBankCode();
			log.info("Bank Code: " + bankCode + " | ChannelType: " + channelType);
			// A null channelType makes the string switch throw NullPointerException, which the
			// generic catch turns into a false result.
			switch (channelType) {
			case "ASCIIChannel":
				log.info("Creating ASCIIChannel channel");
				channel = new ASCIIChannel(iso8583ServerIp, iso8583ServerPort, isoPackager);
				break;
			case "PADChannel":
				log.info("Creating PADChannel channel");
				channel = new PADChannel(iso8583ServerIp, iso8583ServerPort, isoPackager);
				break;
			case "POSTChannel":
				log.info("Creating POST channel");
				channel = new PostChannel(iso8583ServerIp, iso8583ServerPort, isoPackager);
				break;
			case "NACChannel":
				log.info("Creating NACChannel channel");
				// The last argument is the optional TPDU header bytes. Null gives a NAC channel
				// without a header.
				channel = new NACChannel(iso8583ServerIp, iso8583ServerPort, isoPackager, null);
				break;
			default:
				// No channel is assigned here. An injected channel is kept; otherwise channel
				// stays null, setTimeout below throws NullPointerException, and setup returns
				// false.
				log.info("No channel is initiliazed.");
				break;
			}
			// setTimeout can throw SocketException, which has its own catch below.
			channel.setTimeout(channelTimeoutPeriod);
		} catch (ISOException e) {
			e.printStackTrace();
			log.error("ISO exception while initialise channel. Error:{} ", e.getMessage(), e);
			return false;
		} catch (SocketException ex) {
			log.error("SocketException while initialise channel. Error: " + ex.getMessage());
			return false;
		} catch (Exception ex) {
			log.error("Exception while initialise channel. Error: " + ex.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public ApplicationResponse sendEcho() {
		log.info("Request for ECHO Message");
		ApplicationResponse applicationResponse = new ApplicationResponse();
		ISOMsg m = iso8583Messages.isoMsgEcho();

		/* Establish connection with CBS server */
		if (!CBSConnectionUtil.isChannelConnected(channel)) {
			// Returns before sending when CBSConnectionUtil reports that the channel could not be
			// connected.
			applicationResponse.setStatus(false);
			applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
			return applicationResponse;
		}

		if (channel.isConnected()) {
			// The packager must be attached before send, or the channel cannot pack the message.
			m.setPackager(isoPackager);
			try {
				applicationResponse.setIsorequest(m.toString());
				log.info("sending echo to ISO server....");
				log.info(readableIsoMessage(m));
				channel.send(m);
			} catch (IOException | ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				// Disconnecting after a send failure makes the next call start from a fresh
				// connection.
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}

			ISOMsg response;
			try {
				// Blocks until a message arrives or the channel timeout expires. A timeout arrives
				// as an IOException and is handled below.
				response = channel.receive();
				log.info("print ISO response...");
				log.info(readableIsoMessage(response));
			} catch (IOException | ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}
			log.debug("Response : " + response);
			applicationResponse.setIsoresponse(response.toString());
			if (response != null) {
				try {

					log.info("Received Response : [" + response.getValue(39) + "] "
							+ iso8583Responses.getProperty(response.getValue(39).toString()));

					// getValue returns an Object, and String equality compares content. For
					// example, a reply whose field 39 is "00" succeeds when echo.success.code is
					// "00".
					if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("echo.success.code"))) {
						applicationResponse.setMessage(applicationMessages.getProperty("success.echo.received"));
						applicationResponse.setStatus(true);
					} else {
						// A code with a non-empty text in the response properties reports that
						// text. A missing or empty entry falls back to the "unknown" text. For
						// example, reply code "51" with no entry gives errorCode "51" and the
						// "unknown" message.
						if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
								&& !"".equalsIgnoreCase(
										iso8583Responses.getProperty(response.getValue(39).toString()))) {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(
									iso8583Responses.getProperty(response.getValue(39).toString()));
						} else {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
						}
						applicationResponse.setStatus(false);
					}

				} catch (Exception ex) {
					// Reached, for example, when field 39 is absent: getValue(39) returns null and
					// toString throws.
					log.info("faild to perform txn due to exception ::{}", ex.getMessage());
					applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
					applicationResponse.setStatus(false);
					return applicationResponse;
				}
			} else {
				applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
				applicationResponse.setStatus(false);
				log.debug("No Response received.");
			}

			/* Disconnect connection with CBS server */
			CBSConnectionUtil.disconnectChannel(channel);
		} else {
			applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
			applicationResponse.setStatus(false);
			log.debug("No connection was established with CBS server.");
		}
		return applicationResponse;
	}

	/**
	 * Exercises AccountBalanceModifier against a fixed balance string and the configured
	 * iso8583AccountBalance. It never contacts the host. The ledger and available balances are
	 * logged before and after they are placed on the response.
	 */
	public ApplicationResponse getAccountBalanceLocalTest(String accountNumber) {
		log.debug("Request Balance Enquiry for account number : " + accountNumber);
		ApplicationResponse applicationResponse = new ApplicationResponse();

		try{
			String accountBalance = "1001524C0000274070561002524C000027407056";
			log.info("Account Balance Field 54 response value string::" + accountBalance);
			log.info("applicationMessages::{}", applicationMessages);
			log.info("failed.conn.establish value::" + applicationMessages.getProperty("failed.conn.establish"));

			log.info("iso8583FinacleAccountBalance12::::" + (iso8583AccountBalance == null ? "iso8583FinacleAccountBalance12 Is null" : iso8583AccountBalance));
			AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance, iso8583AccountBalance);
			AccountBalances balance=accountBalanceModifier.getAccountBalances(accountBalance);
			log.info("Ledger Balance"+balance.getLedgerBalance());
			log.info("Available Balance"+balance.getAvailableBalance());
			applicationResponse = new ApplicationResponse();
			applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
			log.info("Ledger Balance"+applicationResponse.getAccountBalances().getLedgerBalance());
			log.info("Available Balance"+applicationResponse.getAccountBalances().getAvailableBalance());
			applicationResponse.setMessage(accountBalance);
			applicationResponse.setStatus(true);
		}catch(Exception e) {
			log.info("Error e"+e.getMessage());
			e.printStackTrace();
			applicationResponse.setMessage("Error occured during parsing::"+e.getMessage());
			applicationResponse.setStatus(false);
		}

		return applicationResponse;} 
	
	@Override
	public ApplicationResponse getAccountBalance(String accountNumber) {
		log.debug("Request Balance Enquiry for account number : " + accountNumber);
		ApplicationResponse applicationResponse = new ApplicationResponse();
		Date currentDate = new Date();
		// Evaluated outside the try, so it requires property loading to have run first. Until then
		// dateFormat is null and this line throws to the caller.
		String filepath = isoLogPath + "isoLog-" + dateFormat.format(currentDate) + ".log";
		log.info("Log PATH: " + filepath);
		SimpleLogListener listener = null;
		// Append mode keeps earlier enquiries of the same day in the file. Closing the stream at
		// the end of the try also closes the PrintStream's target.
		try(FileOutputStream fos = new FileOutputStream(filepath, true)) {
			PrintStream out = new PrintStream(fos);
			// Each call adds a listener on its own stream to the shared static logger; it is
			// removed again when the enquiry ends, after the stream is closed.
			listener = new SimpleLogListener(out);
			isoLogger.addListener(listener);
			// jPOS setLogger sets both the logger and its realm. After the second call below, the
			// channel keeps the realm ending in " channel".
			channel.setLogger(isoLogger, "" + this.getApplicationName() + " packager");
			channel.setLogger(isoLogger, "" + this.getApplicationName() + " channel");
			ISOMsg m = iso8583Messages.isoMsgBalanceEnquiry(accountNumber);

			/* Establish connection with CBS server */
			if (!CBSConnectionUtil.isChannelConnected(channel)) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
				return applicationResponse;
			}

			if (channel.isConnected()) {
				m.setPackager(isoPackager);
				try {
					applicationResponse.setIsorequest(m.toString());
					channel.send(m);
				} catch (IOException | ISOException ex) {
					applicationResponse.setStatus(false);
					applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
					log.info(Arrays.toString(ex.getStackTrace()));
					CBSConnectionUtil.disconnectChannel(channel);
					return applicationResponse;
				}

				ISOMsg response;
				try {
					response = channel.receive();
				} catch (IOException | ISOException ex) {
					applicationResponse.setStatus(false);
					applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
					log.info(Arrays.toString(ex.getStackTrace()));
					CBSConnectionUtil.disconnectChannel(channel);
					return applicationResponse;
				}
				log.debug("Response Iso Response Logger : " + response);
				applicationResponse.setIsoresponse(response.toString());
				if (response != null) {
					try {
						log.debug("Received Response : [" + response.getValue(39) + "] "
								+ iso8583Responses.getProperty(response.getValue(39).toString()));
						if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
							log.info("Response Code is::"+response.getValue(39).toString());
							// A reply without field 54 makes getValue return null. toString then
							// throws, and the catch below reports failed.perform.tx.
							String accountBalance = response.getValue(54).toString();
							log.info("Field 54 value from response is::{}",accountBalance);
							// Both the raw field text and the configured iso8583AccountBalance go
							// to the constructor. The same raw text is then parsed again through
							// getAccountBalances.
							AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance , iso8583AccountBalance);
							applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
							applicationResponse.setMessage(accountBalance);
							applicationResponse.setStatus(true);
						} else {
							if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
									&& !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
								applicationResponse.setErrorCode(response.getValue(39).toString());
								applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
							} else {
								applicationResponse.setErrorCode(response.getValue(39).toString());
								applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
							}
							applicationResponse.setStatus(false);
						}
					} catch (Exception ex) {
						applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
						applicationResponse.setStatus(false);
						return applicationResponse;
					}
				} else {
					applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
					applicationResponse.setStatus(false);
					log.debug("No Response received.");
				}

				/* Disconnect connection with CBS server */
				CBSConnectionUtil.disconnectChannel(channel);
			} else {
				applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
				applicationResponse.setStatus(false);
				log.debug("No connection was established with CBS server.");
			}
		} catch (Exception e) {
			log.info("Exception during account balance enquiry:{}", e.getMessage(), e);
			applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
			applicationResponse.setStatus(false);
		} finally {
			// Runs on every path, including the early returns, so listeners do not pile up on the
			// static logger. When the file could not be opened, the listener is still null here.
			isoLogger.removeListener(listener);
		}

		return applicationResponse;
	}

	@Override
	public ApplicationResponse getAccountMiniStatement(String accountNumber) {
		log.debug("Request Mini Statement for account number : " + accountNumber);
		ApplicationResponse applicationResponse = new ApplicationResponse();
		ISOMsg m = new ISOMsg();
		/* Establish connection with CBS server */
		if (!channel.isConnected()) {
			try {
				// Only IOException is caught here. A connect failure therefore ends the call with
				// failed.conn.establish before any message is built.
				channel.connect();
			} catch (IOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
				log.info(Arrays.toString(ex.getStackTrace()));
				return applicationResponse;
			}
		}

		if (channel.isConnected()) {
			m = iso8583Messages.isoMsgMiniStatement(accountNumber);
			m.setPackager(isoPackager);
			try {
				channel.send(m);
			} catch (IOException | ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}
			ISOMsg response = new ISOMsg();
			try {
				response = channel.receive();
			} catch (IOException | ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}
			log.debug("Response : " + response);
			if (response != null) {
				try {
					log.debug("Received Response : [" + response.getValue(39) + "] "
							+ iso8583Responses.getProperty(response.getValue(39).toString()));
					if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
						String accountBalance = response.getValue(48).toString(); // field 48 carries the balance
						// Uses the one-argument constructor, so iso8583AccountBalance plays no
						// part here, unlike the balance enquiry.
						AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
						applicationResponse
								.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
						String miniStatement = response.getValue(48).toString();
						applicationResponse.setMessage((miniStatement));

						// The same field-48 text is parsed a third time. Its float balance becomes
						// the current balance passed to the statement generator.
						Double balance = accountBalanceModifier.getAccountBalances(accountBalance).getFloatBalance();
						log.info("Balance : " + balance);
						MiniStatementParams miniStatementParams = new MiniStatementParams();
						miniStatementParams.setCurrentBalance(balance);
						miniStatementParams.setRawMiniStatement(miniStatement);
						// The generator receives the current balance and the raw field-48 text.
						// Its output is stored as the response's message list.
						applicationResponse.setResponseMessages(MiniStatementGenerator.getMiniStatement(miniStatementParams));
						applicationResponse.setStatus(true);
					} else {
						if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
								&& !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
						} else {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
						}
						applicationResponse.setStatus(false);
					}
				} catch (Exception ex) {
					applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
					applicationResponse.setStatus(false);
					return applicationResponse;
				}
			} else {
				applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
				applicationResponse.setStatus(false);
				log.debug("No Response received.");
			}
			try {
				// A disconnect IOException here replaces the result with failed.conn.establish and
				// a false status, even when the statement itself succeeded.
				channel.disconnect();
			} catch (IOException ex) {
				applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
				applicationResponse.setStatus(false);
				return applicationResponse;
			}
		} else {
			// Reached when connect raised no IOException but the channel still reports itself
			// disconnected.
			CBSConnectionUtil.disconnectChannel(channel);
			applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
			applicationResponse.setStatus(false);
			log.debug("No connection was established with CBS server.");
		}

		return applicationResponse;
	}

	@Override
	public ApplicationResponse getChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams) {
		log.debug("Request Cheque Status Information for account number : "
				+ chequeStatusInformationParams.getAccountNumber());
		ApplicationResponse applicationResponse = new ApplicationResponse();
		ISOMsg m = new ISOMsg();
		/* Establish connection with CBS server */
		if (!channel.isConnected()) {
			try {
				channel.connect();
			} catch (IOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
				log.info(Arrays.toString(ex.getStackTrace()));
				return applicationResponse;
			}
		}

		if (channel.isConnected()) {
			m = iso8583Messages.isoMsgChequeStatusInformation(chequeStatusInformationParams);
			m.setPackager(isoPackager);
			try {
				channel.send(m);
			} catch (IOException | ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}

			ISOMsg response = new ISOMsg();
			try {
				response = channel.receive();
			} catch (IOException | ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}
			log.debug("Response : " + response);
			if (response != null) {
				try {
					log.debug("Received Response : [" + response.getValue(39) + "] "
							+ iso8583Responses.getProperty(response.getValue(39).toString()));
					if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
						// Field 125 is read only so that its absence is caught: getValue returns
						// null, toString throws, and the catch reports failed.perform.tx instead
						// of success.
						response.getValue(125).toString(); // txn id
						applicationResponse.setMessage("");
						applicationResponse.setStatus(true);
					} else {
						if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
								&& !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
						} else {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
						}
						applicationResponse.setStatus(false);
					}
				} catch (Exception ex) {
					applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
					applicationResponse.setStatus(false);
					return applicationResponse;
				}
			} else {
				applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
				applicationResponse.setStatus(false);
				log.debug("No Response received.");
			}
			CBSConnectionUtil.disconnectChannel(channel);
		} else {
			applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
			applicationResponse.setStatus(false);
			log.debug("No connection was established with CBS server.");
		}

		return applicationResponse;
	}

	@Override
	public ApplicationResponse stopChequePayment(StopChequePaymentParams stopChequePaymentParams) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void testTransferFund(FundTransferParams fundTransferParams) {
		iso8583Messages.isoMsgFundTransfer(fundTransferParams);
	}

	@Override
	public ApplicationResponse transferFundByMultiplex(FundTransferParams fundTransferParams) {
		log.info("ISO fund transfer with channel multiplexing: {}",fundTransferParams);
		ApplicationResponse applicationResponse = new ApplicationResponse();
		ISOMsg requestISOMessage = null;
		ISOMsg responseISOMessage;
		try {
			ISO8583Request iso8583Request = new ISO8583Request();
			// The request record starts as not connected. Its status moves to received only if a
			// reply comes back.
			iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
			iso8583Request.setEntryDatetime(new Timestamp(System.currentTimeMillis()));
			iso8583Request.setRequestTraceId(fundTransferParams.getClientRequestTraceId());
			iso8583Request.setParametersinfo(fundTransferParams + "");
			iso8583Request.setRequestType(Constants.FUND_TRANSFER);
			requestISOMessage = iso8583Messages.isoMsgFundTransfer(fundTransferParams);
			applicationResponse.setRequestISOMessage(requestISOMessage);
			log.info("firing ISO....");
			applicationResponse.setIsoRequestTime(new Date());
			// jPOS MUX.request returns null when no reply arrives within the timeout. A null
			// channelManager makes this throw, so either setChannelManager or
			// initMuxChannelManager must run first.
			responseISOMessage = channelManager.getMux().request(requestISOMessage, channelManager.getMaxTimeOut());
			applicationResponse.setIsoResponseTime(new Date());
			log.info("responseISOMessage:{}",responseISOMessage);
			if (Objects.isNull(responseISOMessage))
				applicationResponse.setIsoresponse(NO_RESPONSE_WITHIN_DEFINED_TIME);
			else
				applicationResponse.setResponseISOMessage(responseISOMessage);
			return handleFundtransferISOResponse(responseISOMessage, iso8583Request, applicationResponse, fundTransferParams);
		} catch (Exception e) {
			// Covers ISOException from the MUX and any failure while building the request. All of
			// them report failed.perform.tx with a false status.
			e.printStackTrace();
			applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
			applicationResponse.setStatus(false);
			return applicationResponse;
		}
	}

	@Override
	public ApplicationResponse transferFund(FundTransferParams fundTransferParams) {
		log.info("Request for fund transfer: {}",fundTransferParams);
		ApplicationResponse applicationResponse = new ApplicationResponse();
		ISOMsg response;
		try {
			ISO8583Request iso8583Request = new ISO8583Request();
			iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
			iso8583Request.setEntryDatetime(new Timestamp(System.currentTimeMillis()));
			iso8583Request.setRequestTraceId(fundTransferParams.getClientRequestTraceId());
			iso8583Request.setParametersinfo(fundTransferParams + "");
			iso8583Request.setRequestType(Constants.FUND_TRANSFER);

			if (iso8583Messages == null) {
				// Only logged. The next line still calls through the null reference, and the outer
				// catch turns the resulting NullPointerException into failed.perform.tx.
				log.info("Danger ISO8583Messages is null");
			}
			/* Create ISO MSG from fields */
			ISOMsg m = iso8583Messages.isoMsgFundTransfer(fundTransferParams);

			/* Establish connection with CBS server */
			if (!CBSConnectionUtil.isChannelConnected(channel)) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
				// The request time is stamped even though nothing is sent, so failed connections
				// still carry a timestamp.
				applicationResponse.setIsoRequestTime(new Date());
				return applicationResponse;
			}

			iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);
			if (isoPackager == null) {
				log.info("Default Iso Packager is null.");
			}
			if (m == null) {
				log.info("Iso Message is null...........");
			}
			m.setPackager(isoPackager);
			try {
				String isorequeststring = readableIsoMessage(m);
				applicationResponse.setIsoRequestTime(new Date());
				// Packs the message separately only so the bytes can be logged. A packing error
				// raises an ISOException before send and is handled by the catch below. The bytes
				// are decoded with the platform default charset.
				byte[] bytedatasent = m.pack();
				isorequeststring = isorequeststring + " . Packed info:" + new String(bytedatasent);
				log.info("ISO Request String sent: " + isorequeststring);
				applicationResponse.setIsorequest(isorequeststring);
				applicationResponse.setRequestISOMessage(m);
				applicationResponse.setIsoRequestTime(new Date());
				log.info("Sending request to ISO channel. .... ");
				channel.send(m);
				log.info("Request Sent. .... ");
				iso8583Request.setOperationStatus(Constants.REQUEST_SENT);
				// Maps the sent message into a FundtransferRequest linked to the in-memory request
				// record.
				FundtransferRequest fundtransferRequest = DBManagerHelper.getFundTransferRequestFromISOMsg(m);
				fundtransferRequest.setRequestId(iso8583Request);
			} catch (IOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				log.error("IOException occur while sending request: ", ex);
				applicationResponse.setIsoResponseTime(new Date());
				// Replaces the failed.forward.tx text set two lines above with the exception's own
				// message.
				applicationResponse.setMessage(ex.getMessage());
				return applicationResponse;
			} catch (ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				applicationResponse.setIsoResponseTime(new Date());
				applicationResponse.setMessage(ex.getMessage());
				log.error("ISOException occur while sending request", ex);
				return applicationResponse;
			}
			response = new ISOMsg();
			try {
				log.info("Receiving the response from ISO.");
				// Blocks until a reply arrives or the channel timeout expires. The timeout
				// surfaces as the IOException handled below.
				response = channel.receive();
				applicationResponse.setIsoResponseTime(new Date());
				applicationResponse.setResponseISOMessage(response);
				String isoresponsestring = "  " + readableIsoMessage(response);
				log.info("Iso reponse received. responseString: " + isoresponsestring);
				applicationResponse.setIsoresponse(isoresponsestring);
			} catch (IOException ex) {
				applicationResponse.setIsoResponseTime(new Date());
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.error("IOException while receiving the response: " + ex.getMessage(), ex);
				return applicationResponse;
			} catch (ISOException ex) {
				applicationResponse.setIsoResponseTime(new Date());
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.error("ISOException while receiving the response: " + ex.getMessage(), ex);
				return applicationResponse;
			}
			log.info("Iso Response from CBS: " + response);
			return handleFundtransferISOResponse(response, iso8583Request, applicationResponse, fundTransferParams);
		} catch (Exception e) {
			e.printStackTrace();
			applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
			applicationResponse.setStatus(false);
			return applicationResponse;
		} finally {
			// Runs after every return in the try, so the channel is disconnected even after a
			// failed connect or send.
			CBSConnectionUtil.disconnectChannel(channel);
		}
	}

	/**
	 * Builds a one-line dump: the MTI followed by each field present from 1 up to the highest
	 * field number. For example, an 0200 message with fields 3 and 39 gives "  MTI : 0200
	 * Field-3 : ...    Field-39 : ...". Values are written as getString returns them.
	 */
	public String readableIsoMessage(ISOMsg m) {
		log.info("Converting the ISO message: " + m.toString());
		StringBuilder buff = new StringBuilder();

		try {
			buff.append("  MTI : " + m.getMTI());
		} catch (Exception e1) {
			buff.append("MTI exception:" + e1.toString());
		}
		for (int i = 1; i <= m.getMaxField(); i++) {
			if (m.hasField(i)) {
				buff.append("    Field-" + i + " : " + m.getString(i));

			}
		}
		return buff.toString();
	}

	/**
	 * Sends a reversal over the direct channel using connect and disconnect, in the same way as
	 * the mini statement. On the success code, the transaction id comes from field 125, or is an
	 * empty string when that field is absent.
	 */
	public ApplicationResponse reverseTransferredFund(ISOReversalParams isoReversalParams) {
		ApplicationResponse applicationResponse = new ApplicationResponse();
		ISOMsg response = null;
		ISO8583Request iso8583Request = new ISO8583Request();
		iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
		iso8583Request.setEntryDatetime(new Timestamp(System.currentTimeMillis()));
		iso8583Request.setRequestType(Constants.REV_FUND_TRANSFER);

		ISOMsg m = new ISOMsg();
		/* Establish connection with CBS server */
		if (!channel.isConnected()) {
			try {
				channel.connect();
			} catch (IOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
				log.info(Arrays.toString(ex.getStackTrace()));
				return applicationResponse;
			}
		}

		if (channel.isConnected()) {
			iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);
			m = iso8583Messages.getISOMessageForReversal(isoReversalParams);
			m.setPackager(isoPackager);
			try {
				channel.send(m);
				iso8583Request.setOperationStatus(Constants.REQUEST_SENT);
				// Maps the sent reversal into a ReversalRequest linked to the in-memory request
				// record.
				ReversalRequest reversalRequest = DBManagerHelper.getReversalRequestFromISOMsg(m);
				reversalRequest.setRequestId(iso8583Request);
			} catch (IOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			} catch (ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}

			response = new ISOMsg();
			try {
				response = channel.receive();
			} catch (IOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			} catch (ISOException ex) {
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				CBSConnectionUtil.disconnectChannel(channel);
				return applicationResponse;
			}
			log.debug("Response : " + response);
			if (response != null) {
				iso8583Request.setOperationStatus(Constants.REQUEST_RECEIVED);
				iso8583Request.setProcessedDatetime(new Timestamp(System.currentTimeMillis()));
				try {
					// The reversal response is mapped inside the try, so a mapping failure also
					// reports failed.perform.tx and disconnects.
					ReversalResponse reversalResponse = DBManagerHelper.getReversalResponseFromISOMsg(response);
					reversalResponse.setRequestId(iso8583Request);
					reversalResponse.setParentRequestId(iso8583Request);
					log.debug("Received Response : [" + response.getValue(39) + "] "
							+ iso8583Responses.getProperty(response.getValue(39).toString()));
					if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
						String approvalCode = response.hasField(38) ? response.getValue(38).toString() : "";
						String field126 = response.hasField(126) ? response.getValue(126).toString() : "";
						applicationResponse.setTxId(response.hasField(125) ? response.getValue(125).toString() : "");
						applicationResponse.setMessage("Fund Transferred reversed successfully from a/c no. : ");
						applicationResponse.setStatus(true);
					} else {
						if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
								&& !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
						} else {
							applicationResponse.setErrorCode(response.getValue(39).toString());
							applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
						}
						applicationResponse.setStatus(false);
					}
				} catch (Exception ex) {
					applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
					applicationResponse.setStatus(false);
					CBSConnectionUtil.disconnectChannel(channel);
					return applicationResponse;
				}
			} else {
				applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
				applicationResponse.setStatus(false);
				log.debug("No Response received.");
			}
			CBSConnectionUtil.disconnectChannel(channel);
		} else {
			applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
			applicationResponse.setStatus(false);
			log.debug("No connection was established with CBS server.");
		}
		return applicationResponse;
	}

	@Override
	public ApplicationResponse doReversal(ISOReversalParams isoReversalParams) {
		ISOMsg isoResponse = null;
		ISOMsg isoMsg = iso8583Messages.getISOMessageForReversal(isoReversalParams);
		if (isoMsg == null) {
			// The reversal could not be built, so nothing is sent.
			ApplicationResponse notBuilt = new ApplicationResponse();
			notBuilt.setStatus(false);
			notBuilt.setMessage(applicationMessages.getProperty("failed.forward.tx"));
			return notBuilt;
		}
		isoMsg.setPackager(isoPackager);
		ApplicationResponse applicationResponse = new ApplicationResponse();
		applicationResponse.setIsoRequestTime(new Date());
		try {
			if (!CBSConnectionUtil.isChannelConnected(channel)) {
				try {
					channel.connect();
				} catch (IOException ex) {
					applicationResponse.setStatus(false);
					applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
					log.info(Arrays.toString(ex.getStackTrace()));
					return applicationResponse;
				}
			}

			try {
				log.info("sending iso request:{}", readableIsoMessage(isoMsg));
				applicationResponse.setRequestISOMessage(isoMsg);
				applicationResponse.setIsoRequestTime(new Date());
				channel.send(isoMsg);
				log.info("message sent successfully");
			} catch (IOException | ISOException ex) {
				log.info("exception while sending ISO request:{}", ex.getMessage());
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				return applicationResponse;
			}

			try {
				log.info("receiving iso response");
				// Stamps the request time again just before receiving. This replaces the time
				// stamped before send.
				applicationResponse.setIsoRequestTime(new Date());
				isoResponse = channel.receive();
				applicationResponse.setIsoResponseTime(new Date());
				applicationResponse.setResponseISOMessage(isoResponse);
				// String concatenation turns an absent field 39 into the text "null" rather than
				// throwing.
				applicationResponse.setErrorCode(isoResponse.getValue(39) + "");
				log.info("iso response received :{}", readableIsoMessage(isoResponse));
			} catch (IOException | ISOException ex) {
				applicationResponse.setIsoResponseTime(new Date());
				log.info("exception while receiving response from ISO server:{}", ex.getMessage());
				applicationResponse.setStatus(false);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				log.info(Arrays.toString(ex.getStackTrace()));
				return applicationResponse;
			}
		} finally {
			// Every exit from the try, including the early returns, passes through here, so the
			// channel is closed before the reply is interpreted.
			CBSConnectionUtil.disconnectChannel(channel);
		}
		return getReversalApplicationResponse(isoResponse, applicationResponse);
	}

	/**
	 * Shared by both reversal paths. A null reply sets only a timeout message and leaves the
	 * status as the caller left it. The success code sets status true and keeps any error code the
	 * caller stored. Other codes replace the error code with field 39 and map its text in the same
	 * way as the other operations.
	 */
	private ApplicationResponse getReversalApplicationResponse(ISOMsg isoResponse,
															   ApplicationResponse applicationResponse) {
		if (null == isoResponse) {
			applicationResponse.setMessage("no response received from server.Sometimes this might be due to timeout");
			return applicationResponse;
		}
		try {
			if (isoResponse.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
				applicationResponse.setMessage("Transaction reversal successful");
				applicationResponse.setStatus(true);
			} else {
				if (iso8583Responses.getProperty(isoResponse.getValue(39).toString()) != null
						&& !"".equalsIgnoreCase(iso8583Responses.getProperty(isoResponse.getValue(39).toString()))) {
					applicationResponse.setErrorCode(isoResponse.getValue(39).toString());
					applicationResponse.setMessage(iso8583Responses.getProperty(isoResponse.getValue(39).toString()));
				} else {
					applicationResponse.setErrorCode(isoResponse.getValue(39).toString());
					applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
				}
				applicationResponse.setStatus(false);
			}

		} catch (Exception ex) {
			log.info("failed to perform txn due to exception ::{}", ex.getMessage());
			applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
			applicationResponse.setStatus(false);
		}
		return applicationResponse;
	}

	@Override
	public ApplicationResponse doReversalByMultiplex(ISOReversalParams isoReversalParams) {
		log.info("ISO reversal with channel multiplexing: {}",isoReversalParams);
		ISOMsg responseISOMessage = null;
		ApplicationResponse applicationResponse = new ApplicationResponse();
		ISOMsg requestISOMessage = iso8583Messages.getISOMessageForReversal(isoReversalParams);
		if (requestISOMessage == null) {
			// The reversal could not be built, so nothing is sent.
			applicationResponse.setStatus(false);
			applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
			return applicationResponse;
		}
		applicationResponse.setRequestISOMessage(requestISOMessage);
		log.info("firing reversal ISO....");
		try {
			applicationResponse.setIsoRequestTime(new Date());
			responseISOMessage = channelManager.getMux().request(requestISOMessage, channelManager.getMaxTimeOut());
			applicationResponse.setIsoResponseTime(new Date());
		} catch (ISOException e) {
			log.info("exception while firing ISO for reversal",e);
		}
		log.info("responseISOMessage:{}", responseISOMessage);
		if (Objects.nonNull(responseISOMessage)) {
			applicationResponse.setResponseISOMessage(responseISOMessage);
			// getString returns null when field 39 is absent, so the error code is then null.
			applicationResponse.setErrorCode(responseISOMessage.getString(39));
		}
		return getReversalApplicationResponse(responseISOMessage, applicationResponse);
	}

	public String getDalbetraISO8583propertiesfile() {
		return dalbetraISO8583propertiesfile;
	}

	public void setDalbetraISO8583propertiesfile(String dalbetraISO8583propertiesfile) {
		this.dalbetraISO8583propertiesfile = dalbetraISO8583propertiesfile;
	}

	public String getApplicationMessagespropertiesfile() {
		return applicationMessagespropertiesfile;
	}

	public void setApplicationMessagespropertiesfile(String applicationMessagespropertiesfile) {
		this.applicationMessagespropertiesfile = applicationMessagespropertiesfile;
	}

	public void setIso8583Messages(IISO8583Messages iso8583Messages) {
		this.iso8583Messages = iso8583Messages;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	@Override
	public boolean initialiseImproved() {
		if (!isInitialised)
			isInitialised= initializeISO8583System();
		return isInitialised;
	}

	@Override
	public void initMuxChannelManager() throws NameRegistrar.NotFoundException {
		// Looks up the object registered as "manager" in jPOS's NameRegistrar, once per instance.
		// If nothing is registered yet, NotFoundException reaches the caller and a later call can
		// try again.
		if (null == channelManager)
			channelManager = (ChannelManager) NameRegistrar.get("manager");
	}

	public String getIso8583Responsespropertiesfile() {
		return iso8583Responsespropertiesfile;
	}

	public void setIso8583Responsespropertiesfile(String iso8583Responsespropertiesfile) {
		this.iso8583Responsespropertiesfile = iso8583Responsespropertiesfile;
	}

	@Override
	public void initialise() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getIso8583Messagepropertiesfile() {
		return iso8583Messagepropertiesfile;
	}

	public void setIso8583Messagepropertiesfile(String iso8583Messagepropertiesfile) {
		this.iso8583Messagepropertiesfile = iso8583Messagepropertiesfile;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getPackagerFile() {
		return packagerFile;
	}

	public void setPackagerFile(String packagerFile) {
		this.packagerFile = packagerFile;
	}

	public String getIsoLogPath() {
		return isoLogPath;
	}

	public void setIsoLogPath(String isoLogPath) {
		this.isoLogPath = isoLogPath;
	}

	public String getIso8583AccountBalance() {
		return iso8583AccountBalance;
	}

	public void setIso8583AccountBalance(String iso8583AccountBalance) {
		this.iso8583AccountBalance = iso8583AccountBalance;
	}

	@Override
	public ApplicationResponse accountInquiry(String accountNumber) {
		log.info("Account inquiry : {}", accountNumber);
		Date currentDate = new Date();
		ApplicationResponse applicationResponse = new ApplicationResponse();

		// The path is only logged. This method never opens the file.
		String filepath = isoLogPath + "isoLog-" + dateFormat.format(currentDate) + ".log";
		log.info("Log Path: " + filepath);
		try {
				/* Establish connection with CBS server */
				if (!CBSConnectionUtil.isChannelConnected(channel)) {
					// Only the error code is set here. The message and status stay as a new
					// ApplicationResponse has them.
					applicationResponse.setErrorCode("-6");
					return applicationResponse;
				}

				ISOMsg m = iso8583Messages.accountEnquiry(accountNumber);
				m.setPackager(isoPackager);
				try {
					try {
						log.info("sending iso message");

						channel.send(m);
					} catch (IOException | ISOException ex) {
						log.error("Error while sending account enquiry msg to CBS. MSG::{} EX::{}", m, ex.getMessage());
						applicationResponse.setErrorCode("-6");
						return applicationResponse;
					}
					// The readable dump and the packing happen after the send. If packing fails,
					// bytedatasent stays null and the String constructor throws. The outer catch
					// then only logs, and the response is returned without an error code.
					String isorequeststring = readableIsoMessage(m);
					byte[] bytedatasent = null;
					try {
						bytedatasent = m.pack();
					}catch (ISOException e){
						log.info("exception while invoking m.pack(). ::{}",e.getMessage());
					}
					isorequeststring = isorequeststring + " . Packed info:" + new String(bytedatasent);
					log.info("ISO Request String sent: " + isorequeststring);
					applicationResponse.setIsorequest(isorequeststring);
					ISOMsg response;
					try {
						log.info("begin receiving  iso message...");
						response = channel.receive();
						log.info("receiving  iso message");
						String isoresponsestring = "  " + readableIsoMessage(response);

						log.info("ISO response received. responseString: " + isoresponsestring);
						applicationResponse.setIsoresponse(isoresponsestring);
					} catch (IOException | ISOException ex) {
						log.error("Error while receiving response from  CBS EX::{} ", ex.getMessage());
						applicationResponse.setErrorCode("-6");

						return applicationResponse;
					}
					log.debug("Response : " + response);
					if (response == null)
						return applicationResponse;
					try {
						Map<String, String> map = new HashMap<>();

						log.debug("Received Response : [" + response.getValue(39) + "] "
								+ iso8583Responses.getProperty(response.getValue(39).toString()));
						// A balance parsing failure stays inside the inner catch: the map gets
						// "Error" and the inquiry still reports "00".
						if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
							try {
								// The field number comes from account.balance.field after
								// trimming. For example, " 54 " selects field 54.
								String accountBalance = response
										.getValue(Integer
												.parseInt(dalbetraISO8583properties
														.getProperty("account.balance.field").trim()))
										.toString();
								AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
								applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
								map.put("balance", accountBalanceModifier.getAvailableBalance());
							} catch (Exception e) {
								map.put("balance", "Error");
							}
							// An absent name field makes getValue return null. toString then
							// throws, and the catch below reports "-2".
							String accountName = response
									.getValue(Integer
											.parseInt(dalbetraISO8583properties
													.getProperty("account.name.field").trim()))
									.toString();
							map.put("holder_name", getAccountName(accountName, dalbetraISO8583properties.getProperty("account.name.split")));
							map.put("account_status", getAccountStatus(accountName,dalbetraISO8583properties.getProperty("account.status.split")));
							// The fixed "00" is reported, not the configured success code.
							applicationResponse.setErrorCode("00");
							applicationResponse.setMap(map);
							return applicationResponse;
						} else {
							if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
									&& !"".equalsIgnoreCase(
											iso8583Responses.getProperty(response.getValue(39).toString()))) {
								applicationResponse.setErrorCode("-1");
								applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
							} else {
								applicationResponse.setErrorCode("-1");
								applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
							}
							return applicationResponse;
						}
					} catch (Exception ex) {
						log.info("ISO exception::{}", ex.getMessage());
						applicationResponse.setErrorCode("-2");
						applicationResponse.setMessage(ex.getMessage());
						return applicationResponse;
					}
				} finally {
					// Disconnects after every path past the connection check, including the
					// returns in the nested tries.
					CBSConnectionUtil.disconnectChannel(channel);
				}
		} catch (Exception e1) {
			log.error("Error occured while iso log file initialize: " + e1.getMessage());
		}
		return applicationResponse;
	}

	/**
	 * fieldRange has the form "start-end" and is used as a substring range with an exclusive end,
	 * trimmed afterwards. For example, "0-30" on a 60-character field keeps characters 0 to 29. A
	 * field shorter than the end index throws, and accountInquiry reports that as "-2". An empty
	 * field gives an empty string.
	 */
	private String getAccountName(String accountName, String fieldRange){
		if (!accountName.isEmpty()) {
			String[] split = fieldRange.split("-");
			return accountName.substring(Integer.parseInt(split[0]), Integer.parseInt(split[1])).trim();
		}
		return "" ;

	}
	/**
	 * Uses the same range rule as getAccountName with its own range. For example, "40-41" takes
	 * the single character at index 40.
	 */
	private String getAccountStatus(String accountName, String fieldRange){
		if (!accountName.isEmpty()) {
			String[] split = fieldRange.split("-");
			return accountName.substring(Integer.parseInt(split[0]), Integer.parseInt(split[1])).trim();
		}
		return "";
	}
	/**
	 * Interprets a transfer reply for both transfer paths. The success code sets status true and
	 * uses field 39 as the error code. The duplicate code also counts as success, and its error
	 * code is set to the configured success code. For example, if response.duplicate.code is "94"
	 * and the reply carries "94", the caller sees the success code. If the duplicate key is
	 * missing, equals(null) is false, so duplicates fall to the failure branch.
	 */
	private ApplicationResponse handleFundtransferISOResponse(ISOMsg responseISOMessage, ISO8583Request iso8583Request,
															  ApplicationResponse applicationResponse,  FundTransferParams fundTransferParams) {
		if (responseISOMessage != null) {
			// The request record is marked received and time-stamped only when a reply exists.
			iso8583Request.setOperationStatus(Constants.REQUEST_RECEIVED);
			iso8583Request.setProcessedDatetime(new Timestamp(System.currentTimeMillis()));
			try {

				applicationResponse.setResponseISOMessage(responseISOMessage);
				log.info("Received Response : [" + responseISOMessage.getValue(39) + "] "
						+ iso8583Responses.getProperty(responseISOMessage.getValue(39).toString()));
				if (responseISOMessage.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
					applicationResponse.setErrorCode(responseISOMessage.getValue(39).toString());
					applicationResponse
							.setMessage("Fund Transferred successfully from a/c no. : " + fundTransferParams.getFromAccountNumber()
							+ " to a/c no. : " + fundTransferParams.getToAccountNumber());
					applicationResponse.setStatus(true);
				} else if(responseISOMessage.getValue(39).equals(dalbetraISO8583properties.getProperty("response.duplicate.code"))) {
					applicationResponse.setErrorCode(dalbetraISO8583properties.getProperty("response.success.code"));
					applicationResponse.setMessage("Transaction already exist on CBS. Transferred successfully from a/c no. : " + fundTransferParams.getFromAccountNumber() + " to a/c no. : " + fundTransferParams.getToAccountNumber());
					applicationResponse.setStatus(true);
				}else {
					if (iso8583Responses.getProperty(
							responseISOMessage.getValue(39).toString()) != null && !""
							.equalsIgnoreCase(iso8583Responses.getProperty(responseISOMessage.getValue(39).toString()))) {
						applicationResponse.setErrorCode(responseISOMessage.getValue(39).toString());
						applicationResponse.setMessage(iso8583Responses.getProperty(responseISOMessage.getValue(39).toString()));
					} else {
						applicationResponse.setErrorCode(responseISOMessage.getValue(39).toString());
						applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
					}
					applicationResponse.setStatus(false);
				}

			} catch (Exception ex) {
				log.info("exception while invoking 'handleFundtransferISOResponse()'",ex);
				applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
				applicationResponse.setStatus(false);
				return applicationResponse;
			}
		} else {
			// A null reply is only logged. The response goes back with whatever the caller already
			// set.
			log.info("null CBS response ");
		}
		return applicationResponse;
	}
	public void setIsoPackager(ISOPackager isoPackager) {
		this.isoPackager = isoPackager;
	}

	/**
	 * A channel injected here survives setup only in multiplexed mode or when channelType matches
	 * no case. In the second case it also gets the configured timeout.
	 */
	public void setChannel(BaseChannel channel) {
		this.channel = channel;
	}

	/**
	 * The properties loader creates new objects and replaces anything injected here, unless
	 * setISOPropertiesInitialised(true) was called first.
	 */
	public void setDalbetraISO8583properties(Properties dalbetraISO8583properties) {
		this.dalbetraISO8583properties = dalbetraISO8583properties;
	}

	public void setIso8583Responses(Properties iso8583Responses) {
		this.iso8583Responses = iso8583Responses;
	}

	public void setApplicationMessages(Properties applicationMessages) {
		this.applicationMessages = applicationMessages;
	}

	public void setChannelTimeoutPeriod(Integer channelTimeoutPeriod) {
		this.channelTimeoutPeriod = channelTimeoutPeriod;
	}

	public void setIso8583ServerPort(Integer iso8583ServerPort) {
		this.iso8583ServerPort = iso8583ServerPort;
	}

	public void setIso8583ServerIp(String iso8583ServerIp) {
		this.iso8583ServerIp = iso8583ServerIp;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setChannelManager(ChannelManager channelManager) {
		this.channelManager = channelManager;
	}

	/**
	 * Must be set before setup runs, because setup unboxes it.
	 */
	public void setIsChanelMultiplexed(Boolean isChanelMultiplexed) {
		this.isChanelMultiplexed = isChanelMultiplexed;
	}

	/**
	 * Setting this to true makes initialiseImproved skip setup, so the channel and packager must
	 * then come from the setters.
	 */
	public void setInitialised(boolean isInitialised) {
		this.isInitialised = isInitialised;
	}

	/**
	 * Setting this to true makes the properties loader return at once. The settings, response
	 * texts, message texts and date format must then come from the setters.
	 */
	public void setISOPropertiesInitialised(boolean isISOPropertiesInitialised) {
		this.isISOPropertiesInitialised = isISOPropertiesInitialised;
	}
}
