/*
 * Exercises the logger reached through the static calls on f, checking both Robolectric's captured
 * logcat and the log file at f.c_3.dir named c.g + c.h. Each test writes with the two-argument
 * calls, calls f.b(), then reads the whole file back. setUp and tearDown both call f.b(), which
 * the third test shows leaves f.a_6 null, so no instance carries across tests. The file and the
 * captured log are emptied first, so every count starts from zero.
 */
package com.tencent.open.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FTest {
    private static final String HEADER_END = " SDK_VERSION:3.1.2.lite";
    private File file;

    @Before
    public void setUp() {
        f.b();
        file = new File(f.c_3.dir, c.g + c.h);
        file.delete();
        // Clearing the captured logcat makes getLogs().get(0) in the header test this test's first
        // entry.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        f.b();
    }

    @Test
    public void everyMessageReachesTheConsoleAndOnlyAcceptedLevelsTheFile() throws IOException {
        f.a("T", "verbose");
        f.b("T", "debug");
        f.c("T", "info");
        f.d("T", "warn");
        f.e("T", "error");
        f.b();

        List<String> console = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            console.add(item.msg);
        }
        assertEquals(Arrays.asList("verbose", "debug", "info", "warn", "error"), console);
        List<String> lines = lines();
        // Four lines are the header plus info, warn and error; the verbose and debug messages
        // reach logcat but not the file.
        assertEquals(4, lines.size());
        // A file line ends with the level letter, the tag, the writing thread's name in brackets
        // and the message; the test thread wrote this one.
        assertTrue(lines.get(1).endsWith(" I/T [" + Thread.currentThread().getName() + "] info"));
        assertTrue(lines.get(2).endsWith("] warn"));
        assertTrue(lines.get(3).endsWith("] error"));
    }

    @Test
    public void theHeaderLineComesFirst() throws IOException {
        f.e("T", "first message");
        f.b();

        assertEquals("openSDK_LOG", ShadowLog.getLogs().get(0).tag);
        assertTrue(ShadowLog.getLogs().get(0).msg.endsWith(HEADER_END));
        List<String> lines = lines();
        assertTrue(lines.get(0).contains("A/openSDK_LOG"));
        assertTrue(lines.get(0).endsWith(HEADER_END));
        assertTrue(lines.get(1).endsWith("] first message"));
    }

    @Test
    public void bClosesTheFileAndTheNextCallStartsANewInstance() throws IOException {
        f.c("T", "one");
        f first = f.a_6;
        f.b();

        assertNull(f.a_6);
        assertNull(first.b_3);
        assertTrue(lines().get(1).endsWith("] one"));

        f.c("T", "two");
        assertNotSame(first, f.a_6);
        f.b();
        List<String> lines = lines();
        // The file is appended to, not replaced: header, one, a second header from the new
        // instance, then two, so the new header sits at index 2.
        assertEquals(4, lines.size());
        assertTrue(lines.get(2).endsWith(HEADER_END));
        assertTrue(lines.get(3).endsWith("] two"));
    }

    private List<String> lines() throws IOException {
        // Throws an IOException if no file was created.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
