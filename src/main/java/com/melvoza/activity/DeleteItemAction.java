/*
 * Handles a confirmed delete of one abnormal item shown by HuifangLogEditActivity. An item with id
 * -1 exists only in the activity's list, so it is removed and the list is refreshed without any
 * request. Any other id is sent as "ids" to the delete endpoint while a loading indicator shows,
 * and DeleteItemResponse finishes the removal once the server answers.
 */
package com.melvoza.activity;

import com.melvoza.R;
import com.melvoza.model.LeaseExtinguisherAbnormalItem;

import java.util.HashMap;
import java.util.Map;

import app.adapter.AbnormalItemAdapter;

import app.util.HttpUtil;
import app.util.ResultCode;

public class DeleteItemAction implements BaseActivity.ConfirmCallback {
    public final HuifangLogEditActivity activity;
    public final LeaseExtinguisherAbnormalItem item;

    public DeleteItemAction(HuifangLogEditActivity huifangLogEditActivity, LeaseExtinguisherAbnormalItem item) {
        this.activity = huifangLogEditActivity;
        this.item = item;
    }

    @Override
    public void onConfirm() {
        /*
        是新增的条目，直接删除即可
         */
        if (item.getId().equals(-1L)) {
            activity.abnormalItems.remove(item);
            ((AbnormalItemAdapter)activity.lvAbnormalItem.getAdapter()).notifyDataSetChanged();
            // Marks the activity's result as changed even when the removal was only local.
            activity.setResult(ResultCode.RESULT_CHANGED);
            return;
        }

        activity.showLoadingRes(R.string.MSG_SUBMIT);

        Map<String, String> params = new HashMap<>();
        params.put("ids", item.getId() + "");

        HttpUtil.enqueueRequest(activity.getHttpClient(), "https://www.app-server.example/leaseExtinguisherAbnormalItem/delete", params, activity, new DeleteItemResponse(this));
    }
}
