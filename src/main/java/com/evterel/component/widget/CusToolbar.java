package com.evterel.component.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.R;

/**
 * Title bar of the screens: a left icon and a centred title.
 */
public class CusToolbar extends FrameLayout {

    public final ImageView leftIcon;
    private final TextView title;
    private final TextView rightText;

    public CusToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.cus_toolbar, this);
        leftIcon = findViewById(R.id.left_icon);
        title = findViewById(R.id.title);
        rightText = findViewById(R.id.right_text);
    }

    public CusToolbar setTitle(String text) {
        title.setText(text);
        return this;
    }

    public CusToolbar setTitle(@StringRes int resId) {
        title.setText(resId);
        return this;
    }

    /**
     * Shows the back arrow as the left icon; the listener gets the left_icon view.
     */
    public void setLeftBack(View.OnClickListener listener) {
        setLeftIcon(R.drawable.ic_cus_toolbar_back, listener);
    }

    public void setLeftIcon(int resId, View.OnClickListener listener) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setOnClickListener(listener);
    }

    /**
     * Shows a text action at the right end of the bar.
     */
    public void setRightText(String text, View.OnClickListener listener) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        rightText.setOnClickListener(listener);
    }
}
