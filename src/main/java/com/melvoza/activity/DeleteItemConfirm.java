/*
 * Runs after the user confirms deleting an item. Items that were never saved are dropped from the
 * list at once, while saved ones are deleted on the server and removed only when
 * DeleteItemCallback sees a successful reply.
 */
package com.melvoza.activity;

import com.melvoza.R;
import com.melvoza.model.RepairExtinguisherBaozhangItem;

import java.util.HashMap;
import java.util.Map;

import app.adapter.AbnormalItemAdapter3;

import app.util.HttpUtil;
import app.util.ResultCode;

class DeleteItemConfirm implements BaseActivity.ConfirmCallback {
	
	final RepairExtinguisherBaozhangFormEditActivity activity;
	final RepairExtinguisherBaozhangItem item;
	
	public DeleteItemConfirm(RepairExtinguisherBaozhangFormEditActivity activity, RepairExtinguisherBaozhangItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onConfirm() {
		
		// items not yet saved carry the id -1 and are only removed locally
		if (item.getId().equals(-1L)) {
			activity.items.remove(item);
			AbnormalItemAdapter3 adapter = (AbnormalItemAdapter3) activity.itemListView.getAdapter();
			adapter.notifyDataSetChanged();
			activity.setResult(ResultCode.RESULT_CHANGED);
		}
		else {
			// The loading indicator stays up until DeleteItemCallback dismisses it on either
			// success or error.
			activity.showLoadingRes(R.string.MSG_SUBMIT);
	
			final Map<String, String> params = new HashMap<String, String>();
			params.put("ids", "" + item.getId());
			
			// The request is asynchronous; passing this confirm to the callback gives it the same
			// activity and item to update.
			HttpUtil.enqueueRequest(activity.getHttpClient(),
					"https://www.app.example/repairExtinguisherBaozhangItem/delete", params, activity, new DeleteItemCallback(this));
		}
	}
}
