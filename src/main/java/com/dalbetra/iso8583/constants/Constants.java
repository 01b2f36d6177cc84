/*
 * Shared channel-state codes and transaction-type labels; the fields are static but not final, so
 * any code can reassign them.
 */
package com.dalbetra.iso8583.constants;

public class Constants {

    public static Integer CHANNEL_NOT_CONNECTED = 0;
    public static Integer CHANNEL_CONNECTED = 1;
    public static Integer REQUEST_SENT = 2;
    public static Integer REQUEST_RECEIVED = 4;

    public static String FUND_TRANSFER = "FUND TRANSFER";
    public static String REV_FUND_TRANSFER = "REV FUND TRANSFER";
}
