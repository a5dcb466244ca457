/*
 * Handles the server's reply to a task claim sent by ClaimTaskCallback, reaching the task screen
 * and the task through that callback's fields. The loading view is dismissed in every case. An
 * accepted claim goes on to openTaskForm. A refused claim shows the server's message and reloads
 * the list.
 */
package com.melvoza.activity;

import com.melvoza.R;
import com.melvoza.model.JsonResult;

import app.util.HttpUtil;
import app.util.TextUtil;

/**
 * 认领任务的请求回调，成功后打开任务表单，失败则重新加载任务列表
 *
 */
public class ClaimResultCallback implements HttpUtil.HttpCallback {
    public final ClaimTaskCallback callback;

    public ClaimResultCallback(ClaimTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String json) {
        callback.activity.dismissLoading();
        JsonResult jsonResult = TextUtil.parseResult(json);
        if (jsonResult.getSuccess()) {
            callback.activity.openTaskForm(callback.task);
        } else {
            callback.activity.showErrorAlert(jsonResult.getMessage());
            callback.activity.loadTasks();
        }
    }

    @Override
    public void onError() {
        callback.activity.dismissLoading();
        // A network failure only shows the alert and leaves the list as it was.
        callback.activity.showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
    }
}
