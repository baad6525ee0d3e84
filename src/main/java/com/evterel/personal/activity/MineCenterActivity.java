/*
 * Personal centre screen that shows the passenger's nickname, avatar and unread message count, and
 * opens the order, wallet, extension, settings, message and profile screens. A
 * GetPassengerPresenter makes the requests. The unread count is requested once in initViews and
 * the passenger info on every onResume. Results come back through showPassengerInfo and
 * showMsgNum. The version from the info result is kept and passed on to the profile screen.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.widget.CircleImageView;
import com.evterel.personal.R;
import com.evterel.personal.contract.GetPassengerInfoContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.presenter.GetPassengerPresenter;

/**
 * 个人中心
 */
@Route(path = "/personal/MineCenterActivity")
public class MineCenterActivity extends RxBaseActivity implements View.OnClickListener, GetPassengerInfoContract.View {

    private TextView nicknameTv;
    private CircleImageView myHeadIv;
    private TextView orderLilstTv;
    private TextView walletTv;
    private TextView messageNumberTv;
    private LinearLayout myMessageLl;
    private TextView suggestTv;
    private TextView moreTv;
    private GetPassengerPresenter presenter;
    /**
     * Read once in initViews and reused on every resume, so the id in use is the one present when
     * the activity was created.
     */
    long passengerId;
    /**
     * Stays 0 until showPassengerInfo first runs, so an avatar tap before the info arrives passes
     * 0 as the version extra.
     */
    int version;//版本号

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_mine_center;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // On API 21 and above, content is laid out under a transparent status bar; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            //21表示5.0计入5.0以上版本才可以调用的API
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);//内容延伸到状态栏下
            getWindow().setStatusBarColor(Color.TRANSPARENT);//透明色
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //返回按钮
        ImageView backImg = toolbar.findViewById(R.id.icon_iv);
        backImg.setVisibility(View.VISIBLE);
        backImg.setImageResource(R.mipmap.p_white_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nicknameTv = (TextView) findViewById(R.id.nickname_tv);
        myHeadIv = (CircleImageView) findViewById(R.id.my_head_iv);
        orderLilstTv = (TextView) findViewById(R.id.order_lilst_tv);
        walletTv = (TextView) findViewById(R.id.wallet_tv);
        messageNumberTv = (TextView) findViewById(R.id.message_number_tv);
        myMessageLl = (LinearLayout) findViewById(R.id.my_message_ll);
        suggestTv = (TextView) findViewById(R.id.suggest_tv);
        moreTv = (TextView) findViewById(R.id.more_tv);


        orderLilstTv.setOnClickListener(this);
        walletTv.setOnClickListener(this);
        suggestTv.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        myMessageLl.setOnClickListener(this);
        myHeadIv.setOnClickListener(this);

        presenter = new GetPassengerPresenter(this, this);
        passengerId = EmUtil.getPasId();
        // The unread count is requested only here, so it is fetched once per activity creation and
        // not again on resume.
        presenter.unreadMsgNum();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passenger info is reloaded each time the screen returns to the front, so nickname and
        // avatar changes made on the profile screen appear on return.
        presenter.getPassengerInfo(passengerId);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The ids are checked in separate ifs, but a view has one id, so a tap starts at most one
        // screen.
        if (viewId == R.id.my_head_iv) {
            Intent i = new Intent(this, ThePersonalDataActivity.class);
            // Passes the version from the last loaded passenger info; ThePersonalDataActivity
            // receives it under the key "version".
            i.putExtra("version", version);
            startActivity(i);
        }
        if (viewId == R.id.order_lilst_tv) {
            Intent i = new Intent();
            i.setClass(this, MyOrderListActivity.class);
            startActivity(i);
        }
        if (viewId == R.id.wallet_tv) {
            Intent i = new Intent();
            i.setClass(this, MyWalletActivity.class);
            startActivity(i);
        }
        if (viewId == R.id.suggest_tv) {
            Intent i = new Intent();
            i.setClass(this, ExtensionActivity.class);
            startActivity(i);
        }
        if (viewId == R.id.more_tv) {
            Intent i = new Intent();
            i.setClass(this, SettingActivity.class);
            startActivity(i);
        }
        if (viewId == R.id.my_message_ll) {
            Intent i = new Intent();
            i.setClass(this, MyNoticeMessageActivity.class);
            startActivity(i);
        }


    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showPassengerInfo(PassengerInfoResult result) {
        // A null result leaves the shown name, avatar and stored version unchanged.
        if (result == null) {
            return;
        }
        version = result.version;
        if (result.name != null) {
            nicknameTv.setText(result.name);
        } else {
            // A null name shows a fixed prompt asking the user to set a nickname. An empty but
            // non-null name is set as it is.
            nicknameTv.setText("快去设置昵称吧!");
        }

        // Shows the default avatar while loading, crops and rounds the image through
        // GlideRoundTransform, and lets Glide cache both the source and the transformed image on
        // disk.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.personal_avatar)
                .transform(new GlideRoundTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The avatar value is appended to a fixed base address; by Java string concatenation a
        // null avatar becomes the text "null" at the end.
        Glide.with(this)
                .load("https://assets.example/" + result.avatar)
                .apply(options)
                .into(myHeadIv);
    }

    @Override
    public void showMsgNum(int msgNum) {
        // Zero hides the badge. Any other value, negative included, is shown as its decimal text.
        if (msgNum == 0) {
            messageNumberTv.setVisibility(View.GONE);
        } else {
            messageNumberTv.setVisibility(View.VISIBLE);
            messageNumberTv.setText(msgNum + "");
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
