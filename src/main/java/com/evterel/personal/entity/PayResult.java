/*
 * Extracts resultStatus from a semicolon-separated key=value result string, stripping one pair of
 * enclosing braces.
 */
package com.evterel.personal.entity;

/**
 * Alipay's pay result string, "resultStatus={9000};memo={...};result={...}". resultStatus is ""
 * when the string has none.
 */
public class PayResult {

    public String resultStatus = "";

    public PayResult(String alipayResult) {
        if (alipayResult == null) {
            return;
        }
        // Every part is checked, so if resultStatus appears twice the last one wins. For example,
        // "resultStatus={9000};memo={}" leaves 9000, and "resultStatus=9000" without braces is
        // kept as it is.
        for (String part : alipayResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                resultStatus = value;
            }
        }
    }
}
