/*
 * Runs banking requests over a jPOS PostChannel as ISO 8583 messages and turns each reply into an
 * ApplicationResponse. A caller first sets the properties file paths and the packager file, then
 * calls initialiseImproved. That call loads three Properties files and builds the packager and
 * channel once. The task methods dereference channel, so they need that step, or setChannel, to
 * have happened first. Each task connects if needed, gets its message from IISO8583Messages, sets
 * the packager, sends, receives, compares field 39 (the ISO 8583 response code) with a configured
 * success code, maps other codes to text and disconnects. The channel, packager, Properties and a
 * shared applicationResponse are state that successive calls all work on.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.constants.Constants;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.MiniStatementParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;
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
import java.util.logging.Level;

import org.jpos.iso.BaseChannel;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.channel.PostChannel;
import org.jpos.iso.packager.GenericPackager;
import org.jpos.util.SimpleLogListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods to perform ISO 8583 tasks
 *
 */
public class ISO8583EverestTask implements IISO8583Tasks {

    private static final Logger log = LoggerFactory.getLogger(ISO8583EverestTask.class);
    /**
     * Result object the task methods fill in. accountInquiry, transferFund and initialiseImproved
     * put a new one here, while the other tasks write into whatever object is already present. So
     * a field such as the error code or the balances, set by an earlier call, is still there when
     * a later call does not set it. With the no-argument constructor it stays null until
     * initialiseImproved or setApplicationResponse assigns it.
     */
    private ApplicationResponse applicationResponse;
    /**
     * Built from packagerFile by GenericPackager. Each task sets it on its outgoing message right
     * before sending, which pack() and send() need to encode the fields.
     */
    private ISOPackager isoPackager;
    /**
     * One PostChannel shared by every task on this instance. It is created unconnected. A task
     * connects it only when isConnected() is false and, on its normal path, disconnects at the
     * end. A connection left open by an early return is therefore picked up by the next call
     * without reconnecting.
     */
    private BaseChannel channel;
    /**
     * jPOS logger attached to the channel under the packager and channel realms.
     * initializeISO8583System gives it a System.out listener, and transferFund swaps in a new
     * logger that writes to a daily file.
     */
    private org.jpos.util.Logger isoLogger;
    private IISO8583Messages iso8583Messages;
    /**
     * Main configuration: channel.timeout.period, iso8583.server.ip, iso8583.server.port,
     * response.success.code, echo.success.code, response.duplicate.code and the account.* keys
     * used by accountInquiry. The tasks read the code keys on every call, so a replacement given
     * to setDalbetraISO8583properties after setup takes effect on the next request without
     * re-initialising.
     */
    private Properties dalbetraISO8583properties;
    /**
     * Maps a field 39 value, as text, to a description. The key "unknown" is the fallback when a
     * code has no entry or only an empty one.
     */
    private Properties iso8583Responses;
    /**
     * Caller-facing texts under keys such as failed.conn.establish, failed.forward.tx,
     * failed.perform.tx and failed.response.received. A missing key yields a null message, not an
     * error.
     */
    private Properties applicationMessages;
    /**
     * Timeout, port and IP are parsed from the main properties file. initializeISO8583SystemOld
     * builds no channel while the port or the timeout is still null.
     */
    private Integer channelTimeoutPeriod;
    private Integer iso8583ServerPort;
    private String iso8583ServerIp;
    /**
     * Packager definition path. initializeISO8583System passes it to GenericPackager as given,
     * while initializeISO8583SystemOld prefixes "src/main/resources/". The same value therefore
     * names different files depending on which path builds the packager.
     */
    private String packagerFile;
    private String successResponseCode;
    private String applicationName;
    /**
     * Paths read by initializeInjectedProperties. They must be set through the setters before
     * initialiseImproved. A null path makes the FileInputStream constructor throw
     * NullPointerException, which is not the IOException caught there.
     */
    private String dalbetraISO8583propertiesfile;
    private String iso8583Responsespropertiesfile;
    private String applicationMessagespropertiesfile;
    private String iso8583Messagepropertiesfile;
    private String channelType;
    /**
     * Set only from the result of initializeISO8583System. While it is false, every
     * initialiseImproved call repeats the whole setup, reloading all three files.
     */
    private boolean isInitialised = false;
    /**
     * Base name of the transfer log file. transferFund appends a hyphen and the current day as
     * dd-MM-yyyy and opens the file in append mode. All transfers on one day share one file, and a
     * new file starts when the day changes.
     */
    private String isoLogPath;
    /**
     * Stream over the current transfer log file, kept so that transferFund can close it once the
     * next file has opened.
     */
    private PrintStream isoLogStream;

    /**
     * Returns true only after all three files load and the timeout, IP, port and success code are
     * read. Integer.parseInt throws NumberFormatException when channel.timeout.period or
     * iso8583.server.port is missing or not a number. That is not an IOException, so it leaves
     * this method uncaught and reaches the caller of initialiseImproved.
     */
    public boolean initializeInjectedProperties() {
        boolean flag = false;
        try {
            this.dalbetraISO8583properties = new Properties();
            this.iso8583Responses = new Properties();
            this.applicationMessages = new Properties();
            // The three files are loaded in a fixed order, each stream closed after its load. Any
            // IOException stops loading at that point and leaves the later Properties objects
            // empty, and the method then returns false.
            try (FileInputStream in = new FileInputStream(this.getDalbetraISO8583propertiesfile())) {
                dalbetraISO8583properties.load(in);
            }
            System.out.println("Loaded:" + this.getDalbetraISO8583propertiesfile());
            System.out.println("Loading:" + this.getIso8583Responsespropertiesfile());
            try (FileInputStream in = new FileInputStream(this.getIso8583Responsespropertiesfile())) {
                iso8583Responses.load(in);
            }
            System.out.println("Loaded:" + this.getIso8583Responsespropertiesfile());
            System.out.println("Loading:" + this.getApplicationMessagespropertiesfile());
            try (FileInputStream in = new FileInputStream(this.getApplicationMessagespropertiesfile())) {
                applicationMessages.load(in);
            }
            System.out.println("Loaded:" + this.getApplicationMessagespropertiesfile());
            this.channelTimeoutPeriod = Integer.parseInt(dalbetraISO8583properties.getProperty("channel.timeout.period"));
            System.out.println("Read Channel Time out Property: " + this.channelTimeoutPeriod);
            // A missing IP leaves null here; the value is only used when PostChannel is
            // constructed.
            this.iso8583ServerIp = dalbetraISO8583properties.getProperty("iso8583.server.ip");
            System.out.println("Read ISO8583 Server IP: " + this.iso8583ServerIp);
            this.iso8583ServerPort = Integer.parseInt(dalbetraISO8583properties.getProperty("iso8583.server.port"));
            System.out.println("Read ISO8583 Server Port: " + this.iso8583ServerPort);
            // "response.success.code" is stored here, but the task methods read the same key
            // directly from dalbetraISO8583properties on every response.
            this.successResponseCode = dalbetraISO8583properties.getProperty("response.success.code");
            System.out.println("successResponseCode should be: " + this.successResponseCode);
            flag = true;

        } catch (IOException ex) {
            // The failure goes to java.util.logging rather than the SLF4J logger. flag stays
            // false, so the caller stops setup before the packager is built.
            java.util.logging.Logger.getLogger(ISO8583GenericTasks.class.getName()).log(Level.SEVERE, null, ex);
        }
        return flag;
    }

    /**
     * Default Constructor
     */
    public ISO8583EverestTask() {
    }

    /**
     * Creates the task and initializes the ISO8583 channel
     *
     * @param iso8583Messages iso8583Message
     * @param applicationName name used for the channel loggers
     */
    public ISO8583EverestTask(IISO8583Messages iso8583Messages, String applicationName) {
        this.iso8583Messages = iso8583Messages;
        // Created here so the tasks have an object to fill even if initialiseImproved, which
        // replaces it, is never called.
        this.applicationResponse = new ApplicationResponse();
        this.applicationName = applicationName;
        // This runs with whatever the fields hold at construction time. Only iso8583Messages,
        // applicationResponse and applicationName are assigned before the call, so no port or
        // timeout is known yet and the channel is left to initialiseImproved.
        initializeISO8583SystemOld();
    }

    /**
     * Creates the task with the default application name
     *
     * @param iso8583Messages object
     */
    public ISO8583EverestTask(IISO8583Messages iso8583Messages) {
        // "DalbeTra-Tx" becomes the prefix of both channel logger realms.
        this(iso8583Messages, "DalbeTra-Tx");
    }

    /**
     * Initialize the ISO8583 system and parse configuration
     *
     */
    private boolean initializeISO8583System() {

        // Properties come first because the channel's IP, port and timeout are read from them;
        // then the packager, then the channel. Any failing step returns false. Fields assigned
        // before the failure stay assigned, and a later initialiseImproved call rebuilds all of
        // them.
        boolean flag = false;
        log.info("Initializing ISO8583 System");
        try {
            // If the properties fail to load, the method returns false before the packager and
            // channel are built, as it does on an ISOException or SocketException.
            flag = this.initializeInjectedProperties();
            if (!flag) {
                System.out.println("FAILURE IN INITIALIZATION");
                return false;
            }
            System.out.println("Loading packager:" + packagerFile);
            // GenericPackager reads the field definitions from packagerFile exactly as given. An
            // unreadable or invalid file ends in the ISOException caught below.
            isoPackager = new GenericPackager(packagerFile);
        } catch (ISOException e) {
            System.out.println(e);
            return false;
        }
        // The channel is only constructed here, not connected; each task opens the connection
        // itself.
        channel = new PostChannel(iso8583ServerIp, iso8583ServerPort, isoPackager);
        try {
            // A SocketException from setTimeout returns false, so isInitialised stays false even
            // though channel has already been assigned.
            channel.setTimeout(channelTimeoutPeriod);
        } catch (SocketException ex) {
            log.info(ex.getMessage());
            return false;

        }
        isoLogger = new org.jpos.util.Logger();
        isoLogger.addListener(new SimpleLogListener(System.out));
        // The logger is registered under two realms, "<applicationName> packager" and
        // "<applicationName> channel". For the default name the realms are "DalbeTra-Tx packager"
        // and "DalbeTra-Tx channel".
        channel.setLogger(isoLogger, getApplicationName() + " packager");
        channel.setLogger(isoLogger, getApplicationName() + " channel");

        flag = true;
        return flag;
    }

    /**
     * Initialize the ISO8583 system
     *
     */
    private void initializeISO8583SystemOld() {

        // Unlike initializeISO8583System, this path reads nothing from files and never changes
        // isInitialised. A packager or timeout failure is only printed or logged and setup
        // continues, so the channel can be built around a null packager.
        log.info("Initializing ISO8583 System");
        if (iso8583ServerPort == null || channelTimeoutPeriod == null) {
            log.info("ISO8583 server port or channel timeout not set yet");
            return;
        }
        try {
            isoPackager = new GenericPackager("src/main/resources/" + packagerFile);
        } catch (ISOException e) {
            System.out.println(e);
        }
        channel = new PostChannel(iso8583ServerIp, iso8583ServerPort, isoPackager);
        try {
            channel.setTimeout(channelTimeoutPeriod);
        } catch (SocketException ex) {
            log.info(ex.getMessage());

        }
        isoLogger = new org.jpos.util.Logger();
        isoLogger.addListener(new SimpleLogListener(System.out));
        channel.setLogger(isoLogger, applicationName + " packager");
        channel.setLogger(isoLogger, applicationName + " channel");

    }

    @Override
    public ApplicationResponse sendEcho() {
        // Reports success when field 39 equals echo.success.code, not response.success.code. A
        // failure is reported under the applicationMessages key for the step that failed.
        // Connecting gives failed.conn.establish, sending gives failed.forward.tx, and receiving
        // or reading the reply gives failed.perform.tx. A null reply gives
        // failed.response.received.
        log.debug("Request for ECHO Message");
        ISOMsg m = new ISOMsg();
        // Connecting only when not already connected lets a connection left open by an earlier
        // call be reused.
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                /**
                 * Unable to establish Connection
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        // Checked again because connect() can return without an open connection. The else branch
        // then disconnects and reports failed.conn.establish.
        if (channel.isConnected()) {
            // The builder's message replaces the placeholder above. The packager must be set on it
            // before send() can encode it.
            m = getIso8583Messages().isoMsgEcho();
            m.setPackager(isoPackager);
            try {
                channel.send(m);
            } catch (IOException ex) {
                /**
                 * Unable to forward Txn for further processing
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                /**
                 * Unable to forward Txn for further processing
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                // With the timeout set during setup, a reply that does not arrive in time surfaces
                // as an IOException here and is reported as failed.perform.tx.
                response = channel.receive();
            } catch (IOException ex) {
                /**
                 * Unable to perform Transaction
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                /**
                 * Unable to perform Transaction
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            if (response != null) {
                try {
                    // If the reply has no field 39, getValue returns null and toString() throws.
                    // The catch below turns that into failed.perform.tx.
                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    // equals compares the field's object with the configured String, so it matches
                    // only when field 39 holds exactly that text.
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("echo.success.code"))) {
                        /**
                         * Echo Received
                         */
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(applicationMessages.getProperty("success.echo.received"));
                        applicationResponse.setStatus(Boolean.TRUE);
                    } else {
                        /**
                         * Other Response
                         */
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        applicationResponse.setStatus(Boolean.FALSE);
                    }
                } catch (Exception ex) {
                    // This return skips the disconnect below. The channel can therefore still be
                    // connected when the next task runs, and that task then skips its connect.
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(Boolean.FALSE);
                    return applicationResponse;
                }
            } else {
                /**
                 * No Response
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(Boolean.FALSE);
                log.debug("No Response received.");
            }
            try {
                // The channel is closed after each exchange. A failing disconnect overwrites the
                // result already set, so even a received echo is then reported as
                // failed.conn.establish with status false.
                channel.disconnect();
            } catch (IOException ex) {
                /**
                 * Unable to close connection
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
        } else {
            // Reached only when the connect above returned without connecting; the disconnect
            // releases the channel before the failure is reported.
            try {
                channel.disconnect();
            } catch (IOException ex) {
                /**
                 * Unable to close connection
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }

            /**
             * Could not establish connection
             */
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(Boolean.FALSE);
            log.debug("Connection to the server could not be established");
        }
        return applicationResponse;
    }

    @Override
    public ApplicationResponse getAccountBalance(String accountNumber) {
        // Follows the same steps as sendEcho but tests field 39 against response.success.code. On
        // success, AccountBalanceModifier parses field 48 into the balances object, and the ledger
        // balance, as text, becomes the message.
        log.debug("Request Balance Enquiry for account number : " + accountNumber);
        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            m = getIso8583Messages().isoMsgBalanceEnquiry(accountNumber);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                response = channel.receive();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            if (response != null) {
                try {
                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        // Field 48 must be present in a successful reply. If it is absent,
                        // toString() throws and the catch reports failed.perform.tx even though
                        // field 39 signalled success.
                        String accountBalance = response.getValue(48).toString();
                        AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
                        applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        // getAccountBalances runs again on the same string, so the message shows
                        // the ledger balance held in the balances just stored.
                        applicationResponse.setMessage(accountBalanceModifier.getAccountBalances(accountBalance).getLedgerBalance().toString());
                        applicationResponse.setStatus(Boolean.TRUE);

                    } else {
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        applicationResponse.setStatus(Boolean.FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(Boolean.FALSE);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(Boolean.FALSE);
                log.debug("No Response received.");
            }
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
        } else {
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(Boolean.FALSE);
            log.debug("Connection to the server could not be established");
        }
        return applicationResponse;
    }

    @Override
    public ApplicationResponse accountInquiry(String accountNumber) {
        // Unlike the other tasks, this one starts from a new ApplicationResponse and reports
        // through the error code and a map instead of status and message. It gives "-6" for any
        // connect, send or receive failure and "00" on success. It gives "-1" for a non-success
        // field 39 or for any failure while reading the reply.
        log.debug("Account inquiry : " + accountNumber);

        // A new object here means nothing from earlier calls carries into this result, and status
        // and message stay unset.
        applicationResponse = new ApplicationResponse();

        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                log.error("Error while connecting CBS");
                applicationResponse.setErrorCode("-6");
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            m = getIso8583Messages().accountEnquiry(accountNumber);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
            } catch (IOException ex) {
                log.error("Error while sending to  CBS");
                applicationResponse.setErrorCode("-6");
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {

                log.error("Error while sending to  CBS");
                applicationResponse.setErrorCode("-6");
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                response = channel.receive();
            } catch (IOException ex) {

                log.error("Error while sending to  CBS");
                applicationResponse.setErrorCode("-6");
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {

                log.error("Error while sending to  CBS");
                applicationResponse.setErrorCode("-6");
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            if (response != null) {
                try {
                    Map<String, String> map = new HashMap<>();

                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        // The field numbers come from configuration. A missing or non-numeric
                        // account.balance.field or account.name.field makes parseInt throw. A
                        // configured field absent from the reply makes toString() throw. Both end
                        // in the catch with "-1".
                        String accountBalance = response.getValue(Integer.parseInt(dalbetraISO8583properties.getProperty("account.balance.field"))).toString();
                        AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
                        applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));

                        // One reply field carries both the holder name and the status.
                        // account.name.split and account.status.split give the character range of
                        // each within it.
                        String accountName = response.getValue(Integer.parseInt(dalbetraISO8583properties.getProperty("account.name.field"))).toString();
                        map.put("holder_name", getAccountName(accountName, dalbetraISO8583properties.getProperty("account.name.split")));
                        map.put("account_status", getAccountStatus(accountName, dalbetraISO8583properties.getProperty("account.status.split")));
                        // The map's balance is the available balance as text, while the balances
                        // object set above carries the full set.
                        map.put("balance", accountBalanceModifier.getAvailableBalance());
                        applicationResponse.setErrorCode("00");
                        applicationResponse.setMap(map);
                        // This return and the "-1" returns all leave before the disconnect below,
                        // so the channel stays connected after any non-null reply.
                        return applicationResponse;
                    } else {
                        applicationResponse.setErrorCode("-1");
                        return applicationResponse;
                    }
                } catch (Exception ex) {

                    applicationResponse.setErrorCode("-1");
                    return applicationResponse;
                }
            }
            // Reached only when receive returned null. The result then carries no error code,
            // since nothing set one on the new object.
            try {
                channel.disconnect();
            } catch (IOException ex) {
            }
        } else {
            try {
                channel.disconnect();
            } catch (IOException ex) {
            }
        }
        return applicationResponse;
    }

    @Override
    public ApplicationResponse doReversal(ISOReversalParams isoReversalParams) {
        // A reversal runs through reverseTransferredFund, sharing its channel and its
        // applicationResponse.
        return reverseTransferredFund(isoReversalParams);
    }

    /**
     * The range is "start-end", used as substring bounds with end exclusive. An empty field gives
     * "".
     */
    private String getAccountName(String accountName, String fieldRange) {
        // Example: with range "0-5" and field "  ABC  XYZ", substring(0, 5) gives "  ABC" and trim
        // gives "ABC". An end past the field's length throws. So do a range without a hyphen, a
        // null field, and a null range with a non-empty field. In accountInquiry any of these is
        // caught and reported as "-1".
        if (!accountName.isEmpty()) {
            String[] split = fieldRange.split("-");
            return accountName.substring(Integer.parseInt(split[0]), Integer.parseInt(split[1])).trim();
        }
        return "";
    }

    /**
     * This follows the same "start-end" slicing as getAccountName.
     */
    private String getAccountStatus(String accountName, String fieldRange) {
        // Example: with range "30-31" and a 40-character field, only the character at index 30 is
        // returned, trimmed, so a blank there gives "". The same exceptions as in getAccountName
        // apply.
        if (!accountName.isEmpty()) {
            String[] split = fieldRange.split("-");
            return accountName.substring(Integer.parseInt(split[0]), Integer.parseInt(split[1])).trim();
        }
        return "";
    }

    /**
     * Send Mini Statement request and retrieve Mini Statement object from ISO8583 server
     *
     * @param accountNumber to identify user
     *
     * @return ApplicationResponse holding the mini statement
     */
    @Override
    public ApplicationResponse getAccountMiniStatement(String accountNumber) {
        // On success this reads field 48 for balances and field 125 for the raw statement. The raw
        // text is both the message and the input to MiniStatementGenerator, whose output becomes
        // the response messages. If either field is absent, the code throws inside the try and the
        // call reports failed.perform.tx.
        log.debug("Request Mini Statement for account number : " + accountNumber);
        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            m = getIso8583Messages().isoMsgMiniStatement(accountNumber);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                response = channel.receive();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            if (response != null) {
                try {
                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        String accountBalance = response.getValue(48).toString();
                        AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
                        applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
                        String miniStatement = response.getValue(125).toString();
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(miniStatement);
                        // The ledger balance is passed as the balance from which
                        // MiniStatementGenerator works with the raw statement lines.
                        Double balance = accountBalanceModifier.getAccountBalances(accountBalance).getLedgerBalance();
                        System.out.println("Balance : " + balance);

                        MiniStatementParams miniStatementParams = new MiniStatementParams();
                        miniStatementParams.setCurrentBalance(balance);
                        miniStatementParams.setRawMiniStatement(miniStatement);

                        applicationResponse.setResponseMessages(MiniStatementGenerator.getMiniStatement(miniStatementParams));
                        applicationResponse.setStatus(Boolean.TRUE);
                    } else {
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        applicationResponse.setStatus(Boolean.FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(Boolean.FALSE);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(Boolean.FALSE);
                log.debug("No Response received.");
            }
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
        } else {
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(Boolean.FALSE);
            log.debug("Connection to the server could not be established");
        }
        return applicationResponse;
    }

    /**
     * Send ChequeStatusInformation Request
     *
     * @param chequeStatusInformationParams objects
     *
     * @return ApplicationResponse
     */
    @Override
    public ApplicationResponse getChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams) {
        // Only the success branch is specific to this request. The connect, send, receive, failure
        // messages and disconnect follow getAccountBalance step for step.
        log.debug("Request Cheque Status Information for account number : " + chequeStatusInformationParams.getAccountNumber());
        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            // The builder receives the whole params object and decides which values go into which
            // fields.
            m = getIso8583Messages().isoMsgChequeStatusInformation(chequeStatusInformationParams);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                response = channel.receive();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            if (response != null) {
                try {
                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        // Field 125 must be present on success, or toString() throws and the call
                        // is reported as failed. Its value is the cheque's status, given as the message.
                        String checkColourCode = response.getValue(125).toString();
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage(checkColourCode);
                        applicationResponse.setStatus(Boolean.TRUE);
                    } else {
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        applicationResponse.setStatus(Boolean.FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(Boolean.FALSE);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(Boolean.FALSE);
                log.debug("No Response received.");
            }
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
        } else {
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(Boolean.FALSE);
            log.debug("Connection to the server could not be established");
        }
        return applicationResponse;
    }

    /**
     * Send ChequeStop Request
     *
     * @param stopChequePaymentParams objects
     *
     * @return ApplicationResponse
     */
    @Override
    public ApplicationResponse stopChequePayment(StopChequePaymentParams stopChequePaymentParams) {
        // A successful stop is judged from field 39 alone. No other reply field is read, and the
        // message is the fixed text "Cheque Stop Success" rather than a properties entry.
        log.debug("Request Cheque Stop Information for account number : " + stopChequePaymentParams.getAccountNumber());
        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            m = getIso8583Messages().isoMsgChequeStop(stopChequePaymentParams);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                response = channel.receive();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            if (response != null) {
                try {
                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage("Cheque Stop Success");
                        applicationResponse.setStatus(Boolean.TRUE);
                    } else {
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        applicationResponse.setStatus(Boolean.FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(Boolean.FALSE);
                    return applicationResponse;
                }
            } else {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(Boolean.FALSE);
                log.debug("No Response received.");
            }
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
        } else {
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(Boolean.FALSE);
            log.debug("Connection to the server could not be established");
        }
        return applicationResponse;
    }

    @Override
    public ApplicationResponse transferFund(FundTransferParams fundTransferParams) {
        // A new result each call means the request and response strings stored below belong to
        // this transfer only. Besides the usual steps, this method records progress in an
        // ISO8583Request and keeps readable copies of both messages. It also treats
        // response.duplicate.code as a success.
        applicationResponse = new ApplicationResponse();

        // Each call builds a new jPOS logger and re-registers it on the shared channel. Later
        // calls to other methods on this instance also log to the file opened here, which stays
        // open until the next transfer replaces it.
        isoLogger = new org.jpos.util.Logger();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date currentDate = new Date();
        try {
            // The new file is opened before the old stream is closed. If opening fails, the catch
            // leaves the channel on its previous logger and the old stream open. isoLogger,
            // however, already holds the new logger, which has no listener.
            FileOutputStream fos = new FileOutputStream(this.getIsoLogPath() + "-" + dateFormat.format(currentDate), true);
            if (isoLogStream != null) {
                isoLogStream.close();
            }
            isoLogStream = new PrintStream(fos);
            isoLogger.addListener(new SimpleLogListener(isoLogStream));
            channel.setLogger(isoLogger, getApplicationName() + " packager");
            channel.setLogger(isoLogger, getApplicationName() + " channel");
        } catch (Exception e1) {
            System.out.println("Exception while intialising JPOS Logger:" + e1.toString());
        }


        //Fetch the parametersInfo
        String parameters = fundTransferParams.getFromAccountNumber() + "|"
                + fundTransferParams.getToAccountNumber() + "|" + fundTransferParams.getTransactionCurrencyCode() + "|" + fundTransferParams.getTransactionAmount()
                + "|" + fundTransferParams.getCommissionPartnerAccount() + "|" + fundTransferParams.getFeeAmount() + "|" + fundTransferParams.getField125() + "|" + fundTransferParams.getField126();
        ISO8583Request iso8583Request = new ISO8583Request();
        // The status advances through CHANNEL_NOT_CONNECTED, CHANNEL_CONNECTED, REQUEST_SENT and
        // REQUEST_RECEIVED as each step completes. Its final value shows how far the transfer got.
        iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
        iso8583Request.setEntryDatetime(new Timestamp(System.currentTimeMillis()));
        iso8583Request.setRequestTraceId(fundTransferParams.getClientRequestTraceId());
        iso8583Request.setParametersinfo(parameters);
        iso8583Request.setRequestType(Constants.FUND_TRANSFER);
        ISOMsg m = new ISOMsg();
        // Only a warning is printed. The getIso8583Messages() call below then throws
        // NullPointerException, which this method does not catch.
        if (this.iso8583Messages == null) {
            System.out.println("Danger ISO8583Messages is null");
        }
        // Unlike the other tasks, the message is built before connecting, and a null result is
        // checked only after the connection step.
        m = getIso8583Messages().isoMsgFundTransfer(fundTransferParams);


        if (!channel.isConnected()) {
            try {
                System.out.println("Before connection attempt creating POST CHANNEL hjdgsfjgdsjfgds");

                channel.connect();
                System.out.println("After connection attempt");
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                System.out.println("Before Logger Started");
                log.info(Arrays.toString(ex.getStackTrace()));
                System.out.println("After log closed");
                return applicationResponse;
            }
        }
        boolean testflag = true;
        if (!channel.isConnected() && !testflag) {
            try {
                channel.disconnect();
            } catch (IOException ex) {
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
            /**
             * Could not establish connection
             */
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(Boolean.FALSE);
            log.debug("Connection to the server could not be established");
        } else {
            System.out.println("After connection hello");
            iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);
            System.out.println("After connection hello2");
            if (isoPackager == null) {
                System.out.println("isopackager is null");
            }
            System.out.println("After connection hello3");
            if (m == null) {
                // The message could not be built, so nothing is sent.
                System.out.println("m is null.After connection hello99");
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            m.setPackager(isoPackager);
            System.out.println("After connection hello4");
            try {

                // The readable form is taken before pack(), which needs the packager set just
                // above. The packed bytes become a String in the platform charset and are appended
                // after " . Packed info:". The whole text is stored on the result even if the send
                // then fails.
                String isorequeststring = readableIsoMessage(m);
                byte[] bytedatasent = m.pack();

                isorequeststring += " . Packed info:" + new String(bytedatasent);
                System.out.println("ISO Request String sent" + isorequeststring);
                applicationResponse.setIsorequest(isorequeststring);



                System.out.println("We are trying to transfer fund hello 2");
                channel.send(m);
                System.out.println("We are trying to transfer fund hello 3");
                // REQUEST_SENT is recorded only after send() returns without throwing.
                iso8583Request.setOperationStatus(Constants.REQUEST_SENT);

                System.out.println("We are trying to transfer fund hello 4");


                System.out.println("We are trying to transfer fund hello 5");

            } catch (IOException ex) {

                /**
                 * Unable to forward Txn for further processing
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                /**
                 * Unable to forward Txn for further processing
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();

            try {
                response = channel.receive();
                // The readable reply, prefixed with two spaces, is kept on the result for the
                // caller alongside the request text.
                String isoresponsestring = "  " + readableIsoMessage(response);
                System.out.println("ISO Response String sent 21" + isoresponsestring);
                applicationResponse.setIsoresponse(isoresponsestring);
            } catch (IOException ex) {
                /**
                 * Unable to perform Transaction
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {

                /**
                 * Unable to perform Transaction
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            log.debug("Response : " + response);
            System.out.println("We are trying to transfer fund hello 12");
            if (response != null) {
                // The received status and the processed time are recorded only for a non-null
                // reply.
                iso8583Request.setOperationStatus(Constants.REQUEST_RECEIVED);
                System.out.println("We are trying to transfer fund hello 13");
                iso8583Request.setProcessedDatetime(new Timestamp(System.currentTimeMillis()));
                System.out.println("We are trying to transfer fund hello 14");
                try {

                    // The reply is mapped to a FundtransferResponse inside the try, so a mapping
                    // failure is reported as failed.perform.tx even when field 39 would have shown
                    // success.
                    FundtransferResponse fundtransferResponse = DBManagerHelper.getFundTransferResponseFromISOMsg(response);
                    fundtransferResponse.setRequestId(iso8583Request);
                    System.out.println("We are trying to transfer fund hello 15");
                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    System.out.println("We are trying to transfer fund hello 16");
                    System.out.println("Response code 39 recieved is :" + response.getValue(39));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage("Fund Transferred successfully from a/c no. : " + fundTransferParams.getFromAccountNumber() + " to a/c no. : " + fundTransferParams.getToAccountNumber());
                        applicationResponse.setStatus(Boolean.TRUE);

                    } else if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.duplicate.code"))) {
                        applicationResponse.setErrorCode(dalbetraISO8583properties.getProperty("response.success.code"));
                        applicationResponse.setMessage("Transaction already exist on CBS. Fund Transferred successfully from a/c no. : " + fundTransferParams.getFromAccountNumber() + " to a/c no. : " + fundTransferParams.getToAccountNumber());
                        applicationResponse.setStatus(Boolean.TRUE);
                    } else {
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            System.out.println("We are trying to transfer fund hello 20");
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        applicationResponse.setStatus(Boolean.FALSE);
                    }
                } catch (Exception ex) {
                    // Returns before the disconnect below, leaving the channel as it is for the
                    // next call.
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(Boolean.FALSE);
                    return applicationResponse;
                }
            } else {
                /**
                 * No Response
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(Boolean.FALSE);
                log.debug("No Response received.");
            }
            try {
                channel.disconnect();
            } catch (IOException ex) {
                /**
                 * Unable to close connection
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
        }
        return applicationResponse;
    }

    public ApplicationResponse reverseTransferredFund(ISOReversalParams isoReversalParams) {
        // Sends a reversal for the client request trace id. On success it reads balances from
        // field 48 and sets the transaction id from field 125, or "" when that field is absent. It
        // reuses the shared applicationResponse rather than starting a new one.
        log.debug("Request for fund transfer Reversal for client request ID : " + isoReversalParams.getClientRequestTraceId());

        //Fetch the parametersInfo
        String parameters = "CRID:" + isoReversalParams.getClientRequestTraceId();
        ISO8583Request iso8583Request = new ISO8583Request();
        iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
        iso8583Request.setEntryDatetime(new Timestamp(System.currentTimeMillis()));
        iso8583Request.setRequestTraceId(isoReversalParams.getClientRequestTraceId());
        iso8583Request.setParametersinfo(parameters);
        iso8583Request.setRequestType(Constants.REV_FUND_TRANSFER);

        ISOMsg m = new ISOMsg();
        if (!channel.isConnected()) {
            try {
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        if (channel.isConnected()) {
            iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);
            m = getIso8583Messages().getISOMessageForReversal(isoReversalParams);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
                iso8583Request.setOperationStatus(Constants.REQUEST_SENT);
                // The ReversalRequest is built from the sent message inside the same try as
                // send(). An ISOException while building it is therefore reported as
                // failed.forward.tx even though the message already went out.
                ReversalRequest reversalRequest = DBManagerHelper.getReversalRequestFromISOMsg(m);
                reversalRequest.setRequestId(iso8583Request);



            } catch (IOException ex) {
                /**
                 * Unable to forward Txn for further processing
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                /**
                 * Unable to forward Txn for further processing
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
            try {
                response = channel.receive();
            } catch (IOException ex) {
                /**
                 * Unable to perform Transaction
                 */
                applicationResponse.setStatus(Boolean.FALSE);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                /**
                 * Unable to perform Transaction
                 */
                applicationResponse.setStatus(Boolean.FALSE);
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
                    // requestId and parentRequestId both point at the one ISO8583Request built for
                    // this reversal.
                    ReversalResponse reversalResponse = DBManagerHelper.getReversalResponseFromISOMsg(response);
                    reversalResponse.setRequestId(iso8583Request);
                    reversalResponse.setParentRequestId(iso8583Request);

                    log.debug("Received Response : [" + response.getValue(39) + "] " + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        // Field 48 is required on success; its absence throws and is caught below.
                        // Fields 38, 125 and 126 are optional and default to "".
                        String accountBalance = response.getValue(48).toString();
                        AccountBalanceModifier accountBalanceModifier = new AccountBalanceModifier(accountBalance);
                        applicationResponse.setAccountBalances(accountBalanceModifier.getAccountBalances(accountBalance));
                        String approvalCode = response.hasField(38) ? response.getValue(38).toString() : "";
                        String field126 = response.hasField(126) ? response.getValue(126).toString() : "";
                        applicationResponse.setTxId(response.hasField(125) ? response.getValue(125).toString() : "");
                        applicationResponse.setErrorCode(response.getValue(39).toString());
                        applicationResponse.setMessage("Fund Transferred reversed successfully from a/c no. : ");
                        applicationResponse.setStatus(Boolean.TRUE);

                    } else {
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                        applicationResponse.setStatus(Boolean.FALSE);
                    }
                } catch (Exception ex) {
                    applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                    applicationResponse.setStatus(Boolean.FALSE);
                    // Unlike the other tasks, this catch hands the channel to
                    // CBSConnectionUtil.disconnectChannel before returning.
                    CBSConnectionUtil.disconnectChannel(channel);
                    return applicationResponse;
                }
            } else {
                /**
                 * No Response
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.response.received"));
                applicationResponse.setStatus(Boolean.FALSE);
                log.debug("No Response received.");
            }
            try {
                channel.disconnect();
            } catch (IOException ex) {
                /**
                 * Unable to close connection
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }
        } else {
            try {
                channel.disconnect();
            } catch (IOException ex) {
                /**
                 * Unable to close connection
                 */
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setStatus(Boolean.FALSE);
                return applicationResponse;
            }

            /**
             * Could not establish connection
             */
            applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
            applicationResponse.setStatus(Boolean.FALSE);
            log.debug("Connection to the server could not be established");
        }
        return applicationResponse;
    }

    @Override
    public boolean initialiseImproved() {

        System.out.println("INITIALISING......");
        // The result object is replaced on every call, even when setup already succeeded and is
        // not repeated.
        applicationResponse = new ApplicationResponse();
        // Once the flag is true, later calls skip setup. Changed file paths or packager settings
        // are only picked up after setInitialised(false).
        if (!this.isInitialised) {
            this.isInitialised = this.initializeISO8583System();
        }
        // The result says whether the channel was built, now or by an earlier call.
        return this.isInitialised;
    }

    @Override
    public void initialise() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void testTransferFund(FundTransferParams fundTransferParams) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * The name prefixes the logger realms each time a logger is attached, so a change affects only
     * attachments made afterwards.
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getDalbetraISO8583propertiesfile() {
        return dalbetraISO8583propertiesfile;
    }

    public void setDalbetraISO8583propertiesfile(String dalbetraISO8583propertiesfile) {
        this.dalbetraISO8583propertiesfile = dalbetraISO8583propertiesfile;
    }

    public String getIso8583Responsespropertiesfile() {
        return iso8583Responsespropertiesfile;
    }

    public void setIso8583Responsespropertiesfile(String iso8583Responsespropertiesfile) {
        this.iso8583Responsespropertiesfile = iso8583Responsespropertiesfile;
    }

    public String getApplicationMessagespropertiesfile() {
        return applicationMessagespropertiesfile;
    }

    public void setApplicationMessagespropertiesfile(String applicationMessagespropertiesfile) {
        this.applicationMessagespropertiesfile = applicationMessagespropertiesfile;
    }

    public String getIso8583Messagepropertiesfile() {
        return iso8583Messagepropertiesfile;
    }

    public void setIso8583Messagepropertiesfile(String iso8583Messagepropertiesfile) {
        this.iso8583Messagepropertiesfile = iso8583Messagepropertiesfile;
    }

    public IISO8583Messages getIso8583Messages() {
        return iso8583Messages;
    }

    /**
     * Replaces the message builder for every later task. A null here makes the next task throw
     * NullPointerException when it asks for its message.
     */
    public void setIso8583Messages(IISO8583Messages iso8583Messages) {
        this.iso8583Messages = iso8583Messages;
    }

    /**
     * Produces a one-line dump: the MTI, then each present field in ascending order. For a message
     * whose MTI is M and which holds only fields 3 and 39, the result is "  MTI : M    Field-3 :
     * ...    Field-39 : ...". An MTI that cannot be read is replaced by its exception text, and
     * the dump continues.
     */
    public String readableIsoMessage(ISOMsg m) {
        StringBuilder buff = new StringBuilder();


        try {
            buff.append("  MTI : " + m.getMTI());
        } catch (Exception e1) {
            buff.append("MTI exception:" + e1.toString());
        }
        // Starting at 1 skips field 0, which is already written as the MTI. The bound is
        // inclusive, so the highest present field is included.
        for (int i = 1; i <= m.getMaxField(); i++) {

            if (m.hasField(i)) {
                buff.append("    Field-" + i + " : " + m.getString(i));
            }
        }
        return buff.toString();
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    /**
     * @return the isoLogPath
     */
    public String getIsoLogPath() {
        return isoLogPath;
    }

    /**
     * @param isoLogPath the isoLogPath to set
     */
    public void setIsoLogPath(String isoLogPath) {
        this.isoLogPath = isoLogPath;
    }

    /**
     * @return the applicationResponse
     */
    public ApplicationResponse getApplicationResponse() {
        // Returns the shared object itself, which later task calls write into.
        return applicationResponse;
    }

    /**
     * @param applicationResponse the applicationResponse to set
     */
    public void setApplicationResponse(ApplicationResponse applicationResponse) {
        this.applicationResponse = applicationResponse;
    }

    /**
     * @return the isoPackager
     */
    public ISOPackager getIsoPackager() {
        return isoPackager;
    }

    /**
     * @param isoPackager the isoPackager to set
     */
    public void setIsoPackager(ISOPackager isoPackager) {
        // The next task uses a packager set here. initialiseImproved overwrites it only while
        // setup has not yet succeeded.
        this.isoPackager = isoPackager;
    }

    /**
     * @return the channel
     */
    public BaseChannel getChannel() {
        return channel;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(BaseChannel channel) {
        // A channel set here replaces the one from setup for all later tasks. initialiseImproved
        // builds a new one over it only while isInitialised is false.
        this.channel = channel;
    }

    /**
     * @return the isoLogger
     */
    public org.jpos.util.Logger getIsoLogger() {
        return isoLogger;
    }

    /**
     * @param isoLogger the isoLogger to set
     */
    public void setIsoLogger(org.jpos.util.Logger isoLogger) {
        // Only stores the field; the channel keeps whatever logger was last passed to setLogger.
        this.isoLogger = isoLogger;
    }

    /**
     * @return the dalbetraISO8583properties
     */
    public Properties getDalbetraISO8583properties() {
        return dalbetraISO8583properties;
    }

    /**
     * @param dalbetraISO8583properties the dalbetraISO8583properties to set
     */
    public void setDalbetraISO8583properties(Properties dalbetraISO8583properties) {
        // initializeInjectedProperties replaces this object when setup runs, so values set here
        // before initialiseImproved are discarded.
        this.dalbetraISO8583properties = dalbetraISO8583properties;
    }

    /**
     * @return the iso8583Responses
     */
    public Properties getIso8583Responses() {
        return iso8583Responses;
    }

    /**
     * @param iso8583Responses the iso8583Responses to set
     */
    public void setIso8583Responses(Properties iso8583Responses) {
        // As with the main configuration, setup replaces this object, so only a value set after
        // initialiseImproved remains in use.
        this.iso8583Responses = iso8583Responses;
    }

    /**
     * @return the applicationMessages
     */
    public Properties getApplicationMessages() {
        return applicationMessages;
    }

    /**
     * @param applicationMessages the applicationMessages to set
     */
    public void setApplicationMessages(Properties applicationMessages) {
        this.applicationMessages = applicationMessages;
    }

    /**
     * @return the channelTimeoutPeriod
     */
    public Integer getChannelTimeoutPeriod() {
        return channelTimeoutPeriod;
    }

    /**
     * @param channelTimeoutPeriod the channelTimeoutPeriod to set
     */
    public void setChannelTimeoutPeriod(Integer channelTimeoutPeriod) {
        // Changes the field only. An existing channel keeps the timeout it was given during setup,
        // and setup overwrites this value from the file.
        this.channelTimeoutPeriod = channelTimeoutPeriod;
    }

    /**
     * @return the iso8583ServerPort
     */
    public Integer getIso8583ServerPort() {
        return iso8583ServerPort;
    }

    /**
     * @param iso8583ServerPort the iso8583ServerPort to set
     */
    public void setIso8583ServerPort(Integer iso8583ServerPort) {
        // Like the timeout, the port reaches a channel only when setup constructs one, and setup
        // reads it from the file first.
        this.iso8583ServerPort = iso8583ServerPort;
    }

    /**
     * @return the iso8583ServerIp
     */
    public String getIso8583ServerIp() {
        return iso8583ServerIp;
    }

    /**
     * @param iso8583ServerIp the iso8583ServerIp to set
     */
    public void setIso8583ServerIp(String iso8583ServerIp) {
        this.iso8583ServerIp = iso8583ServerIp;
    }

    /**
     * @return the packagerFile
     */
    public String getPackagerFile() {
        return packagerFile;
    }

    /**
     * @param packagerFile the packagerFile to set
     */
    public void setPackagerFile(String packagerFile) {
        this.packagerFile = packagerFile;
    }

    /**
     * @return the successResponseCode
     */
    public String getSuccessResponseCode() {
        return successResponseCode;
    }

    /**
     * @param successResponseCode the successResponseCode to set
     */
    public void setSuccessResponseCode(String successResponseCode) {
        this.successResponseCode = successResponseCode;
    }

    /**
     * @return the isInitialised
     */
    public boolean isInitialised() {
        return isInitialised;
    }

    /**
     * @param isInitialised the isInitialised to set
     */
    public void setInitialised(boolean isInitialised) {
        // Setting true makes initialiseImproved skip setup entirely. Setting false makes the next
        // call rebuild the properties, the packager and the channel.
        this.isInitialised = isInitialised;
    }
}
