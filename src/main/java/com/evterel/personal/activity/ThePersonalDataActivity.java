/*
 * Shows and edits the passenger's profile: the name, the emergency contact and an avatar, with
 * rows that open the name, plate, contact and destination screens. Tapping the avatar opens a
 * bottom popup and dims the window; its buttons route back through onClick to the camera or the
 * gallery picker, both cropped 1:1. onActivityResult shows the picked image at once, dismisses the
 * popup and uploads the file to Qiniu with the token that getTokenSuccess stored. A successful
 * upload sends the returned key, the passenger id and version through UpHeadPhotoModel, then
 * reloads passenger info. showPassengerInfo runs on every reload, which happens on each onStart
 * and onResume. It redraws the views and refreshes version, which the edit screens and the next
 * upload use.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CircleImageView;
import com.evterel.personal.R;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.UpHeadPhotoModel;
import com.evterel.personal.presenter.UploadHeadPhotoPresenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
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
 * 个人资料
 */
public class ThePersonalDataActivity extends RxBaseActivity implements View.OnClickListener,
        UploadPassengerInfoContract.View {

    private String TAG = "ThePersonalDataActivity";
    private CircleImageView imvHead;//头像

    private TextView pd_name;
    private TextView pd_contacts;

    /**
     * Stored by getTokenSuccess in reply to the request made in initViews, and passed to every
     * upload.
     */
    private String qiNiuToken;
    /**
     * Assigned on every click. onActivityResult dismisses the popup through window, as a screen
     * recreated while the picker is open has had no click.
     */
    PopupWindow win;
    private LinearLayout changeNameLy;
    private LinearLayout changeCarNumberLy;
    private LinearLayout changeUrgencyContractLy;
    private LinearLayout destinationCommonLy;

    private UploadHeadPhotoPresenter presenter;
    /**
     * The avatar key is posted through this model directly; the presenter is used only for the
     * token and the passenger info.
     */
    private UpHeadPhotoModel mModel = new UpHeadPhotoModel();
    // 弹出窗口
    private CommonPopupWindow window;
    // 拍照
    private TextView takePhoto;
    // 相册
    private TextView choosePhoto;
    // 取消
    private TextView cancel;
    //版本号
    private int version;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_personal_data;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.personal_info);
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取七牛云Token
        presenter = new UploadHeadPhotoPresenter(this, this);
        // The token is requested only here, once per creation of the screen.
        presenter.getQiNiuToken();

        //初始化弹窗
        initPopupWindow();

        //头像
        imvHead = findViewById(R.id.imv_head);

        //资料修改
        changeNameLy = findViewById(R.id.change_name_ly);//个人姓名

        changeCarNumberLy = findViewById(R.id.change_car_number_ly);//车牌号

        changeUrgencyContractLy = findViewById(R.id.change_urgency_contract_ly);//紧急联系人

        destinationCommonLy = findViewById(R.id.destination_common_ly);//常用目的地

        //资料
        pd_name = findViewById(R.id.pd_name);
        pd_contacts = findViewById(R.id.pd_contacts);

        // All five rows and the avatar share onClick, which tells them apart by view id; the
        // popup's three buttons are routed there too by initEvent.
        changeNameLy.setOnClickListener(this);
        changeCarNumberLy.setOnClickListener(this);
        changeUrgencyContractLy.setOnClickListener(this);
        destinationCommonLy.setOnClickListener(this);
        imvHead.setOnClickListener(this);

        //获取版本号
        version = getIntent().getIntExtra("version", 0);

    }

    /**
     * 初始化弹窗
     */
    private void initPopupWindow() {
        // 获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;

        // The popup spans the screen width and wraps its content height.
        window = new CommonPopupWindow(this, R.layout.popwindow_layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                View view = getContentView();
                takePhoto = view.findViewById(R.id.take_photo);
                choosePhoto = view.findViewById(R.id.choose_photo);
                cancel = view.findViewById(R.id.cancel);
            }

            @Override
            protected void initEvent() {
                // Popup button clicks go to the activity's onClick, so that one method handles
                // them together with the screen's own views.
                takePhoto.setOnClickListener(ThePersonalDataActivity.this);
                choosePhoto.setOnClickListener(ThePersonalDataActivity.this);
                cancel.setOnClickListener(ThePersonalDataActivity.this);
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Whatever dismisses the popup (the cancel button or a returned picture) restores
                // alpha 1.0 and clears the dim flag, undoing the 0.3 dimming that onClick sets
                // when it shows the popup.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1.0f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                    }
                });

            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each id matches exactly one of the independent ifs below.
        int id = v.getId();
        // win is refreshed on every click, so the cancel branch dismisses the current popup.
        win = window.getPopupWindow();
        //姓名
        if (id == R.id.change_name_ly) {
            Intent intent = new Intent(this, NameActivity.class);
            // Passes the version that showPassengerInfo last stored, or the intent's value before
            // any reply.
            intent.putExtra("version", version);
            startActivity(intent);
        }
        //车牌号
        if (id == R.id.change_car_number_ly) {
            startActivity(new Intent(this, LicenseNumActivity.class));
        }
        //紧急联系人
        if (id == R.id.change_urgency_contract_ly) {
            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("version", version);
            startActivity(intent);
        }
        //常用目的地
        if (id == R.id.destination_common_ly) {
            startActivity(new Intent(this, DestinationActivity.class));
        }
        //头像
        if (id == R.id.imv_head) {
            //添加入场动画
            win.setAnimationStyle(R.style.animTranslate);
            // The popup is shown at the bottom, anchored to the avatar view, and then the window
            // behind it is dimmed.
            window.showAtLocation(imvHead, Gravity.BOTTOM, 0, 0);
            //弹出窗口时背景变暗
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.3f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
        }
        //拍照
        if (id == R.id.take_photo) {
            // Starting the picker leaves the popup open; onActivityResult closes it only when a
            // picture comes back.
            takeAPicture(1, 1);
        }
        //相册
        if (id == R.id.choose_photo) {
            chooseAPic(1, 1);
        }
        //取消
        if (id == R.id.cancel) {
            //关闭弹窗
            if (win.isShowing()) {
                win.dismiss();
            }
        }
    }

    /**
     * Opens the camera for one picture, cropped to x:y and compressed; the result comes back to
     * onActivityResult as CHOOSE_REQUEST. Same options as IdentityConfirmPresenterImpl.
     */
    private void takeAPicture(int x, int y) {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")
                .enableCrop(true)
                .compress(true)
                .glideOverride(100, 100)
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Picks one picture from the gallery, cropped to x:y and compressed, like takeAPicture.
     */
    private void chooseAPic(int x, int y) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does nothing here, so the popup stays open and the window stays
        // dimmed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first item's compressed path is used, which matches the
                    // single-selection picker.
                    if (selectList != null && selectList.size() > 0) {

                        String path = selectList.get(0).getCompressPath();
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.mipmap.ic_default_head)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .transform(new GlideRoundTransform());
                        // The picked image is shown locally before the upload, so it is on screen
                        // even if the upload then fails.
                        Glide.with(ThePersonalDataActivity.this)
                                .load(path)
                                .apply(options)
                                .into(imvHead);
                        //关闭弹窗
                        if (window.getPopupWindow().isShowing()) {
                            window.getPopupWindow().dismiss();
                        }
                        //获取上传的图片并上传七牛
                        uploadImg2QiNiu(qiNiuToken, path);
                    }
                    break;
            }
        }
    }

    private void uploadImg2QiNiu(String token, String picPath) {
        // A new UploadManager is made for each upload.
        UploadManager uploadManager = new UploadManager();
        // The key is "icon_" plus 11 digits of day, hour, minute, second and millisecond, which
        // repeat every month, and a random UUID, so no two uploads share a key.
        String name = "icon_" + new SimpleDateFormat("ddHHmmssSSS").format(new Date()) + "_" + UUID.randomUUID();
        Log.i(TAG, "picPath: " + picPath);
        // The file at picPath is stored under the generated key; the completion handler receives
        // that key and the server's response.
        uploadManager.put(picPath, name, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                //response包含hash、key等信息，具体字段取决于上传策略的设置。
                if (info.isOK()) {
                    Log.i("qiniu", "Upload Success");
                    // On success the Qiniu key, the passenger id and the current version are sent
                    // to the server; its onNext reloads passenger info, so the avatar and version
                    // shown then come from the server.
                    mRxManager.add(mModel.upHeadPhoto(key, EmUtil.getPasId(), version)
                            .subscribe(new MySubscriber<>(ThePersonalDataActivity.this, true, true, new NoErrSubscriberListener<Object>() {
                                @Override
                                public void onNext(Object o) {
                                    presenter.getPassengerInfo(EmUtil.getPasId());
                                }
                            })));
                } else {
                    Log.i("qiniu", "Upload Fail");
                    // The reload shows the avatar the server still has in place of the local one.
                    ToastUtil.showMessage(ThePersonalDataActivity.this, "上传头像失败");
                    presenter.getPassengerInfo(EmUtil.getPasId());
                }
                // Logs the key, the response info and the body for both outcomes.
                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
            }
        }, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On a fresh start both onStart and onResume run, so passenger info is requested twice.
        presenter.getPassengerInfo(EmUtil.getPasId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.getPassengerInfo(EmUtil.getPasId());
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void uploadHeadPhotoSuc() {
        ToastUtil.showMessage(this, "上传头像成功!");
    }

    @Override
    public void showPassengerInfo(PassengerInfoResult passengerInfoResult) {
        // A null result leaves every view and the version unchanged.
        if (passengerInfoResult == null) {
            return;
        }
        // Refreshed from every reply, so the next edit screen and the next avatar upload send the
        // server's latest version.
        version = passengerInfoResult.version;
        // A null name leaves the previous text in place.
        if (passengerInfoResult.name != null) {
            pd_name.setText(passengerInfoResult.name);
        }

        // The contact line is blank only when both fields are null; otherwise it is shown as
        // name(phone).
        if (passengerInfoResult.urgentPhone == null && passengerInfoResult.urgentName == null) {
            pd_contacts.setText("");
        } else {
            pd_contacts.setText(passengerInfoResult.urgentName + "(" + passengerInfoResult.urgentPhone + ")");
        }

        // The avatar field is appended to a fixed host to form the image URL.
        String url = "https://assets.example/" + passengerInfoResult.avatar;
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_default_head)
                .transform(new GlideRoundTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(imvHead);
    }

    @Override
    public void getTokenSuccess(QiNiuYunTokenResult result) {
        // Stored for uploadImg2QiNiu; it is replaced only if this callback runs again.
        qiNiuToken = result.qiniuyun;
    }
}
