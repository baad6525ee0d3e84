/*
 * Shows a pending vehicle-use application with its route and a live countdown to its expiry, and
 * cancels the application through the bridge once it expires. setUseApply holds the application
 * and, once onCreateView has bound the views, renders it and starts a one-second Timer. Hiding the
 * fragment stops the timer; showing it again re-renders and restarts it. The bridge from setBridge
 * receives cancel and refresh requests.
 */
package com.garvoza.baoche.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.utils.Log;
import com.evterel.component.utils.PhoneUtil;
import com.garvoza.baoche.R;
import com.garvoza.baoche.entity.UseCarApply;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待服务
 */

public class WaitFragment extends Fragment {

    TextView start_place;
    TextView end_place;
    TextView count_time;
    TextView hint_text;
    LinearLayout call_service;
    LinearLayout cancel_apply;
    ImageView refresh_btn;
    private UseCarApply useCarApply;

    /**
     * Epoch seconds, compared against System.currentTimeMillis() / 1000 on each tick.
     */
    long expireDate;//用车申请过期时间

    ActFragmentBridge bridge;
    private TimerTask timerTask;
    private Timer timer;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Does nothing until views exist and an application is held. An expired application is
     * cancelled at once instead of counting down; bridge is used here and in the cancel tap
     * without a null check, so setBridge must come first.
     */
    public void setUseApply(UseCarApply useCarApply) {
        this.useCarApply = useCarApply;
        if (start_place == null) return;
        if (this.useCarApply == null) return;
        start_place.setText(this.useCarApply.startAddress);
        end_place.setText(this.useCarApply.endAddress);
        expireDate = this.useCarApply.expireDate;

        // expireDate is in seconds, so it is scaled by 1000 to compare with the millisecond clock.
        if (expireDate * 1000 > System.currentTimeMillis()) {
            startTimer();
        } else {
            bridge.cancelApply();
        }
        hint_text.setText("稍后客服将与您确定详细信息，请保持电话畅通");
        call_service.setOnClickListener(view -> PhoneUtil.call(getActivity(), this.useCarApply.companyPhone));
        cancel_apply.setOnClickListener(view -> bridge.cancelApply());
        refresh_btn.setOnClickListener(view -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding stops the countdown; showing re-renders, which restarts the timer or cancels an
        // application that expired meanwhile.
        if (hidden) {
            cancelTimer();
        } else {
            if (useCarApply != null) {
                setUseApply(useCarApply);
            }
        }
    }

    /**
     * Cancels any running timer first so repeated renders never leave two countdowns running. The
     * task runs on the Timer thread, first one second after scheduling and then every second.
     */
    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis() / 1000;
                long leftSec = expireDate - currentTime;
                Log.e("leftSec", "leftSec-->" + leftSec);

                if (leftSec > 0) {
                    // leftSec 125 gives min 2 and sec 5, shown as "02分05秒"; each part under 10
                    // gets a leading zero.
                    final long min = leftSec / 60;
                    final long sec = leftSec % 60;
                    // Once the fragment is detached the tick skips the text update.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> count_time.setText((min < 10 ? "0" + min : min) + "分" + (sec < 10 ? "0" + sec : sec) + "秒"));
                } else {
                    //超时自动取消
                    cancelTimer();
                    // This call runs on the Timer's background thread, not the UI thread.
                    bridge.cancelApply();
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Repeated calls do nothing once both fields are null.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // After binding the views, renders any application that setUseApply stored before the view
        // existed.
        View view = inflater.inflate(R.layout.bc_fragment_wait_accept, container, false);
        start_place = view.findViewById(R.id.start_place);
        end_place = view.findViewById(R.id.end_place);
        count_time = view.findViewById(R.id.count_time);
        hint_text = view.findViewById(R.id.hint_text);
        call_service = view.findViewById(R.id.call_service);
        cancel_apply = view.findViewById(R.id.cancel_order);
        refresh_btn = view.findViewById(R.id.refresh_btn);
        if (useCarApply != null) {
            setUseApply(useCarApply);
        }
        return view;
    }
}
