/*
 * Static helpers for fixed-width padding, wall-clock timestamps in several digit layouts,
 * conversion between minor-unit strings and decimal amounts, string slicing, fixed-position
 * substrings of account numbers, and random or clock-derived reference numbers. No state is
 * shared. Each formatter is built inside its call, so no formatter instance is reused between
 * calls. Timestamps use the JVM default time zone.
 */
package com.dalbetra.iso8583.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Util {


    /**
     * With a one-character padString the result has exactly count characters: shorter input gets
     * (count - length) copies appended, and longer or equal input keeps its first count
     * characters; e.g. padRight("AB", " ", 5) gives "AB   " and padRight("ABCDEF", " ", 4) gives
     * "ABCD".
     */
    public static String padRight(String toBPadded, String padString, int count) {
        StringBuffer toBPaddedBuffer = new StringBuffer(toBPadded);

        int length = toBPaddedBuffer.length();
        if (length < count) {
            for (int i = 0; i < (count - length); i++) {
                toBPaddedBuffer.append(padString);
            }
            toBPadded = toBPaddedBuffer.toString();
        } else {
            toBPadded = toBPadded.substring(0, count);
        }
        return toBPadded;
    }

    /**
     * Each insert at index 0 adds padString to the front, so padLeft("42", "0", 6) gives "000042";
     * input at least count long keeps its first count characters, not its last, so "1234567" with
     * count 4 gives "1234".
     */
    public static String padLeft(String toBPadded, String padString, int count) {
        StringBuffer toBPaddedBuffer = new StringBuffer(toBPadded);

        int length = toBPaddedBuffer.length();

        if (length < count) {
            System.out.println("len:" + length);
            for (int i = 0; i < (count - length); i++) {
                toBPaddedBuffer.insert(0, padString);
            }
            toBPadded = toBPaddedBuffer.toString();
        } else {
            toBPadded = toBPadded.substring(0, count);
        }
        return toBPadded;
    }

    /**
     * The getCurrent methods built on SimpleDateFormat format new Date() in the default zone and
     * locale; only the pattern differs, here eight digits with the year first.
     */
    public static String getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date currentDate = new Date();
        String date = dateFormat.format(currentDate);
        return date;
    }

    public static String getCurrentDateTime() {
        DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    /**
     * The SSS field adds three millisecond digits, giving 17 digits in all, using the system
     * default zone.
     */
    public static String getCurrentDateTimeWithMilliSecond() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
    }

    /**
     * System.nanoTime counts from an arbitrary origin, so this is not a time of day; only the
     * difference between two values is meaningful.
     */
    public static String getCurrentDateTimeInNanoSecond() {
        return String.valueOf(System.nanoTime());
    }

    public static String getCurrentYearMonthAndDay() {
        return LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyMMdd"));
    }

    public static String getCurrentTemenosDate() {
        DateFormat dateFormat = new SimpleDateFormat("MMdd");
        Date currentDate = new Date();
        String date = dateFormat.format(currentDate);
        return date;
    }

    public static String getCurrentTemenosDateTime() {
        DateFormat dateTimeFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    public static String getCurrentDateTimeWithYearTwoDigit() {
        DateFormat dateTimeFormat = new SimpleDateFormat("yyMMddHHmm");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    public static String getCurrentDateTimeForGlobus() {
        DateFormat dateTimeFormat = new SimpleDateFormat("MMddHHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    public static String getCurrentDateForGlobus() {
        DateFormat dateTimeFormat = new SimpleDateFormat("MMdd");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    public static String getCurrentTimeForGlobus() {
        DateFormat dateTimeFormat = new SimpleDateFormat("HHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    /**
     * On a ParseException the stack trace is printed and null is returned, so callers must check
     * for null; SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
     * rolls over instead of failing.
     */
    public static Date stringToDateTime(String dateVal) {
        Date dateTimeVal = null;
        try {
            DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateTimeVal = dateTimeFormat.parse(dateVal);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return dateTimeVal;
    }

    /**
     * valS is read as hundredths and divided by 100 before formatting; text Double cannot parse
     * gives the printed stack trace and "0.00", while a null valS throws NullPointerException,
     * which is not caught.
     */
    public static String stringAmtToFloatFormatAmt(String valS) {
        try {
            String valFormatted = null;
            Double valD = Double.parseDouble(valS);
            valD = valD / 100;
            // The English locale fixes the grouping comma and decimal point, and two fraction
            // digits are always shown; for example 123456 becomes "1,234.56" and 100 "1.00".
            NumberFormat nF = NumberFormat.getInstance(Locale.ENGLISH);
            nF.setMinimumFractionDigits(2);
            valFormatted = nF.format(valD);
            return valFormatted;
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }

        return "0.00";
    }

    /**
     * If the amount has decimal places (provided only two decimal places are allowed) then this method will convert.
     */
    @Deprecated
    public static String FloatAmtToStringFormatAmt(Double valD) {
        // Scales by 100 and formats with no fraction digits or grouping, trimming the space the
        // pattern adds; rounding turns 12.34, which scales to 1233.99... as a double, into "1234".
        DecimalFormat decimalFormat = new DecimalFormat(" ");
        return decimalFormat.format(valD * 100).trim();
    }

    /**
     * If the amount has two decimal places then, this method will convert it into paisa.
     */
    public static String convertFullTwoDecimalPlaceAmountIntoPaisa(Double valD) {
        // Same conversion as the deprecated method above; a null valD throws NullPointerException
        // on unboxing.
        DecimalFormat decimalFormat = new DecimalFormat(" ");
        return decimalFormat.format(valD * 100).trim();
    }

    /**
     * Cuts valS into consecutive pieces of sliceLength characters, plus a shorter last piece for
     * any remainder; e.g. "ABCDEFG" with 3 gives ["ABC", "DEF", "G"]. A sliceLength of zero
     * returns an empty list instead of dividing by zero.
     */
    public static ArrayList<String> stringSlice(String valS, int sliceLength) {
        ArrayList<String> sliceList = new ArrayList<String>();
        if (sliceLength != 0) {
            int valLength = valS.length();
            System.out.println("Length of the string:" + valLength);
            int noOfFullSlices = valLength / sliceLength;
            int charactersLeft = valLength % sliceLength;
            System.out.println("Number of Full Slices:" + noOfFullSlices);
            System.out.println("Characters left:" + charactersLeft);
            int startIndex = 0;
            for (int i = 1; i <= noOfFullSlices; i++) {
                int endIndex = (sliceLength * i);
                String slice = valS.substring(startIndex, endIndex);
                sliceList.add(slice);
                startIndex = endIndex;
            }
            // Only a non-zero remainder adds a final piece, so a length that divides evenly ends
            // with no empty string.
            if (charactersLeft != 0) {
                int endIndex = startIndex + charactersLeft;
                String slice = valS.substring(startIndex,endIndex);
                sliceList.add(slice);
            }
        }
        return sliceList;
    }

    /**
     * Drops the first eight characters, so a yyyyMMddHHmmss stamp yields its last six, HHmmss.
     */
    public static String getHourMinuteSecondFormat(String dateTimeStamp) {
        String dateTime = dateTimeStamp.substring(8);
        return dateTime;
    }

    /**
     * This method returns the current date time in format MMddHHmmss.
     */
    public static String getCurrentDateTimeForFlex() {
        DateFormat dateTimeFormat = new SimpleDateFormat("MMddHHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    /**
     * This method returns the current date in format MMdd.
     */
    public static String getCurrentDateForFlex() {
        DateFormat dateTimeFormat = new SimpleDateFormat("MMdd");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    /**
     * This method returns the current time in format HHmmss.
     */
    public static String getCurrentTimeForFlex() {
        DateFormat dateTimeFormat = new SimpleDateFormat("HHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    /**
     * This method returns the current date time in format MMddHHmmss.
     */
    public static String getCurrentDateTimeForPDX() {
        DateFormat dateTimeFormat = new SimpleDateFormat("MMddHHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    /**
     * This method returns the current date in format MMdd.
     */
    public static String getCurrentDateForPDX() {
        DateFormat dateTimeFormat = new SimpleDateFormat("MMdd");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    /**
     * This method returns the current time in format HHmmss.
     */
    public static String getCurrentTimeForPDX() {
        DateFormat dateTimeFormat = new SimpleDateFormat("HHmmss");
        Date currentDate = new Date();
        String dateTime = dateTimeFormat.format(currentDate);
        return dateTime;
    }

    // Twelve digits taken from the current epoch milliseconds
    public static String generateRRNumber(){
        // Epoch milliseconds currently have 13 digits, so substring(1, 13) drops only the leading
        // one; two calls within the same millisecond return the same value.
        String currentMilliSec = String.valueOf(Instant.now().toEpochMilli());
        return currentMilliSec.substring(1,13);
    }

    /**
     * Takes the characters at indices 2 and 3; an account number shorter than four characters
     * throws StringIndexOutOfBoundsException.
     */
    public static String getBokBranchCode(String accountNo) {
        System.out.println("Obtaining BOK branch code");
        String branchCode = accountNo.substring(2, 4);
        System.out.println("BOK BranchCode is: " + branchCode);
        return branchCode;
    }

    public static String getDDMMYY() {
        DateFormat dateFormat = new SimpleDateFormat("ddMMyy");
        Date currentDate = new Date();
        String date = dateFormat.format(currentDate);
        return date;
    }

    /**
     * format is a SimpleDateFormat pattern; an invalid pattern throws IllegalArgumentException.
     */
    public static String convertToString(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * Returns the three characters at indices 4 to 6; for the sample account number in main this
     * is "524".
     */
    public static String getNPRCurrencyValueFromAccountNumber(String accountNumber) {
        return accountNumber.substring(4, 7);
    }

    /**
     * An empty account number returns an empty string, but one or two characters still throw
     * StringIndexOutOfBoundsException because three are taken.
     */
    public static String getSBIBranchcodeFromAccount(String accountNumber) {
        if (accountNumber.length() > 0) {
            String branchCode = accountNumber.substring(0, 3);
            System.out.println("branch code " + branchCode);
            return branchCode;
        }
        return "";
    }

    /**
     * The first digit is drawn from '1' to '9', so the number has exactly length digits; e.g.
     * length 4 gives a value from 1000 to 9999. length must be at least 1. From 19 digits on, the
     * value can exceed Long.MAX_VALUE, and then parseLong throws NumberFormatException.
     */
    public static long generateRandom(int length) {
        Random random = new Random();
        char[] digits = new char[length];
        digits[0] = (char) (random.nextInt(9) + '1');
        for (int i = 1; i < length; i++) {
            digits[i] = (char) (random.nextInt(10) + '0');
        }
        return Long.parseLong(new String(digits));
    }

    /**
     * Manual check that prints the currency slice of a sample account number and the single
     * characters at indices 210 and 211 of a fixed-width sample record.
     */
    public static void main(String args[]) {
        String accountNumber = "19425240200703";
        System.out.println(getNPRCurrencyValueFromAccountNumber(accountNumber));


        String accountName = "01188112143                       JOHN EXAMPLE PERSON                                                             JOHN EXAMPLE PERSON                                                             20101025SB114SBAA1                                                                                                                                                                                                                                                    36000188     +0000000000000000+0000000000050100\n";
        System.out.println("" + accountName.substring(210, 211));
        System.out.println("" + accountName.substring(211, 212));
    }
}
