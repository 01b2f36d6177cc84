/*
 * Sends ISO 8583 requests to a banking host over one jPOS channel and turns each reply into an
 * ApplicationResponse. Initialisation loads three properties files from paths given by setters,
 * reads the host address, port and timeout from them, loads a GenericPackager and builds a channel
 * whose class is chosen by a configured type name. The request methods share one pattern: get an
 * ISOMsg from the injected message builder, attach the packager, send it, receive one reply,
 * classify its field 39 against the configured success code and the response-text table, then
 * disconnect. The channel, packager and properties are instance state shared by all these methods.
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
import com.dalbetra.iso8583.entities.FundtransferResponse;
import com.dalbetra.iso8583.entities.ISO8583Request;
import com.dalbetra.iso8583.entities.ReversalRequest;
import com.dalbetra.iso8583.entities.ReversalResponse;
import com.dalbetra.iso8583.helpers.DBManagerHelper;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import com.dalbetra.iso8583.interfaces.IISO8583Tasks;
import com.dalbetra.iso8583.util.AccountBalanceModifier;
import com.dalbetra.iso8583.util.CBSConnectionUtil;
import com.dalbetra.iso8583.util.MiniStatementGenerator;
import com.dalbetra.iso8583.util.Util;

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
import org.jpos.util.SimpleLogListener;
import org.slf4j.LoggerFactory;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Implements the task interface around the single channel field; the request methods connect that
 * channel if needed, do one send and one receive on it, and disconnect it again before returning.
 */
public class ISO8583NSBITasks implements IISO8583Tasks {

    /**
     * Application logger; the ISO message traffic itself goes through the separate jPOS isoLogger
     * below.
     */
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(ISO8583NSBITasks.class);
    /**
     * Set on each outgoing message before it is sent. Initialisation loads it from packagerFile,
     * replacing any value given through setIsoPackager.
     */
    private ISOPackager isoPackager;
    /**
     * Built in initialisation from channelType, host address and port. Constructing it does not
     * open a connection; the request methods connect it themselves.
     */
    private BaseChannel channel;
    /**
     * Builds every outgoing request. It has to be injected before initialisation, which calls
     * getBankCode on it.
     */
    private IISO8583Messages iso8583Messages;
    /**
     * Holds the keys read by this class, among them channel.timeout.period, iso8583.server.ip,
     * iso8583.server.port, echo.success.code, response.success.code, response.duplicate.code and
     * the account.* field and range keys.
     */
    private Properties dalbetraISO8583properties;  //System Configuration Properties
    /**
     * Maps a field 39 response code, as a string key, to text; the key unknown supplies the
     * fallback text when a code has no entry.
     */
    private Properties iso8583Responses;
    /**
     * User-facing texts keyed by outcome, such as failed.conn.establish, failed.forward.tx,
     * failed.perform.tx and failed.response.received.
     */
    private Properties applicationMessages;
    /**
     * Passed to BaseChannel.setTimeout, which jPOS reads in milliseconds.
     */
    private Integer channelTimeoutPeriod;
    private Integer iso8583ServerPort;
    private String iso8583ServerIp;
    /**
     * Path of the field-definition file that GenericPackager loads.
     */
    private String packagerFile;
    /**
     * Prefix of the realm name under which the channel logs to isoLogger.
     */
    private String applicationName;
    /**
     * Format setting passed as the second argument to AccountBalanceModifier when field 54 is
     * parsed.
     */
    private String iso8583AccountBalance;
    private String dalbetraISO8583propertiesfile;    //System Configuration Property File Path
    private String iso8583Responsespropertiesfile;
    private String applicationMessagespropertiesfile;
    private String iso8583Messagepropertiesfile;
    /**
     * Pattern dd-MM-yyyy, used to give each day its own ISO log file name.
     */
    private DateFormat dateFormat;
    /**
     * Static, so one jPOS Logger is shared by all instances; a balance enquiry adds its own file
     * listener and removes it when it finishes.
     */
    private final static Logger isoLogger = new Logger();
    /**
     * Matched exactly and case-sensitively by the switch in initialisation against ASCIIChannel,
     * PADChannel, POSTChannel and NACChannel.
     */
    private String channelType;
    /**
     * When true, initialisation builds neither packager nor channel.
     */
    private Boolean isChanelMultiplexed;
    /**
     * Joined directly to "isoLog-", so it needs its own trailing path separator; "/logs/" gives
     * "/logs/isoLog-dd-MM-yyyy.log".
     */
    private String isoLogPath;
    /**
     * Read and written by initialiseImproved, so initialisation is repeated on each of its calls
     * until one succeeds.
     */
    private boolean isInitialised = false;

    //Function to initialize the injected properties.
    private boolean initializeInjectedProperties() {
        // Stays false unless all three files load; parse errors below are not IOExceptions and
        // leave this method as exceptions.
        boolean flag = false;
        try {
            // New objects are created on each run, replacing any Properties or DateFormat given
            // through the setters.
            dalbetraISO8583properties = new Properties();
            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            iso8583Responses = new Properties();
            applicationMessages = new Properties();

            log.info("Starting Loading Properties");
            // The three files are opened by path from the injected setters, so those setters must
            // run before this method; each stream is closed after its load.
            try (FileInputStream in = new FileInputStream(dalbetraISO8583propertiesfile)) {
                dalbetraISO8583properties.load(in);
            }
            try (FileInputStream in = new FileInputStream(iso8583Responsespropertiesfile)) {
                iso8583Responses.load(in);
            }
            try (FileInputStream in = new FileInputStream(applicationMessagespropertiesfile)) {
                applicationMessages.load(in);
            }
            // parseInt throws NumberFormatException when the key is missing or not a number; it is
            // not caught here and reaches the catch-all in initializeISO8583System.
            channelTimeoutPeriod = Integer.parseInt(dalbetraISO8583properties.getProperty("channel.timeout.period"));
            iso8583ServerIp = dalbetraISO8583properties.getProperty("iso8583.server.ip");
            // The port is parsed the same way as the timeout, so a missing or non-numeric value
            // fails initialisation.
            iso8583ServerPort = Integer.parseInt(dalbetraISO8583properties.getProperty("iso8583.server.port"));
            flag = true;
        } catch (IOException ex) {
            log.error("Error while initilizating the injected Properties.");
            log.info("Error while initilizating the injected Properties.::" + ex.getMessage());
        }
        return flag;
    }

    /**
     * Runs after the container has injected the setters, and can also be run through
     * initialiseImproved. Returns true once properties, packager and channel are set up; every
     * exception is logged and turned into false.
     */
    @PostConstruct
    private boolean initializeISO8583System() {
        log.info("Initializing ISO8583 System...");
        try {
            if (initializeInjectedProperties()) {
                // With multiplexing set, no packager or channel is created here, yet the method
                // still returns true.
                if (isChanelMultiplexed) {
                } else {

                    log.info("Loading packager:" + getPackagerFile());
                    // GenericPackager reads the field layout from the file now, so a bad path or
                    // definition fails here with an ISOException.
                    isoPackager = new GenericPackager(getPackagerFile());

                    if (iso8583Messages == null)
                        log.info("ISO8583Message is not injected");
                    // The bank code is only written to the log.
                    String bankcode = iso8583Messages.getBankCode();
                    log.info("Bank Code: " + bankcode + " | ChannelType: " + channelType);
                    // Each named type constructs the matching jPOS channel class on the configured
                    // host and port.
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
                            // This type is given its own EBLPackager instance instead of the
                            // packager loaded from packagerFile.
                            channel = new PostChannel(iso8583ServerIp, iso8583ServerPort, new EBLPackager());
                            break;
                        case "NACChannel":
                            log.info("Creating NACChannel channel");
                            // The null argument means no TPDU header is added to framed messages.
                            channel = new NACChannel(iso8583ServerIp, iso8583ServerPort, isoPackager, null);
                            break;
                        default:
                            log.info("No channel is initiliazed.");
                    }
                    // The timeout bounds how long send and receive wait on the socket once the
                    // channel is connected.
                    channel.setTimeout(channelTimeoutPeriod);
                }
            } else {
                log.info("Could not initialise iosproperty files");
                return false;
            }
        } catch (ISOException e) {
            log.error("ISO exception while initialise channel. Error: " + e.getMessage());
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

    //<editor-fold defaultstate="collapsed" desc="Test">
    @Override
    public ApplicationResponse sendEcho() {
        // Checks host reachability with an echo message; success is judged against
        // echo.success.code, not the transaction success code used by the other methods.
        log.info("Request for ECHO Message");
        ApplicationResponse applicationResponse = new ApplicationResponse();
        // The echo message is built before the connection check, so it is built even when no
        // connection can be made.
        ISOMsg m = iso8583Messages.isoMsgEcho();
        // When the helper reports the channel is not connected, the call ends with
        // failed.conn.establish and nothing is sent.
        if (!CBSConnectionUtil.isChannelConnected(channel)) {
            applicationResponse.setStatus(FALSE);
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            return applicationResponse;
        }

        if (channel.isConnected()) {
            // The packager has to be set so the channel can pack the message into bytes.
            m.setPackager(isoPackager);
            try {
                applicationResponse.setIsorequest(m.toString());
                log.info("sending echo to ISO server....");
                log.info(readableIsoMessage(m));
                // A send failure returns failed.forward.tx and disconnects, so the next call
                // starts from a fresh connection.
                channel.send(m);
            } catch (IOException | ISOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }

            ISOMsg response;
            try {
                // Waits for one reply, bounded by the channel timeout; an I/O or packing error
                // returns failed.perform.tx and disconnects.
                response = channel.receive();

                log.info("print ISO response...");
                log.info(readableIsoMessage(response));
            } catch (IOException | ISOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            applicationResponse.setIsoresponse(response.toString());
            // The reply is sorted three ways: code equal to echo.success.code is success; a code
            // with non-empty text in the response table fails with that code and text; any other
            // code fails with the text under unknown.
            if (response != null) {
                try {
                    log.info("Received Response : [" + response.getValue(39) + "] "
                            + iso8583Responses.getProperty(response.getValue(39).toString()));
                    // getValue returns an Object, so this equals check only matches when field 39
                    // was unpacked as a String equal to the configured code.
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("echo.success.code"))) {
                        applicationResponse.setMessage(applicationMessages.getProperty("success.echo.received"));
                        applicationResponse.setStatus(TRUE);
                    } else if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
                            && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        applicationResponse.setStatus(FALSE);
                    } else {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        applicationResponse.setStatus(FALSE);
                    }
                } catch (Exception ex) {
                    log.info("faild to perform txn due to exception ::{}", ex.getMessage());
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(FALSE);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(FALSE);
                log.debug("No Response received.");
            }
            // The channel is closed after each handled echo, so every call reconnects.
            CBSConnectionUtil.disconnectChannel(channel);
        } else {
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(FALSE);
            log.debug("No connection was established with CBS server.");
        }
        return applicationResponse;
    }
    //</editor-fold>

    public ApplicationResponse getAccountBalanceLocalTest(String accountNumber) {
        // Runs the field 54 balance parsing on a literal string with the configured balance
        // format; no message is sent on the channel.
        log.debug("Request Balance Enquiry for account number : " + accountNumber);
        ApplicationResponse applicationResponse = new ApplicationResponse();
        try {

            // The balance text below is a fixed literal in this method; its content is not derived
            // here.
            String accountBalance = "1001524C0000274070561002524C000027407056";


            log.info("Account Balance Field 54 response value string::" + accountBalance);
            log.info("applicationMessages::{}", applicationMessages);
            log.info("failed.conn.establish value::" + applicationMessages.getProperty("failed.conn.establish"));
            log.info("iso8583FinacleAccountBalance12::::" + (iso8583AccountBalance == null ? "iso8583FinacleAccountBalance12 Is null" : iso8583AccountBalance));
            // The modifier receives both the raw text and the configured format, the same two
            // arguments the live enquiry uses.
            AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance, iso8583AccountBalance);


            // This first parse only feeds the two log lines below.
            AccountBalances balance = accountBalanceModifier.getAccountBalances(accountBalance);
            log.info("Ledger Balance" + balance.getLedgerBalance());
            log.info("Available Balance" + balance.getAvailableBalance());
            applicationResponse = new ApplicationResponse();

            // Parses the same text again for the value placed in the response.
            applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));

            log.info("Ledger Balance" + applicationResponse.getAccountBalances().getLedgerBalance());
            log.info("Available Balance" + applicationResponse.getAccountBalances().getAvailableBalance());
            // The raw field text is returned as the message, matching what the live enquiry
            // returns.
            applicationResponse.setMessage(accountBalance);
            applicationResponse.setStatus(TRUE);
        } catch (Exception e) {
            log.info("Error e" + e.getMessage());
            e.printStackTrace();
            applicationResponse.setMessage("Error occured during parsing::" + e.getMessage());
            applicationResponse.setStatus(FALSE);
        }

        return applicationResponse;
    }


    //<editor-fold defaultstate="collapsed" desc="CBS Balance Enquiry">
    /**
     * CBS Account Balance Enquiry.
     *
     * @param accountNumber
     * @return
     */
    @Override
    public ApplicationResponse getAccountBalance(String accountNumber) {
        // Balance enquiry: writes the jPOS traffic for this call to the day's ISO log file, sends
        // the enquiry, and on the configured success code parses field 54 into AccountBalances.
        log.debug("Request Balance Enquiry for account number : " + accountNumber);
        ApplicationResponse applicationResponse = new ApplicationResponse();
        Date currentDate = new Date();
        // One file per day, named from isoLogPath and the dd-MM-yyyy date.
        String filepath = isoLogPath + "isoLog-" + dateFormat.format(currentDate) + ".log";
        log.info("Log PATH: " + filepath);
        SimpleLogListener listener = null;
        try {
            // Opened in append mode, so all enquiries of the same day add to one file; the stream
            // is closed when this block ends, including on the early returns inside it.
            try (FileOutputStream fos = new FileOutputStream(filepath, true)) {
                PrintStream out = new PrintStream(fos);
                // A listener on this call's stream is added to the shared static isoLogger and
                // removed again when the enquiry ends, after the stream is closed.
                listener = new SimpleLogListener(out);
                isoLogger.addListener(listener);
                // Routes the channel's jPOS log events to isoLogger, whose listener now writes to
                // the day's file; the realm begins with the application name.
                channel.setLogger(isoLogger, getApplicationName() + " packager");
                channel.setLogger(isoLogger, getApplicationName() + " channel");

                // The request is built before the connection check, so it is built even when the
                // call then fails to connect.
                ISOMsg m = iso8583Messages.isoMsgBalanceEnquiry(accountNumber);
                // When the helper reports no connection, the call returns failed.conn.establish;
                // the finally block still removes the listener.
                if (!CBSConnectionUtil.isChannelConnected(channel)) {
                    applicationResponse.setStatus(FALSE);
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                    return applicationResponse;
                }

                if (channel.isConnected()) {
                    // The packager must be set so the channel can pack the request.
                    m.setPackager(isoPackager);
                    try {
                        applicationResponse.setIsorequest(m.toString());
                        // A send failure disconnects and returns failed.forward.tx.
                        channel.send(m);
                    } catch (IOException | ISOException ex) {
                        applicationResponse.setStatus(FALSE);
                        applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                        log.info(Arrays.toString(ex.getStackTrace()));
                        CBSConnectionUtil.disconnectChannel(channel);
                        return applicationResponse;
                    }

                    ISOMsg response;
                    try {
                        // A receive failure disconnects and returns failed.perform.tx.
                        response = channel.receive();
                    } catch (IOException | ISOException ex) {
                        applicationResponse.setStatus(FALSE);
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
                            // Only the configured success code leads to parsing field 54; other
                            // codes are mapped to their text from the response table or to the
                            // text under unknown.
                            if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                                log.info("Response Code is::" + response.getValue(39).toString());
                                // Field 54 carries the balance text, which is parsed using the
                                // iso8583AccountBalance format.
                                String accountBalance = response.getValue(54).toString();
                                log.info("Field 54 value from response is::{}",accountBalance);
                                AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance, iso8583AccountBalance);
                                applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
                                // The raw field 54 text is also returned as the message for
                                // callers that read it directly.
                                applicationResponse.setMessage(accountBalance);
                                applicationResponse.setStatus(TRUE);
                            } else if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
                                    && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                                applicationResponse.setErrorCode(response.getValue(39).toString());
                                applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                                applicationResponse.setStatus(FALSE);
                            } else {
                                applicationResponse.setErrorCode(response.getValue(39).toString());
                                applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                                applicationResponse.setStatus(FALSE);
                            }
                        } catch (Exception ex) {
                            applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                            applicationResponse.setStatus(FALSE);
                            return applicationResponse;
                        }
                    } else {
                        applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                        applicationResponse.setStatus(FALSE);
                        log.debug("No Response received.");
                    }
                    // The channel is closed after each handled reply, so the next enquiry
                    // reconnects.
                    CBSConnectionUtil.disconnectChannel(channel);
                } else {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                    applicationResponse.setStatus(FALSE);
                    log.debug("No connection was established with CBS server.");
                }
            }
        } catch (Exception e) {
            log.info("Exception during account balance enquiry:{}", e.getMessage(), e);
            applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
            applicationResponse.setStatus(FALSE);
        } finally {
            // Runs on every exit, early returns included, so listeners from finished enquiries do
            // not keep writing to old files.
            isoLogger.removeListener(listener);
        }

        return applicationResponse;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CBS Mini Statement">
    @Override
    public ApplicationResponse getAccountMiniStatement(String accountNumber) {
        // Mini statement: connects directly if needed, sends the request, and on success uses
        // field 48 both as the balance source and as the raw statement passed to
        // MiniStatementGenerator.
        log.debug("Request Mini Statement for account number : " + accountNumber);
        ApplicationResponse applicationResponse = new ApplicationResponse();
        // This empty message is replaced by the built request once the channel is connected.
        ISOMsg m = new ISOMsg();
        // Unlike the balance enquiry, this method calls connect itself; a connect IOException
        // returns failed.conn.establish.
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            m = iso8583Messages.isoMsgMiniStatement(accountNumber);
            // The packager must be set before send so the channel can pack the request.
            m.setPackager(isoPackager);
            try {
                channel.send(m);
            } catch (IOException | ISOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }

            ISOMsg response = new ISOMsg();
            try {
                // A receive failure disconnects and returns failed.perform.tx.
                response = channel.receive();
            } catch (IOException | ISOException ex) {
                applicationResponse.setStatus(FALSE);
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
                        // Field 48 is parsed with the one-argument AccountBalanceModifier, which
                        // takes no format setting.
                        String accountBalance = response.getValue(48).toString();
                        AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
                        applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
                        // The same field 48 text is kept as the raw statement and returned as the
                        // message.
                        String miniStatement = response.getValue(48).toString();
                        applicationResponse.setMessage(miniStatement);
                        // Parses field 48 a further time to get the float balance handed to the
                        // statement builder.
                        Double balance = accountBalanceModifier.getAccountBalances(accountBalance).getFloatBalance();
                        log.info("Balance : " + balance);
                        MiniStatementParams miniStatementParams = new MiniStatementParams();
                        miniStatementParams.setCurrentBalance(balance);
                        miniStatementParams.setRawMiniStatement(miniStatement);
                        // The formatted statement lines come back from MiniStatementGenerator as
                        // the response messages.
                        applicationResponse.setResponseMessages(MiniStatementGenerator.getMiniStatement(miniStatementParams));
                        applicationResponse.setStatus(TRUE);
                    } else if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
                            && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        applicationResponse.setStatus(FALSE);
                    } else {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        applicationResponse.setStatus(FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(FALSE);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(FALSE);
                log.debug("No Response received.");
            }
            try {
                // Disconnects directly; an IOException here replaces the result with
                // failed.conn.establish and status false, even after a successful statement.
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(FALSE);
                return applicationResponse;
            }
        } else {
            // Reached only when connect returned without error but the channel still reports not
            // connected.
            CBSConnectionUtil.disconnectChannel(channel);
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(FALSE);
            log.debug("No connection was established with CBS server.");
        }
        return applicationResponse;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CBS Balance Cheque Status Information">
    @Override
    public ApplicationResponse getChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams) {
        // Cheque status enquiry: connects if needed, sends the request built from the parameters,
        // and reports success with an empty message when field 39 equals the configured success
        // code.
        log.debug("Request Cheque Status Information for account number : "
                + chequeStatusInformationParams.getAccountNumber());
        ApplicationResponse applicationResponse = new ApplicationResponse();
        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                // A connect IOException returns failed.conn.establish before any message is built.
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            // The request is built only after the channel is connected.
            m = iso8583Messages.isoMsgChequeStatusInformation(chequeStatusInformationParams);
            m.setPackager(isoPackager);
            try {
                // A send failure disconnects and returns failed.forward.tx.
                channel.send(m);
            } catch (IOException | ISOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }

            ISOMsg response = new ISOMsg();
            try {
                // A receive failure disconnects and returns failed.perform.tx.
                response = channel.receive();
            } catch (IOException | ISOException ex) {
                applicationResponse.setStatus(FALSE);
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
                        // The value of field 125 is not kept, but if the field is absent toString
                        // throws and the catch below turns the success into failed.perform.tx.
                        response.getValue(125).toString();
                        // A successful cheque status enquiry returns an empty message.
                        applicationResponse.setMessage("");
                        applicationResponse.setStatus(TRUE);
                    } else if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
                            && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        applicationResponse.setStatus(FALSE);
                    } else {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        applicationResponse.setStatus(FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(FALSE);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(FALSE);
                log.debug("No Response received.");
            }
            // The channel is closed after each handled reply.
            CBSConnectionUtil.disconnectChannel(channel);
        } else {
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(FALSE);
            log.debug("No connection was established with CBS server.");
        }
        return applicationResponse;
    }
    //</editor-fold>

    @Override
    public ApplicationResponse stopChequePayment(StopChequePaymentParams stopChequePaymentParams) {
        // Callers always receive an UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void testTransferFund(FundTransferParams fundTransferParams) {
        // Builds the fund transfer message and returns nothing; no connection is opened and
        // nothing is sent.
        iso8583Messages.isoMsgFundTransfer(fundTransferParams);
    }

    //<editor-fold defaultstate="collapsed" desc="Transfer Fund">
    @Override
    public ApplicationResponse transferFund(FundTransferParams fundTransferParams) {
        // Fund transfer: records progress on an ISO8583Request, sends the built message, and
        // treats both the success code and the configured duplicate code as success. The finally
        // block disconnects on every exit from the try.
        log.debug("Request for fund transfer: " + fundTransferParams.toString());
        ApplicationResponse applicationResponse = new ApplicationResponse();
        Date currentDate = new Date();
        //ISO8583 Log path for each day
        String filepath = isoLogPath + "isoLog-" + dateFormat.format(currentDate) + ".log";
        try {
            // Pipe-joined copy of the inputs kept on the request record; a null field appears as
            // the text "null".
            String parameters = fundTransferParams.getFromAccountNumber() + "|" + fundTransferParams.getToAccountNumber()
                    + "|" + fundTransferParams.getTransactionCurrencyCode() + "|" + fundTransferParams.getTransactionAmount()
                    + "|" + fundTransferParams.getCommissionPartnerAccount() + "|" + fundTransferParams.getFeeAmount()
                    + "|" + fundTransferParams.getField125() + "|" + fundTransferParams.getField126();
            log.info("Fund Transfer Paramerters: " + parameters);
            ISO8583Request iso8583Request = new ISO8583Request();
            // Progress moves through CHANNEL_NOT_CONNECTED, CHANNEL_CONNECTED, REQUEST_SENT and
            // REQUEST_RECEIVED as each step completes.
            iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
            iso8583Request.setEntryDatetime(new Timestamp(System.currentTimeMillis()));
            // The client's trace id links this record to the caller's request.
            iso8583Request.setRequestTraceId(fundTransferParams.getClientRequestTraceId());
            iso8583Request.setParametersinfo(parameters);
            iso8583Request.setRequestType(Constants.FUND_TRANSFER);

            if (iso8583Messages == null)
                log.info("Danger ISO8583Messages is null");
            // The message is built before the connection is checked.
            ISOMsg m = iso8583Messages.isoMsgFundTransfer(fundTransferParams);
            if (!channel.isConnected()) {
                try {
                    log.info("Connecting channel...........");
                    // A connect IOException returns failed.conn.establish and also stamps the
                    // response with the time of the attempt.
                    channel.connect();
                    log.info("Channel conntected...........");
                } catch (IOException ex) {
                    applicationResponse.setStatus(FALSE);
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                    applicationResponse.setIsoRequestTime(new Date());
                    log.error("Error while connecting channnel: " + ex.getMessage());
                    return applicationResponse;
                }
            }

            if (channel.isConnected()) {
                log.info("Channel conntected...........");
                iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);
                if (isoPackager == null) {
                    log.info("Default Iso Packager is null.");
                }
                if (m == null) {
                    log.info("Iso Message is null...........");
                }
                // The packager must be set before pack and send.
                m.setPackager(isoPackager);
                try {
                    // The readable dump and the packed bytes, decoded with the platform charset,
                    // form the request text kept in the response.
                    String isorequeststring = readableIsoMessage(m);
                    // Packed once here for logging; send packs the message again.
                    byte[] bytedatasent = m.pack();
                    isorequeststring += " . Packed info:" + new String(bytedatasent);
                    log.info("ISO Request String sent: " + isorequeststring);
                    applicationResponse.setIsorequest(isorequeststring);
                    log.info("Sending request to ISO channel. .... ");
                    channel.send(m);
                    log.info("Request Send. .... ");
                    iso8583Request.setOperationStatus(Constants.REQUEST_SENT);
                    // A request entity is built from the sent message and linked to the request
                    // record.
                    FundtransferRequest fundtransferRequest = DBManagerHelper.getFundTransferRequestFromISOMsg(m);
                    fundtransferRequest.setRequestId(iso8583Request);

                } catch (IOException ex) {
                    applicationResponse.setStatus(FALSE);
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                    log.error("IOException occur while sending request: " + ex.getMessage());
                    return applicationResponse;
                } catch (ISOException ex) {
                    applicationResponse.setStatus(FALSE);
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                    log.error("ISOException occur while sending request: " + ex.getMessage());
                    return applicationResponse;
                }
                ISOMsg response = new ISOMsg();
                try {
                    log.info("Receiving the response from ISO.");
                    // Waits for one reply within the channel timeout.
                    response = channel.receive();
                    String isoresponsestring = "  " + readableIsoMessage(response);
                    log.info("Iso reponse received. responseString: " + isoresponsestring);
                    applicationResponse.setIsoresponse(isoresponsestring);
                } catch (IOException ex) {
                    applicationResponse.setStatus(FALSE);
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    log.error("IOException while receiving the response: " + ex.getMessage());
                    return applicationResponse;
                } catch (ISOException ex) {
                    applicationResponse.setStatus(FALSE);
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    log.error("ISOException while receiving the response: " + ex.getMessage());
                    return applicationResponse;
                }
                log.info("Iso Response from CBS: " + response);
                if (response != null) {
                    // The processed time is taken when a non-null reply is in hand.
                    iso8583Request.setOperationStatus(Constants.REQUEST_RECEIVED);
                    iso8583Request.setProcessedDatetime(new Timestamp(System.currentTimeMillis()));
                    try {
                        // A response entity is built from the reply and linked to the same request
                        // record.
                        FundtransferResponse fundtransferResponse = DBManagerHelper.getFundTransferResponseFromISOMsg(response);
                        fundtransferResponse.setRequestId(iso8583Request);


                        log.debug("Received Response : [" + response.getValue(39) + "] "
                                + iso8583Responses.getProperty(response.getValue(39).toString()));
                        // The success code returns status true with the host's code as error code.
                        if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage("Fund Transferred successfully from a/c no. : "
                                    + fundTransferParams.getFromAccountNumber() + " to a/c no. : "
                                    + fundTransferParams.getToAccountNumber());
                            applicationResponse.setStatus(TRUE);
                        } else if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.duplicate.code"))) {
                            applicationResponse.setErrorCode(dalbetraISO8583properties.getProperty("response.success.code"));
                            applicationResponse.setMessage("Transaction already exist on CBS. Transferred successfully from a/c no. : "
                                    + fundTransferParams.getFromAccountNumber() + " to a/c no. : "
                                    + fundTransferParams.getToAccountNumber());
                            applicationResponse.setStatus(TRUE);
                        } else if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
                                && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                            applicationResponse.setStatus(FALSE);
                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                            applicationResponse.setStatus(FALSE);
                        }
                    } catch (Exception ex) {
                        applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                        applicationResponse.setStatus(FALSE);
                        return applicationResponse;
                    }
                } else {
                    // A null reply sets neither status nor message on the response.
                    log.info("null CBS response ");
                }

                // The channel is closed here on the normal path, and the finally block closes it
                // again.
                CBSConnectionUtil.disconnectChannel(channel);
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(FALSE);
                log.error("No connection was established with CBS server.");
            }
        } catch (Exception e) {
            // Any unexpected exception is printed and reported as a failed transaction.
            e.printStackTrace();
            applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
            applicationResponse.setStatus(FALSE);
        } finally {
            // Runs on every exit from the try, early returns included.
            CBSConnectionUtil.disconnectChannel(channel);
        }
        return applicationResponse;
    }
    //</editor-fold>

    //    Function to convert the ISO Msg dump to readable message.
    public String readableIsoMessage(ISOMsg m) {
        // Builds a one-line dump: the MTI, then each present field as "Field-n : value". A message
        // with MTI 0800 and fields 7 and 11 gives "  MTI : 0800    Field-7 : ...    Field-11 :
        // ...". The message must not be null.
        log.info("Converting the ISO message: " + m.toString());
        StringBuilder buff = new StringBuilder();
        try {
            // getMTI throws ISOException when no MTI is set; the dump then records the exception
            // text and continues with the fields.
            buff.append("  MTI : ").append(m.getMTI());
        } catch (Exception e1) {
            buff.append("MTI exception:").append(e1.toString());
        }
        // Field 0 is the MTI, so the loop starts at 1 and stops at the highest field number the
        // message reports.
        for (int i = 1; i <= m.getMaxField(); i++) {
            // Absent fields are skipped, so the dump lists only fields the message holds.
            if (m.hasField(i)) {
                buff.append("    Field-").append(i).append(" : ").append(m.getString(i));
            }
        }
        return buff.toString();
    }

    public ApplicationResponse reverseTransferredFund(ISOReversalParams isoReversalParams) {
        // Reversal with request tracking: connects if needed, sends the reversal message, and on
        // success returns field 125 as the transaction id.
        ApplicationResponse applicationResponse = new ApplicationResponse();
        ISO8583Request iso8583Request = new ISO8583Request();

        // The record starts as CHANNEL_NOT_CONNECTED and moves forward as the connection, send and
        // reply succeed.
        iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
        iso8583Request.setEntryDatetime(new Timestamp(System.currentTimeMillis()));
        iso8583Request.setRequestType(Constants.REV_FUND_TRANSFER);
        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                // A connect IOException returns failed.conn.establish.
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);
            // The reversal message is built only after the channel is connected.
            m = iso8583Messages.getISOMessageForReversal(isoReversalParams);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
                // The status moves to REQUEST_SENT only after send returns without error.
                iso8583Request.setOperationStatus(Constants.REQUEST_SENT);
                // A reversal request entity is built from the sent message and linked to the
                // request record.
                ReversalRequest reversalRequest = DBManagerHelper.getReversalRequestFromISOMsg(m);
                reversalRequest.setRequestId(iso8583Request);
            } catch (IOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                // A receive failure disconnects and returns failed.perform.tx.
                response = channel.receive();
            } catch (IOException ex) {
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(FALSE);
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
                    // A reversal response entity is built from the reply; both its request and
                    // parent request point at the same record.
                    ReversalResponse reversalResponse = DBManagerHelper.getReversalResponseFromISOMsg(response);
                    reversalResponse.setRequestId(iso8583Request);
                    reversalResponse.setParentRequestId(iso8583Request);
                    log.debug("Received Response : [" + response.getValue(39) + "] "
                            + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        // Fields 38, 126 and 125 are read only when present, otherwise as empty
                        // strings; only field 125 reaches the response, as the transaction id.
                        String approvalCode = response.hasField(38) ? response.getValue(38).toString() : "";
                        String field126 = response.hasField(126) ? response.getValue(126).toString() : "";
                        String txId = response.hasField(125) ? response.getValue(125).toString() : "";
                        applicationResponse.setTxId(txId);
                        applicationResponse.setMessage("Fund Transferred reversed successfully from a/c no. : ");

                        applicationResponse.setStatus(TRUE);
                    } else if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
                            && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        applicationResponse.setStatus(FALSE);
                    } else {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        applicationResponse.setStatus(FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(FALSE);
                    CBSConnectionUtil.disconnectChannel(channel);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(FALSE);
                log.debug("No Response received.");
            }
            // The channel is closed after each handled reply.
            CBSConnectionUtil.disconnectChannel(channel);
        } else {
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(FALSE);
            log.debug("No connection was established with CBS server.");
        }
        return applicationResponse;
    }

    @Override
    public ApplicationResponse doReversal(ISOReversalParams isoReversalParams) {
        // Reversal without request records: builds the message first, connects when the helper
        // reports no connection, and closes the channel in a finally block on every exit from the
        // try.
        ISOMsg isoResponse = null;
        // Building the message comes first, so a reversal that cannot be built never touches the
        // channel.
        ISOMsg isoMsg = iso8583Messages.getISOMessageForReversal(isoReversalParams);
        if (isoMsg == null) {
            // The reversal could not be built, so nothing is sent.
            ApplicationResponse notBuilt = new ApplicationResponse();
            notBuilt.setStatus(FALSE);
            notBuilt.setMessage(applicationMessages.getProperty("failed.forward.tx"));
            return notBuilt;
        }
        // The packager must be set before send and before readableIsoMessage is used on the
        // message.
        isoMsg.setPackager(isoPackager);
        ApplicationResponse applicationResponse = new ApplicationResponse();

        try {
            // When the helper reports no connection the channel is connected here; a connect
            // IOException returns failed.conn.establish.
            if (!CBSConnectionUtil.isChannelConnected(channel)) {
                try {
                    channel.connect();
                } catch (IOException ex) {
                    applicationResponse.setStatus(FALSE);
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                    log.info(Arrays.toString(ex.getStackTrace()));
                    return applicationResponse;
                }
            }

            try {
                log.info("sending iso request:{}", readableIsoMessage(isoMsg));
                // A send failure returns failed.forward.tx; the finally block closes the channel.
                channel.send(isoMsg);
                log.info("message sent successfully");
            } catch (IOException | ISOException ex) {
                log.info("exception while sending ISO request:{}", ex.getMessage());
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }

            try {
                log.info("receiving iso response");
                // Waits for one reply within the channel timeout; a receive failure returns
                // failed.perform.tx.
                isoResponse = channel.receive();
                log.info("iso response received :{}", readableIsoMessage(isoResponse));
            } catch (IOException | ISOException ex) {
                log.info("exception while receiving response from ISO server:{}", ex.getMessage());
                applicationResponse.setStatus(FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }

            try {
                // The success code returns status true; other codes fail with their table text or
                // the text under unknown.
                if (isoResponse.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                    applicationResponse.setMessage("Transaction reversal successful");
                    applicationResponse.setStatus(TRUE);
                } else if (iso8583Responses.getProperty(isoResponse.getValue(39).toString()) != null
                        && !"".equalsIgnoreCase(iso8583Responses.getProperty(isoResponse.getValue(39).toString()))) {
                    applicationResponse.setErrorCode(isoResponse.getValue(39).toString());
                    applicationResponse.setMessage(iso8583Responses.getProperty(isoResponse.getValue(39).toString()));
                    applicationResponse.setStatus(FALSE);
                } else {
                    applicationResponse.setErrorCode(isoResponse.getValue(39).toString());
                    applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                    applicationResponse.setStatus(FALSE);
                }
            } catch (Exception ex) {
                log.info("failed to perform txn due to exception ::{}", ex.getMessage());
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                applicationResponse.setStatus(FALSE);
                return applicationResponse;
            }
        } finally {
            // The finally block closes the channel on every exit from the try, early returns
            // included.
            CBSConnectionUtil.disconnectChannel(channel);
        }
        return applicationResponse;
    }


    public String getDalbetraISO8583propertiesfile() {
        return dalbetraISO8583propertiesfile;
    }

    /**
     * This path is read by initialisation, so it must be set before initialisation runs.
     */
    public void setDalbetraISO8583propertiesfile(String dalbetraISO8583propertiesfile) {
        this.dalbetraISO8583propertiesfile = dalbetraISO8583propertiesfile;
    }

    public String getApplicationMessagespropertiesfile() {
        return applicationMessagespropertiesfile;
    }

    /**
     * This path is read by initialisation, so it must be set before initialisation runs.
     */
    public void setApplicationMessagespropertiesfile(String applicationMessagespropertiesfile) {
        this.applicationMessagespropertiesfile = applicationMessagespropertiesfile;
    }

    /**
     * Must be set before initialisation, which calls getBankCode on this builder.
     */
    public void setIso8583Messages(IISO8583Messages iso8583Messages) {
        this.iso8583Messages = iso8583Messages;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Used as the prefix of the realm names in the balance enquiry's ISO log.
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public boolean initialiseImproved() {
        if (!isInitialised)
            this.isInitialised = initializeISO8583System();
        return isInitialised;


    }

    public String getIso8583Responsespropertiesfile() {
        return iso8583Responsespropertiesfile;
    }

    public void setIso8583Responsespropertiesfile(String iso8583Responsespropertiesfile) {
        this.iso8583Responsespropertiesfile = iso8583Responsespropertiesfile;
    }

    @Override
    public void initialise() {
        // Callers always receive an UnsupportedOperationException; initialiseImproved is the
        // working entry point.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getIso8583Messagepropertiesfile() {
        return iso8583Messagepropertiesfile;
    }

    /**
     * Stored and returned only; no method here reads this path.
     */
    public void setIso8583Messagepropertiesfile(String iso8583Messagepropertiesfile) {
        this.iso8583Messagepropertiesfile = iso8583Messagepropertiesfile;
    }

    public String getChannelType() {
        return channelType;
    }

    /**
     * Must be one of the type names matched in initialisation, or no channel is built.
     */
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getPackagerFile() {
        return packagerFile;
    }

    /**
     * Loaded by GenericPackager when initialisation runs.
     */
    public void setPackagerFile(String packagerFile) {
        this.packagerFile = packagerFile;
    }

    public String getIsoLogPath() {
        return isoLogPath;
    }

    /**
     * Needs a trailing separator, because the file name is joined to it directly.
     */
    public void setIsoLogPath(String isoLogPath) {
        this.isoLogPath = isoLogPath;
    }

    public String getIso8583AccountBalance() {
        return iso8583AccountBalance;
    }

    /**
     * Passed to AccountBalanceModifier as the format of the field 54 balance text.
     */
    public void setIso8583AccountBalance(String iso8583AccountBalance) {
        this.iso8583AccountBalance = iso8583AccountBalance;
    }

    /**
     * provide account inquiry from CBS
     *
     * @param accountNumber
     * @return holder name and account status
     */
    @Override
    public ApplicationResponse accountInquiry(String accountNumber) {
        // Account inquiry: checks the currency value drawn from the account number, sends an
        // enquiry, and on success reads a balance and cuts holder name and status out of
        // configured fields. Error codes: "00" success, "-1" rejected, "-6" no connection or send
        // or receive failure, "-2" exception while reading the reply.
        log.info("Account inquiry : {}", accountNumber);
        Date currentDate = new Date();
        ApplicationResponse applicationResponse = new ApplicationResponse();
        // The path is only logged; no listener is attached in this method.
        String filepath = isoLogPath + "isoLog-" + dateFormat.format(currentDate) + ".log";
        log.info("Log Path: " + filepath);
        try {
            // When the Util helper returns a different value for this account number, the call is
            // rejected with "-1" before any traffic.
            String currencyCode = "524";

            if (!currencyCode.equals(Util.getNPRCurrencyValueFromAccountNumber(accountNumber))) {
                log.info("Invalid currency code . i.e. Account number is having different currency code");
                applicationResponse.setErrorCode("-1");
                // The rejection text comes from the response table under key 185.
                applicationResponse.setMessage(iso8583Responses.getProperty("185"));
                return applicationResponse;
            }

            // A missing connection returns "-6" with no message; this method does not try to
            // connect.
            if (!CBSConnectionUtil.isChannelConnected(channel)) {
                applicationResponse.setErrorCode("-6");
                return applicationResponse;
            }
            ISOMsg m = iso8583Messages.accountEnquiry(accountNumber);
            // The packager must be set before send and before the later pack call.
            m.setPackager(isoPackager);
            try {
                try {
                    log.info("sending iso message");
                    // The message is sent first; packing for the log happens after the send.
                    channel.send(m);
                } catch (IOException | ISOException ex) {
                    log.error("Error while sending account enquiry msg to CBS. MSG::{} EX::{}", m, ex.getMessage());
                    // A send failure returns "-6"; the finally block closes the channel.
                    applicationResponse.setErrorCode("-6");
                    return applicationResponse;
                }
                String isorequeststring = readableIsoMessage(m);
                byte[] bytedatasent = null;
                try {
                    // Packs again only to show the bytes in the request text.
                    bytedatasent = m.pack();
                } catch (ISOException e) {
                    log.info("exception while invoking m.pack(). ::{}", e.getMessage());
                }
                isorequeststring += " . Packed info:" + new String(bytedatasent);
                log.info("ISO Request String sent: " + isorequeststring);
                applicationResponse.setIsorequest(isorequeststring);
                ISOMsg response;
                try {
                    log.info("begin receiving  iso message...");
                    // Waits for one reply within the channel timeout; a receive failure returns
                    // "-6".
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
                // A null reply returns with the request and response texts set but no error code.
                if (response == null) {
                    return applicationResponse;
                } else {
                    try {
                        // Collects the values returned to the caller through setMap: balance,
                        // holder_name and account_status.
                        Map<String, String> map = new HashMap<>();
                        log.debug("Received Response : [" + response.getValue(39) + "] "
                                + iso8583Responses.getProperty(response.getValue(39).toString()));
                        if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                            try {
                                // The balance field number comes from account.balance.field; any
                                // failure reading or parsing it puts "Error" in the map and the
                                // inquiry goes on.
                                String accountBalance = response.getValue(Integer.parseInt(dalbetraISO8583properties.getProperty("account.balance.field").trim())).toString();
                                AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
                                applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
                                map.put("balance", accountBalanceModifier.getAvailableBalance());
                            } catch (Exception e) {
                                map.put("balance", "Error");
                            }

                            // account status and holder name are cut out of the same field by configured ranges
                            String accountName = response.getValue(Integer.parseInt(dalbetraISO8583properties.getProperty("account.name.field").trim())).toString();
                            // account.status.split gives a "start-end" range inside the name
                            // field; with "40-41" the status is the single character at index 40,
                            // trimmed.
                            String accountStatus = getAccountStatus(accountName, dalbetraISO8583properties.getProperty("account.status.split"));
                            // Only status "A" or "O", compared without case, is accepted; the
                            // holder name is then cut out with account.name.split.
                            if (accountStatus.equalsIgnoreCase("A") || accountStatus.equalsIgnoreCase("O")) {
                                map.put("holder_name", getAccountName(accountName, dalbetraISO8583properties.getProperty("account.name.split")));
                                map.put("account_status", accountStatus);
                                applicationResponse.setErrorCode("00");
                                applicationResponse.setMap(map);
                                return applicationResponse;
                            } else {
                                log.info("Invalid Account status i.e. Account number is neither active nor open");
                                applicationResponse.setErrorCode("-1");
                                // Any other status is rejected with "-1" and the table text under
                                // key 119.
                                applicationResponse.setMessage(iso8583Responses.getProperty("119"));
                                return applicationResponse;
                            }
                        } else if (iso8583Responses.getProperty(response.getValue(39).toString()) != null
                                && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            // Non-success codes return "-1" with the code's table text, or the
                            // text under unknown when there is none.
                            applicationResponse.setErrorCode("-1");
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode("-1");
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        return applicationResponse;
                    } catch (Exception ex) {
                        log.info("ISO exception::{}", ex.getMessage());
                        // An exception while reading fields 39, the name field or the ranges
                        // returns "-2" with the exception message.
                        applicationResponse.setErrorCode("-2");
                        applicationResponse.setMessage(ex.getMessage());
                        return applicationResponse;
                    }
                }
            } finally {
                // Closes the channel on every exit from the inner try, early returns included.
                CBSConnectionUtil.disconnectChannel(channel);
            }

        } catch (Exception e1) {
            // Catches whatever escapes the inner block and only logs it; the response is returned
            // as it stands.
            log.error("Error occured while iso log file initialize: " + e1.getMessage());
        }
        return applicationResponse;
    }

    /**
     * extracts the account name using a "start-end" range
     *
     * @param accountName
     * @param fieldRange
     * @return
     */
    private String getAccountName(String accountName, String fieldRange) {
        // An empty value gives "" without reading the range. Otherwise the range is split on "-"
        // and used as substring start and exclusive end: "0-30" returns the first thirty
        // characters, trimmed. A range beyond the value's length throws
        // StringIndexOutOfBoundsException.
        String[] split = {};
        if (!accountName.isEmpty()) {
            // Splitting on "-" means the range cannot hold negative numbers; a value without "-"
            // makes split[1] throw.
            split = fieldRange.split("-");
            return accountName.substring(Integer.parseInt(split[0]), Integer.parseInt(split[1])).trim();
        }
        return "";
    }

    /**
     * extracts the account status using a "start-end" range
     *
     * @param accountName
     * @param fieldRange
     * @return
     */
    private String getAccountStatus(String accountName, String fieldRange) {
        // Same range cut as getAccountName, applied with the status range: an empty value gives
        // "", and "40-41" returns the single character at index 40, trimmed.
        String[] split = {};
        if (!accountName.isEmpty()) {
            split = fieldRange.split("-");
            return accountName.substring(Integer.parseInt(split[0]), Integer.parseInt(split[1])).trim();
        }
        return "";
    }

    /**
     * Initialisation loads a new packager from packagerFile, replacing a packager set here.
     */
    public void setIsoPackager(ISOPackager isoPackager) {
        this.isoPackager = isoPackager;
    }

    /**
     * Initialisation builds a new channel from channelType, replacing a channel set here, unless
     * multiplexing is on.
     */
    public void setChannel(BaseChannel channel) {
        this.channel = channel;
    }

    /**
     * Initialisation creates and loads fresh Properties, replacing an object set here.
     */
    public void setDalbetraISO8583properties(Properties dalbetraISO8583properties) {
        this.dalbetraISO8583properties = dalbetraISO8583properties;
    }

    /**
     * Initialisation creates and loads fresh Properties, replacing an object set here.
     */
    public void setIso8583Responses(Properties iso8583Responses) {
        this.iso8583Responses = iso8583Responses;
    }

    /**
     * Initialisation creates and loads fresh Properties, replacing an object set here.
     */
    public void setApplicationMessages(Properties applicationMessages) {
        this.applicationMessages = applicationMessages;
    }

    /**
     * Initialisation reparses the timeout from properties, replacing a value set here.
     */
    public void setChannelTimeoutPeriod(Integer channelTimeoutPeriod) {
        this.channelTimeoutPeriod = channelTimeoutPeriod;
    }

    /**
     * Initialisation reparses the port from properties, replacing a value set here.
     */
    public void setIso8583ServerPort(Integer iso8583ServerPort) {
        this.iso8583ServerPort = iso8583ServerPort;
    }

    /**
     * Initialisation rereads the host from properties, replacing a value set here.
     */
    public void setIso8583ServerIp(String iso8583ServerIp) {
        this.iso8583ServerIp = iso8583ServerIp;
    }

    /**
     * Initialisation sets its own dd-MM-yyyy format, replacing a format set here.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Read as a Boolean in initialisation, so it must be set before initialisation runs.
     */
    public void setIsChanelMultiplexed(Boolean isChanelMultiplexed) {
        this.isChanelMultiplexed = isChanelMultiplexed;
    }

    /**
     * Setting true makes initialiseImproved skip initialisation; setting false lets the next call
     * run it again.
     */
    public void setInitialised(boolean isInitialised) {
        this.isInitialised = isInitialised;
    }
}
