/*
 * Lets the passenger set an emergency contact. Tapping the toolbar's right-hand text checks both
 * fields, then sends them with the profile version and the passenger id. The screen closes once
 * the server accepts the update.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.R;
import com.evterel.personal.model.ContactModel;

/**
 * 紧急联系人: name and phone of the emergency contact, sent with the profile version it was
 * started with (extra "version").
 */
public class ContactActivity extends RxBaseActivity {

    private EditText etUrgentName;
    private EditText etUrgentPhone;
    private ContactModel mModel = new ContactModel();
    private int version;//版本号

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_contact;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.personal_contact);
        ImageView backImg = toolbar.findViewById(R.id.icon_iv);
        backImg.setOnClickListener(v -> finish());
        TextView toolbarRightText = toolbar.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText("确定");
        toolbarRightText.setOnClickListener(v -> updateContact());

        etUrgentName = findViewById(R.id.et_urgent_name);
        etUrgentPhone = findViewById(R.id.et_urgent_phone);
        // Read once here. A missing extra gives 0, and updateContact then sends 0.
        version = getIntent().getIntExtra("version", 0);
    }

    /**
     * Both fields are trimmed first, so input of only spaces counts as empty; a toast is shown and
     * no request is made.
     */
    private void updateContact() {
        String urgentName = etUrgentName.getText().toString().trim();
        String urgentPhone = etUrgentPhone.getText().toString().trim();
        if (TextUtils.isEmpty(urgentName)) {
            ToastUtil.showMessage(this, "联系人姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(urgentPhone)) {
            ToastUtil.showMessage(this, "联系人手机号不能为空");
            return;
        }
        // The subscription is handed to mRxManager. The listener handles only success, so after a
        // failure the screen stays open with the entered text.
        mRxManager.add(mModel.updateEcnEcp(version, EmUtil.getPasId(), urgentName, urgentPhone)
                .subscribe(new MySubscriber<>(this, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Finishing happens only here, so the user leaves this screen only after
                        // the server has accepted the update.
                        ToastUtil.showMessage(ContactActivity.this, "更新成功!");
                        finish();
                    }
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
