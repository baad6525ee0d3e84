package com.evterel.component.utils;

import java.text.DecimalFormat;

public class CommonUtil {

    /**
     * Formats an amount with a DecimalFormat pattern, e.g. "0.00".
     */
    public static String d2s(double d, String pattern) {
        return new DecimalFormat(pattern).format(d);
    }

    /**
     * Formats an amount without trailing zeros: 100.0 gives "100", 8.5 gives "8.5".
     */
    public static String d2s(double d) {
        return d2s(d, "0.##");
    }

    /**
     * Whether the text is a mainland mobile number: 11 digits, starting 13 to 19.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
