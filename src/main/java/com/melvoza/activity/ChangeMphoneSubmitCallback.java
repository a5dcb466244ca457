/*
 * Handles the change-number reply for the activity held by its ConfirmAction. Every outcome first
 * hides the loading indicator. A network error shows the generic system error, and a server
 * refusal shows the server's message. On success it stores the new number on the cached current
 * user and under the userName preference, then shows a success alert whose confirmation
 * ChangeMphoneSuccessCallback handles.
 */
package com.melvoza.activity;

import com.melvoza.R;
import com.melvoza.model.JsonResult;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.PrefsUtil;
import app.util.TextUtil;

class ChangeMphoneSubmitCallback implements HttpUtil.HttpCallback {
    final ChangeMphoneConfirmAction confirmAction;

    ChangeMphoneSubmitCallback(ChangeMphoneConfirmAction confirmAction) {
        this.confirmAction = confirmAction;
    }

    @Override
    public void onError() {
        confirmAction.activity.dismissLoading();
        confirmAction.activity.showSystemError();
    }

    @Override
    public void onSuccess(String responseBody) {
        confirmAction.activity.dismissLoading();
        JsonResult result = TextUtil.parseResult(responseBody);
        if (result.getSuccess()) {
            // The in-memory user and the saved login name are both updated before the alert, so
            // they already hold the new number even if the alert is never dismissed.
            AppUtils.getCurrentUser(confirmAction.activity.getApplication()).setMphone(confirmAction.mphone);
            PrefsUtil.put(confirmAction.activity, "userName", confirmAction.mphone);
            confirmAction.activity.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ChangeMphoneSuccessCallback(this));
        } else {
            confirmAction.activity.showErrorAlert(result.getMessage());
        }
    }
}
