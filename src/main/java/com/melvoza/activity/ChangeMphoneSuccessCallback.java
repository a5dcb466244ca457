/*
 * Runs when the user dismisses the change-number success alert: it returns RESULT_CHANGED to the
 * caller and closes the activity, reaching it through the submit callback's ConfirmAction.
 */
package com.melvoza.activity;

import app.util.ResultCode;

class ChangeMphoneSuccessCallback implements BaseActivity.ConfirmCallback {
    private final ChangeMphoneSubmitCallback submitCallback;

    ChangeMphoneSuccessCallback(ChangeMphoneSubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void onConfirm() {
        submitCallback.confirmAction.activity.setResult(ResultCode.RESULT_CHANGED);
        submitCallback.confirmAction.activity.finish();
    }
}
