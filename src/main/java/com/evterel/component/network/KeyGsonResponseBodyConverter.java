/*
 * Turns a Retrofit response body into T through a Gson TypeAdapter, accepting either plain JSON or
 * an encrypted, URL-encoded body. Text wrapped in braces is parsed directly. Anything else is
 * decrypted with the key stored under "aes_password", URL-decoded, then parsed.
 */
package com.evterel.component.network;

import android.util.Log;

import com.evterel.component.app.XApp;
import com.evterel.component.utils.AesUtil;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Convert a ResponseBody to a T.
 */
public class KeyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    KeyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            String response = value.string();

            Log.e("tagConvertData", response);

            // Only the first and last characters are checked. A body such as "{x}" goes straight
            // to the adapter and fails there.
            if (response.startsWith("{") && response.endsWith("}")) {
                return adapter.fromJson(response);
            } else {
                // 非JSON数据视为加密数据，先解密再进行URL解码
                response = AesUtil.aesDecrypt(response,
                        XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa"));

                // A null from decryption becomes DecryptException instead of reaching URL
                // decoding.
                if (null == response) {
                    throw new DecryptException();
                }

                // The decrypted content is private and is not written to the log.
                String descri = URLDecoder.decode(response);

                return adapter.fromJson(descri);
            }
        } finally {
            // Closing in finally releases the body whether parsing succeeds or throws.
            value.close();
        }
    }
}
