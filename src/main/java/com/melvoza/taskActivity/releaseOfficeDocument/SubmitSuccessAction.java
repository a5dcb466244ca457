/*
 * Runs when the user confirms the submit success alert. It sets the activity result and finishes
 * the panel, which ends the create or edit flow.
 */
package com.melvoza.taskActivity.releaseOfficeDocument;

import android.view.View;

import com.melvoza.activity.BaseActivity;

import app.util.ResultCode;

public class SubmitSuccessAction implements BaseActivity.ConfirmCallback {

    public final SubmitResponse submitResponse;

    public SubmitSuccessAction(SubmitResponse submitResponse) {
        this.submitResponse = submitResponse;
    }

    @Override
    public void onConfirm() {
        // setResult comes before finish so that the result is delivered to the calling activity.
        submitResponse.saveResponse.saveAction.listener.panel.setResult(ResultCode.RESULT_CHANGED);
        submitResponse.saveResponse.saveAction.listener.panel.submitButton.setVisibility(View.VISIBLE);
        submitResponse.saveResponse.saveAction.listener.panel.finish();
    }
}
