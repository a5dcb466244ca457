/*
 * Confirm-dialog callback for deleting one comment. Once the user agrees, it posts the comment's
 * id as "ids" to the backend delete endpoint and passes the reply to DeleteResponseCallback. It
 * keeps the dialog and the comment so that handler can update that dialog's list.
 */
package com.melvoza.dialog;

import android.app.Activity;

import app.util.AppUtils;
import app.util.HttpUtil;

import com.melvoza.model.DailyReportComment;

import java.util.HashMap;
import java.util.Map;

public class DeleteCommentCallback implements AppUtils.ConfirmCallback {
    final DailyReportCommentDialog dialog;
    final DailyReportComment comment;
    public DeleteCommentCallback(DailyReportCommentDialog commentDialog, DailyReportComment comment) {
        dialog=commentDialog;
        this.comment=comment;
    }

    @Override
    public void onConfirm() {
        Map<String, String> requestParam = new HashMap();
        requestParam.put("ids", "" + comment.getId());
        // The dialog's context must be an Activity because of the cast.
        HttpUtil.enqueueRequest(AppUtils.getHttpClient(dialog.context), "https://www.backend.example/dailyReportComment/delete", requestParam, (Activity) dialog.context, new DeleteResponseCallback(this));
    }
}
