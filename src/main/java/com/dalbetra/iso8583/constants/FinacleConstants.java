/*
 * Values used when building messages: the bank identifier, message type indicators for network
 * management, transactions and reversals, function codes, a delivery channel id and processing
 * codes per transaction type.
 */
package com.dalbetra.iso8583.constants;

public class FinacleConstants {

    //MSG CONSTANT
    public static String bankId = "11018";
    public static String MTI_NW_MGMT = "0800";
    public static String MTI_TX ="1200";
    public static String MTI_REV ="1420";
    public static String DELIVERY_CH_CTRL_ID = "F1S";
    public static String FX_CODE_ECHO = "831";
    public static String FX_CODE_AUTH_REQ = "200";
    public static String FX_CODE_REV = "400";

    //TX CONSTANT
    public static String PROCESSING_CODE_BAL_ENQ = "301000";
    public static String PROCESSING_CODE_MINI_STMT = "380005";
    public static String PROCESSING_CODE_FUND_TX = "400000";
    public static String PROCESSING_CODE_REV = "011000";

    /**
     * The cheque codes are two digits long, while the other processing codes are six.
     */
    public static String PROCESSING_CODE_CHQ_INFO = "94";
    public static String PROCESSING_CODE_CHQ_STOP = "95";
}
