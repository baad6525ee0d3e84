package com.evterel.component.result;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the flat results, whose payload fields are declared in the subclass.
 */
public class EmResult {

    public int code;

    @SerializedName(value = "message", alternate = {"msg"})
    public String message;
}
