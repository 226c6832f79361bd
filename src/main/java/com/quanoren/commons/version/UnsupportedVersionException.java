package com.quanoren.commons.version;

/**
 * Exception to be thrown if a desired version is not supported by a parser.
 */
public class UnsupportedVersionException extends Exception {

    public UnsupportedVersionException(String msg) {
        super(msg);
    }

}
