/*
 * Pairs an ErrorCode with a message text; toString quotes the message and prints the code through
 * its own toString.
 */
package com.alvaza.core.http.error;

public class ErrorResult {
    public ErrorCode resultCode;
    public String errorMessage;

    @Override
    public String toString() {
        return "ErrorResult{" +
                "resultCode=" + resultCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
