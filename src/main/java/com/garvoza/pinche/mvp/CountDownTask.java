/*
 * Runs once per timer tick and shows the time left until the deadline maxTime (epoch milliseconds)
 * as mm:ss in the fragment's countdown text, posting each view change to the UI thread. Once less
 * than a whole second remains, it stops the fragment's timer, hides the countdown and shows the
 * timeout hint in red. Each view update is skipped while the fragment has no activity.
 */
package com.garvoza.pinche.mvp;

import android.graphics.Color;
import android.view.View;

import java.util.TimerTask;

class CountDownTask extends TimerTask {

  final RunningFragment fragment;
  final long maxTime;

  CountDownTask(RunningFragment fragment, long maxTime) {
    this.fragment = fragment;
    this.maxTime = maxTime;
  }

  @Override
  public void run() {
    long endTime = maxTime - System.currentTimeMillis();
    // Whole seconds are compared, so 999 ms left already counts as finished; for example, 125000
    // ms gives 125 s, so m = 2, s = 5 and the text "02:05".
    if (endTime / 1000 > 0) {
      long m = endTime / 1000 / 60;
      long s = (endTime / 1000) % 60;
      if (fragment.getActivity() != null) {
        fragment.getActivity().runOnUiThread(() ->
                fragment.countTimeTxt.setText((m >= 10 ? m : "0" + m) + ":" + (s >= 10 ? s : "0" + s)));
      }
    } else {//结束计时
      fragment.stopTimer();
      if (fragment.getActivity() != null) {
        fragment.getActivity().runOnUiThread(() -> {
          fragment.countTimeCon.setVisibility(View.GONE);
          fragment.hintText.setText("等候已超时，司机可以无责取消订单");
          fragment.hintText.setTextColor(Color.parseColor("#E05E68"));
        });
      }
    }

  }
}
