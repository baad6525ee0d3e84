/*
 * Stand-in for Qiniu's upload SDK (com.qiniu:qiniu-android-sdk is served, but its UploadManager
 * can only reach Qiniu's cloud, which can't be had): a small working replacement that stores the
 * file under its key in a local bucket folder, which the server stand-in serves, and reports the
 * result as Qiniu would. Called members only.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UploadManager {

    /**
     * The bucket: system property "qiniu.bucket.dir", else "qiniu-bucket" in the temp directory.
     * The server stand-in reads the same place.
     */
    static File bucket() {
        String dir = System.getProperty("qiniu.bucket.dir");
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "qiniu-bucket");
    }

    public UploadManager() {
    }

    /**
     * Copies the file to the bucket under key on a background thread, then calls the handler on
     * the main thread with the key, the ResponseInfo and (on success) {"key":..,"hash":..}. A
     * missing token answers 401, a missing file or a failed copy a negative status (not OK).
     */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseInfo info;
                JSONObject response = null;
                if (token == null || token.isEmpty()) {
                    info = new ResponseInfo(401, "invalid token");
                } else if (filePath == null || !new File(filePath).isFile()) {
                    info = new ResponseInfo(-4, "no such file: " + filePath);
                } else {
                    ResponseInfo result;
                    try {
                        File dir = bucket();
                        dir.mkdirs();
                        long size = copy(new File(filePath), new File(dir, key));
                        response = new JSONObject().put("key", key).put("hash", Long.toHexString(size));
                        result = new ResponseInfo(200, null);
                    } catch (IOException | JSONException e) {
                        result = new ResponseInfo(-3, String.valueOf(e));
                    }
                    info = result;
                }
                final JSONObject answer = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, answer);
                    }
                });
            }
        }, "qiniu-upload-stand-in").start();
    }

    private static long copy(File from, File to) throws IOException {
        long size = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                size += n;
            }
        }
        return size;
    }
}
