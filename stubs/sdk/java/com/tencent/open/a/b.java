/*
 * Stand-in for Tencent's QQ open SDK logging (not served): the settings of the file tracer
 * (com.tencent.open.a.a), as com.tencent.open.a.f builds them from c's constants.
 */
package com.tencent.open.a;

import java.io.File;

public class b {
    final File dir;
    final int maxFileSize;
    final String namePrefix;
    final String nameSuffix;
    final int bufferSize;
    final String charset;
    final int maxFiles;
    final String timePattern;
    final long maxValidTime;

    public b(File dir, int maxFileSize, String namePrefix, String nameSuffix, int bufferSize,
            String charset, int maxFiles, String timePattern, long maxValidTime) {
        this.dir = dir;
        this.maxFileSize = maxFileSize;
        this.namePrefix = namePrefix;
        this.nameSuffix = nameSuffix;
        this.bufferSize = bufferSize;
        this.charset = charset;
        this.maxFiles = maxFiles;
        this.timePattern = timePattern;
        this.maxValidTime = maxValidTime;
    }

    /** index 0 is the current log file, 1..maxFiles-1 the older ones. */
    File file(int index) {
        return new File(dir, index == 0 ? namePrefix + nameSuffix : namePrefix + "." + index + nameSuffix);
    }
}
