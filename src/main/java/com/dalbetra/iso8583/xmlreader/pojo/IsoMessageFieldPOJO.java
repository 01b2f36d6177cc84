package com.dalbetra.iso8583.xmlreader.pojo;

import lombok.Data;

import java.io.Serializable;

/**
 * One isoField of a message template: the field number and its fixed value.
 */
@Data
public class IsoMessageFieldPOJO implements Serializable {
    private int fieldNo;
    private String value;
}
