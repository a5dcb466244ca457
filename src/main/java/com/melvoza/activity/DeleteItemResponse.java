/*
 * Completes a server-side delete started by DeleteItemAction, reaching the activity and the item
 * through that action. Either outcome first dismisses the loading indicator. Only a successful
 * result removes the item, refreshes the adapter and marks the activity's result as changed; a
 * failure shows the server's message and keeps the item in the list.
 */
package com.melvoza.activity;

import com.melvoza.model.JsonResult;

import app.adapter.AbnormalItemAdapter;

import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class DeleteItemResponse implements HttpUtil.HttpCallback {

    public final DeleteItemAction action;

    public DeleteItemResponse(DeleteItemAction action) {
        this.action = action;
    }

    @Override
    public void onError() {
        action.activity.dismissLoading();
        action.activity.showSystemError();
    }

    @Override
    public void onSuccess(String json) {
        action.activity.dismissLoading();

        JsonResult result = TextUtil.parseResult(json);
        if (result.getSuccess()) {
            action.activity.abnormalItems.remove(action.item);
            ((AbnormalItemAdapter)action.activity.lvAbnormalItem.getAdapter()).notifyDataSetChanged();
            action.activity.setResult(ResultCode.RESULT_CHANGED);
        }
        else {
            action.activity.showErrorAlert(result.getMessage());
        }
    }
}
