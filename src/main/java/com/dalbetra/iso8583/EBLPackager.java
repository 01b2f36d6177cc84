/*
 * Defines the wire layout of an ISO 8583 message for jPOS as a table of 129 field packagers. Slot
 * 0 encodes the message type indicator, slot 1 the bitmap, and slot n data element n. The
 * constructor registers the table with ISOBasePackager. The base class then packs an ISOMsg into
 * bytes and unpacks bytes back into one, using the bitmap to decide which slots apply. Apart from
 * the binary bitmap, every element is encoded as ASCII characters: fixed numeric fields are
 * zero-padded, and variable fields carry an ASCII length prefix.
 */
package com.dalbetra.iso8583;

import org.jpos.iso.IFA_AMOUNT;
import org.jpos.iso.IFA_BINARY;
import org.jpos.iso.IFA_LLBINARY;
import org.jpos.iso.IFA_LLCHAR;
import org.jpos.iso.IFA_LLLBINARY;
import org.jpos.iso.IFA_LLLCHAR;
import org.jpos.iso.IFA_LLNUM;
import org.jpos.iso.IFA_NUMERIC;
import org.jpos.iso.IFB_BITMAP;
import org.jpos.iso.IF_CHAR;
import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOFieldPackager;

/**
 * All pack and unpack logic is inherited from ISOBasePackager, and this subclass contributes only
 * the field table. Changing the message format therefore means editing the array entries rather
 * than overriding methods, and a new encoding for one element needs a different packager in that
 * element's slot. Instances hold no per-message state, because the table is the only thing set up
 * here.
 */
public class EBLPackager extends ISOBasePackager {
    /**
     * An entry's position in this array is its field number, so the order must stay as is:
     * inserting or removing one entry would shift every later element onto the wrong encoder.
     * Fixed IFA_NUMERIC slots zero-pad on the left, so field 11 (length 12) given 4711 packs as
     * 000000004711. LL and LLL slots write the value's real length as two or three ASCII digits
     * and reject values longer than the stated maximum, so field 48 given ABCDE packs as 005ABCDE.
     * The 16-byte bitmap holds 128 bits, enough for a secondary bitmap covering fields 65 to 128.
     */
    protected ISOFieldPackager[] fld = {
            new IFA_NUMERIC(4, "Message Type Indicator")                      , /* 0 */
                    new IFB_BITMAP(16, "Bitmap")                                            , /* 1 */
                    new IFA_LLNUM(19, "Primary Account number")                             , /* 2 */
                    new IFA_NUMERIC(6, "Processing Code")                            , /* 3 */
                    new IFA_NUMERIC(16, "Amount, Transaction")                               , /* 4 */
                    new IFA_NUMERIC(16, "Amount, Reconciliation")                            , /* 5 */
                    new IFA_NUMERIC(12, "Amount, Cardholder billing")                        , /* 6 */
                    new IFA_NUMERIC(10, "Date and time, transmission")                         , /* 7 */
                    new IFA_NUMERIC(8, "Amount, Cardholder billing fee")                     , /* 8 */
                    new IFA_NUMERIC(8, "Conversion rate, Reconciliation")                    , /* 9 */
                    new IFA_NUMERIC(8, "Conversion rate, Cardholder billing")                , /* 10 */

                    new IFA_NUMERIC(12, "Systems trace audit number")                         , /* 11 */
                    new IFA_NUMERIC(14, "Date and time, Local transaction")                  , /* 12 */
                    new IFA_NUMERIC(4, "Date, Effective")                               , /* 13 */
                    new IFA_NUMERIC(4, "Date, Expiration")                                 , /* 14 */
                    new IFA_NUMERIC(8, "Date, Settlement")                                , /* 15 */
                    new IFA_NUMERIC(8, "Date, Conversion")                                  , /* 16 */
                    new IFA_NUMERIC(8, "Date, Capture")                                     , /* 17 */
                    new IFA_NUMERIC(4, "Merchant type")                                     , /* 18 */
                    new IFA_NUMERIC(3, "Country code, Acquiring institution")                    , /* 19 */
                    new IFA_NUMERIC(3, "Country code, Primary account number")               , /* 20 */
                    new IFA_NUMERIC(3, "Country code, Forwarding institution")               , /* 21 */
                    new IF_CHAR(12, "Point of service data code")                        , /* 22 */
                    new IFA_NUMERIC(3, "Card sequence number")                               , /* 23 */
                    new IFA_NUMERIC(3, "Function code")                                        , /* 24 */
                    new IFA_NUMERIC(4, "Message reason code")                           , /* 25 */
                    new IFA_NUMERIC(4, "Card acceptor business code")                                 , /* 26 */

                    new IFA_NUMERIC(1, "Approval code length")                               , /* 27 */
                    new IFA_NUMERIC(6, "Date, Reconciliation")                                 , /* 28 */
                    new IFA_NUMERIC(3, "Reconciliation indicator")                            , /* 29 */
                    new IFA_NUMERIC(32, "Amounts, original")                                          , /* 30 */
                    new IFA_LLCHAR(99, "Acquirer reference data")                               , /* 31 */
                    new IFA_LLNUM(11, "Acquirer institution identification code")     , /* 32 */
                    new IFA_LLNUM(11, "Forwarding institution identification code")             , /* 33 */
                    new IFA_LLCHAR(28, "Primary account number, extended")                           , /* 34 */
                    new IFA_LLCHAR(37, "Track 2 data")                                  , /* 35 */

                    new IFA_LLLCHAR(104, "Track 3 data")                                  , /* 36 */
                    new IFA_NUMERIC(12, "Retrieval reference number")                                , /* 37 */
                    new IF_CHAR(6, "Approval code")                                         ,  /* 38 */
                    new IFA_NUMERIC(3, "Action code")                                        , /* 39 */
                    new IFA_NUMERIC(3, "Service code")                                       , /* 40 */
                    new IFA_NUMERIC(16, "Card acceptor terminal identification")               , /* 41 */
                    new IFA_NUMERIC(15, "Card acceptor identification code")                , /* 42 */
                    new IFA_LLCHAR(99, "Card acceptor name/location")                       , /* 43 */
                    new IFA_LLCHAR(99, "Additional response data")                          , /* 44 */
                    new IFA_LLCHAR(76, "Track 1 data")                                   , /* 45 */
                    new IFA_LLLCHAR(300, "Amounts, Fees")                                  , /* 46 */

                    new IFA_LLLCHAR(999, "Additional data - national")                             , /* 47 */
                    new IFA_LLLCHAR(999, "Additional data - private")                             , /* 48 */

                    new IF_CHAR(3, "Currency code, Transaction")                     , /* 49 */
                    new IF_CHAR(3, "Currency code, Reconciliation")                  , /* 50 */
                    new IF_CHAR(3, "Currency code, Cardholder billing")               , /* 51 */
                    new IFA_BINARY(8, "Personal identification number (PIN) data")                         , /* 52 */
                    new IFA_LLBINARY(48, "Security related control information")                  , /* 53 */
                    new IFA_LLLCHAR(120, "Amounts, additional")                               , /* 54 */
                    new IFA_LLLBINARY(255, "IC card system related data")                         , /* 55 */
                    new IFA_LLNUM(43, "Original data elements")                             , /* 56 */
                    new IFA_NUMERIC(3, "Authorization life cycle code")                                  , /* 57 */
                    new IFA_LLNUM(11, "Authorizing agent institution Id Code")                 , /* 58 */

                    new IFA_LLLCHAR(999, "Transport data")                               , /* 59 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                           , /* 60 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                           , /* 61 */
                    new IFA_LLLCHAR(999, "Reserved for private use")                           , /* 62 */
                    new IFA_LLLCHAR(999, "Reserved for private use")                           , /* 63 */
                    new IFA_BINARY(8, "Message authentication code field")                         , /* 64 */
                    new IFA_BINARY(8, "Reserved for ISO use")                               , /* 65 */

                    new IFA_LLLCHAR(300, "Amounts, original fees")                                , /* 66 */
                    new IFA_NUMERIC(2, "Extended payment data")                                 , /* 67 */
                    new IFA_NUMERIC(3, "Country code, receiving institution")                    , /* 68 */
                    new IFA_NUMERIC(3, "Country code, settlement institution")               , /* 69 */
                    new IFA_NUMERIC(3, "Country code, authorizing agent Inst.")              , /* 70 */
                    new IFA_NUMERIC(8, "Message number")                                  , /* 71 */

                    new IFA_LLLCHAR(999, "Data record")                                    , /* 72 */
                    new IFA_NUMERIC(6, "Date, action")                                 , /* 73 */
                    new IFA_NUMERIC(10, "Credits, number")                                 , /* 74 */
                    new IFA_NUMERIC(10, "Credits, reversal number")                            , /* 75 */
                    new IFA_NUMERIC(10, "Debits, number")                                   , /* 76 */
                    new IFA_NUMERIC(10, "Debits, reversal number")                                    ,/* 77 */
                    new IFA_NUMERIC(10, "Transfer, number")                                 , /* 78 */
                    new IFA_NUMERIC(10, "Transfer, reversal number")                            , /* 79 */
                    new IFA_NUMERIC(10, "Inquiries, number")                                , /* 80 */
                    new IFA_NUMERIC(10, "Authorizations, number")                            , /* 81 */

                    new IFA_NUMERIC(10, "Inquiries, reversal number")                         , /* 82 */
                    new IFA_NUMERIC(10, "Payments, number")                                 ,  /* 83 */
                    new IFA_NUMERIC(10, "Payments, reversal number")                            , /* 84 */
                    new IFA_NUMERIC(10, "Fee collections, number")                              , /* 85 */
                    new IFA_NUMERIC(16, "Credits, amount")                                 , /* 86 */
                    new IFA_NUMERIC(16, "Credits, reversal amount")                            , /* 87 */
                    new IFA_NUMERIC(16, "Debits, amount")                                   , /* 88 */
                    new IFA_NUMERIC(16, "Debits, reversal amount")                            , /* 89 */

                    new IFA_NUMERIC(10, "Authorizations, reversal number")                     , /* 90 */
                    new IFA_NUMERIC(3, "Country code, transaction Dest. Inst.")                  , /* 91 */
                    new IFA_NUMERIC(3, "Country code, transaction Orig. Inst.")              , /* 92 */
                    new IFA_LLNUM(11, "Transaction Dest. Inst. Id code")                   , /* 93 */
                    new IFA_LLNUM(11, "Transaction Orig. Inst. Id code")                    , /* 94 */
                    new IFA_LLCHAR(99, "Card issuer reference data")                       , /* 95 */
                    new IFA_LLLBINARY(999, "Key management data")                             , /* 96 */
                    new IFA_AMOUNT(17, "Amount, Net reconciliation")                        , /* 97 */
                    new IF_CHAR(25, "Payee")                                       , /* 98 */
                    new IFA_LLCHAR(11, "Settlement institution Id code")                    , /* 99 */
                    new IFA_LLNUM(11, "Receiving institution Id code")                     , /* 100 */
                    new IFA_LLCHAR(17, "File name")                                     , /* 101 */
                    new IFA_LLCHAR(38, "Account identification 1")                          , /* 102 char*/
                    new IFA_LLCHAR(40, "Account identification 2")                          , /* 103 char*/

                    new IFA_LLLCHAR(100, "Transaction description")                            , /* 104 char*/
                    new IFA_NUMERIC(16, "Credits, Chargeback amount")                       , /* 105 */
                    new IFA_NUMERIC(16, "Debits, Chargeback amount")                             , /* 106 */
                    new IFA_NUMERIC(10, "Credits, Chargeback number")                         , /* 107 */
                    new IFA_NUMERIC(10, "Debits, Chargeback number")                         , /* 108 */

                    new IFA_LLCHAR(84, "Credits, Fee amounts")          , /* 109 */
                    new IFA_LLCHAR(84, "Debits, Fee amounts")           , /* 110 */
                    new IFA_LLLCHAR(999, "Reserved for ISO use")                                   ,/* 111 */
                    new IFA_LLLCHAR(999, "Reserved for ISO use")                                , /* 112 */
                    new IFA_LLLCHAR(999, "Reserved for ISO use")                                    , /* 113 */
                    new IFA_LLLCHAR(999, "Reserved for ISO use")                                    , /* 114 */
                    new IFA_LLLCHAR(999, "Reserved for ISO use")                               , /* 115 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                         , /* 116 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                             , /* 117 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                              , /* 118 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                              ,/* 119 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                             ,/* 120 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                              , /* 121 */
                    new IFA_LLLCHAR(999, "Reserved for national use")                              , /* 122 */
                    new IFA_LLLCHAR(3, "Reserved for private use")                                 , /* 123 */
                    new IFA_LLCHAR(3, "Reserved for private use")                                   , /* 124 */
                    new IFA_LLLCHAR(999, "Reserved for private use")                               , /* 125 */
                    new IFA_LLLCHAR(999, "Reserved for private use")                              , /* 126 */
                    new IFA_LLLCHAR(999, "Reserved for private use")                               , /* 127 */
                    new IFA_BINARY(8, "Message authentication code field")                        ,  /* 128 */

    };

    /**
     * Each call builds a new packager and registers this instance's own table. The array is
     * therefore not shared between instances, although each instance keeps using the same table
     * for every message it handles. The table must be registered before the packager can pack or
     * unpack any message.
     */
    public EBLPackager() {
        // The base class is fully constructed before the instance initializer that builds fld
        // runs. Because that initializer finishes before the next line executes, the array passed
        // on the next line is already fully populated.
        super();
        // Hands the table to ISOBasePackager, which afterwards resolves every field number it
        // packs or unpacks by indexing into this array. Skipping this call would leave the base
        // class with no field definitions, so the packager could not encode any element.
        setFieldPackager(fld);
    }

}
