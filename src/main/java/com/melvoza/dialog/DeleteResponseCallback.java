/*
 * Handles the server's reply to a delete for one comment. On success it removes the comment from
 * the dialog's shared list and refreshes the adapter, the count and the report's copy; on failure
 * it shows the server's message.
 */
package com.melvoza.dialog;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.TextUtil;

import com.melvoza.model.JsonResult;

public class DeleteResponseCallback implements HttpUtil.HttpCallback{
    private final DeleteCommentCallback deleteCommentCallback;

    public DeleteResponseCallback(DeleteCommentCallback deleteCommentCallback) {
        this.deleteCommentCallback=deleteCommentCallback;
    }

    @Override
    public void onSuccess(String data) {
        JsonResult jsonResult = TextUtil.parseResult(data);
        if (jsonResult.getSuccess()) {
            if (deleteCommentCallback.comment != null) {
                // The comment object was taken from this same list, so remove finds that exact
                // instance.
                deleteCommentCallback.dialog.comments.remove(deleteCommentCallback.comment);
                deleteCommentCallback.dialog.commentAdapter.notifyDataSetChanged();
                deleteCommentCallback.dialog.refreshCommentCount();
                deleteCommentCallback.dialog.reloadDailyReportComments();
            }
        } else {
            AppUtils.showErrorDialog(jsonResult.getMessage(), deleteCommentCallback.dialog.context);
        }
    }

    @Override
    public void onError() {
    }
}
