/*
 * Builds jPOS ISO 8583 request messages for echo, balance enquiry, account enquiry, reversal and
 * fund transfer. Each of these builders first makes sure the XML template collection is loaded
 * through XStream from xmlPathMessageInfo. It then copies the template's fixed fields for its
 * operation name into a new ISOMsg, and either fills request fields itself or hands the message to
 * the injected message manager with the STAN generator and bank code. The template path, manager,
 * STAN generator and bankid must be set before a builder runs. actualBankCode and bankName are
 * instance state, overwritten each time bankid is parsed. Mini statement and the two cheque
 * operations throw UnsupportedOperationException.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.constants.ISOVersion;
import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;
import com.dalbetra.iso8583.interfaces.IISO8583MessageManager;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
import com.dalbetra.iso8583.util.ISOMsgUtil;
import com.dalbetra.iso8583.util.Util;
import com.dalbetra.iso8583.xmlreader.IsoMessage;
import com.dalbetra.iso8583.xmlreader.IsoMessageCollector;
import com.dalbetra.iso8583.xmlreader.pojo.IsoMessageFieldPOJO;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.FileInputStream;
import java.util.StringTokenizer;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ISO8583GenericMessages implements IISO8583Messages {
    private static final Logger log = LoggerFactory.getLogger(ISO8583GenericMessages.class);

    private ISTANGenerator stanGenerator;

    private String xmlPathMessageInfo;

    /**
     * Cached after the first successful load and never reloaded while non-null, so later edits to
     * the XML file are not seen; a failed load leaves it null and the next builder call tries
     * again.
     */
    private IsoMessageCollector isoMessageCollector;

    private IISO8583MessageManager isoMessageManager;

    /**
     * Expected as "code-name"; getBankCode and isoMsgFundTransfer split it on "-" into
     * actualBankCode and bankName.
     */
    private String bankid;
    /**
     * accountEnquiry passes this value as it stands, so it holds whatever the setter or the most
     * recent parse of bankid left here.
     */
    private String actualBankCode;
    private String bankName;

    /**
     * Returns true when the collector is available, loading it on first use; a missing path or any
     * read or parse error gives false.
     */
    private boolean loadIsoMessageCollector() {
        boolean flag = false;
        if (this.isoMessageCollector == null) {
            log.info("isoMessageCollector was null");
            if (xmlPathMessageInfo == null || xmlPathMessageInfo.isEmpty()) {
                log.info("Message XML path not injected");
            } else {
                log.info("XMLPATHINOF:" + xmlPathMessageInfo);
                try (FileInputStream messageInfo = new FileInputStream(xmlPathMessageInfo)) {
                    XStream xStream = new XStream(new DomDriver());
                    // Only these three classes may be deserialized; an XML document naming any
                    // other type fails here and is logged as a load failure.
                    xStream.allowTypes(new Class[]{IsoMessageCollector.class, IsoMessage.class, IsoMessageFieldPOJO.class});
                    xStream.alias("isoMessage", IsoMessage.class);
                    xStream.alias("isoField", IsoMessageFieldPOJO.class);
                    xStream.alias("isoMessageCollector", IsoMessageCollector.class);
                    // isoField elements sit directly inside isoMessage and fill its
                    // isoMessageFields list, with no wrapper element.
                    xStream.addImplicitCollection(IsoMessage.class, "isoMessageFields", "isoField", IsoMessageFieldPOJO.class);
                    this.isoMessageCollector = (IsoMessageCollector) xStream.fromXML(messageInfo);
                    if (isoMessageCollector != null) {
                        flag = true;
                    }
                } catch (Exception e) {
                    log.info("Exception occured while loading:" + xmlPathMessageInfo + ". Exception:" + e.getMessage());
                }
            }
        } else {
            flag = true;
        }
        log.info("loadIsoMessageCollector() returns ::{}", flag);
        return flag;
    }

    /**
     * Finds the first template whose operation name equals messageOperation exactly and copies
     * each of its field number and value pairs into a fresh ISOMsg. The collector must already be
     * loaded, which each builder ensures by calling loadIsoMessageCollector first. Fields that
     * callers set afterwards replace template values with the same number.
     */
    public ISOMsg obtainISOMsgAsPerCollector(String messageOperation) throws Exception {
        ISOMsg isoMsg = new ISOMsg();

        IsoMessage isoMessage = null;
        for (IsoMessage message : this.isoMessageCollector.getIsoMessages()) {
            if (message.getMessageOperation().equals(messageOperation)) {
                isoMessage = message;
                break;
            }
        }
        if (isoMessage == null) {
            // Builders catch this and return an empty message or null, depending on the builder.
            throw new Exception("IsoMessage Format for operation: " + messageOperation + " is absent");
        }

        for (IsoMessageFieldPOJO isoMessageFieldPOJO : isoMessage.getIsoMessageFields()) {
            isoMsg.set(isoMessageFieldPOJO.getFieldNo(), isoMessageFieldPOJO.getValue());
        }

        log.info("static fields {}", isoMessage.getIsoMessageFields());
        return isoMsg;
    }

    @Override
    public ISOMsg isoMsgEcho() {
        ISOMsg m = new ISOMsg();
        if (loadIsoMessageCollector()) {
            try {
                m = this.obtainISOMsgAsPerCollector("ECHO");
                return this.isoMessageManager.getEchoMsg(m, stanGenerator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    @Override
    public ISOMsg isoMsgBalanceEnquiry(String accountNumber) {
        ISOMsg m = new ISOMsg();
        if (loadIsoMessageCollector()) {
            try {
                m = this.obtainISOMsgAsPerCollector("BALANCE_ENQUIRY");
                m.set(7, Util.getCurrentDateTimeForGlobus());
                m.set(11, this.getStanGenerator().generateSTAN());
                m.set(12, Util.getCurrentTimeForGlobus());

                m.set(13, Util.getCurrentDateForGlobus());
                m.set(15, Util.getCurrentDateForGlobus());

                String field102 = obtainAccountNumber(accountNumber);

                m.set(102, field102);
            } catch (ISOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    @Override
    public ISOMsg accountEnquiry(String accountNumber) {
        ISOMsg m = new ISOMsg();
        if (loadIsoMessageCollector()) {
            try {
                m = this.obtainISOMsgAsPerCollector("ACCOUNT_ENQUIRY");
                m = this.isoMessageManager.getAccountEnquiry(m, accountNumber, stanGenerator, actualBankCode);
            } catch (ISOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    @Override
    public ISOMsg getISOMessageForReversal(ISOReversalParams isoReversalParams) {
        ISOMsg isoMsg = null;
        if (this.loadIsoMessageCollector()) {
            try {
                isoMsg = this.obtainISOMsgAsPerCollector("REVERSAL");
                // Called for its effect: it parses bankid and refreshes actualBankCode just before
                // the manager receives it; a bankid without "-" throws here and the method returns
                // null.
                getBankCode();
                isoMsg = isoMessageManager.getReversalISOMsg(isoMsg, isoReversalParams, stanGenerator, actualBankCode);
            } catch (ISOException e) {
                log.info("exception while reading file::{}", xmlPathMessageInfo);
                isoMsg = null;
            } catch (Exception e) {
                log.info("iso message not created correctly due to exception::{} ", e.getMessage());
                isoMsg = null;
            }
        }
        return isoMsg;
    }

    /**
     * Prefixes "B" and the first three characters to an account number that does not start with
     * uppercase "B". For example "0011234567" becomes "B0010011234567", while "B0010011234567"
     * comes back unchanged. The check is case-sensitive, and input shorter than three characters
     * throws StringIndexOutOfBoundsException.
     */
    public String obtainAccountNumber(String accountNumber) {
        String field102 = "";
        if (!accountNumber.startsWith("B")) {
            String initialFrom = accountNumber.substring(0,3);
            log.info("Initial Branch code of "+accountNumber+" is "+initialFrom);
            field102 = "B" + initialFrom + accountNumber;
            log.info("Final account number: "+field102);
            return field102;
        } else {
            return accountNumber;
        }
    }

    @Override
    public ISOMsg isoMsgMiniStatement(String accountNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ISOMsg isoMsgFundTransfer(FundTransferParams fundTransferParams) {
        ISOMsg m = null;
        log.info(" inside isoMsgFund Transfer with bank id:" + bankid);
        if (loadIsoMessageCollector()) {
            log.info(" inside isoMsgFund Transfer2");
            try {
                log.info(" inside isoMsgFund Transfer3");
                m = this.obtainISOMsgAsPerCollector("FUND_TRANSFER");
                log.info(" inside isoMsgFund Transfer 4");
                // A missing or empty placeholder skips the issuer-id step. A placeholder that is
                // not a whole number throws, and the method then returns null.
                if (fundTransferParams.getEsewaIdPlaceHolder() == null || fundTransferParams.getEsewaIdPlaceHolder().isEmpty()) {

                } else {
                    int placeHolder = Integer.parseInt(fundTransferParams.getEsewaIdPlaceHolder());

                    if (fundTransferParams.isEsewaConcat() && fundTransferParams.getIssuerId() != null) {
                        // With the concatenation flag set and an issuer id present, the issuer id
                        // fills an empty placeholder field or is appended after a space to the
                        // template value; a template value "A1" with issuer id "77" gives "A1 77".
                        m.set(placeHolder, m.getValue(placeHolder) == null ? fundTransferParams.getIssuerId() : m.getValue(placeHolder) + " " + fundTransferParams.getIssuerId());
                    }
                }
                // bankid must have the form "code-name". With no "-" the second nextToken throws,
                // and the method returns null rather than the template without bank fields.
                StringTokenizer st = new StringTokenizer(bankid, "-");
                actualBankCode = st.nextToken();
                bankName = st.nextToken();
                // A non-empty map of original request fields rebuilds the message from that map
                // through ISOMsgUtil instead of calling the manager, and a 1993-version message
                // also gets the current date as its capture date.
                if (!fundTransferParams.getOriginalFundTransferISODetailMap().isEmpty()) {
                    ISOMsgUtil.getISOMessageFromOriginalISORequestMap(m, fundTransferParams.getOriginalFundTransferISODetailMap());
                    if (ISOMsgUtil.getISOVersion(m) == ISOVersion.ISO_VERSION_1993) {
                        ISOMsgUtil.setCurrentDateAsCaptureDate(m);
                    }
                } else {
                    log.info("Calling Injected Bank Message Manager");
                    // Only this branch consults the manager, passing the bank code just parsed
                    // from bankid.
                    m = this.isoMessageManager.getFundTransferForBank(m, fundTransferParams, stanGenerator, actualBankCode);
                }
            } catch (Exception e1) {
                log.info("Exception while IsoMessage Fund Transfer: " + e1.toString());
                m = null;
            }
        }
        return m;
    }

    @Override
    public ISOMsg isoMsgChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ISOMsg isoMsgChequeStop(StopChequePaymentParams stopChequePaymentParams) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ISTANGenerator getStanGenerator() {
        return stanGenerator;
    }

    public void setStanGenerator(ISTANGenerator stanGenerator) {
        this.stanGenerator = stanGenerator;
    }

    public String getXmlPathMessageInfo() {
        return xmlPathMessageInfo;
    }

    public void setXmlPathMessageInfo(String xmlPathMessageInfo) {
        this.xmlPathMessageInfo = xmlPathMessageInfo;
    }

    public String getBankid() {
        return bankid;
    }

    /**
     * Stores the raw value only; actualBankCode and bankName follow it only after getBankCode or
     * isoMsgFundTransfer parses it.
     */
    public void setBankid(String bankid) {

        this.bankid = bankid;

    }

    public String getActualBankCode() {
        return actualBankCode;
    }

    public void setActualBankCode(String actualBankCode) {
        this.actualBankCode = actualBankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    @Override
    public String getBankCode() {
        StringTokenizer st = new StringTokenizer(bankid, "-");
        actualBankCode = st.nextToken();
        bankName = st.nextToken();
        return actualBankCode;
    }

    public IISO8583MessageManager getIsoMessageManager() {
        return isoMessageManager;
    }

    public void setIsoMessageManager(IISO8583MessageManager isoMessageManager) {
        this.isoMessageManager = isoMessageManager;
    }
}
