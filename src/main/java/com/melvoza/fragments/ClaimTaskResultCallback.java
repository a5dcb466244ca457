/*
 * Handles the reply to a claim request, and dismisses the listener's progress message first in
 * both outcomes. A successful claim goes on to TaskFragment.startTaskActivity, which checks the
 * task with the server again before opening its form. A refused claim shows the server's message
 * and reloads the list.
 */
package com.melvoza.fragments;

import app.util.HttpUtil;
import app.util.TextUtil;

import com.melvoza.R;
import com.melvoza.model.JsonResult;

public class ClaimTaskResultCallback implements HttpUtil.HttpCallback {
    public final ClaimTaskListener listener;

    public ClaimTaskResultCallback(ClaimTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError() {
        listener.fragment.dismissProgress();
        // A network failure leaves the list as it is. A refused claim reloads it.
        listener.fragment.showErrorDialogRes(R.string.ERROR_SUBMIT_FAILURE);
    }

    @Override
    public void onSuccess(String responseText) {
        listener.fragment.dismissProgress();
        JsonResult result = TextUtil.parseResult(responseText);
        if (result.getSuccess()) {
            TaskFragment.callStartTaskActivity(listener.fragment, listener.task);
        } else {
            listener.fragment.showErrorDialog(result.getMessage());
            listener.fragment.reloadTasks();
        }
    }
}
