/*
 * Runs the first login screen: it checks that the entered phone number is exactly 11 characters
 * long and opens IdentifyCodeActivity with it in the "phone" extra. A second link opens the user
 * agreement page in WebActivity.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;

public class LoginActivity extends RxBaseActivity {

    EditText input_mobile_et;

    Button next_step_btn;

    TextView service_tv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_login;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        input_mobile_et = findViewById(R.id.input_mobile_et);
        next_step_btn = findViewById(R.id.next_step_btn);
        service_tv = findViewById(R.id.service_tv);

        next_step_btn.setOnClickListener(v -> {
            String mb = input_mobile_et.getText().toString();
            // Only blankness and length are checked, not the characters: "1380013800a" has 11
            // characters and passes, while a 10-digit number is rejected with a toast.
            if (StringUtils.isBlank(mb) || mb.length() != 11) {
                ToastUtil.showMessage(this, "请输入11位电话号码");
            } else {
                Intent intent = new Intent(this, IdentifyCodeActivity.class);
                intent.putExtra("phone", mb);
                startActivity(intent);
            }
        });

        findViewById(R.id.service_tv).setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class);
            // The agreement URL is Config.H5_HOST followed by a hash route with the article name
            // and Config.APP_KEY as query parameters.
            intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=passengerLogin" + "&appKey=" + Config.APP_KEY);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        });
    }
}
