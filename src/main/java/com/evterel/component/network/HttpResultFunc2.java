/*
 * Unwraps an EmResult2 in an Rx pipeline. A result code of 1 yields its data. Any other code
 * becomes an ApiException, with a message chosen by the device locale.
 */
package com.evterel.component.network;

import android.content.res.Configuration;

import com.evterel.component.app.XApp;
import com.evterel.component.result.EmResult2;

import java.util.Locale;

import rx.functions.Func1;

/**
 * 将请求结果转换为数据T（已经去除请求结果的其他数据如errorCode、msg），请求失败时抛出ApiException
 */
public class HttpResultFunc2<T> implements Func1<EmResult2<T>, T> {
    @Override
    public T call(EmResult2<T> httpResult) {
        // Only code 1 counts as success. Zero, negative or any other value goes to the error path.
        if (httpResult.getCode() != 1) {

            String msg = httpResult.getMessage();
            Configuration config = XApp.getInstance().getResources().getConfiguration();
            // Taiwan and traditional-Chinese locales look the code up in ErrCodeTran, and other
            // locales use ErrCode. If no entry matches, the server's own message is kept.
            if (Locale.TAIWAN.equals(config.locale) || Locale.TRADITIONAL_CHINESE.equals(config.locale)) {
                for (ErrCodeTran code : ErrCodeTran.values()) {
                    if (httpResult.getCode() == code.getCode()) {
                        msg = code.getShowMsg();
                        break;
                    }
                }
            } else {
                for (ErrCode code : ErrCode.values()) {
                    if (httpResult.getCode() == code.getCode()) {
                        msg = code.getShowMsg();
                        break;
                    }
                }
            }

            // The original code travels with the exception, even when the message has been
            // replaced.
            throw new ApiException(httpResult.getCode(), msg);

        }
        return httpResult.getData();
    }
}
