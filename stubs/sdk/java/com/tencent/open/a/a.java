/*
 * Stand-in for Tencent's QQ open SDK logging (not served): the file tracer. It appends one line per
 * message to the current log file in b's directory, moves the file aside past b's size (keeping
 * b's number of files), deletes files older than b's age when it opens, and flushes or closes it.
 */
package com.tencent.open.a;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a {
    private final b config;
    private final SimpleDateFormat time;
    private Writer writer;
    private long size;

    public a(b config) {
        this.config = config;
        this.time = new SimpleDateFormat(config.timePattern, Locale.US);
    }

    /** Writes "time L/tag [thread] message", followed by the stack trace when tx is given. */
    public synchronized void b(int level, Thread thread, long when, String tag, String msg, Throwable tx) {
        StringBuilder line = new StringBuilder();
        line.append(time.format(new Date(when))).append(' ').append(letter(level)).append('/')
                .append(tag).append(" [").append(thread.getName()).append("] ").append(msg).append('\n');
        if (tx != null) {
            StringWriter trace = new StringWriter();
            tx.printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        try {
            if (writer == null) {
                open();
            }
            String text = line.toString();
            writer.write(text);
            size += text.getBytes(config.charset).length;
            if (size >= config.maxFileSize) {
                b();
                rotate();
            }
        } catch (IOException e) {
            Log.e("openSDK_LOG", "cannot write " + config.file(0), e);
        }
    }

    /** Flushes what is buffered to the file. */
    public synchronized void a() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                Log.e("openSDK_LOG", "cannot flush " + config.file(0), e);
            }
        }
    }

    /** Closes the file; a later message opens it again. */
    public synchronized void b() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e("openSDK_LOG", "cannot close " + config.file(0), e);
            }
            writer = null;
        }
    }

    private void open() throws IOException {
        if (!config.dir.isDirectory() && !config.dir.mkdirs()) {
            throw new IOException("cannot create " + config.dir);
        }
        long oldest = System.currentTimeMillis() - config.maxValidTime;
        for (int i = 1; i < config.maxFiles; i++) {
            File old = config.file(i);
            if (old.exists() && old.lastModified() < oldest) {
                old.delete();
            }
        }
        File current = config.file(0);
        size = current.length();
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(current, true),
                config.charset), config.bufferSize);
    }

    private void rotate() {
        config.file(config.maxFiles - 1).delete();
        for (int i = config.maxFiles - 2; i >= 0; i--) {
            config.file(i).renameTo(config.file(i + 1));
        }
    }

    private static char letter(int level) {
        switch (level) {
            case 1:
                return 'V';
            case 2:
                return 'D';
            case 4:
                return 'I';
            case 8:
                return 'W';
            case 16:
                return 'E';
            default:
                return 'A';
        }
    }
}
