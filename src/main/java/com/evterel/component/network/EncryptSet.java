package com.evterel.component.network;

import okhttp3.Request;

/**
 * The request rebuilt with encrypted values.
 */
public class EncryptSet {
    public Request request;
}
