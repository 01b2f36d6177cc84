/*
 * Builds jPOS ISOMsg request messages for a core-banking host: echo, balance enquiry, mini
 * statement, account enquiry, fund transfer, reversal, cheque status and cheque stop. Most
 * messages are built field by field in code from constants. Account enquiry and fund transfer
 * instead start from an XML template, which is read once with XStream from xmlPathMessageInfo and
 * cached in isoMessageCollector, so that path must be set before either is first called. Each STAN
 * comes from the injected generator, except in fund transfer, where the caller supplies it. A
 * reversal copies its original data from a recorded fund-transfer request.
 */
package com.dalbetra.iso8583;

import com.dalbetra.iso8583.constants.FinacleConstants;
import com.dalbetra.iso8583.dto.ChequeStatusInformationParams;
import com.dalbetra.iso8583.dto.FundTransferParams;
import com.dalbetra.iso8583.dto.ISOReversalParams;
import com.dalbetra.iso8583.dto.StopChequePaymentParams;
import com.dalbetra.iso8583.interfaces.IISO8583Messages;
import com.dalbetra.iso8583.interfaces.ISTANGenerator;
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

public class ISO8583EverestMessages implements IISO8583Messages {

	/**
	 * Source of field 11 for every message except fund transfer; replaceable through the setter.
	 */
	private ISTANGenerator stanGenerator;
	private String xmlPathMessageInfo;
	private String bankid;
	private String actualBankCode;
	private String bankName;

	/**
	 * Null until a load succeeds; once set it is never reloaded, even if xmlPathMessageInfo
	 * changes later.
	 */
	private IsoMessageCollector isoMessageCollector;

	public ISO8583EverestMessages(ISTANGenerator stanGenerator) {
		this.stanGenerator = stanGenerator;
	}

	public ISO8583EverestMessages() {
		// The no-argument constructor falls back to the STANGenerator class.
		this.stanGenerator = new STANGenerator();
	}

	/**
	 * Returns true when a collector is available, either cached or just parsed. It returns false
	 * when the path is null or empty, or when parsing throws; in that case the field stays null
	 * and the next call retries.
	 */
	public boolean loadIsoMessageCollector() {
		System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED");
		boolean flag = false;
		System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED1");
		if (this.isoMessageCollector == null) {
			System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED2");
			if (this.xmlPathMessageInfo != null && !this.xmlPathMessageInfo.isEmpty()) {

				System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED 10");
				System.out.println("XMLPATHINOF:" + this.xmlPathMessageInfo);

				try {
					XStream xstream = new XStream(new DomDriver());
					// Only these three classes are accepted from the XML; any other type named in
					// the file makes fromXML throw, which the catch below reports.
					xstream.allowTypes(new Class[]{IsoMessageCollector.class, IsoMessage.class, IsoMessageFieldPOJO.class});

					xstream.alias("isoMessage", IsoMessage.class);
					xstream.alias("isoField", IsoMessageFieldPOJO.class);
					xstream.alias("isoMessageCollector", IsoMessageCollector.class);

					// isoField elements sit directly inside isoMessage with no wrapping list
					// element, and are gathered into its isoMessageFields collection.
					xstream.addImplicitCollection(IsoMessage.class, "isoMessageFields", "isoField",
							IsoMessageFieldPOJO.class);
					// The stream is closed whether or not fromXML succeeds.
					try (FileInputStream fi = new FileInputStream(this.xmlPathMessageInfo)) {
						System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED 4");
						this.isoMessageCollector = (IsoMessageCollector) xstream.fromXML(fi);
						System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED 6");
						if (this.isoMessageCollector != null) {
							flag = true;
						}
						System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED 7");
					}
					System.out.println("LOAD ISO MESSAGE COLLECTOR CALLED8");
				} catch (Exception e) {
					System.out.println("Exception occured while loading:" + xmlPathMessageInfo + ". Exception:"
							+ e.toString());

				}
			} else {
				System.out.println("Message XML path not injected");
			}
		} else {
			System.out.println("GotchhaAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
			flag = true;

		}
		return flag;

	}

	/**
	 * Needs a loaded collector, since it reads isoMessageCollector without checking it. The first
	 * template whose operation equals the argument wins, and each of its fields is copied into a
	 * fresh ISOMsg in file order, so a repeated field number keeps the later value.
	 */
	public ISOMsg obtainISOMsgAsPerCollector(String messageOperation) throws Exception {

		ISOMsg isoMsg = new ISOMsg();

		System.out.println(" inside obtainISOMsgFund Transfer 1");
		IsoMessage isoMessage = null;
		System.out.println(" inside obtainISOMsgFund Transfer 2");
		for (IsoMessage message : this.isoMessageCollector.getIsoMessages()) {
			if (message.getMessageOperation().equals(messageOperation)) {
				isoMessage = message;
				break;
			}
		}
		// Fails loudly rather than sending an empty message for an unknown operation name.
		if (isoMessage == null) {
			throw new Exception("IsoMessage Format for operation: " + messageOperation + " is absent");

		}

		for (IsoMessageFieldPOJO isoMessageFieldPOJO : isoMessage.getIsoMessageFields()) {
			System.out.println("" + isoMessageFieldPOJO.getFieldNo() + "," + isoMessageFieldPOJO.getValue());
			isoMsg.set(isoMessageFieldPOJO.getFieldNo(), isoMessageFieldPOJO.getValue());
		}

		return isoMsg;
	}

	@Override
	public ISOMsg isoMsgEcho() {
		ISOMsg m = new ISOMsg();
		try {
			m.setMTI(FinacleConstants.MTI_NW_MGMT);
			m.set(11, getStanGenerator().generateSTAN());
			m.set(12, Util.getCurrentDateTime());
			m.set(24, FinacleConstants.FX_CODE_ECHO);
			m.set(59, "F1ECHO");
			m.set(123, FinacleConstants.DELIVERY_CH_CTRL_ID);
		} catch (ISOException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public ISOMsg accountEnquiry(String accountNumber) {
		ISOMsg m = new ISOMsg();
		if (this.loadIsoMessageCollector()) {
			try {
				m = obtainISOMsgAsPerCollector("ACCOUNT_ENQUIRY");
				m.set(11, getStanGenerator().generateSTAN());
				m.set(12, Util.getCurrentDateTime());
				m.set(17, Util.getCurrentDate());
				String branchCode = Util.padRight("0140", " ", 8);
				String bankId = Util.padRight(FinacleConstants.bankId, " ", 11);
				// Field 102 joins three segments with no separators: bank id padded to 11, branch
				// padded to 8, then the account number. The account therefore starts after the
				// first 19 characters, provided both pads give exactly those widths.
				m.set(102, bankId + branchCode + accountNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return m;
	}

	@Override
	public ISOMsg isoMsgBalanceEnquiry(String accountNumber) {
		ISOMsg m = new ISOMsg();
		try {
			m.setMTI(FinacleConstants.MTI_TX);
			m.set(2, "00");
			m.set(3, FinacleConstants.PROCESSING_CODE_BAL_ENQ);
			m.set(4, "00");
			m.set(11, getStanGenerator().generateSTAN());
			m.set(12, Util.getCurrentDateTime());
			m.set(17, Util.getCurrentDate());
			m.set(24, FinacleConstants.FX_CODE_AUTH_REQ);
			m.set(32, "00");
			m.set(41, "EBL001");
			m.set(49, "524");
			String branchCode = Util.padRight("0140", " ", 8);
			String bankId = Util.padRight(FinacleConstants.bankId, " ", 11);
			String field102 = bankId + branchCode + accountNumber;
			m.set(102, field102);
			m.set(123, FinacleConstants.DELIVERY_CH_CTRL_ID);
		} catch (ISOException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public ISOMsg isoMsgMiniStatement(String accountNumber) {
		ISOMsg m = new ISOMsg();
		try {
			m.setMTI(FinacleConstants.MTI_TX);
			m.set(2, "00");
			m.set(3, FinacleConstants.PROCESSING_CODE_MINI_STMT);
			m.set(4, "00");
			m.set(11, getStanGenerator().generateSTAN());
			m.set(12, Util.getCurrentDateTime());
			m.set(17, Util.getCurrentDate());
			m.set(24, FinacleConstants.FX_CODE_AUTH_REQ);
			m.set(32, "00");
			m.set(41, "BOK001");
			m.set(49, "524");
			String branchCode = Util.padRight("00", " ", 8);
			String bankId = Util.padRight(FinacleConstants.bankId, " ", 11);
			String field102 = bankId + branchCode + accountNumber;
			m.set(102, field102);
			m.set(123, FinacleConstants.DELIVERY_CH_CTRL_ID);
			m.set(125, "TEST");
		} catch (ISOException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public ISOMsg isoMsgFundTransfer(FundTransferParams fundTransferParams) {
		ISOMsg m = new ISOMsg();
		String toAccountLeftPadding = "  ";
		// The collector loads once and is cached; if the XML path is unset or loading fails, the
		// bare empty ISOMsg is returned with no MTI or fields. If the template is missing or a
		// field can't be set, null is returned, so that no partial message is sent.
		if (this.loadIsoMessageCollector()) {
			System.out.println(" inside isoMsgFund Transfer2");
			try {
				m = obtainISOMsgAsPerCollector("FUND_TRANSFER");

				m.set(4, Util.FloatAmtToStringFormatAmt(fundTransferParams.getTransactionAmount()));
				m.set(11, fundTransferParams.getStanId());
				m.set(12, fundTransferParams.getDateTime());
				m.set(17, Util.getCurrentDate());
				m.set(43, fundTransferParams.getField43());
				String branchCode = Util.padRight("0140", " ", 8);
				String bankId = Util.padRight(FinacleConstants.bankId, " ", 11);
				String field102 = bankId + branchCode + fundTransferParams.getFromAccountNumber();
				// The two leading spaces shift field 103 by two characters compared with field
				// 102, even though the bank and branch segments are the same.
				String field103 = toAccountLeftPadding + bankId + branchCode + fundTransferParams.getToAccountNumber();
				m.set(102, field102);
				m.set(103, field103);
				// Field 41 carries narration1 and field 32 carries narration2, replacing whatever
				// the template set there.
				m.set(41, fundTransferParams.getNarration1());
				m.set(32, fundTransferParams.getNarration2());
			} catch (ISOException e) {
				e.printStackTrace();
				m = null;
			} catch (Exception e) {
				e.printStackTrace();
				m = null;
			}
		}
		return m;
	}

	@Override
	public ISOMsg getISOMessageForReversal(ISOReversalParams isoReversalParams) {
		ISOMsg m = new ISOMsg();
		try {
			m.setMTI(FinacleConstants.MTI_REV);
			String originalMti = isoReversalParams.getFundtransferRequest().getMti();
			String originalAmount = isoReversalParams.getFundtransferRequest().getField4();
			String originalStan = isoReversalParams.getFundtransferRequest().getField11();
			String originalDateTime = isoReversalParams.getFundtransferRequest().getField12();
			String originalAcquirer = isoReversalParams.getFundtransferRequest().getField32();
			String originalCurrency = isoReversalParams.getFundtransferRequest().getField49();
			String fundTxFromAccount = isoReversalParams.getFundtransferRequest().getField102();
			m.set(2, "00");
			m.set(3, FinacleConstants.PROCESSING_CODE_REV);
			m.set(4, originalAmount);
			m.set(11, getStanGenerator().generateSTAN());
			m.set(12, Util.getCurrentDateTime());
			m.set(17, Util.getCurrentDate());
			m.set(24, FinacleConstants.FX_CODE_REV);
			m.set(32, originalAcquirer);
			m.set(49, originalCurrency);

			// original data elements: MTI, STAN, date-time, acquirer id length, acquirer id
			String field56 = originalMti + Util.padLeft(originalStan, "0", 12)
					+ originalDateTime + Util.padLeft(String.valueOf(originalAcquirer.length()), "0", 2)
					+ originalAcquirer;
			m.set(56, field56);
			m.set(102, fundTxFromAccount);
			m.set(103, isoReversalParams.getFundtransferRequest().getField103());

			m.set(123, FinacleConstants.DELIVERY_CH_CTRL_ID);
		} catch (ISOException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public ISOMsg isoMsgChequeStatusInformation(ChequeStatusInformationParams chequeStatusInformationParams) {
		ISOMsg m = new ISOMsg();
		String accountNumber = chequeStatusInformationParams.getAccountNumber();
		Integer chequeStartNo = chequeStatusInformationParams.getChequeStartNo();
		Integer noOfLeaves = chequeStatusInformationParams.getLeavesCount();
		try {
			m.setMTI(FinacleConstants.MTI_TX);
			m.set(2, "00");
			m.set(3, FinacleConstants.PROCESSING_CODE_CHQ_INFO);
			m.set(11, getStanGenerator().generateSTAN());
			m.set(12, Util.getCurrentDateTime());
			m.set(17, Util.getCurrentDate());
			m.set(24, FinacleConstants.FX_CODE_AUTH_REQ);
			m.set(32, "00");
			m.set(49, "NPR");
			// Example: start number 1001 and 25 leaves give "1001" padded to 16, then "25" padded
			// to 3.
			String field62 = Util.padRight(chequeStartNo.toString(), " ", 16)
					+ Util.padRight(noOfLeaves.toString(), " ", 3);
			m.set(62, field62);
			// Reads the first two characters of the account; an account shorter than two
			// characters makes substring throw, and that exception is not caught here.
			String branchCode = Util.padRight(accountNumber.substring(0, 2), " ", 8);
			String bankId = Util.padRight(FinacleConstants.bankId, " ", 11);
			String field102 = bankId + branchCode + accountNumber;
			m.set(102, field102);
			m.set(123, FinacleConstants.DELIVERY_CH_CTRL_ID);
		} catch (ISOException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public ISOMsg isoMsgChequeStop(StopChequePaymentParams stopChequePaymentParams) {
		ISOMsg m = new ISOMsg();
		String accountNumber = stopChequePaymentParams.getAccountNumber();
		String reasonCode = stopChequePaymentParams.getReasonCode();
		Integer chequeStartNo = stopChequePaymentParams.getChequeStartNo();
		Integer noOfLeaves = stopChequePaymentParams.getLeavesCount();
		try {
			m.setMTI(FinacleConstants.MTI_TX);
			m.set(2, "00");
			m.set(3, FinacleConstants.PROCESSING_CODE_CHQ_STOP);
			m.set(4, "00");
			m.set(11, getStanGenerator().generateSTAN());
			m.set(12, Util.getCurrentDateTime());
			m.set(17, Util.getCurrentDate());
			m.set(24, FinacleConstants.FX_CODE_AUTH_REQ);
			m.set(32, "00");
			m.set(41, "BOK001");
			// Zero-padded on the left, unlike the space-padded cheque status field. Example: 1001,
			// 25 and reason "R1" give "00001001" + "025" + "R1" padded to 5.
			String field62 = Util.padLeft(chequeStartNo.toString(), "0", 8)
					+ Util.padLeft(noOfLeaves.toString(), "0", 3) + Util.padRight(reasonCode, " ", 5);
			m.set(62, field62);
			String branchCode = Util.padRight("00", " ", 8);
			String bankId = Util.padRight(FinacleConstants.bankId, " ", 11);
			String field102 = bankId + branchCode + accountNumber;
			m.set(102, field102);
			m.set(123, FinacleConstants.DELIVERY_CH_CTRL_ID);
			m.set(125, "LOST");
		} catch (ISOException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public String getBankCode() {
		System.out.println("Reached DIPSSHSHH 2");
		// bankid is expected as "<code>-<name>"
		StringTokenizer st = new StringTokenizer(bankid, "-");
		actualBankCode = st.nextToken();

		bankName = st.nextToken();
		return actualBankCode;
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

	/**
	 * Must be called before the first template-based request; after a successful load, a new path
	 * has no effect.
	 */
	public void setXmlPathMessageInfo(String xmlPathMessageInfo) {
		this.xmlPathMessageInfo = xmlPathMessageInfo;
	}

	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}
}
