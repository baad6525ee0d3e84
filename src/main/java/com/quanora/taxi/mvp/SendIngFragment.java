/*
 * Waiting panel with two buttons, cancel and refresh location, each passed to the holder's
 * ActFragmentBridge once one is set; it keeps no order state of its own.
 */
package com.quanora.taxi.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanora.taxi.R;

/**
 * Shown while the order waits for a taxi to take it; the order can be cancelled here.
 */
public class SendIngFragment extends Fragment {

    private ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_taxi_send_order, container, false);
        // Cancelling here goes through the same bridge.cancelOrder as the running panel, so the
        // holder decides what a cancel does at either stage.
        v.findViewById(R.id.cancel_con).setOnClickListener(view -> {
            if (bridge != null) {
                bridge.cancelOrder();
            }
        });
        v.findViewById(R.id.refresh_btn).setOnClickListener(view -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });
        return v;
    }
}
