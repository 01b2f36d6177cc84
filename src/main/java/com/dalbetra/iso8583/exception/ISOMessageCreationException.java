/*
 * Checked exception that carries only the message given to its constructor.
 */
package com.dalbetra.iso8583.exception;

public class ISOMessageCreationException extends Exception {

    public ISOMessageCreationException(String errorMessage)
    {
        super(errorMessage);
    }
}
