/*
 * Writes one message at each level, plus one with an exception, through the logger, and closes it
 * with f.b(). It then prints what Robolectric captured from logcat and the raw file, so the two
 * outputs can be compared by eye.
 */
package com.tencent.open.a;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: the QQ SDK logger at each level. Run: mvn test -Dtest=QqLogExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QqLogExample {

    @Test
    public void run() throws IOException {
        f.b();
        File file = new File(f.c_3.dir, c.g + c.h);
        file.delete();

        f.a("QqLogExample", "verbose message");
        f.b("QqLogExample", "debug message");
        f.c("QqLogExample", "info message");
        f.d("QqLogExample", "warn message");
        f.e("QqLogExample", "error message");
        f.b("QqLogExample", "error with a throwable", new IOException("example failure"));
        f.b();

        System.out.println("Console (logcat):");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Indexed by the android.util.Log priority, 2 for VERBOSE up to 7 for ASSERT, so a
            // type of 4 prints I; the first two characters only pad indexes 0 and 1.
            System.out.println("  " + "??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg
                    + (item.throwable != null ? " [" + item.throwable + "]" : ""));
        }
        System.out.println("File " + file + ":");
        System.out.print(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
