/*
 * Panel showing the pickup and destination addresses: a tap on either field asks the holder
 * through the bridge to pick that place (0 pickup, 1 destination), and the refresh button asks for
 * a new location. The holder pushes text in with setStartAddress and setEndAddress, which may run
 * before the view exists. The text is kept in fields and applied in onCreateView, so it doesn't
 * matter whether the addresses or the view come first.
 */
package com.quanora.taxi.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanora.taxi.R;

/**
 * First panel: the pickup point (the map centre, or a picked place) and the destination to pick.
 */
public class PlaceFragment extends Fragment {

    private ActFragmentBridge bridge;

    private TextView startPlace;
    private TextView endPlace;

    /**
     * Kept for a view created later.
     */
    private String startAddress = "";
    private String endAddress = "";

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_taxi_place, container, false);
        startPlace = v.findViewById(R.id.start_place);
        endPlace = v.findViewById(R.id.end_place);

        startPlace.setOnClickListener(view -> {
            if (bridge != null) {
                bridge.toChosePlace(0);
            }
        });
        endPlace.setOnClickListener(view -> {
            if (bridge != null) {
                bridge.toChosePlace(1);
            }
        });
        v.findViewById(R.id.refresh_btn).setOnClickListener(view -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });

        // Puts back addresses set before the view existed, or while it was gone.
        startPlace.setText(startAddress);
        endPlace.setText(endAddress);
        return v;
    }

    /**
     * A null startPlace means the view is not created yet; the stored address is shown once it is.
     */
    public void setStartAddress(String address) {
        startAddress = address;
        if (startPlace != null) {
            startPlace.setText(address);
        }
    }

    /**
     * Same as setStartAddress, for the destination field.
     */
    public void setEndAddress(String address) {
        endAddress = address;
        if (endPlace != null) {
            endPlace.setText(address);
        }
    }
}
