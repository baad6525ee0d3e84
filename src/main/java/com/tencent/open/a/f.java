/*
 * Provides a lazily created singleton logger. Each call goes to e.a.b, and it also goes to the
 * instance's b_3 writer when d.a.a(c.b, level) returns true. The static helpers map to levels 1,
 * 2, 4, 8 and 16. The first message after an instance is created is preceded by a level-32 header
 * that carries the SDK version. b() closes the writer and drops the instance, so the next call
 * builds a new one and writes the header again.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f {
    public static f a_6;
    /**
     * This flag is set when a new instance is created and cleared once the header has been
     * written.
     */
    private static boolean d_3;
    /**
     * c_3 is built once by the static block below, and every instance's b_3 wraps this same
     * object.
     */
    protected static final b c_3;
    protected a b_3 = new a(c_3);

    static {
        // The log directory has to be resolved by c() before c_3 is built, because it is passed to
        // the constructor.
        int logMaxFileSize = c.m;
        long logMaxVaildTime = c.n;
        File logDir = c();
        c_3 = new b(logDir, logMaxFileSize, c.g, c.h,
                c.c, c.i, 10,
                c.e, logMaxVaildTime);
    }

    private f() {
    }

    public static f a() {
        if (a_6 == null) {
            // The second null check inside the lock stops two racing threads from each creating an
            // instance.
            synchronized (f.class) {
                if (a_6 == null) {
                    a_6 = new f();
                    d_3 = true;
                }
            }
        }
        return a_6;
    }

    protected void a(int level, String tag, String message, Throwable tx) {
        // The first log line after creating the instance is preceded by a header with the SDK version.
        if (d_3) {
            String header = com.tencent.open.utils.d.b();
            // If the header text is empty, d_3 stays true, so the header is tried again on the
            // next log call.
            if (!TextUtils.isEmpty(header)) {
                header = header + " SDK_VERSION:3.1.2.lite";
                if (this.b_3 == null) {
                    // Once d() has cleared b_3, a pending header makes this call return without
                    // logging the message anywhere.
                    return;
                }
                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                this.b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                d_3 = false;
            }
        }
        e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, tx);
        if (d.a.a(c.b, level)) {
            if (this.b_3 == null) {
                return;
            }
            this.b_3.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, message, tx);
        }
    }

    public static void b() {
        synchronized (f.class) {
            // Calling a() first creates an instance if none exists, so d() always has an instance
            // to run on.
            a().d();
            if (a_6 != null) {
                a_6 = null;
            }
        }
    }

    public static final void a(String tag, String message) {
        a().a(1, tag, message, null);
    }

    public static final void b(String tag, String message) {
        a().a(2, tag, message, null);
    }

    public static final void a(String tag, String message, Throwable tx) {
        a().a(2, tag, message, tx);
    }

    public static final void c(String tag, String message) {
        a().a(4, tag, message, null);
    }

    public static final void d(String tag, String message) {
        a().a(8, tag, message, null);
    }

    public static final void e(String tag, String message) {
        a().a(16, tag, message, null);
    }

    public static final void b(String tag, String message, Throwable tx) {
        a().a(16, tag, message, tx);
    }

    protected void d() {
        if (this.b_3 != null) {
            this.b_3.a();
            this.b_3.b();
            this.b_3 = null;
        }
    }

    /**
     * The directory is placed under com.tencent.open.utils.d.c() when d.b.b() returns null or its
     * c() value is at most c.f; otherwise it is placed under external storage.
     */
    protected static File c() {
        File dir;
        String logDir = c.d;
        d.c info = d.b.b();
        if (info == null || info.c() <= c.f) {
            dir = new File(com.tencent.open.utils.d.c(), logDir);
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), logDir);
        }
        return dir;
    }
}
