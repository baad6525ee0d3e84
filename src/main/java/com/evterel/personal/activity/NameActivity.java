/*
 * Screen for editing the passenger's name and gender and submitting them. Both the toolbar text
 * and the options menu item call updateNameGender. updateNameGender checks the name, maps the
 * radio choice to a number and sends the change through NameModel, together with the profile
 * version received from the caller. On success it shows a toast and closes. The subscription is
 * kept in this activity's own RxManager, which onDestroy clears.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.EmojiWatcher;
import com.evterel.personal.R;
import com.evterel.personal.model.NameModel;

import rx.Subscription;

/**
 * 更改姓名
 */

public class NameActivity extends RxBaseActivity {

    private LinearLayout activityName;
    private EditText etName;
    private TextView toolbarRightText;
    private RadioGroup rgGender;
    private RadioButton rbMan;
    private RadioButton rbMadam;
    /**
     * Created in initViews and cleared in onDestroy; updateNameGender adds its subscription here.
     */
    private RxManager mRxManager;

    private NameModel mModel = new NameModel();
    /**
     * Taken from the caller's "version" extra and sent back unchanged with the update.
     */
    private int version;//版本号

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_name;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mRxManager = new RxManager();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvToolbar = (TextView) findViewById(R.id.toolbar_tv);
        tvToolbar.setText("您的尊称");
        ImageView backImg = toolbar.findViewById(R.id.icon_iv);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarRightText = (TextView) toolbar.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText("确定");
        etName = (EditText) findViewById(R.id.et_name);
        rbMan = (RadioButton) findViewById(R.id.rb_man);
        rbMadam = (RadioButton) findViewById(R.id.rb_madam);
        rgGender = (RadioGroup) findViewById(R.id.rg_gender);
        activityName = (LinearLayout) findViewById(R.id.activity_name);
        Intent intent = getIntent();
        // The default is the field's current value, which is 0 at this point, so a missing extra
        // sends version 0.
        version = intent.getIntExtra("version", version);
        etName.addTextChangedListener(new EmojiWatcher(etName));//过滤表情
        toolbarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交修改姓名与性别
                updateNameGender();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ensure) {
            // The menu item and the toolbar text share one submit path, so both apply the same
            // checks.
            updateNameGender();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交修改姓名与性别
     */
    private void updateNameGender() {
        String name = etName.getText().toString();
        // Only emptiness is checked; a name made only of spaces passes and is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(this, "昵称不能为空");
            return;
        }
        int checkedRadioButtonId = rgGender.getCheckedRadioButtonId();
        int gender;
        // rb_man maps to gender 1. Any other state, rb_madam or no selection at all, maps to 2.
        if (checkedRadioButtonId == R.id.rb_man)
            gender = 1;
        else
            gender = 2;
        // finish is called only from onNext, so the screen closes only after a successful answer;
        // otherwise it stays open with the input kept.
        Subscription subscription =
                mModel.updateNameGender(version, EmUtil.getPasId(), name, gender)
                        .subscribe(new MySubscriber<>(this, true,
                                true, new NoErrSubscriberListener<Object>() {
                            @Override
                            public void onNext(Object o) {
                                ToastUtil.showMessage(NameActivity.this, "更新成功!");
                                finish();
                            }
                        }));
        mRxManager.add(subscription);
    }


    @Override
    protected void onDestroy() {
        // The null check covers a destroy before initViews created the manager. Clearing drops any
        // update still pending.
        if (mRxManager != null) mRxManager.clear();
        super.onDestroy();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
