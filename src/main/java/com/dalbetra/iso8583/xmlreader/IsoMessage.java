/*
 * Serializable message made of a list of field objects, initially empty, and an operation string;
 * Lombok @Data generates its accessors.
 */
package com.dalbetra.iso8583.xmlreader;

import com.dalbetra.iso8583.xmlreader.pojo.IsoMessageFieldPOJO;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class IsoMessage implements Serializable{
    private List<IsoMessageFieldPOJO> isoMessageFields=new ArrayList<>();
    private String messageOperation;
}
