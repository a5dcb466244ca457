/*
 * Activity screen for writing a new office document, editing an existing one, or acting on one as
 * a workflow task, picked by the action extra read in onCreate. onCreate binds the views, hides
 * every button and the refusal panel, wires the click handlers, then shows the buttons the action
 * allows. For edit or task it also calls loadOfficeDocument to fill the form from the server. Save
 * posts title and content directly, while submit hands off to SubmitClickListener, whose callback
 * chain reads and writes this activity's public fields through the static accessors at the end.
 * Both task completions, cancel here and resubmit from SaveResponse, go through postTaskAction
 * into submitTask.
 */
package com.melvoza.taskActivity.releaseOfficeDocument;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.OfficeDocument;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class ReleaseOfficeDocumentEditPanel extends BaseToolbarActivity {

    public EditText titleEdit;
    public EditText contentEdit;
    public Button saveButton;
    public Button submitButton;
    public Button cancelButton;
    public Button backButton11;
    public View refuseView;
    public TextView reviewerNameView;
    public TextView refuseReasonView;
    public TextView reviewTimeView;
    public RoundImageView reviewerHeader;

    /**
     * Last document parsed by loadOfficeDocument; it stays null in the new flow and until a load
     * succeeds.
     */
    public OfficeDocument officeDocument;
    /**
     * Null for a new document until a save returns an id, and set from the id extra in edit mode.
     * When non-null it is sent as the id parameter by both save and submit.
     */
    public Integer documentId;
    public MyTask task;

    /**
     * True only in the task action; SubmitClickListener and SaveResponse read it to send the
     * task's business object id and to complete the task instead of calling submit.
     */
    public Boolean isTask = false;
    public Boolean extraFlag = false;

    public String action;

    /**
     * Fetches the document by id asynchronously and fills the form only when the reply is a JSON
     * container; any other reply just dismisses the loading indicator and leaves the fields
     * unchanged. A transport error shows the generic system error.
     */
    public final void loadOfficeDocument(Integer id) {

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.office-portal.example/officeDocument/get", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();
                System.out.println(response);
                if (TextUtil.isJsonContainer(response)) {
                    officeDocument = (OfficeDocument) JsonUtil.parseObject(response, OfficeDocument.class);

                    titleEdit.setText(officeDocument.getTitle());
                    contentEdit.setText(officeDocument.getContent());

                    // The refusal panel appears only once the document has a review time. It then
                    // shows the reviewer's avatar, name, the review time and the refuse reason, so
                    // getReviewer must be non-null whenever a review time is present.
                    if(!TextUtil.isBlank(officeDocument.getReviewTime())) {
                        AppUtils.loadUserHead(ReleaseOfficeDocumentEditPanel.this, officeDocument.getReviewer(), reviewerHeader);
                        reviewerNameView.setText(officeDocument.getReviewer().getName());
                        reviewTimeView.setText(officeDocument.getReviewTime());
                        refuseReasonView.setText(officeDocument.getRefuseReason());
                        refuseView.setVisibility(View.VISIBLE);
                    } else {
                        refuseView.setVisibility(View.GONE);
                    }

                    if(isTask) {

                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_document_edit);

        titleEdit = findViewById(R.id.edt_title);
        contentEdit = findViewById(R.id.edt_content);
        refuseView = findViewById(R.id.view_refuse);
        reviewerNameView = findViewById(R.id.val_reviewer);
        refuseReasonView = findViewById(R.id.val_refuse_reason);
        reviewTimeView = findViewById(R.id.val_review_time);
        reviewerHeader = findViewById(R.id.img_reviewer_header);

        saveButton = findViewById(R.id.btn_save);
        submitButton = findViewById(R.id.btn_submit);
        cancelButton = findViewById(R.id.btn_cancel);

        backButton11 = findViewById(R.id.btn_back_big);

        // Every button starts hidden and the action branch below decides which become visible, so
        // an unrecognised action leaves none of them shown.
        saveButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        refuseView.setVisibility(View.GONE);

        // Save checks the trimmed title first, then the content, so whitespace-only input counts
        // as empty. It then asks for confirmation and posts to the save endpoint only, without
        // submitting.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = titleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();

                if (title.isEmpty()) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_TITLE);
                } else if (content.isEmpty()) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_CONTENT);
                } else {
                    showAskDialog("确认保存？", new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Map<String, String> params = new HashMap<String, String>();

                            // Left out on a first save; a successful save fills documentId, so
                            // later saves include it.
                            if(documentId != null) {
                                params.put("id", "" + documentId);
                            }
                            params.put("title", title);
                            params.put("content", content);

                            showLoadingRes(R.string.MSG_SAVE);

                            // getSaveClientForTask just returns getHttpClient, the same client
                            // every other request here uses.
                            HttpUtil.enqueueRequest(getSaveClientForTask(ReleaseOfficeDocumentEditPanel.this), "https://www.office-portal.example/officeDocument/save", params, ReleaseOfficeDocumentEditPanel.this, new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {
                                    dismissLoading();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(String response) {
                                    dismissLoading();

                                    final JsonResult result = TextUtil.parseResult(response);
                                    if (result.getSuccess()) {
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // Runs only when the user confirms the success
                                                // alert. The returned data is parsed as the document
                                                // id, e.g. data "42" sets documentId to 42; a
                                                // non-numeric value would throw
                                                // NumberFormatException.
                                                setResult(ResultCode.RESULT_CHANGED);
                                                documentId = Integer.parseInt(result.getData());
                                            }
                                        });
                                    } else {
                                        showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });

        // Submit is a save followed by either a submit or a task resubmit, carried out by
        // SubmitClickListener and the callbacks it creates.
        submitButton.setOnClickListener(new SubmitClickListener(this) );

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Completes the current task with adjust result cancel. task is set only in the
                // task action, which is also the only branch that shows this button.
                showAskDialog("确认撤销提交？", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", task.getId());
                        params.put("taskDfKey", task.getTaskDfKey());
                        params.put("p_S_adjustresult", "cancel");
                        postTaskAction(ReleaseOfficeDocumentEditPanel.this, task, params);
                    }
                });
            }
        });

        backButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The extras pick the mode. With no extras nothing is loaded and all buttons stay hidden,
        // and an action extra must be present when extras exist, because equals is called on it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getString("action");
            if (action.equals("new")) {
                setToolbarTitle("新建公文");
                saveButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            } else if (action.equals("edit")) {
                setToolbarTitle("修改公文");

                // Bundle.getInt returns 0 when the id extra is absent, so document 0 would then be
                // requested.
                documentId = bundle.getInt("id");
                loadOfficeDocument(documentId);
                saveButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            } else if (action.equals("task")) {
                saveButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);

                isTask = action.equals("task");
                // The myTask extra supplies the toolbar title and, through its business object id,
                // the document to load.
                task = (MyTask) bundle.get("myTask");

                setToolbarTitle(task.getDfName() + " - " + task.getTaskName());

                loadOfficeDocument(task.getBusinessObject().getId());
            }
        }

    }

    /**
     * Posts the task-completion params. On success the activity sets its result and finishes once
     * the user confirms the alert; on failure the server's message is shown as it stands.
     */
    private void submitTask(MyTask task, Map<String, String> params) {
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.office-portal.example/mytask/complete", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();

                JsonResult result = TextUtil.parseResult(response);
                if (result.getSuccess()) {
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();
                        }
                    });
                } else {
                    showErrorAlert(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * These static accessors let the listener and callback classes reach this activity's fields,
     * views and HTTP client through an instance passed in to them.
     */
    public static OfficeDocument getOfficeDocument(ReleaseOfficeDocumentEditPanel _this) {
        return _this.officeDocument;
    }

    public static OfficeDocument setOfficeDocument(ReleaseOfficeDocumentEditPanel _this, OfficeDocument officeDocument) {
        _this.officeDocument = officeDocument;
        return officeDocument;
    }

    public static EditText getTitleEdit(ReleaseOfficeDocumentEditPanel _this) {
        return _this.titleEdit;
    }

    public static EditText getContentEdit(ReleaseOfficeDocumentEditPanel _this) {
        return _this.contentEdit;
    }

    /**
     * All three client getters return the same getHttpClient result and differ only in which
     * caller uses them.
     */
    public static OkHttpClient getSaveClient(ReleaseOfficeDocumentEditPanel _this) {
        return _this.getHttpClient();
    }

    public static OkHttpClient getSaveClientForSubmit(ReleaseOfficeDocumentEditPanel _this) {
        return _this.getHttpClient();
    }

    public static OkHttpClient getSaveClientForTask(ReleaseOfficeDocumentEditPanel _this) {
        return _this.getHttpClient();
    }

    public static Boolean isTask(ReleaseOfficeDocumentEditPanel _this) {
        return _this.isTask;
    }

    public static MyTask getTask(ReleaseOfficeDocumentEditPanel _this) {
        return _this.task;
    }

    /**
     * The one route to submitTask, used by the cancel button and by SaveResponse for task
     * resubmits.
     */
    public static void postTaskAction(ReleaseOfficeDocumentEditPanel _this, MyTask task, Map<String, String> params) {
        _this.submitTask(task, params);
    }

    public static RoundImageView getReviewerHeader(ReleaseOfficeDocumentEditPanel _this) {
        return _this.reviewerHeader;
    }

    public static TextView getReviewerNameView(ReleaseOfficeDocumentEditPanel _this){
        return _this.reviewerNameView;
    }

    public static TextView getReviewTimeView(ReleaseOfficeDocumentEditPanel _this) {
        return _this.reviewTimeView;
    }

    public static TextView getRefuseReasonView(ReleaseOfficeDocumentEditPanel _this) {
        return _this.refuseReasonView;
    }

    public static View getRefuseView(ReleaseOfficeDocumentEditPanel _this) {
        return _this.refuseView;
    }

}
