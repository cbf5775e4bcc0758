package com.vivo.security;

/**
 * Stand-in for the phone maker's security SDK error: a message plus a numeric error code
 * (501 bad input, 503 not initialised, 504..510 format checks, 520 crypto failure, as the
 * callers in this package use them). Unchecked, because callers catch it around calls that do
 * not declare it (SecurityCipher's constructor) and throw it from @SneakyThrows methods.
 */
public class JVQException extends RuntimeException {
    private final int errorCode;

    public JVQException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public JVQException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public JVQException(int errorCode) {
        super("error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
