/*
 * Click handler for the submit button. It validates the trimmed title and content in the same
 * order as the save button, builds the save parameters, and after confirmation passes them to
 * SaveAction, which starts the save-then-submit chain.
 */
package com.melvoza.taskActivity.releaseOfficeDocument;

import android.view.View;

import com.melvoza.R;

import java.util.HashMap;
import java.util.Map;

public class SubmitClickListener implements View.OnClickListener {

    public final ReleaseOfficeDocumentEditPanel panel;

    public SubmitClickListener(ReleaseOfficeDocumentEditPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        String title = ReleaseOfficeDocumentEditPanel.getTitleEdit(panel).getText().toString().trim();
        String content = ReleaseOfficeDocumentEditPanel.getContentEdit(panel).getText().toString().trim();
        if (title.isEmpty()) {
            panel.showErrorAlertRes(R.string.ERROR_EMPTY_TITLE);
        } else if (content.isEmpty()) {
            panel.showErrorAlertRes(R.string.ERROR_EMPTY_CONTENT);
        } else {

            final Map<String, String> params = new HashMap<String, String>();

            if(panel.documentId != null) {
                params.put("id", "" + panel.documentId);
            }

            // In task mode the task's business object id replaces any documentId, because put
            // overwrites the same key; e.g. documentId 5 and business id 9 send id 9.
            if(ReleaseOfficeDocumentEditPanel.isTask(panel)) {
                params.put("id", "" + ReleaseOfficeDocumentEditPanel.getTask(panel).getBusinessObject().getId());
            }
            params.put("title", title);
            params.put("content", content);

            // params is passed on by reference, and SaveResponse later writes the saved id into
            // this same map before submitting.
            panel.showAskDialog("确认提交？", new SaveAction(this, params));
        }
    }
}
