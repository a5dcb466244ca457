/*
 * Handles the server reply to deleting one saved item, reaching the activity and the item through
 * the DeleteItemConfirm that sent the request; the loading indicator is dismissed before either
 * outcome is shown.
 */
package com.melvoza.activity;

import com.melvoza.model.JsonResult;

import app.adapter.AbnormalItemAdapter3;

import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

class DeleteItemCallback implements HttpUtil.HttpCallback {
	
	final DeleteItemConfirm confirm;
	
	public DeleteItemCallback(DeleteItemConfirm confirm) {
		this.confirm = confirm;
	}
	@Override
	public void onError() {
		confirm.activity.dismissLoading();
		confirm.activity.showSystemError();
	}
	@Override
	public void onSuccess(String resposneText) {
		System.out.println(resposneText);
        confirm.activity.dismissLoading();
        JsonResult result = TextUtil.parseResult(resposneText);
        if (result.getSuccess()) {
        	// On success the item leaves the list the adapter shows, notifyDataSetChanged redraws
        	// the rows, and RESULT_CHANGED is set for the screen that opened the activity.
        	confirm.activity.items.remove(confirm.item);
        	AbnormalItemAdapter3 adapter = (AbnormalItemAdapter3) confirm.activity.itemListView.getAdapter();
        	adapter.notifyDataSetChanged();
    		confirm.activity.setResult(ResultCode.RESULT_CHANGED);
        }
        else {
        	confirm.activity.showErrorAlert(result.getMessage());
        }
	}
}
