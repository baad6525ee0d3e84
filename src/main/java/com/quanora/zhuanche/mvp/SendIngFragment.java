/*
 * Shows the waiting panel with cancel, refresh and security-centre buttons. Cancel and refresh go
 * to the host through the bridge. The fragment keeps no order state; the security dialog is opened
 * with no order attached.
 */
package com.quanora.zhuanche.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.HLoadView;
import com.quanora.zhuanche.R;

public class SendIngFragment extends Fragment {

    /**
     * May be null; both bridge handlers check it, so taps before setBridge are ignored.
     */
    ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    LinearLayout cancel_con;
    HLoadView load_view;
    ImageButton refresh_btn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zhuanche_send_order, container, false);

        cancel_con = v.findViewById(R.id.cancel_con);
        load_view = v.findViewById(R.id.load_view);
        refresh_btn = v.findViewById(R.id.refresh_btn);

        // The fragment only forwards the cancel request; the host decides what happens.
        cancel_con.setOnClickListener(v1 -> {
            if (bridge != null) {
                bridge.cancelOrder();
            }
        });

        refresh_btn.setOnClickListener(v12 -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });

        /**
         * 进行安全中心界面跳转
         */
        v.findViewById(R.id.sec_center).setOnClickListener(v13 -> {
            // Preferences are read on each tap, and missing keys fall back to the defaults given
            // here.
            String aesP = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String token = XApp.getMyPreferences().getString("sp_token", "");
            // 0 and null fill the order id and order info slots, as in PlaceFragment.
            MainDialog mdialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesP,
                    token, 0, null, XApp.getMyPreferences().getString("passenger_phone", ""),
                    EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                    Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
            mdialog.show();
        });

        return v;
    }

}
