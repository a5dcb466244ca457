/*
 * Builds a loading dialog in code: a white rounded horizontal box holding a spinner and a message
 * label. setMessage returns the dialog, so a call can be chained straight into show().
 */
package com.melvoza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a message, shown while a request runs. An outside touch does not close it.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // pad is 16dp in pixels, for example 48 px at density 3. Half of it, 8dp, is used as the
        // corner radius.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);

        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(messageView);

        setContentView(layout);
        setCanceledOnTouchOutside(false);
        // The window background is replaced by a GradientDrawable with no colour set. It paints
        // nothing, so only the rounded box shows.
        getWindow().setBackgroundDrawable(new GradientDrawable());
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
