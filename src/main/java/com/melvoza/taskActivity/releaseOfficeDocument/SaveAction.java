/*
 * Confirmation callback that shows the saving indicator and posts the prepared params to the save
 * endpoint, with SaveResponse as the reply handler.
 */
package com.melvoza.taskActivity.releaseOfficeDocument;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;

import java.util.Map;

import app.util.HttpUtil;

public class SaveAction implements BaseActivity.ConfirmCallback {

    public final SubmitClickListener listener;
    /**
     * The map built by SubmitClickListener; SaveResponse changes it before the submit request
     * reuses it.
     */
    public final Map<String, String> params;

    public SaveAction(SubmitClickListener listener, Map<String, String> params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void onConfirm() {
        listener.panel.showLoadingRes(R.string.MSG_SAVE);
        // 保存
        HttpUtil.enqueueRequest(ReleaseOfficeDocumentEditPanel.getSaveClient(listener.panel),
                "https://www.office-portal.example/officeDocument/save", params,
                listener.panel, new SaveResponse(this));
    }
}
