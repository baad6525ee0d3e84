/*
 * Stand-in for Tencent's QQ open SDK logging (not served): the log settings that
 * com.tencent.open.a.f reads.
 */
package com.tencent.open.a;

public class c {
    /** Levels (bit mask) also written to the log file: info 4, warn 8, error 16 and the header 32. */
    public static final int b = 4 | 8 | 16 | 32;
    /** Buffer of the log file writer, in chars. */
    public static final int c = 4096;
    /** Log directory, under the app's files directory or external storage. */
    public static final String d = "tencent/openSDK_LOG";
    /** Time at the start of each log file line. */
    public static final String e = "yyyy-MM-dd HH:mm:ss.SSS";
    /** External storage is used only when it has more free bytes than this. */
    public static final long f = 8L * 1024 * 1024;
    /** Log file name: g + h for the current file, g + "." + n + h for the older ones. */
    public static final String g = "openSDK";
    public static final String h = ".log";
    /** Charset of the log file. */
    public static final String i = "UTF-8";
    /** Size in bytes past which the log file is moved aside and a new one started. */
    public static final int m = 1024 * 1024;
    /** Age in ms past which an old log file is deleted (7 days). */
    public static final long n = 7L * 24 * 60 * 60 * 1000;
}
