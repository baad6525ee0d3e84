/*
 * Stand-in for Qiniu's upload SDK (com.qiniu.android.storage): the options type of
 * UploadManager.put; the callers pass null.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
