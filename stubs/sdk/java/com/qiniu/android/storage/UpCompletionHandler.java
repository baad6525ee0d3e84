/*
 * Stand-in for Qiniu's upload SDK (com.qiniu.android.storage): the completion callback of
 * UploadManager.put. Called members only.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
