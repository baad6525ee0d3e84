/*
 * Rewrites outgoing OkHttp requests so that their parameter values are AES-encrypted before
 * sending. intercept asks hookRequest for a rewritten request. Requests without a body go to
 * handleGet, which encrypts the query-string values. Form posts go to handlePost, which encrypts
 * each field value. Both pass every value through encrypt, which uses the key stored under
 * aes_password in the app preferences. Requests with other body types, URLs without a query, and
 * the listed public endpoints are sent unchanged.
 */
package com.evterel.component.network;

import android.support.annotation.NonNull;

import com.evterel.component.app.XApp;
import com.evterel.component.utils.AesUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        // A null result means the request had no query string or had a non-form body, so the
        // original request is sent.
        EncryptSet es = hookRequest(request);
        if (es == null || es.request == null) {
            return chain.proceed(request);
        } else {
            // These endpoints are sent without encryption.
            String url = chain.request().url().toString();
            if (url.contains("public/login/passenger/login") ||
                    url.contains("public/app/captcha/send_sms") ||
                    url.contains("public/system/company/enclosure") ||
                    url.contains("public/sales/advertisement/app/list") ||
                    url.contains("public/system/passenger/company_service")) {
                return chain.proceed(request);
            } else {
                return chain.proceed(es.request.newBuilder().build());
            }
        }
    }

    private EncryptSet hookRequest(@NonNull Request request) {
        RequestBody requestBody = request.body();

        if (requestBody == null) {
            return handleGet(request);
        } else {
            if (requestBody instanceof FormBody) {
                return handlePost(request, (FormBody) requestBody);
            }
        }

        return null;
    }


    /**
     * post请求处理，aes加密
     */
    private EncryptSet handlePost(@NonNull Request sourceRequest, FormBody sourceFormBody) {
        EncryptSet encryptSet = new EncryptSet();
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < sourceFormBody.size(); i++) {
            // Names are kept as they were encoded and only the values are replaced, so field order
            // and duplicate names are preserved.
            builder.addEncoded(sourceFormBody.encodedName(i), encrypt(sourceFormBody.encodedValue(i)));
        }

        Request request = sourceRequest.newBuilder()
                .method(sourceRequest.method(), builder.build())
                .build();
        encryptSet.request = request;
        return encryptSet;
    }


    /**
     * get请求处理,aes加密
     */
    private EncryptSet handleGet(@NonNull Request request) {
        String requestUrl = request.url() + "";

        String[] parts = requestUrl.split("[?]");

        if (parts.length <= 1) {
            return null;
        }

        EncryptSet encryptSet = new EncryptSet();
        StringBuilder sb = new StringBuilder();
        sb.append(parts[0]);
        sb.append("?");
        String names[] = parts[1].split("&");

        for (String name :
                names) {
            String kv[] = name.split("=");
            String value = "";
            // A pair without exactly one '=' keeps its name with an empty value, so 'b' becomes
            // 'b='.
            if (kv.length == 2) {
                value = encrypt(kv[1]);
            }
            sb.append(kv[0]);
            sb.append("=");
            sb.append(value);
            sb.append("&");
        }

        // Removes the trailing '&' that the loop appended after the last pair.
        sb.deleteCharAt(sb.length() - 1);

        Request newRequest = request.newBuilder()
                .url(sb.toString())
                .build();

        encryptSet.request = newRequest;

        return encryptSet;
    }

    public static String aesDecrypt(String content) {
        return AesUtil.aesDecrypt(content, "");
    }

    private String encrypt(String ecnryptStr) {
        // If a step throws, the stack trace is printed and the last value computed is returned.
        String result = ecnryptStr;
        try {
            // Decoding first lets the cipher see plain text, and re-encoding afterward keeps the
            // ciphertext valid inside a URL or form body.
            ecnryptStr = URLDecoder.decode(ecnryptStr, "utf-8");
            result = AesUtil.aesEncrypt(ecnryptStr, XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa"));
            result = URLEncoder.encode(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
