/*
 * Trip-end rating screen registered at the ARouter path /common/EvaActivity. It shows the driver's
 * photo and name from intent extras, a star bar and a two-column grid of evaluation tags. Each
 * star change refetches the tags for that score through ApiService.queryOrderEvas and updates the
 * hint text, and replies for a score the bar no longer shows are dropped. Submitting sends the
 * checked tags and the bar's score with the orderId extra via evaOrder, then returns RESULT_OK and
 * closes.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.adapter.EvaAdapter;
import com.evterel.component.ApiService;
import com.evterel.component.Config;
import com.evterel.component.R;
import com.evterel.component.app.ActManager;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EvaInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EvaDecoration;
import com.evterel.component.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/common/EvaActivity")
public class EvaActivity extends RxBaseActivity {

    ImageView driver_photo;
    TextView driver_name;
    RatingBar rating_bar;
    TextView hint_text;
    RecyclerView eva_recycler;
    Button eva_btn;

    EvaAdapter adapter;

    /**
     * Read once in initViews and shared by the tag query and the submission; -1 when the extra is
     * absent.
     */
    long orderId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(view -> finish());
        toolbar.setTitle("行程结束");
    }

    @Override
    public void finish() {
        // This reads the type extra, not orderType as CancelActivity does. TextUtils.equals is
        // null-safe, so a missing extra just skips the ActManager call.
        if (TextUtils.equals("cityline",getIntent().getStringExtra("type"))){
            ActManager.getInstance().finishTopFromTargetActivity(this,HomeActivity.class);
        }
        super.finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        driver_photo = findViewById(R.id.driver_photo);
        driver_name = findViewById(R.id.driver_name);
        rating_bar = findViewById(R.id.rating_bar);
        hint_text = findViewById(R.id.hint_text);
        eva_recycler = findViewById(R.id.eva_recycler);
        eva_btn = findViewById(R.id.eva_btn);

        String photo = getIntent().getStringExtra("driverPhoto");
        String name = getIntent().getStringExtra("driverName");
        orderId = getIntent().getLongExtra("orderId", -1);


        // The photo is cropped to a circle, shows the placeholder while loading and is cached on
        // disk.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform())
                .placeholder(R.mipmap.ic_eva_photo)
                .diskCacheStrategy(DiskCacheStrategy.ALL);


        // The driverPhoto extra is appended to a fixed base, so a missing extra puts the text null
        // into the path.
        Glide.with(this)
                .load("https://assets.example/" + photo)
                .apply(requestOptions)
                .into(driver_photo);

        driver_name.setText(name);

        adapter = new EvaAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        eva_recycler.setLayoutManager(layoutManager);
        eva_recycler.setAdapter(adapter);

        eva_recycler.addItemDecoration(new EvaDecoration(this, 2));

        // The bar starts at five stars with one as its floor, and the tags for five are fetched to
        // match. The hint text is set only by the listener below, not here.
        rating_bar.setMinMark(1);
        rating_bar.setStarMark(5);

        getEvaContent(5);

        rating_bar.setOnStarChangeListener(score -> {
            // The hint mapping covers the whole scores 1 to 5; any other value keeps the previous
            // hint.
            getEvaContent(score);

            if (score == 5) {
                hint_text.setText("非常满意");
            } else if (score == 4) {
                hint_text.setText("满意");
            } else if (score == 3) {
                hint_text.setText("一般");
            } else if (score == 2) {
                hint_text.setText("较差");
            } else if (score == 1) {
                hint_text.setText("非常差");
            }
        });

        eva_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postEva();
            }
        });
    }

    /**
     * score is truncated for the query, e.g. 4.0 becomes 4. The handler compares the same
     * truncation, so a reply for 3 that arrives after the bar moved to 4 is ignored.
     */
    private void getEvaContent(double score) {
        Observable<List<EvaInfo>> observable = ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .queryOrderEvas(orderId, (int) score)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.
                subscribe(new MySubscriber<>(this, false, false, evaInfos -> {
                    // Tags for a score the bar no longer shows are stale; the newer fetch sets them.
                    if ((int) rating_bar.getStarMark() != (int) score) {
                        return;
                    }
                    // A null reply clears the grid rather than leaving the previous score's tags
                    // visible.
                    if (evaInfos != null) {
                        adapter.setEvas(evaInfos);
                    } else {
                        adapter.setEvas(new ArrayList<>());
                    }
                }))
        );
    }

    private void postEva() {
        // Submission is blocked while no tag is checked, because the tags are the required part of
        // the rating.
        String evaList = adapter.getCheckItem();
        // The score is sent as the bar's double value, whereas getEvaContent truncated it to an
        // int.
        double score = rating_bar.getStarMark();

        if (StringUtils.isBlank(evaList)) {
            ToastUtil.showMessage(this, "请选择评价内容");
            return;
        }

        Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .evaOrder(orderId, evaList, score)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        // On success this calls the overridden finish, so cityline trips also run the ActManager
        // step.
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, true, o -> {
            ToastUtil.showMessage(this, "感谢您的评价");
            setResult(RESULT_OK);
            finish();
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
