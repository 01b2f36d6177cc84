/*
 * Splits a raw mini-statement string into fixed-length records and turns each into a
 * MiniStatement. A static initializer sets field widths and offsets from MiniStatementConstants
 * and lets a properties file override any of them; here each offset is read on its own, not
 * chained from the widths. getMiniStatement cuts the string into records and passes each to
 * getMiniStatementElements with a running balance. It then updates that balance from the record's
 * sign and amount before the next record. main runs the parser on a sample string.
 */
package com.dalbetra.iso8583.util;

import com.dalbetra.iso8583.constants.MiniStatementConstants;
import com.dalbetra.iso8583.dto.MiniStatement;
import com.dalbetra.iso8583.dto.MiniStatementParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiniStatementGenerator {

    private static final Logger log = LoggerFactory.getLogger(MiniStatementGenerator.class);

    /**
     * Loaded once in the static initializer, then read again on each getMiniStatement call for the
     * record length.
     */
    private static Properties miniStatementProperties;
    private String miniStatement;
    private Integer statementLength;

    /**
     * Widths and offsets within one record, shared by all calls. The properties file may override
     * each one separately, so offsets and widths must be kept consistent by hand.
     */
    private static Integer sizeTxDate;
    private static Integer sizeTxReportCode;
    private static Integer sizeTxParticular;
    private static Integer sizeTxType;
    private static Integer sizeFormattedAmt;

    private static Integer startPosTxDate;
    private static Integer startPosTxReportCode;
    private static Integer startPosTxParticular;
    private static Integer startPosTxType;
    private static Integer startPosFormattedAmt;


    static {

        log.info("Initializing ministatement generator");

        sizeTxDate = MiniStatementConstants.SIZE_TX_DATE;
        sizeTxReportCode = MiniStatementConstants.SIZE_TX_REPORT_CODE;
        sizeTxParticular = MiniStatementConstants.SIZE_TX_PARTICULAR;
        sizeTxType = MiniStatementConstants.SIZE_TX_TYPE;
        sizeFormattedAmt = MiniStatementConstants.SIZE_FORMATTED_AMT;

        startPosTxDate = MiniStatementConstants.START_POS_TX_DATE;
        startPosTxReportCode = MiniStatementConstants.START_POS_TX_REPORT_CODE;
        startPosTxParticular = MiniStatementConstants.START_POS_TX_PARTICULAR;
        startPosTxType = MiniStatementConstants.START_POS_TX_TYPE;
        startPosFormattedAmt = MiniStatementConstants.START_POS_FORMATTED_AMT;


        // Only IOException is caught. The Properties object exists before the file is opened, so
        // when the file is missing getMiniStatement still finds it non-null and uses its default
        // length.
        try {
            miniStatementProperties = new Properties();
            try (FileInputStream in = new FileInputStream("iso8583FinacleMiniStatement.properties")) {
                miniStatementProperties.load(in);
            }

            // A key is used only when it is present and non-empty, and its value must parse as a
            // decimal integer.
            if (miniStatementProperties.getProperty("size.tx.date") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("size.tx.date"))) {
                sizeTxDate = Integer.parseInt(miniStatementProperties.getProperty("size.tx.date"));
            }
            if (miniStatementProperties.getProperty("size.tx.report.code") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("size.tx.report.code"))) {
                sizeTxReportCode = Integer.parseInt(miniStatementProperties.getProperty("size.tx.report.code"));
            }
            if (miniStatementProperties.getProperty("size.tx.particular") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("size.tx.particular"))) {
                sizeTxParticular = Integer.parseInt(miniStatementProperties.getProperty("size.tx.particular"));
            }
            if (miniStatementProperties.getProperty("size.tx.type") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("size.tx.type"))) {
                sizeTxType = Integer.parseInt(miniStatementProperties.getProperty("size.tx.type"));
            }

            if (miniStatementProperties.getProperty("size.formatted.amt") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("size.formatted.amt"))) {
                sizeFormattedAmt = Integer.parseInt(miniStatementProperties.getProperty("size.formatted.amt"));
            }

            if (miniStatementProperties.getProperty("start.pos.tx.date") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("start.pos.tx.date"))) {
                startPosTxDate = Integer.parseInt(miniStatementProperties.getProperty("start.pos.tx.date"));
            }

            if (miniStatementProperties.getProperty("start.pos.tx.report.code") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("start.pos.tx.report.code"))) {
                startPosTxReportCode = Integer.parseInt(miniStatementProperties.getProperty("start.pos.tx.report.code"));
            }

            if (miniStatementProperties.getProperty("start.pos.tx.type") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("start.pos.tx.type"))) {
                startPosTxType = Integer.parseInt(miniStatementProperties.getProperty("start.pos.tx.type"));
            }

            if (miniStatementProperties.getProperty("start.pos.tx.particular") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("start.pos.tx.particular"))) {
                startPosTxParticular = Integer.parseInt(miniStatementProperties.getProperty("start.pos.tx.particular"));
            }

            if (miniStatementProperties.getProperty("start.pos.formatted.amt") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("start.pos.formatted.amt"))) {
                startPosFormattedAmt = Integer.parseInt(miniStatementProperties.getProperty("start.pos.formatted.amt"));
            }

        } catch (IOException ex) {
            log.error("Problem loading property file for MiniStatement. Using defaults");
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
    }


    public static List<MiniStatement> getMiniStatement(MiniStatementParams miniStatementParams) {
        // The record length used when the property is absent.
        Integer singleStatementLength = 31;
        if (miniStatementProperties.getProperty("size.mini.statement.single") != null && !"".equalsIgnoreCase(miniStatementProperties.getProperty("size.mini.statement.single"))) {
            singleStatementLength = Integer.parseInt(miniStatementProperties.getProperty("size.mini.statement.single"));
        } else {
            log.info("MiniStatement Value not found in properties file. Using default value for single mini statement length");
        }

        System.out.println("MiniStatement Length : " + miniStatementParams.getRawMiniStatement().length());
        System.out.println("Single Statement Length : " + singleStatementLength);

        // Integer division, so trailing characters that do not fill a whole record are ignored:
        // 160 characters at length 31 give 5 records and 5 leftover characters, and an empty
        // string gives an empty list.
        Integer noOfStatements = miniStatementParams.getRawMiniStatement().length() / singleStatementLength;
        System.out.println("No. of statements : " + noOfStatements);

        Integer startIndex = 0;
        Integer endIndex = 0;
        List<MiniStatement> miniStatements = new ArrayList<>();

        // The first record receives the caller's current balance unchanged.
        Double currentBalance = miniStatementParams.getCurrentBalance();

        for (int i = 0; i < noOfStatements; i++) {
            endIndex = startIndex + singleStatementLength;
            // getMiniStatementElements is an instance method, so an instance is created for each
            // record; it reads only static widths and offsets.
            MiniStatement miniStatement = new MiniStatementGenerator().getMiniStatementElements(miniStatementParams.getRawMiniStatement().substring(startIndex, endIndex),
                    currentBalance);
            // The amount is added when the type is '+' and subtracted for any other type, and the
            // result goes to the next record. Starting from 12.12, a '-' record of 0.63 makes the
            // next record receive 11.49.
            currentBalance = (miniStatement.getTxType().equalsIgnoreCase("+")) ? currentBalance + miniStatement.getTxAmount() : currentBalance - miniStatement.getTxAmount();
            miniStatements.add(miniStatement);
            startIndex = endIndex;
        }

        return miniStatements;
    }

    private MiniStatement getMiniStatementElements(String miniStatement, Double currentBalance) {

        String strTxDate = miniStatement.substring(startPosTxDate, startPosTxDate + sizeTxDate).trim();

        // The Date constructor counts years from 1900 and months from 0, hence the two
        // subtractions: year 2010 is passed as 110 and month 02 as 1.
        Date txDate = new Date(Integer.parseInt(strTxDate.substring(0, 4)) - 1900, Integer.parseInt(strTxDate.substring(4, 6)) - 1, Integer.parseInt(strTxDate.substring(6, 8)));

        String txReportCode = miniStatement.substring(startPosTxReportCode, startPosTxReportCode + sizeTxReportCode).trim();
        String txParticular = miniStatement.substring(startPosTxParticular, startPosTxParticular + sizeTxParticular).trim();
        String txType = miniStatement.substring(startPosTxType, startPosTxType + sizeTxType).trim();
        // The amount field holds minor units, so a field of 000000012345 parses to 12345 and
        // becomes 123.45; Double.parseDouble accepts the leading zeros and a sign.
        Double formattedAmount = Double.parseDouble(miniStatement.substring(startPosFormattedAmt, startPosFormattedAmt + sizeFormattedAmt).trim()) / 100D;
        // The balance stored with a record is the one before that record's own amount is applied.
        MiniStatement ms = new MiniStatement(txDate, txParticular, txType, formattedAmount, currentBalance);

        return ms;
    }

    public static void main(String[] args) {
        MiniStatementParams miniStatementParams = new MiniStatementParams();
        // 155 characters, so at the default length of 31 this yields five records.
        miniStatementParams.setRawMiniStatement("Tax Deduct-00000000006320091231Cash Depos+00000500000020100218CSH WD ATM-00000095000020100221CSH WD ATM-00000020000020100305CSH WD ATM-00000040000020100307");
        miniStatementParams.setCurrentBalance(12.12d);
        for (MiniStatement miniStatement : getMiniStatement(miniStatementParams)) {
            System.out.println(miniStatement);
        }
    }
}
