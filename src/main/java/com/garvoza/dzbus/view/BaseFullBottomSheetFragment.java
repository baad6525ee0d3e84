/*
 * Shows a bottom-sheet dialog with a list of stations so the user can pick a start station; the
 * last station in the list is always taken as the destination. The caller passes the stations and
 * a starting position as the "data" and "position" arguments and registers a click listener.
 * onViewCreated reads the arguments before the list is built, and onStart sizes the sheet from the
 * number of stations. On confirm, the chosen ids, names and addresses are stored as tags on the
 * clicked button and handed to the listener, which reads them back before the sheet is dismissed.
 */
package com.garvoza.dzbus.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIDisplayHelper;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.DialogQueryStationAdapter;
import com.garvoza.dzbus.entity.StationBean;

import java.util.ArrayList;

public class BaseFullBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Pixels subtracted from the display height in getHeight; it stays 0 unless a caller sets it
     * before the sheet starts.
     */
    private int topOffset = 0;
    private Button dialogQueryStationBt;
    private ImageView dialogQueryStationIv;
    private RecyclerView dialogQueryStationRv;
    private View.OnClickListener onClickListener;
    private BottomSheetBehavior<FrameLayout> behavior;
    /**
     * Set from the arguments in onViewCreated. The confirm handler and onStart both read it, and
     * the confirm handler reads its last entry as the destination.
     */
    private ArrayList<StationBean> data;
    private int position;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getContext() == null) return super.onCreateDialog(savedInstanceState);
        // Builds the dialog with the app's bottom-sheet style; without a context the superclass's
        // default dialog is returned instead.
        @SuppressLint("RestrictedApi") BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.TransparentBottomSheetStyle
        );
        return dialog;
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_query_station, container, false);
        dialogQueryStationRv = view.findViewById(R.id.dialog_query_station_rv);
        dialogQueryStationBt = view.findViewById(R.id.dialog_query_station_bt);
        dialogQueryStationIv = view.findViewById(R.id.dialog_query_station_iv);
        dialogQueryStationBt.setOnClickListener(v -> {
            //choose station
            v.setTag(R.id.end_id, data.get(data.size() - 1).id);
            v.setTag(R.id.end_name, data.get(data.size() - 1).name);
            v.setTag(R.id.end_address, data.get(data.size() - 1).address);
            boolean choose = false;
            // Only the first station flagged isSelected becomes the start, because the loop breaks
            // on it.
            for (StationBean stationBean : data) {
                if (stationBean.isSelected) {
                    v.setTag(R.id.start_id, stationBean.id);
                    v.setTag(R.id.start_name, stationBean.name);
                    v.setTag(R.id.start_address, stationBean.address);
                    choose = true;
                    break;
                }
            }
            // The listener receives the button carrying all six tags, and then the sheet closes.
            // If no station is selected or no listener is registered, a toast is shown and the
            // sheet stays open.
            if (onClickListener != null && choose) {
                onClickListener.onClick(v);
                dismiss();
            } else {
                ToastUtil.showMessage(getContext(), "请选择起点");
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = getArguments().getParcelableArrayList("data");
        position = getArguments().getInt("position", 0);
        // Must run after the arguments are read, because the adapter is given data and position.
        intiView();
    }

    private void intiView() {
        dialogQueryStationIv.setOnClickListener(this);
        dialogQueryStationRv.setLayoutManager(new LinearLayoutManager(getContext()));
        DialogQueryStationAdapter adapter = new DialogQueryStationAdapter(getContext());
        adapter.setChoosePosition(position);
        adapter.setData(data);
        dialogQueryStationRv.setAdapter(adapter);
        ((DefaultItemAnimator) dialogQueryStationRv.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden while the sheet is shown.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // design_bottom_sheet is the frame that BottomSheetDialog wraps the content in, so the
        // height and behavior are set on it rather than on the inflated view.
        @SuppressLint("RestrictedApi") FrameLayout bottomSheet = ((BottomSheetDialog) getDialog()).getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // Clamps the row count to 2..6: 10 stations give 6, 1 station gives 2, and 4 stations
            // stay 4.
            int size = data.size() > 6 ? 6 : (data.size() > 2 ? data.size() : 2);
            // list items plus the fixed parts of the dialog
            int height = UIDisplayHelper.dpToPx(68 * size + 26 + 22 + 56 + 12);
            // With 6 rows the height is 68*6+116 = 524 dp, converted to pixels. If that is taller
            // than the usable height from getHeight, the sheet falls back to 70% of the system
            // display height.
            if (height > getHeight()) {
                height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7);
            }
            layoutParams.height = height;
            bottomSheet.setLayoutParams(layoutParams);
            behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the full height, together with the expanded state, makes the
            // sheet open at full size with no half-open step.
            behavior.setPeekHeight(height);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private int getHeight() {
        // Fallback when there is no context or window manager: the resources' display height, with
        // no top offset taken off.
        int height = getResources().getDisplayMetrics().heightPixels;
        if (getContext() != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (wm != null) {
                wm.getDefaultDisplay().getSize(point);
                // Full display size from the window manager, reduced by topOffset.
                height = point.y - getTopOffset();
            }
        }
        return height;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /**
     * Null until onStart has found the bottom-sheet frame.
     */
    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }

    @Override
    public void onClick(View view) {
        // A click on the close image only dismisses the sheet; nothing is passed to the listener.
        dismiss();
    }
}
