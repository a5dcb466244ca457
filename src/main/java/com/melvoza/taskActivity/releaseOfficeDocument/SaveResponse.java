/*
 * Handles the reply to the save that comes before submission. On success it stores the returned id
 * on the panel. In task mode it then completes the task with a resubmit result; otherwise it
 * chains a submit request that reuses the same params, with SubmitResponse as the handler. A
 * failed save stops the chain with an error alert.
 */
package com.melvoza.taskActivity.releaseOfficeDocument;

import com.melvoza.R;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpUtil;
import app.util.TextUtil;

public class SaveResponse implements HttpUtil.HttpCallback {

    public final SaveAction saveAction;

    public SaveResponse(SaveAction saveAction) {
        this.saveAction = saveAction;
    }

    @Override
    public void onError() {
        saveAction.listener.panel.dismissLoading();
        saveAction.listener.panel.showSystemError();
    }

    @Override
    public void onSuccess(String response) {
        saveAction.listener.panel.dismissLoading();

        final JsonResult result = TextUtil.parseResult(response);
        if (result.getSuccess()) {

            // Writes the id into the shared params so the submit carries the server's id even for
            // a new document, e.g. data "17" makes the submit send id 17.
            saveAction.listener.panel.documentId = Integer.parseInt(result.getData());
            saveAction.params.put("id", "" + saveAction.listener.panel.documentId );

            if(ReleaseOfficeDocumentEditPanel.isTask(saveAction.listener.panel)) {
                Map<String, String> params = new HashMap<>();
                MyTask task = ReleaseOfficeDocumentEditPanel.getTask(saveAction.listener.panel);
                // Task completion sends the task's own id and key, not the document id.
                params.put("id", task.getId());
                params.put("taskDfKey", task.getTaskDfKey());
                params.put("p_S_adjustresult", "resubmit");
                ReleaseOfficeDocumentEditPanel.postTaskAction(saveAction.listener.panel, task, params);
            } else {
                // 保存成功之后立刻提交
                saveAction.listener.panel.showLoadingRes(R.string.MSG_SUBMIT);
                // 提交
                HttpUtil.enqueueRequest(ReleaseOfficeDocumentEditPanel.getSaveClientForSubmit(saveAction.listener.panel),
                        "https://www.office-portal.example/officeDocument/submit", saveAction.params,
                        saveAction.listener.panel, new SubmitResponse(this));
            }
        } else {
            saveAction.listener.panel.showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
        }
    }
}
