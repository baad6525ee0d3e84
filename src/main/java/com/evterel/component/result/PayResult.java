/*
 * Only resultStatus is extracted from the semicolon-separated parts; every other key is ignored.
 */
package com.evterel.component.result;

/**
 * Alipay's pay result string, "resultStatus={9000};memo={...};result={...}". resultStatus is ""
 * when the string has none.
 */
public class PayResult {

    public String resultStatus = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // "resultStatus={9000};memo={}" splits into two parts, and the first yields "9000". If the
        // key repeats, the last part wins.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part, "resultStatus=");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String value = part.substring(key.length());
        // Braces are stripped only when both ends have one; "resultStatus=6001" keeps "6001" as
        // is.
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }
}
