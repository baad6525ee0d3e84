/*
 * Stand-in for the maker's safety-centre module (cn.projcet.hf.securitycenter, not served): shares
 * the trip that MainDialog was given through Android's share intent.
 */
package cn.projcet.hf.securitycenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LineShareDialog extends Dialog {

    public LineShareDialog(Context context) {
        super(context);
        String trip = MainDialog.describe();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(trip);
        root.addView(text);
        Button share = new Button(context);
        share.setText("分享行程");
        share.setOnClickListener(v -> {
            dismiss();
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, trip);
            context.startActivity(Intent.createChooser(send, "行程分享"));
        });
        root.addView(share);
        setContentView(root);
    }
}
