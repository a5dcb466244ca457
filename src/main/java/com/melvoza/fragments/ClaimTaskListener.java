/*
 * Confirm handler for the claim prompt. On confirm it shows a claiming progress message and posts
 * the task id to the claim endpoint. The reply goes to ClaimTaskResultCallback, which reads the
 * fragment and task back from this listener.
 */
package com.melvoza.fragments;

import app.util.HttpUtil;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.MyTask;

import java.util.HashMap;
import java.util.Map;

public class ClaimTaskListener implements AlertFragment.ConfirmListener{
    /**
     * These fields are public so that ClaimTaskResultCallback can reach the fragment and the task
     * once the request returns.
     */
    public final TaskFragment fragment;
    public final MyTask task;

    public ClaimTaskListener(TaskFragment fragment, MyTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void onConfirm() {
        fragment.showProgressRes(R.string.MSG_CLAIMING_TASK);
        Map params = new HashMap();
        params.put("id", task.getId());
        HttpUtil.enqueueRequest(
                fragment.getHttpClient(),
                "https://www.taskhost.example/mytask/claim",
                params,
                (BaseActivity) fragment.getActivity(),
                new ClaimTaskResultCallback(this)
        );
    }
}
