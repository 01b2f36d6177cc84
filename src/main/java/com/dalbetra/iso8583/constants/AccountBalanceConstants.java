/*
 * Field widths and start offsets for slicing a fixed-width account balance record; each start
 * offset is the previous offset plus the previous field's width.
 */
package com.dalbetra.iso8583.constants;

public class AccountBalanceConstants {

    public static final Integer SIZE_LEDGER_BAL = 20;
    public static final Integer SIZE_AVAILABLE_BAL = 20;
    public static final Integer BAL_START_INDEX = 8;
    public static final Integer CURRENCY_CODE_START_INDEX = 4;
    public static final Integer BAL_TOTAL_LENGTH = 12;
    public static final Integer SIZE_FLOAT_BAL = 17;
    public static final Integer SIZE_FFD_BAL = 17;
    public static final Integer SIZE_USER_DEF_BAL = 17;
    public static final Integer SIZE_BAL_CURR_CODE = 3;
    public static final Integer SIZE_FALL_BACK_TIME = 14;


    //POSITION
    public static final Integer START_POS_LEDGER_BAL = 0;
    /**
     * Worked through: ledger starts at 0, available at 20, float at 40, FFD at 57, user-defined at
     * 74, currency code at 91 and fallback time at 94, so the full record is 108 characters.
     */
    public static final Integer START_POS_AVAILABLE_BAL = START_POS_LEDGER_BAL + SIZE_LEDGER_BAL;
    public static final Integer START_POS_FLOAT_BAL = START_POS_AVAILABLE_BAL + SIZE_AVAILABLE_BAL;
    public static final Integer START_POS_FFD_BAL = START_POS_FLOAT_BAL + SIZE_FLOAT_BAL;
    public static final Integer START_POS_USER_DEF_BAL =  START_POS_FFD_BAL + SIZE_FFD_BAL;
    public static final Integer START_POS_BAL_CURR_CODE = START_POS_USER_DEF_BAL + SIZE_USER_DEF_BAL;
    public static final Integer START_POS_FALLBACK_TIME = START_POS_BAL_CURR_CODE + SIZE_BAL_CURR_CODE;
}
