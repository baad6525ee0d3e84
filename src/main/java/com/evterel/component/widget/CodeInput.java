/*
 * An edit text limited to four characters that passes the whole code to a Kotlin function listener
 * each time the text reaches that length. The filter and the watcher are set up in the
 * constructor. The listener can be set later, since it is read on every change.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Input of the captcha code. The listener gets the code each time all its characters are typed.
 */
public class CodeInput extends AppCompatEditText {

    private static final int CODE_LENGTH = 4;

    private Function1<String, Unit> onCodeListener;

    public CodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The filter stops input at four characters, so the text can reach the length but not pass
        // it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves exactly four characters; for example, deleting
                // one and retyping it fires again. With no listener set, nothing happens.
                if (s.length() == CODE_LENGTH && onCodeListener != null) {
                    onCodeListener.invoke(s.toString());
                }
            }
        });
    }

    public void setOnCodeListener(Function1<String, Unit> onCodeListener) {
        this.onCodeListener = onCodeListener;
    }
}
