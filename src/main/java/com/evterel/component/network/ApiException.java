package com.evterel.component.network;

/**
 * A response whose code is not 1. The message is the one to show the user.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
