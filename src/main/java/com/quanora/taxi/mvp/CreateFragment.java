/*
 * Panel shown once both places are chosen, whose two buttons pass taps to the holding screen
 * through ActFragmentBridge: one asks it to create the order, the other to refresh the location.
 * The holder sets the bridge with setBridge; until then taps do nothing.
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
 * Second panel, once both places are chosen: calls the taxi (fare by the meter).
 */
public class CreateFragment extends Fragment {

    private ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Inflates without attaching to the container, since the fragment manager attaches the
     * returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_taxi_create, container, false);
        v.findViewById(R.id.order_ensure).setOnClickListener(view -> {
            if (bridge != null) {
                bridge.createOrder();
            }
        });
        v.findViewById(R.id.loc_refresh).setOnClickListener(view -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });
        return v;
    }
}
