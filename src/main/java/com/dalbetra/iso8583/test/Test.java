package com.dalbetra.iso8583.test;

public class Test {

    public static void main(String[] args) {
        String aii = "636283";
        String currentField37 = "63628F646251";
        System.out.println(" currentField37lenth:>> " + currentField37.length());
        // Keeps all but the last five characters of aii, here "6", then appends the current
        // epoch millis in hex, which is 11 hex digits today.
        String valueForfield37 = aii.substring(0, aii.length()-5) + Long.toHexString(System.currentTimeMillis());
        System.out.println("valueForfield37>>> " +valueForfield37);
        System.out.println("valueForfield37 length >>> " + valueForfield37.length());
    }
}
