/*
 * Wraps an AlertDialog built through the nested Builder. Each button's handler dismisses the
 * dialog and then calls the caller's callback. create must run before any click, because the
 * handler reaches the dialog through the MsgDialog that create stores.
 */
package com.evterel.component.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message dialog with up to two buttons. A button closes the dialog, then runs its callback.
 */
public class MsgDialog {

    private final AlertDialog dialog;

    private MsgDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public MsgDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnButtonClick {
        void onClick();
    }

    public static class Builder {

        private final AlertDialog.Builder builder;
        /**
         * Set by create. The button lambdas read it when clicked, so it refers to the last dialog
         * created.
         */
        private MsgDialog msgDialog;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, OnButtonClick listener) {
            builder.setPositiveButton(text, (d, which) -> click(listener));
            return this;
        }

        public Builder setNegativeButton(String text, OnButtonClick listener) {
            builder.setNegativeButton(text, (d, which) -> click(listener));
            return this;
        }

        public MsgDialog create() {
            msgDialog = new MsgDialog(builder.create());
            return msgDialog;
        }

        /**
         * Dismisses first, then runs the callback. The listener must not be null, since it is
         * called without a check.
         */
        private void click(OnButtonClick listener) {
            msgDialog.dismiss();
            listener.onClick();
        }
    }
}
