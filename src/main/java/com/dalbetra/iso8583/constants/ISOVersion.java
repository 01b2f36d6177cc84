/*
 * Names the 1987, 1993 and 2003 ISO 8583 revisions as choices.
 */
package com.dalbetra.iso8583.constants;

public enum ISOVersion {
    ISO_VERSION_1987,
    ISO_VERSION_1993,
    ISO_VERSION_2003
}
