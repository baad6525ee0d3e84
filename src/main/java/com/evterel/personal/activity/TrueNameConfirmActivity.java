/*
 * Collects a name, an ID number and photos of both sides of an ID card, then submits them through
 * the presenter for identity confirmation. On start it asks the presenter for an upload token and
 * builds the bottom photo sheet. If the "confirmYorN" extra equals "isConfirm", it also asks the
 * presenter whether the user is already confirmed. Tapping a card side records which image is
 * current and opens the sheet. A picked picture comes back in onActivityResult, which shows it and
 * uploads it with the token. The upload callbacks store each side's key, and the confirm tap
 * checks all four inputs before calling registration, after which identityConfirmSuccess returns a
 * result and closes the screen.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.presenter.IdentityConfirmPresenterImpl;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class TrueNameConfirmActivity extends RxBaseActivity implements View.OnClickListener, IdentityConfirmContract.IdentityConfirmView {

    @Override
    public int getLayoutId() {
        return R.layout.true_name_confirm_activity;
    }

    private static final String TAG = "TrueNameConfirmActivity";

    private LinearLayout frontLy, backLy;

    /**
     * Read from the launching intent; only the exact value "isConfirm" triggers the presenter's
     * isConfirmed call.
     */
    private String confirmYorN;

    /**
     * currentImg points at frontImg or backImg, whichever side was tapped last, and
     * onActivityResult uses it to route the picked picture.
     */
    private ImageView frontImg, backImg, currentImg;

    private IdentityConfirmPresenterImpl mPresenter;

    /**
     * Extra key under which identityConfirmSuccess hands its status text back to the caller.
     */
    public static final String RQ_NEED_REAL_NAME_CONFIRM = "REAL_NAME_CONFIRM";

    private EditText name, idCardNumber;

    private Button confirm;

    private CommonPopupWindow window;

    private TextView takePhoto, choosePhoto, cancel;

    private int accountStatus;

    /**
     * Popup of window, reassigned at the top of every onClick.
     */
    PopupWindow win;

    /**
     * Upload token written by getTokenSuccess; it stays null until that callback arrives and is
     * passed as is to both upload methods.
     */
    String qiNiuToken;

    public CusToolbar cusToolbar;

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("实名认证");

        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);

        // The toolbar icon closes the screen without setting any result.
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        frontLy = (LinearLayout) findViewById(R.id.front_ly);
        backLy = (LinearLayout) findViewById(R.id.back_ly);

        frontImg = (ImageView) findViewById(R.id.front_img);
        backImg = (ImageView) findViewById(R.id.back_img);
        name = (EditText) findViewById(R.id.name);
        idCardNumber = (EditText) findViewById(R.id.id_card_number);
        confirm = (Button) findViewById(R.id.confirm);
        // Only confirm gets its listener here; the card-side placeholders and the sheet buttons
        // get theirs in the sheet's initEvent.
        confirm.setOnClickListener(this);

        confirmYorN = getIntent().getStringExtra("confirmYorN");

        // The presenter must exist before the token request and the isConfirmed call below.
        mPresenter = new IdentityConfirmPresenterImpl(this, this);

        // Requested at start so getTokenSuccess can fill qiNiuToken before a picture is picked.
        mPresenter.getQiNiuToken();

        initPopupWindow();

        if (confirmYorN != null && confirmYorN.equals("isConfirm")) {
            mPresenter.isConfirmed();
        }

    }

    private void initPopupWindow() {
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Full-width sheet with wrapped height; the hooks below bind its three buttons and attach
        // this activity as listener to them and to both card sides.
        window = new CommonPopupWindow(this, R.layout.popwindow_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View contentView = getContentView();
                takePhoto = (TextView) contentView.findViewById(R.id.take_photo);
                choosePhoto = (TextView) contentView.findViewById(R.id.choose_photo);
                cancel = (TextView) contentView.findViewById(R.id.cancel);
            }

            @Override
            protected void initEvent() {
                takePhoto.setOnClickListener(TrueNameConfirmActivity.this);
                choosePhoto.setOnClickListener(TrueNameConfirmActivity.this);
                cancel.setOnClickListener(TrueNameConfirmActivity.this);
                frontLy.setOnClickListener(TrueNameConfirmActivity.this);
                backLy.setOnClickListener(TrueNameConfirmActivity.this);
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Whichever path dismisses the sheet, cancel or a successful pick, this listener
                // undoes the dimming that onClick applied when showing it.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                    }
                });
            }
        };
    }

    /**
     * Each branch is a separate id check, and a view matches at most one of them. Front and back
     * taps dim the page to alpha 0.3 and slide the sheet up from the bottom.
     */
    @Override
    public void onClick(View view) {
        // Refreshed on every click because the cancel branch dismisses through win.
        win = window.getPopupWindow();

        if (view.getId() == R.id.front_ly) {
            currentImg = frontImg;

            win.setAnimationStyle(R.style.animTranslate);
            window.showAtLocation(frontLy, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.3f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
        }

        if (view.getId() == R.id.back_ly) {
            currentImg = backImg;

            win.setAnimationStyle(R.style.animTranslate);
            window.showAtLocation(backLy, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.3f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
        }

        // Checks run in order: name, ID number, front key, back key; the first empty one shows its
        // toast and stops the submission.
        if (view.getId() == R.id.confirm) {
            String nameStr = name.getText().toString();
            if (TextUtils.isEmpty(nameStr)) {
                ToastUtil.showMessage(this, "姓名不能为空");
                return;
            }

            String idStr = idCardNumber.getText().toString();
            if (TextUtils.isEmpty(idStr)) {
                ToastUtil.showMessage(this, "身份证号不能为空");
                return;
            }

            // idPathFront and idPathBack are set only when a side's upload succeeded, so a side not
            // yet uploaded blocks submission.
            if (StringUtils.isBlank(idPathFront)) {
                ToastUtil.showMessage(this, "请上传身份证正面");
                return;
            }

            if (StringUtils.isBlank(idPathBack)) {
                ToastUtil.showMessage(this, "请上传身份证反面");
                return;
            }

            // Both hold the keys of finished uploads here.
            mPresenter.registration(EmUtil.getPasId(), nameStr, idStr, idPathFront, idPathBack);
        }

        // The sheet stays open here; onActivityResult closes it once a picture comes back.
        if (view.getId() == R.id.take_photo) { //拍照
            mPresenter.takeAPicture(4, 3);
        }

        if (view.getId() == R.id.choose_photo) { // 选择照片
            mPresenter.chooseAPic(4, 3);
        }

        // isShowing guards against dismissing a sheet that is already closed.
        if (view.getId() == R.id.cancel) {
            if (win.isShowing()) {
                win.dismiss();
            }
        }

    }

    private String idPathFront, idPathBack;

    /**
     * Anything other than RESULT_OK skips straight to the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            //图片选择结果回调
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Only the first selected item is used, and its cropped copy's path is what gets
                // shown and uploaded.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    String picPath = selectList.get(0).getCutPath();

                    // Caches both original and transformed images, skips the fade-in, and rounds
                    // the corners.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .transform(new GlideRoundTransform());

                    // currentImg is set by the front or back tap. Its id picks the branch, and an
                    // id matching neither image, or no tap since the screen was recreated, drops
                    // the picture.
                    int id = currentImg == null ? 0 : currentImg.getId();

                    if (id == R.id.front_img) {
                        // The completion handler stores the key once the upload succeeded;
                        // until then the confirm checks ask for this side.
                        uploadFrontImg2QiNiu(qiNiuToken, picPath);

                        // The local file is shown at once, before the upload finishes; the
                        // upload's failure branch hides it again.
                        Glide.with(this)
                                .load(picPath)
                                .apply(options)
                                .into(frontImg);

                        // The placeholder is swapped for the image; a failed upload swaps them
                        // back.
                        frontLy.setVisibility(View.GONE);
                        frontImg.setVisibility(View.VISIBLE);
                    } else if (id == R.id.back_img) {
                        // Same as the front side: the key comes from the upload callback.
                        uploadBackImg2QiNiu(qiNiuToken, picPath);

                        Glide.with(this)
                                .load(picPath)
                                .apply(options)
                                .into(backImg);

                        backLy.setVisibility(View.GONE);
                        backImg.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Closes the sheet after a successful pick. The dismiss listener then restores the
            // page alpha. Read from window, as a recreated screen has had no click to set win.
            if (window.getPopupWindow().isShowing()) {
                window.getPopupWindow().dismiss();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the presenter on success; returns RESULT_OK with a status string under
     * RQ_NEED_REAL_NAME_CONFIRM.
     */
    @Override
    public void identityConfirmSuccess() {
        Intent intent = new Intent();
        intent.putExtra(RQ_NEED_REAL_NAME_CONFIRM, "已认证");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void getTokenSuccess(QiNiuYunTokenResult result) {
        // A later call replaces the token for any upload started afterwards.
        qiNiuToken = result.qiniuyun;
    }

    /**
     * Uploads the front picture. Its callback writes the returned key into idPathFront, which is
     * what registration sends. A failed upload offers the side again.
     */
    private void uploadFrontImg2QiNiu(String qiNiuToken, String picPath) {
        // A fresh UploadManager is built for each upload.
        UploadManager uploadManager = new UploadManager();

        // The key is "icon_" plus the local time to the second and a random UUID, so uploads in
        // the same second get their own keys. For example, a picture picked at 14:03:07 on 5 March
        // 2024 gets a key starting icon_20240305140307_.
        String data = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String key = "icon_" + data + "_" + UUID.randomUUID();

        Log.i(TAG, "picPath: " + picPath);
        // The final null passes no upload options, so the SDK's defaults apply.
        uploadManager.put(picPath, key, qiNiuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // Runs asynchronously after the upload finishes.
                        if (info.isOK()) {
                            Log.i("qiniu", "Upload Success");
                            idPathFront = key;
                        } else {
                            Log.i("qiniu", "Upload Fail");
                            ToastUtil.showMessage(TrueNameConfirmActivity.this, "身份证正面上传失败");
                            frontLy.setVisibility(View.VISIBLE);
                            frontImg.setVisibility(View.GONE);
                        }

                        // Logged for both outcomes, with the key, the response info and the
                        // response body.
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
    }

    /**
     * Mirrors uploadFrontImg2QiNiu for the back side: same key format, with the callback writing
     * idPathBack or, on failure, restoring the back placeholder.
     */
    private void uploadBackImg2QiNiu(String qiNiuToken, String picPath) {
        UploadManager uploadManager = new UploadManager();

        String data = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String key = "icon_" + data + "_" + UUID.randomUUID();

        Log.i(TAG, "picPath: " + picPath);
        uploadManager.put(picPath, key, qiNiuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // Stores the key returned by a successful upload.
                        if (info.isOK()) {
                            Log.i("qiniu", "Upload Success");
                            idPathBack = key;
                        } else {
                            Log.i("qiniu", "Upload Fail");
                            ToastUtil.showMessage(TrueNameConfirmActivity.this, "身份证反面上传失败");
                            backLy.setVisibility(View.VISIBLE);
                            backImg.setVisibility(View.GONE);
                        }
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
    }

    /**
     * The view contract requires this callback; this screen shows nothing for it.
     */
    @Override
    public void showPassengerInfo(PassengerInfoResult result) {

    }

    @Override
    public void showIdentityInfo() {

    }

    @Override
    public RxManager getManager() {
        // Exposes the base class's mRxManager through the view contract.
        return mRxManager;
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-to-close is turned off for this screen.
        return false;
    }
}
