package com.melvoza.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Download progress (0..max) of a new app version. It cannot be cancelled while it runs.
 */
public class UpdateProgressDialog extends ProgressDialog {

    private String versionName;

    public UpdateProgressDialog(Context context, String versionName, String versionMemo) {
        super(context);
        this.versionName = versionName;
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (versionMemo != null && !versionMemo.isEmpty()) {
            setTitle(versionMemo);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public String getVersionName() {
        return versionName;
    }
}
