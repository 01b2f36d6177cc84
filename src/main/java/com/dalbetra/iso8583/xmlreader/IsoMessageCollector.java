/*
 * Serializable container for a list of IsoMessage objects, initially empty, with a
 * Lombok-generated getter and setter.
 */
package com.dalbetra.iso8583.xmlreader;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
public class IsoMessageCollector implements Serializable {
    private List<IsoMessage> isoMessages=new ArrayList<>();
}
