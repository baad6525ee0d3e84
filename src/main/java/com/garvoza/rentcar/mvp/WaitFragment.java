/*
 * Shows a pending car-use application with its route and a minutes-and-seconds countdown to its
 * expiry, with buttons to call support, cancel or refresh. setUseApply stores the application and,
 * once the view exists, starts a once-a-second timer. The timer runs off the UI thread and posts
 * the text back to it. When time runs out, or has already run out, the host is asked through the
 * bridge to cancel. Hiding the fragment stops the timer, and showing it again restarts the
 * countdown from the stored application.
 */
package com.garvoza.rentcar.mvp;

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
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.entity.UseCarApply;

import java.util.Timer;
import java.util.TimerTask;

public class WaitFragment extends Fragment {
    private UseCarApply useCarApply;
    TextView start_place;
    TextView end_place;
    TextView count_time;
    TextView hint_text;
    LinearLayout call_service;
    LinearLayout cancel_apply;
    ImageView refresh_btn;

    ActFragmentBridge bridge;

    /**
     * Expiry in seconds, compared with the clock divided by 1000.
     */
    long expireDate;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Stores first; without a view it stops here, and onCreateView replays it.
     */
    public void setUseApply(UseCarApply useCarApply) {
        this.useCarApply = useCarApply;
        if (start_place == null) {return;}
        if (this.useCarApply == null) {return;}

        start_place.setText(useCarApply.startAddress);
        end_place.setText(useCarApply.endAddress);

        expireDate = useCarApply.expireDate;

        // Seconds times 1000 to compare with milliseconds. An application that has already expired
        // is cancelled at once, so the bridge must be set before this runs.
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
        if (hidden) {
            cancelTimer();
        } else {
            if (useCarApply != null) {
                setUseApply(useCarApply);
            }
        }
    }

    private void startTimer() {
        // Any running timer is cancelled first, so repeated setUseApply calls keep a single
        // countdown.
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // 125 seconds left gives min 2 and sec 5, shown as 02分05秒.
                long leftSec = expireDate - System.currentTimeMillis() / 1000;
                Log.e("leftSec", "leftSec-->" + leftSec);

                if (leftSec > 0) {
                    final long min = leftSec / 60;
                    final long sec = leftSec % 60;
                    // The task runs on the timer thread. Without an activity that tick is skipped,
                    // but the timer keeps running.
                    if (getActivity() == null) return;

                    getActivity().runOnUiThread(() -> count_time.setText((min < 10 ? "0" + min : "" + min) + "分" + (sec < 10 ? "0" + sec : "" + sec) + "秒"));

                } else {//倒计时结束
                    // The timer is stopped before the host is asked to cancel, so this path calls
                    // cancelApply only once.
                    cancelTimer();
                    bridge.cancelApply();
                }
            }
        };

        // The first tick comes after one second; until then count_time keeps its previous text.
        timer.schedule(timerTask, 1000, 1000);
    }

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Cancels and clears both timer and task; with nothing running it does nothing.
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
        View view = inflater.inflate(R.layout.bc_fragment_wait_accept, container, false);

        start_place = view.findViewById(R.id.start_place);
        end_place = view.findViewById(R.id.end_place);
        count_time = view.findViewById(R.id.count_time);
        hint_text = view.findViewById(R.id.hint_text);
        call_service = view.findViewById(R.id.call_service);
        // In this layout the cancel button has the cancel_order id.
        cancel_apply = view.findViewById(R.id.cancel_order);
        refresh_btn = view.findViewById(R.id.refresh_btn);
        if (useCarApply != null) {
            setUseApply(useCarApply);
        }

        return view;
    }

}
