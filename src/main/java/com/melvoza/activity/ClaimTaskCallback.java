/*
 * Runs once the user confirms the claim dialog opened by MyTaskActivity.confirmClaimTask. It shows
 * a loading message, posts the task id to the claim endpoint, and hands the reply to a
 * ClaimResultCallback, which reads this object's activity and task.
 */
package com.melvoza.activity;

import com.melvoza.R;
import com.melvoza.model.MyTask;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpUtil;

/**
 * 认领任务
 *
 */
public class ClaimTaskCallback implements BaseActivity.ConfirmCallback{
    public final MyTaskActivity activity;
    public final MyTask task;

    public ClaimTaskCallback(MyTaskActivity activity, MyTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onConfirm() {
        activity.showLoadingRes(R.string.MSG_CLAIMING_TASK);
        Map<String, String> params = new HashMap<>();
        params.put("id", task.getId());
        HttpUtil.enqueueRequest(activity.getHttpClient(), "https://app.example/mytask/claim", params,
                activity, new ClaimResultCallback(this));
    }
}
