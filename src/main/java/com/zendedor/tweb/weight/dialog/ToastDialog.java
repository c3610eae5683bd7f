/*
 * Builds a dialog in the common_Dialog style whose content is the inflated toast_layout, with the
 * message set in toast_tip_tv.
 */
package com.zendedor.tweb.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendedor.tweb.R;

/**
 * A dialog that looks like a toast: one message, no buttons; the caller dismisses it.
 */
public class ToastDialog extends Dialog {

    public ToastDialog(Context context) {
        super(context, R.style.common_Dialog);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ToastDialog create() {
            ToastDialog dialog = new ToastDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            ((TextView) view.findViewById(R.id.toast_tip_tv)).setText(message);
            dialog.setContentView(view);
            // A touch outside the dialog cancels it, which is the only way it closes without a
            // call from the caller.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
