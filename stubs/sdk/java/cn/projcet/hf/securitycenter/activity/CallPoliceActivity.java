/*
 * Stand-in for the maker's safety-centre module (cn.projcet.hf.securitycenter, not served): shows
 * the order and position MainDialog was given and dials the emergency number through Android's
 * dialer.
 */
package cn.projcet.hf.securitycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

public class CallPoliceActivity extends Activity {

    static final String EMERGENCY_NUMBER = "110";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(describeTrip());
        root.addView(info);
        Button call = new Button(this);
        call.setText("拨打" + EMERGENCY_NUMBER);
        call.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + EMERGENCY_NUMBER))));
        root.addView(call);
        setContentView(root);
    }

    private static String describeTrip() {
        return MainDialog.passengerName + " " + MainDialog.passengerPhone + "\n" + MainDialog.describe();
    }
}
