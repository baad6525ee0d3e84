/*
 * Gson reads this envelope and HttpResultFunc3 passes it on whole, so callers get data and total
 * together.
 */
package com.evterel.component.result;

import com.google.gson.annotations.SerializedName;

/**
 * Response envelope: {"code":1,"message":"ok","data":...,"total":N}. Code 1 means success.
 */
public class EmResult2<T> {

    private int code;

    @SerializedName(value = "message", alternate = {"msg"})
    private String message;

    private T data;

    /**
     * A count sent alongside data; it stays 0 when the field is absent.
     */
    private int total;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
