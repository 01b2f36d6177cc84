/*
 * Sends fund transfer, reversal and account inquiry requests to a core banking server over a jPOS
 * channel, and turns the reply code in field 39 into an ApplicationResponse. Initialisation loads
 * three property files, builds a GenericPackager from packagerFile and picks a channel class by
 * channelType; initialiseImproved caches whether that worked. Each operation asks the injected
 * IISO8583Messages for the outgoing ISOMsg, sets the shared packager on it, sends it on the one
 * shared channel, reads a single reply and then disconnects the channel. Field 39 is compared with
 * the configured success code, and any other code is looked up in the responses properties,
 * falling back to the "unknown" entry.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.constants.Constants;
import com.dalbetra.iso8583.dto.ApplicationResponse;
import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;
import com.dalbetra.iso8583.entities.FundtransferRequest;
import com.dalbetra.iso8583.entities.ISO8583Request;
import com.dalbetra.iso8583.entities.ReversalRequest;
import com.dalbetra.iso8583.entities.ReversalResponse;
import com.dalbetra.iso8583.helpers.DBManagerHelper;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import com.dalbetra.iso8583.interfaces.IISO8583Tasks;
import com.dalbetra.iso8583.util.CBSConnectionUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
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
import org.slf4j.LoggerFactory;

/*
 * Tasks to perform fund transfer, reversal and account inquiry on ISO8583 protocol.
 */
public class ISO8583ProgressiveTasks implements IISO8583Tasks{

    //alternate logging using slf4j
    private final static org.slf4j.Logger log = LoggerFactory.getLogger(ISO8583ProgressiveTasks.class);
    /**
     * Packager built from packagerFile at initialisation, or injected through setIsoPackager; the
     * operations set it on every outgoing message before packing or sending.
     */
    private ISOPackager isoPackager;
    /**
     * The single connection used by all the operations, so calls on one instance share it; the
     * operations connect or check it, use it and then disconnect it.
     */
    private BaseChannel channel;
    /**
     * Builds the outgoing ISO messages (fund transfer, reversal, account enquiry) and supplies the
     * bank code logged during initialisation.
     */
    private IISO8583Messages iso8583Messages;
    /**
     * Core settings read here: channel.timeout.period, iso8583.server.ip, iso8583.server.port,
     * response.success.code, response.duplicate.code and account.name.field.
     */
    private Properties dalbetraISO8583properties;
    /**
     * Maps field-39 reply codes to readable messages, plus an "unknown" entry used when a code has
     * no non-empty text.
     */
    private Properties iso8583Responses;
    /**
     * User-facing failure texts, looked up by keys such as failed.conn.establish,
     * failed.forward.tx, failed.perform.tx and failed.response.received.
     */
    private Properties applicationMessages;
    /**
     * Read channel timeout passed to BaseChannel.setTimeout, which jPOS treats as milliseconds;
     * receive calls give up after this long without data.
     */
    private Integer channelTimeoutPeriod;
    private Integer iso8583ServerPort;
    private String iso8583ServerIp;
    private String packagerFile;
    private String applicationName;
    private String iso8583AccountBalance;
    private String dalbetraISO8583propertiesfile;
    private String iso8583Responsespropertiesfile;
    private String applicationMessagespropertiesfile;
    private String iso8583Messagepropertiesfile;
    private DateFormat dateFormat;
    private static final Logger isoLogger = new Logger();
    private String channelType;
    /**
     * When true, initialisation stops after loading properties, so the packager and channel must
     * come from setIsoPackager and setChannel instead.
     */
    private Boolean isChanelMultiplexed;
    private String isoLogPath;
    /**
     * Cached result of initializeISO8583System, read and written by initialiseImproved.
     */
    private boolean isInitialised = false;

    /*
     * Private method to initialize the different properties to be used
     * @return true if properties are loaded successfully else false
     */
    private boolean initializeInjectedProperties() {
        boolean flag = false;
        try {
            // Fresh Properties objects are created here, so any Properties injected through the
            // setters before this runs are replaced.
            dalbetraISO8583properties = new Properties();
            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            iso8583Responses = new Properties();
            applicationMessages = new Properties();
            log.info("Starting Loading Properties");
            
            
            // All three property files must be readable. Any IOException leaves the flag false, so
            // initialisation reports failure. Each stream is closed after its load.
            try (FileInputStream in = new FileInputStream(dalbetraISO8583propertiesfile)) {
                dalbetraISO8583properties.load(in);
            }
            try (FileInputStream in = new FileInputStream(iso8583Responsespropertiesfile)) {
                iso8583Responses.load(in);
            }
            try (FileInputStream in = new FileInputStream(applicationMessagespropertiesfile)) {
                applicationMessages.load(in);
            }

            // A missing or non-numeric value makes parseInt throw NumberFormatException, which is
            // not caught here and propagates to initializeISO8583System, whose generic catch then
            // returns false.
            channelTimeoutPeriod = Integer.parseInt(dalbetraISO8583properties.getProperty("channel.timeout.period"));

            iso8583ServerIp = dalbetraISO8583properties.getProperty("iso8583.server.ip");
            iso8583ServerPort = Integer.parseInt(dalbetraISO8583properties.getProperty("iso8583.server.port"));

            // Reached only when all three files loaded and both numbers parsed.
            flag = true;
        } catch (IOException ex) {
            log.info("Error while initilizating the injected Properties.:: {}", ex.getMessage());
        }
        return flag;
    }

    @PostConstruct
    /*
     * Private initialization of ISO8583 system to perform fund transfer
     * Following procedures/steps are followed after loading 
     * 	-- Packager
     * 	-- Channel 
     * @return true if system is initialized successfully else false
     */
    private boolean initializeISO8583System() {

        log.info("Initializing ISO8583 System...");

        try {
            // Properties must load first because the channel below needs the server address, port
            // and timeout they supply.
            if (initializeInjectedProperties()) {
                // A multiplexed setup counts as initialised without building a packager or channel
                // here.
                if(isChanelMultiplexed){
                    return true;
                }
                log.info("Loading packager:" + getPackagerFile());
                // GenericPackager reads the field definitions from the file at this path; a
                // missing or malformed file raises ISOException, caught below as a failed
                // initialisation.
                isoPackager = new GenericPackager(getPackagerFile());

                if (iso8583Messages == null) {
                    log.info("ISO8583Message is not injected");
                }
                String bankcode = iso8583Messages.getBankCode();
                
                log.info("Bank Code: " + bankcode + " | ChannelType: "+ channelType);
                
                // Matching is exact and case sensitive, so "PostChannel" or "asciichannel" fall to
                // the default branch.
                switch(channelType) {
                    
                    case "ASCIIChannel" :
                        log.info("Creating ASCIIChannel channel");
                        channel = new ASCIIChannel(iso8583ServerIp, iso8583ServerPort, isoPackager);
                        break;
                    case "PADChannel":
                        log.info("Creating PADChannel channel");
                        channel = new PADChannel(iso8583ServerIp, iso8583ServerPort, isoPackager);
                        break;
                    case "POSTChannel":
                        log.info("Creating POST channel");
                        // This channel gets a packager of its own rather than isoPackager,
                        // although the operations still set isoPackager on each message they send.
                        channel = new PostChannel(iso8583ServerIp, iso8583ServerPort, new EBLPackager());
                        break;
                    case "NACChannel":
                        log.info("Creating NACChannel channel");
                        // The null argument is the TPDU header, so messages go out without one.
                        channel = new NACChannel(iso8583ServerIp, iso8583ServerPort, isoPackager, null);
                        break;
                    default:
                        // No new channel is created, so channel keeps whatever it held; if none
                        // was injected, setTimeout below throws and the generic catch returns
                        // false.
                        log.info("No channel is initiliazed.");
                        break;
                }

                channel.setTimeout(channelTimeoutPeriod);

                return true;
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

    }

    @Override
    public ApplicationResponse sendEcho(){
        return null;
    }
    
    public ApplicationResponse getAccountBalanceLocalTest(String accountNumber) {
        return null;
    }

    @Override
    public ApplicationResponse getAccountBalance(String accountNumber) {
        return null;
    }

    @Override
    public ApplicationResponse getAccountMiniStatement(String accountNumber) {
        return null;
    }

    @Override
    public ApplicationResponse getChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams) {
        return null;
    }

    @Override
    public ApplicationResponse stopChequePayment(StopChequePaymentParams stopChequePaymentParams) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /*
     * Builds the fund transfer ISO message without sending it
     * @param fundTransferParams parameters require to perform fund transfer
     */
    @Override
    public void testTransferFund(FundTransferParams fundTransferParams){
        // Only builds the message; nothing is packed, sent or returned.
        iso8583Messages.isoMsgFundTransfer(fundTransferParams);
    }

    @Override
    public ApplicationResponse transferFund(FundTransferParams fundTransferParams) {
        log.info("Request for fund transfer: {}", fundTransferParams);
        // The ApplicationResponse is filled progressively, so an early return still carries
        // whatever request time, request text and status were set up to that point.
        ApplicationResponse applicationResponse = new ApplicationResponse();
        
        try {
            ISO8583Request iso8583Request = new ISO8583Request();
            // Status moves CHANNEL_NOT_CONNECTED, then CHANNEL_CONNECTED, REQUEST_SENT and finally
            // REQUEST_RECEIVED in handleFundtransferISOResponse, showing how far the exchange got.
            iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
            iso8583Request.setEntryDatetime(new java.sql.Timestamp(new java.util.Date().getTime()));
            iso8583Request.setRequestTraceId(fundTransferParams.getClientRequestTraceId());
            iso8583Request.setParametersinfo(fundTransferParams+"");
            iso8583Request.setRequestType(Constants.FUND_TRANSFER);

            if (iso8583Messages == null) {
                log.info("Danger ISO8583Messages is null");
            }

            
            
            // The message is built before the connection check, so a builder exception is reported
            // through the outer catch as failed.perform.tx.
            ISOMsg m = iso8583Messages.isoMsgFundTransfer(fundTransferParams);
            
            //check the channel connection
            if (!CBSConnectionUtil.isChannelConnected(channel) ) {
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                applicationResponse.setIsoRequestTime(new Date());
                
                // The finally block below still runs on this return and disconnects the channel.
                return applicationResponse;
            }
            iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);

            if(isoPackager == null){
                log.info("Default Iso Packager is null.");
            }

            if(m == null){
                log.info("Iso Message is null...........");
            }
            // The packager must be set before pack and send, since both use it to encode the
            // fields.
            m.setPackager(isoPackager);
            try {
                  
                String isorequeststring = this.readableIsoMessage(m);
                applicationResponse.setIsoRequestTime(new Date());
                byte[] bytedatasent = null;
                // Packing here serves only the log text; channel.send encodes the message again,
                // and new String uses the platform default charset.
                bytedatasent = m.pack();
                
                isorequeststring = isorequeststring + " . Packed info:"+new String(bytedatasent);
                log.info("ISO Request String sent: " + isorequeststring);
                applicationResponse.setIsorequest(isorequeststring);
                
                applicationResponse.setRequestISOMessage(m);
                // Overwrites the earlier request time, so the stored value is the moment just
                // before sending.
                applicationResponse.setIsoRequestTime(new Date());
                log.info("Sending request to ISO channel. .... ");
                channel.send(m);
                log.info("Request Sent. .... ");
                iso8583Request.setOperationStatus(Constants.REQUEST_SENT);
                // Builds a request entity from the sent message and links it to the tracking
                // record.
                FundtransferRequest fundtransferRequest = DBManagerHelper.getFundTransferRequestFromISOMsg(m);
                fundtransferRequest.setRequestId(iso8583Request);
                

            } catch (IOException ex) {
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.error("IOException occur while sending request: ", ex);
                applicationResponse.setIsoResponseTime(new Date());
                // The exception text replaces the configured failed.forward.tx message set just
                // above.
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

            ISOMsg response = new ISOMsg();
            try {
                log.info("Receiving the response from ISO.");
                // Blocks until a reply arrives or the channel timeout expires, which surfaces as
                // an IOException handled below.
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
                log.error("IOException while receiving the response: " + ex.getMessage());
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setIsoResponseTime(new Date());
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.error("ISOException while receiving the response: " + ex.getMessage());
                return applicationResponse;
            }
            log.info("Iso Response from CBS: "+response);
            // A reply was received; handleFundtransferISOResponse decides success or failure from
            // its field 39.
            return handleFundtransferISOResponse(response, iso8583Request, applicationResponse, fundTransferParams);
        } catch (Exception e) {
            // Any unexpected exception is printed and reported as a failed transaction.
            e.printStackTrace();
            applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
            applicationResponse.setStatus(false);
        } finally {
            // Runs on every exit from the try, including the early returns, so the channel is
            // closed after each fund transfer attempt.
            CBSConnectionUtil.disconnectChannel(channel);
        }
        return applicationResponse;
    }
    /* Print ISOMessage in readable format.
     * For example
     * <isopackager>
     *   MTI : 2200
     *   Field-3 : 760000
     *   Field-4 : 10101
     *   Field-11 : 000001
     *   Field-12 : 101010
     *   Field-13 : 1010
     *   Field-37 : 000000000001
     *   Field-38 : 121005
     *   Field-39 : 00
     *   Field-56 : 5c56c7be-bf07-463b-820d-93f06eae2e18
     *   Field-100 : 01050001
     *   Field-102 : 1000123456
     *   Field-103 : 1000333666
     *   Field-111 : FT
     * </isopackager>
     */

    public String readableIsoMessage(ISOMsg m){
        // Builds a one-line summary used for logging and stored on ApplicationResponse; an MTI
        // failure is written into the text instead of thrown.
        log.info("Converting the ISO message: "+m.toString());
        
        StringBuilder buff = new StringBuilder();
        try {
            buff.append("  MTI : " + m.getMTI());
        } catch (Exception e1) {
            buff.append("MTI exception:" + e1.toString());
        }
        // Visits field numbers 1 through getMaxField and appends only present fields, e.g. a
        // message with fields 3 and 4 yields "  MTI : 0200    Field-3 : 760000    Field-4 :
        // 10101".
        for (int i = 1; i <= m.getMaxField(); i++) {
            if (m.hasField(i)) {
                // No line break is added, so fields are separated only by the leading spaces of
                // each entry.
                buff.append("    Field-" + i + " : " + m.getString(i));
                
                
            }
        }
        return buff.toString();
    }

    public ApplicationResponse reverseTransferredFund(ISOReversalParams isoReversalParams) {
        // Unlike transferFund, this method opens the connection itself and calls disconnectChannel
        // separately on each path after connecting, with no finally block.
        ApplicationResponse applicationResponse = new ApplicationResponse();
        ISO8583Request iso8583Request = new ISO8583Request();
        iso8583Request.setOperationStatus(Constants.CHANNEL_NOT_CONNECTED);
        iso8583Request.setEntryDatetime(new java.sql.Timestamp(new java.util.Date().getTime()));
        iso8583Request.setRequestType(Constants.REV_FUND_TRANSFER);

        ISOMsg m = new ISOMsg();

        //make a connection to ISO for sending reversal request
        if (!channel.isConnected()) {
            try {
                // A connect failure returns before any disconnect is attempted.
                channel.connect();
            } catch (IOException ex) {
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.conn.establish"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }
        }
        //if connection is established then forward reversal request using original fund transfer request parameter data
        if (channel.isConnected()) {
            iso8583Request.setOperationStatus(Constants.CHANNEL_CONNECTED);
            
            // The reversal message is built from the original transfer's parameters only after the
            // connection is up.
            m = iso8583Messages.getISOMessageForReversal(isoReversalParams);
            m.setPackager(isoPackager);
            try {
                channel.send(m);
                iso8583Request.setOperationStatus(Constants.REQUEST_SENT);
                // Builds a reversal request entity from the sent message and links it to the
                // tracking record.
                ReversalRequest reversalRequest = DBManagerHelper.getReversalRequestFromISOMsg(m);
                reversalRequest.setRequestId(iso8583Request);
            } catch (IOException ex) {
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                // Each failure after connecting disconnects the channel before returning, since
                // there is no finally block.
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            } catch (ISOException ex) {
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                CBSConnectionUtil.disconnectChannel(channel);
                return applicationResponse;
            }
            ISOMsg response = new ISOMsg();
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
            // A null reply is reported as failed.response.received and the channel is still
            // disconnected below.
            if (response != null) {
				// update the ISO request object
                iso8583Request.setOperationStatus(Constants.REQUEST_RECEIVED);
                iso8583Request.setProcessedDatetime(new java.sql.Timestamp(new java.util.Date().getTime()));
                try {
                    // Builds a reversal response entity and links it to the tracking record as
                    // both its request and its parent request.
                    ReversalResponse reversalResponse = DBManagerHelper.getReversalResponseFromISOMsg(response);
                    reversalResponse.setRequestId(iso8583Request);
                    reversalResponse.setParentRequestId(iso8583Request);

                    // If field 39 is absent, getValue returns null and toString throws; the catch
                    // below reports that as failed.perform.tx.
                    log.debug("Received Response : [" + response.getValue(39) + "] "
                            + iso8583Responses.getProperty(response.getValue(39).toString()));

                    // getValue returns an Object compared with the configured string, e.g. a reply
                    // "00" matches when response.success.code is "00".
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                        //if success
                        String approvalCode = (response.hasField(38) ? response.getValue(38).toString() : "");
                        String field126 = (response.hasField(126) ? response.getValue(126).toString() : "");
                        // The transaction id comes from field 125, or an empty string when the
                        // reply lacks it.
                        applicationResponse.setTxId(response.hasField(125) ? response.getValue(125).toString() : "");

                        applicationResponse.setMessage("Fund Transferred reversed successfully from a/c no. : ");
                        applicationResponse.setStatus(true);
                    } else {
                        // A code counts as known only if its entry exists and is not empty; either
                        // way the raw code is kept as the error code.
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));

                        } else {
                            applicationResponse.setErrorCode(response.getValue(39).toString());
                            // Unmapped codes get the text of the "unknown" entry, which is null if
                            // that entry is missing.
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
            //disconnect the connections with ISO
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
        // The message is built before any channel work, so a null result returns failed.forward.tx
        // without connecting.
        ISOMsg isoMsg = iso8583Messages.getISOMessageForReversal(isoReversalParams);
        if (isoMsg == null) {
            // The reversal could not be built, so nothing is sent.
            ApplicationResponse notBuilt = new ApplicationResponse();
            notBuilt.setStatus(false);
            notBuilt.setMessage(applicationMessages.getProperty("failed.forward.tx"));
            return notBuilt;
        }
        // Packager set before the readable log and send, both of which rely on it.
        isoMsg.setPackager(isoPackager);
        ApplicationResponse applicationResponse = new ApplicationResponse();


        try{
            //connect to ISO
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
            //send reversal request to ISO
            try {
                // The readable form is built before sending so the log shows exactly what is about
                // to go out.
                log.info("sending iso request:{}", readableIsoMessage(isoMsg));
                channel.send(isoMsg);
                log.info("message sent successfully");
            } catch (IOException|ISOException ex) {
                log.info("exception while sending ISO request:{}",ex.getMessage());                
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.forward.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }

            // receive response
            try {
                log.info("receiving iso response");
                isoResponse = channel.receive();
                // readableIsoMessage is called on the reply, so a null reply throws outside these
                // catches and propagates after the finally disconnects.
                log.info("iso response received :{}", readableIsoMessage(isoResponse));
            } catch (IOException|ISOException ex) {
                log.info("exception while receiving response from ISO server:{}",ex.getMessage());
                applicationResponse.setStatus(false);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                log.info(Arrays.toString(ex.getStackTrace()));
                return applicationResponse;
            }

            // process response
            try {
                // A missing field 39 throws here and is caught below as failed.perform.tx.
                if (isoResponse.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                    applicationResponse.setMessage("Transaction reversal successful");
                    applicationResponse.setStatus(true);
                } else {
                    // Unlike the success path, failure keeps the reply code as the error code and
                    // uses the mapped text, or the "unknown" text when no non-empty entry exists.
                    if (iso8583Responses.getProperty(isoResponse.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(isoResponse.getValue(39).toString()))) {
                        applicationResponse.setErrorCode(isoResponse.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty(isoResponse.getValue(39).toString()));

                    } else {
                        applicationResponse.setErrorCode(isoResponse.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));

                    }
                    applicationResponse.setStatus(false);
                }

            } catch (Exception ex) {
                log.info("failed to perform txn due to exception ::{}",ex.getMessage());
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                applicationResponse.setStatus(false);
                return applicationResponse;

            }
        }finally {
            // Runs on every exit after the message is built, closing the channel whatever the
            // outcome.
            CBSConnectionUtil.disconnectChannel(channel);
        }

        return applicationResponse;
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
        // initializeISO8583System runs again only while the cached flag is false, so a failed
        // attempt is retried on the next call and a success is not repeated.
        if(!isInitialised){
            isInitialised = initializeISO8583System();
        }
        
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
        // Error codes returned are "00" for success, "-6" for connection or transport failure,
        // "-1" for a refused inquiry and "-2" for an exception while reading the reply.
        log.info("Account inquiry : {}", accountNumber);

        Date startDate = new Date();

        ApplicationResponse applicationResponse = new ApplicationResponse();
        try {
            // Returns "-6" without sending; this return is outside the inner finally, so no
            // disconnect is attempted.
            if (!CBSConnectionUtil.isChannelConnected(channel) ) {
                applicationResponse.setErrorCode("-6");
                return applicationResponse;
            }

            ISOMsg m = iso8583Messages.accountEnquiry(accountNumber);

            m.setPackager(isoPackager);
            try {
                try{
                    log.info("sending iso message");
                    // The message is sent first and only packed afterwards for the log text, so a
                    // send failure returns before any packing.
                    channel.send(m);
                }catch(IOException|ISOException ex){
                    log.error("Error while sending account enquiry msg to CBS. MSG::{} EX::{}",m,ex.getMessage());
                    applicationResponse.setErrorCode("-6");
                    return applicationResponse;
                }

                String isorequeststring = this.readableIsoMessage(m);
                byte[] bytedatasent = null;
                try {
                    // A pack failure is only logged, leaving bytedatasent null.
                    bytedatasent = m.pack();
                } catch (ISOException e) {
                    log.info("exception while invoking m.pack(). ::{}",e.getMessage());
                }
                isorequeststring = isorequeststring + " . Packed info:"+new String(bytedatasent);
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
                } catch (IOException|ISOException ex) {
                    log.error("Error while receiving response from  CBS EX::{} ",ex.getMessage());
                    applicationResponse.setErrorCode("-6");
                    return applicationResponse;
                }

                log.debug("Response : " + response);
                // A null reply returns with no error code or message set.
                if(response==null){
                    return applicationResponse;
                }

                try {
                    Map<String, String> details = new HashMap<>();
                    log.debug("Received Response : [" + response.getValue(39) + "] "
                            + iso8583Responses.getProperty(response.getValue(39).toString()));
                    if (response.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))){
                        // The field number holding the account details comes from
                        // account.name.field, trimmed before parsing, e.g. " 48 " selects field
                        // 48.
                        String accountName = response.getValue(Integer.parseInt(dalbetraISO8583properties.getProperty("account.name.field").trim())).toString();
                        log.info("Account inquiry Response {}",accountName);
                        applicationResponse.setErrorCode("00");
                        // The chosen field is split into named details by getAccountDetails.
                        applicationResponse.setMap(this.getAccountDetails(accountName));
                        return applicationResponse;
                    }else{
                        if (iso8583Responses.getProperty(response.getValue(39).toString()) != null && !"".equalsIgnoreCase(iso8583Responses.getProperty(response.getValue(39).toString()))) {
                            // Every refusal code maps to "-1"; only the message text varies with
                            // the reply code.
                            applicationResponse.setErrorCode("-1");
                            applicationResponse.setMessage(iso8583Responses.getProperty(response.getValue(39).toString()));
                        } else {
                            applicationResponse.setErrorCode("-1");
                            applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));
                        }
                    }
                    return applicationResponse;
                }catch (Exception ex){
                    log.info("ISO exception::{}",ex.getMessage());
                    // Any failure while reading the reply, such as a missing field 39 or a bad
                    // account.name.field value, becomes "-2" with the exception text as message.
                    applicationResponse.setErrorCode("-2");
                    applicationResponse.setMessage(ex.getMessage());
                    return applicationResponse;
                }
            } finally{
                // Runs for every return inside the inner try, disconnecting after any send
                // attempt.
                CBSConnectionUtil.disconnectChannel(channel);
            }
        } catch (Exception e1) {
            // Catches exceptions from the connection check or message building, returning the
            // response with nothing set.
            log.error("Error occured while iso log file initialize: " + e1.getMessage());
        }
        return applicationResponse;
    }

    private Map<String, String> getAccountDetails(String accountInquiryResponse) {
        // Splits a pipe-delimited record and keeps four positions by index; any other positions
        // are ignored.
        Map<String, String> accountDetail = new HashMap<>();

        // The pipe is escaped because split takes a regex; trailing empty segments are dropped, so
        // "a|b|c|N|e|T|S|" yields only 7 parts.
        String[] accountDetailArray = accountInquiryResponse.split("\\|");
        // Fewer than 8 parts gives an empty map, e.g. "a|b|c|NAME|e|SAV|ACTIVE|USD" gives
        // holder_name NAME, account_type SAV, account_status ACTIVE and account_currency USD.
        if(accountDetailArray.length>=8){
            accountDetail.put("holder_name",accountDetailArray[3]);
            accountDetail.put("account_type",accountDetailArray[5]);
            accountDetail.put("account_status",accountDetailArray[6]);
            accountDetail.put("account_currency",accountDetailArray[7]);

        }
        return accountDetail;
    }

    /*
         * Handles the Response of ISO after fund transfer request
         * @param responseISOMessage ISO Message response of fund transfer
         * @param iso8583Request ISO8583Request object 
         * @return ApplicationResponse containing the response
         * 
         */
    private ApplicationResponse handleFundtransferISOResponse( ISOMsg responseISOMessage, ISO8583Request iso8583Request, 
            ApplicationResponse applicationResponse, FundTransferParams fundTransferParams ){
        // Fills the passed ApplicationResponse in place and returns it; a null reply leaves it as
        // transferFund prepared it.
        if (responseISOMessage != null) {
			// update the ISO request object
            iso8583Request.setOperationStatus(Constants.REQUEST_RECEIVED);
            iso8583Request.setProcessedDatetime(new java.sql.Timestamp(new java.util.Date().getTime()));
            try {
                applicationResponse.setResponseISOMessage(responseISOMessage);

                log.info("Received Response : [" + responseISOMessage.getValue(39) + "] "
                        + iso8583Responses.getProperty(responseISOMessage.getValue(39).toString()));
                // Success when field 39 equals response.success.code; a missing field 39 throws
                // and ends in the catch below.
                if (responseISOMessage.getValue(39).equals(dalbetraISO8583properties.getProperty("response.success.code"))) {
                    //if success
                    applicationResponse.setErrorCode(responseISOMessage.getValue(39).toString());
                    applicationResponse.setMessage("Fund Transferred successfully from a/c no. : "
                            + fundTransferParams.getFromAccountNumber() + " to a/c no. : "
                            + fundTransferParams.getToAccountNumber());
                    applicationResponse.setStatus(true);
                } else if (responseISOMessage.getValue(39).equals(dalbetraISO8583properties.getProperty("response.duplicate.code"))) {
                    //if duplicate
                    applicationResponse.setErrorCode(dalbetraISO8583properties.getProperty("response.success.code"));
                    // A duplicate reply is treated as success, and the error code is set to the
                    // success code rather than the duplicate code, so callers see the same code
                    // either way.
                    applicationResponse.setMessage("Transaction already exist on CBS. Transferred successfully from a/c no. : "
                            + fundTransferParams.getFromAccountNumber() + " to a/c no. : "
                            + fundTransferParams.getToAccountNumber());
                    applicationResponse.setStatus(true);
                } else {
                    //if failed
                    if (iso8583Responses.getProperty(responseISOMessage.getValue(39).toString()) != null && 
                            !"".equalsIgnoreCase(iso8583Responses.getProperty(responseISOMessage.getValue(39).toString()))) {
                        // Failure keeps the raw field-39 code and uses its mapped text when that
                        // text exists and is not empty.
                        applicationResponse.setErrorCode(responseISOMessage.getValue(39).toString());
                        applicationResponse.setMessage(iso8583Responses.getProperty(responseISOMessage.getValue(39).toString()));

                    } else {
                        applicationResponse.setErrorCode(responseISOMessage.getValue(39).toString());
                        // Falls back to the "unknown" entry's text for codes without a usable
                        // mapping.
                        applicationResponse.setMessage(iso8583Responses.getProperty("unknown"));

                    }
                    applicationResponse.setStatus(false);
                }
            } catch (Exception ex) {
                // Any exception while reading the reply is logged with its stack trace and
                // reported as failed.perform.tx.
                log.info("exception while invoking 'handleFundtransferISOResponse()'",ex);
                applicationResponse.setMessage(applicationMessages.getProperty("failed.perform.tx"));
                applicationResponse.setStatus(false);
                return applicationResponse;
            }
        } else {
            // Only logged; status and message keep whatever transferFund had set.
            log.info("null CBS response ");
        }

        return applicationResponse;
    }

    /**
     * Lets the packager be supplied directly, as the multiplexed setup needs since initialisation
     * then builds none.
     */
    public void setIsoPackager(ISOPackager isoPackager) {
        this.isoPackager = isoPackager;
    }

    /**
     * Supplies the shared channel directly; an unmatched channelType during initialisation leaves
     * this value in place.
     */
    public void setChannel(BaseChannel channel) {
        this.channel = channel;
    }

    /**
     * Replaced by a new Properties object when initializeInjectedProperties runs.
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
       
    public void setIsChanelMultiplexed(Boolean isChanelMultiplexed) {
        // Must be set before initialisation runs, since initializeISO8583System unboxes this value
        // right after loading properties.
        this.isChanelMultiplexed = isChanelMultiplexed;
    }

    public void setInitialised(boolean isInitialised) {
        // Setting this to false makes the next initialiseImproved call run initialisation again.
        this.isInitialised = isInitialised;
    }
    
}
