/*
 * Handles the submit reply that follows a successful save. It dismisses the loading indicator,
 * then shows either a success alert whose confirmation runs SubmitSuccessAction or an error alert.
 */
package com.melvoza.taskActivity.releaseOfficeDocument;

import com.melvoza.R;

import app.util.HttpUtil;
import app.util.TextUtil;

public class SubmitResponse implements HttpUtil.HttpCallback {

    public final SaveResponse saveResponse;

    public SubmitResponse(SaveResponse saveResponse) {
        this.saveResponse = saveResponse;
    }

    @Override
    public void onError() {
        // The panel is reached through the back references built by SubmitClickListener,
        // SaveAction and SaveResponse.
        saveResponse.saveAction.listener.panel.dismissLoading();
        saveResponse.saveAction.listener.panel.showSystemError();
    }

    @Override
    public void onSuccess(String response) {
        saveResponse.saveAction.listener.panel.dismissLoading();

        if (TextUtil.parseResult(response).getSuccess()) {
            saveResponse.saveAction.listener.panel.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new SubmitSuccessAction(this));
        } else {
            saveResponse.saveAction.listener.panel.showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
        }
    }
}
