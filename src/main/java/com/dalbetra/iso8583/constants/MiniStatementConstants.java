/*
 * Field widths and chained start offsets for one fixed-width mini-statement line, built the same
 * way as the balance record offsets.
 */
package com.dalbetra.iso8583.constants;

public class MiniStatementConstants {

    public static final Integer SIZE_TX_DATE = 8;
    public static final Integer SIZE_INST_ID = 8;
    public static final Integer SIZE_TX_REPORT_CODE = 5;
    public static final Integer SIZE_TX_PARTICULAR = 40;
    public static final Integer SIZE_TX_TYPE = 1;
    public static final Integer SIZE_FORMATTED_AMT = 17;

    //POSITION
    public static final Integer START_POS_TX_DATE = 0;
    /**
     * Worked through: date starts at 0, institution id at 8, report code at 16, particulars at 21,
     * type at 61 and formatted amount at 62, so one line is 79 characters.
     */
    public static final Integer START_POS_INST_ID = START_POS_TX_DATE + SIZE_TX_DATE;
    public static final Integer START_POS_TX_REPORT_CODE = START_POS_INST_ID + SIZE_INST_ID;
    public static final Integer START_POS_TX_PARTICULAR = START_POS_TX_REPORT_CODE + SIZE_TX_REPORT_CODE;
    public static final Integer START_POS_TX_TYPE = START_POS_TX_PARTICULAR + SIZE_TX_PARTICULAR;
    public static final Integer START_POS_FORMATTED_AMT = START_POS_TX_TYPE + SIZE_TX_TYPE;
}
