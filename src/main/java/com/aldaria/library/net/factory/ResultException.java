/*
 * An unchecked error whose message ends with the code, e.g. "Bad (3)".
 */
package com.aldaria.library.net.factory;

public class ResultException extends RuntimeException {

    public ResultException(String msg, int errCode) {
        super(msg + " (" + errCode + ")");
    }
}
