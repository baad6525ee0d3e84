/*
 * Screen where a passenger cancels an order. A WebView shows a notice page, a two-column grid
 * offers reason tags fetched from the server, and a text box takes a typed reason. The page, the
 * tag fetch and the reason all depend on the orderType intent extra: for "cityline" no tags are
 * fetched, the box is hidden and a fixed reason is sent. Tapping apply posts the chosen reason
 * with the orderId extra through CommonService.cancelOrder. On success the screen returns
 * RESULT_OK to its caller and closes. The WebView assigned in initViews is resumed, paused and
 * destroyed along with the activity.
 */
package com.evterel.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.EvaAdapter;
import com.evterel.common.entity.CancelReason;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EvaInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EvaDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CancelActivity extends RxBaseActivity {

    WebView webView;
    RecyclerView recyclerView;
    EvaAdapter adapter;
    EditText editText;
    Button applyCancel, cancelCancel;

    @Override
    public void onResume() {
        com.evterel.component.utils.Log.e("lifecycle","B-->onResume()");
        super.onResume();
        // Resumes the WebView's processing that onPause suspended.
        webView.onResume();
    }

    @Override
    protected void onStart() {
        com.evterel.component.utils.Log.e("lifecycle","B-->onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        com.evterel.component.utils.Log.e("lifecycle","B-->onPause()");
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        com.evterel.component.utils.Log.e("lifecycle","B-->onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        com.evterel.component.utils.Log.e("lifecycle","B-->onDestroy()");
        // The cache is cleared with disk files included, and the view is destroyed before the
        // superclass teardown. webView must not be touched after destroy.
        webView.clearCache(true);
        webView.destroy();
        super.onDestroy();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cancel;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle("取消订单");
        toolbar.setLeftBack(view -> finish());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.web_view);
        recyclerView = findViewById(R.id.eva_recycler);
        editText = findViewById(R.id.edit_reason);
        cancelCancel = findViewById(R.id.cancel_cancel);
        applyCancel = findViewById(R.id.cancel_apply);

        initWeb();

        // This also creates the adapter and starts the reason request, so adapter exists before
        // the apply listener and initEdit use it.
        initRecyclerView();

        // Requires the orderType extra: a missing one makes equals throw NullPointerException
        // here, although initWeb's null-safe comparison already ran.
        if (getIntent().getStringExtra("orderType").equals("cityline")) {
            editText.setVisibility(View.GONE);
        }

        cancelCancel.setOnClickListener(view -> {
           finish();
        });

        applyCancel.setOnClickListener(view -> {
            String reason;
            // For cityline the fixed text is always sent. Otherwise a checked tag wins, and the
            // typed text is used only when no tag is checked.
            if (getIntent().getStringExtra("orderType").equals("cityline")) {
                reason = "专线取消订单";
            } else {
                reason = adapter.getCheckItem();
                if (StringUtils.isBlank(reason)) {
                    reason = editText.getText().toString();
                }
            }

            // When neither a tag nor typed text gives a reason, nothing is sent and the toast asks
            // the user to pick or type one.
            if (StringUtils.isBlank(reason)) {
                ToastUtil.showMessage(this, "请选择或输入取消缘由");
                return;
            }
            applyCancel(reason);
        });

        initEdit();
    }

    /**
     * Focusing the text box unchecks every tag and hands the list back to the adapter. Without
     * this, the apply handler would send an earlier tag choice instead of the typed reason,
     * because a checked tag takes precedence.
     */
    private void initEdit() {
        editText.setOnFocusChangeListener((view, b) -> {
            if (b && adapter.getEvas() != null) {
                List<EvaInfo> list = adapter.getEvas();
                for (EvaInfo evaInfo : list) {
                    evaInfo.checked = false;
                }
                adapter.setEvas(list);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        // Together with setSupportMultipleWindows below, this lets page script request new
        // windows, which onCreateWindow in the WebChromeClient handles.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Page script reaches this activity under the name "garvoza".
        webView.addJavascriptInterface(this, "garvoza");
        //滚动条属性
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Both pages share the H5 host and app key; only articleName differs, passengerRefund for
        // cityline and passengerCancelSpecialOrder otherwise.
        String url;
        if (TextUtils.equals(getIntent().getStringExtra("orderType"), "cityline")) {
            url = Config.H5_HOST + "#/protocol?articleName=passengerRefund&appKey=" + Config.APP_KEY;
        } else {
            url = Config.H5_HOST + "#/protocol?articleName=passengerCancelSpecialOrder&appKey=" + Config.APP_KEY;
        }
        webView.loadUrl(url);
        // Every override only defers to the default WebViewClient behavior, so links the page
        // follows keep loading inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The page gets a new WebView that is never added to the layout. Its first
                // navigation is caught below and handed to an ACTION_VIEW intent, so window.open
                // targets open in whatever activity handles the URL.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        // Returning true keeps the detached view from loading the URL itself.
                        return true;
                    }
                });
                // The page's new-window request completes only once the transport carries the new
                // view and resultMsg is sent to its target.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                // Returning true tells the WebView that a window was supplied.
                return true;
            }
        });
    }

    @Override
    public void initRecyclerView() {
        adapter = new EvaAdapter(this);
        // Two columns, matching the span count given to EvaDecoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new EvaDecoration(this, 2));

        queryCancelReason();
    }

    private void queryCancelReason() {
        // Cityline orders get no tags, so the grid stays empty and only the fixed reason is used.
        if (getIntent().getStringExtra("orderType").equals("cityline"))
            return;
        // A missing orderId extra becomes -1 and is sent to the server as is.
        long orderId = getIntent().getLongExtra("orderId", -1);
        // The request runs on the io scheduler and the result is delivered on the main thread.
        // HttpResultFunc2 turns the EmResult2 envelope into the plain reason list.
        Observable<List<CancelReason>> observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .cancelReason(orderId, 1)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        // The subscription is registered with the base activity's mRxManager.
        mRxManager.add(observable.
                subscribe(new MySubscriber<>(CancelActivity.this, false, false, new NoErrSubscriberListener<List<CancelReason>>() {
                    @Override
                    public void onNext(List<CancelReason> cancelReasons) {
                        // A null or empty reply leaves the adapter untouched. Otherwise each
                        // CancelReason becomes an EvaInfo carrying only its tagContent.
                        if (cancelReasons != null && cancelReasons.size() != 0) {
                            List<EvaInfo> list = new ArrayList<>();
                            for (CancelReason reason : cancelReasons) {
                                EvaInfo info = new EvaInfo();
                                info.content = reason.tagContent;

                                list.add(info);
                            }

                            adapter.setEvas(list);
                        }
                    }
                })));
    }

    private void applyCancel(String reason) {
        // Same orderId extra as queryCancelReason, with -1 when it is absent.
        long orderId = getIntent().getLongExtra("orderId", -1);
        Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .cancelOrder(orderId, reason)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.
                subscribe(new MySubscriber<>(CancelActivity.this, true, true, o -> {
                    // RESULT_OK tells the activity that started this screen for a result that the
                    // cancellation succeeded.
                    setResult(RESULT_OK);
                    finish();
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
