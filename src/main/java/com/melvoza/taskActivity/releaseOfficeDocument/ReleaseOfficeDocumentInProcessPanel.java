/*
 * Shows one office document and, when it is opened from a task, lets the user review, complete or
 * transfer that task. onCreate binds the views, reads the "action" extra, sets the
 * isTask/isViewTask flags and calls loadOfficeDocument. The load's success callback fills the
 * views and only then wires the buttons, so officeDocument is set before any button handler uses
 * it. Submitting runs a confirmation, then a review update, then the task completion request, in
 * that order. Transferring goes through a lazily built TaskTransferDialog, and both success paths
 * end the activity with ResultCode.RESULT_CHANGED.
 */
package com.melvoza.taskActivity.releaseOfficeDocument;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.OfficeDocument;
import com.melvoza.model.SelectItem;

import java.util.HashMap;
import java.util.Map;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class ReleaseOfficeDocumentInProcessPanel extends BaseToolbarActivity {

    /**
     * Document id taken from the extras in the "view" and "preview" modes. It stays null in the
     * task modes, which use the task's business object id instead.
     */
    public Integer id;

    public MyTask task;
    /**
     * For "task" or "viewTask" exactly one of these flags becomes true; in "view" and "preview"
     * both stay false. onCreate sets them before calling loadOfficeDocument, whose callback
     * branches on them.
     */
    public Boolean isTask = false;
    public Boolean isViewTask = false;
    /**
     * Raw "action" extra. When the extras lack it, onCreate loads nothing.
     */
    public String action;

    /**
     * Built on the first transfer click and reused after that; onDestroy dismisses it if it
     * exists.
     */
    public TaskTransferDialog taskTransferDialog; //任务转办对话框

    /**
     * Null until the load request succeeds with JSON. submitOfficeReview and the view-PI button
     * read it, which is why their handlers are attached only inside the success callback.
     */
    public OfficeDocument officeDocument;

    public TextView titleView;
    public TextView contentView;

    public TextView releaseInfoView;
    public TextView reviewInfoView;

    /**
     * Container for the reviewer's avatar, name, review time and refuse reason. It is shown only
     * in the task modes, and only once the document has a review time.
     */
    public View refuseView;
    public RoundImageView reviewerHeaderView;
    public TextView reviewerView;
    public TextView reviewTimeView;
    public TextView refuseReasonView;

    /**
     * Gets the release department's seal image, and only outside the task modes.
     */
    public ImageView sealImageView;

    public View taskToolBar;
    /**
     * Review result choice. Checking the refuse button reveals refuseReasonEdit through the
     * listener set in onCreate.
     */
    public RadioGroup agreeStateGroup;
    public EditText refuseReasonEdit;

    /**
     * Requests the document by id and fills the screen on success. isView picks the view endpoint
     * instead of the get endpoint; for example, action "preview" passes false and so uses get. A
     * failed request shows a system error and leaves all views and button handlers as they were.
     */
    public final void loadOfficeDocument(Integer id, Boolean isView) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id", id + "");
        String url = "https://www.officeportal.example/officeDocument/get";
        if (isView) {
            url = "https://www.officeportal.example/officeDocument/view";
        }
        HttpUtil.enqueueRequest(getHttpClient(), url, params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String resultStr) {
                dismissLoading();
                System.out.println(resultStr);
                //加载公务信息
                if (TextUtil.isJsonContainer(resultStr)) {
                    officeDocument = (OfficeDocument) JsonUtil.parseObject(resultStr, OfficeDocument.class);
                    titleView.setText(officeDocument.getTitle());
                    contentView.setText(officeDocument.getContent());

                    String releaseInfoStr = "发布：" + officeDocument.getReleaseUser().getName() +
                            "(" + officeDocument.getReleaseTime() + ")";
                    releaseInfoView.setText(releaseInfoStr);
                    // Without a reviewer, the review line is hidden rather than left blank.
                    if (officeDocument.getReviewer() != null) {
                        String reviewInfoStr = "审核：" + officeDocument.getReviewer().getName() +
                                "(" + officeDocument.getReviewTime() + ")";
                        reviewInfoView.setText(reviewInfoStr);
                    } else {
                        reviewInfoView.setVisibility(View.GONE);
                    }

                    // In the task modes, a non-blank review time means the document was reviewed
                    // before, so the earlier reviewer and refuse reason are shown. Otherwise the
                    // panel is hidden.
                    if (isTask || isViewTask) {
                        if (!TextUtil.isBlank(officeDocument.getReviewTime())) {
                            AppUtils.loadUserHead(ReleaseOfficeDocumentInProcessPanel.this, officeDocument.getReviewer(), reviewerHeaderView);
                            reviewerView.setText(officeDocument.getReviewer().getName());
                            reviewTimeView.setText(officeDocument.getReviewTime());
                            refuseReasonView.setText(officeDocument.getRefuseReason());
                            refuseView.setVisibility(View.VISIBLE);
                        } else {
                            refuseView.setVisibility(View.GONE);
                        }
                    } else {
                        // Outside the task modes, the seal is loaded only when the act name equals
                        // the literal compared here. The null check covers documents that have no
                        // act name.
                        if (officeDocument.getActName() != null && officeDocument.getActName().equals("已发布")) {
                            Picasso.with(ReleaseOfficeDocumentInProcessPanel.this)
                                    .load("https://www.officeportal.example/static/uploadFile?filePath="
                                            + officeDocument.getReleaseUser().getDepartment().getSealImage())
                                    .into(sealImageView);
                        }
                    }

                    // Opens ViewPiActivity with the document's process instance id under the
                    // "piId" extra.
                    findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ReleaseOfficeDocumentInProcessPanel.this, ViewPiActivity.class);
                            intent.putExtra("piId", officeDocument.getProcessInstanceId());
                            startActivity(intent);
                        }
                    });

                    //当前是待办任务，设置处理按钮
                    if (isTask) {
                        //转办
                        findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog and its listener are built once, on the first click;
                                // later clicks only show the same dialog again.
                                if (taskTransferDialog == null) {
                                    transferTask();
                                }
                                taskTransferDialog.showDialog();
                            }
                        });

                        //发送任务按钮
                        findViewById(R.id.btn_taskSubmit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitOfficeReview();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Validates the review input, asks for confirmation, then sends the review update. Only if the
     * server reports success does it complete the workflow task with taskParams. params goes to
     * the review request and taskParams to the completion request.
     */
    private void submitOfficeReview() {
        String taskDefKey = task.getTaskDfKey();
        //流程任务参数
        Map<String, String> taskParams = new HashMap<>();
        // taskParams carries the task id and definition key, plus the review result when the node
        // is "gwsh".
        taskParams.put("id", task.getId());
        taskParams.put("taskDfKey", task.getTaskDfKey());

        final Map<String, String> params = new HashMap<>();
        // Every submit sends the document id. The reviewer, result and refuse reason are added
        // only on the "gwsh" node, so any other node sends just the id.
        params.put("id", officeDocument.getId() + "");
        //审核节点需要选择审核结果
        if (taskDefKey.equals("gwsh")) {
            params.put("reviewer.id", getCurrentUser().getId() + "");
            // RadioGroup reports -1 when no button is checked, so submission stops at an alert and
            // nothing is sent.
            if (agreeStateGroup.getCheckedRadioButtonId() == -1) {
                showAlert("本任务需要选择审核结果！");
                return;
            }
            // Any checked id other than rb_agree counts as refusal, and refusal needs a non-empty
            // reason. For example, refuse with an empty reason field stops at the alert before any
            // confirmation.
            if (agreeStateGroup.getCheckedRadioButtonId() == R.id.rb_agree) {
                taskParams.put("p_S_reviewresult", "accept");
            } else {
                String refuseReason = getEditTextValue(R.id.edt_refuse_reason);
                if (refuseReason.isEmpty()) {
                    showAlert("请输入审核未通过的原因！");
                    return;
                }
                params.put("refuseReason", refuseReason);
                taskParams.put("p_S_reviewresult", "refuse");
            }
        }
        // Nothing is sent until the user confirms, so cancelling leaves both the document and the
        // task untouched.
        showAskDialog("确认要提交任务：“" + task.getTaskName() + "”？", new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_UPDATEING);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.officeportal.example/officeDocument/review", params, ReleaseOfficeDocumentInProcessPanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String content) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(content);
                        if (result.getSuccess()) {
                            // Completion runs only after the review update succeeds, so a rejected
                            // review update never advances the workflow.
                            submitTask(task, taskParams);
                        } else {
                            // On failure the server's message is shown and the activity stays open
                            // for another try.
                            showErrorAlert(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送我的任务
     *
     * @param myTask 我的任务
     * @param params 发送参数
     */
    private void submitTask(MyTask myTask, Map<String, String> params) {
        // Posts params to the task completion endpoint. On success it shows a confirmation and,
        // once the user acknowledges it, finishes the activity.
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(getHttpClient(),
                "https://www.officeportal.example/mytask/complete", params, this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String content) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(content);
                        if (result.getSuccess()) {
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new BaseActivity.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // The caller gets ResultCode.RESULT_CHANGED after a task is
                                    // completed. The transfer path returns the same code, so the
                                    // caller cannot tell the two outcomes apart by code alone.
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


    /**
     * 转办任务
     */
    private void transferTask() {
        // Builds the dialog for the current task. Its listener checks the chosen user, asks for
        // confirmation, then sends the unclaim request with the task id and the chosen user.
        taskTransferDialog = new TaskTransferDialog(this, task);
        taskTransferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                final SelectItem selectedItem = taskTransferDialog.getSelectedItem();
                // With no user chosen, an error alert is shown and the flow stops before any
                // request.
                if (selectedItem == null) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
                    return;
                }
                showAskDialog("确认将任务："
                        + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + selectedItem.getName() + "？", new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        showLoadingRes(R.string.MSG_SUBMIT);
                        Map<String, String> params = new HashMap<>();
                        params.put("taskId", task.getId());
                        // The server receives the selected item's ename, not the name shown in the
                        // confirmation text.
                        params.put("username", selectedItem.getEname());
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.officeportal.example/mytask/unclaim", params, ReleaseOfficeDocumentInProcessPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String content) {
                                dismissLoading();
                                JsonResult result = TextUtil.parseResult(content);
                                if (result.getSuccess()) {
                                    showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // Same result code as task completion, then the
                                            // activity closes.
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
                });
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_release_office_document_in_process_panel);

        releaseInfoView = (TextView) findViewById(R.id.val_release_info);
        reviewInfoView = (TextView) findViewById(R.id.val_review_info);
        titleView = (TextView) findViewById(R.id.val_title);
        contentView = (TextView) findViewById(R.id.val_content);

        refuseView = findViewById(R.id.view_refuse);
        reviewerHeaderView = (RoundImageView) findViewById(R.id.img_reviewer_header);
        reviewerView = (TextView) findViewById(R.id.val_reviewer);
        reviewTimeView = (TextView) findViewById(R.id.val_review_time);
        refuseReasonView = (TextView) findViewById(R.id.val_refuse_reason);

        sealImageView = (ImageView) findViewById(R.id.img_seal);

        //任务相关
        taskToolBar = findViewById(R.id.taskToolBar);
        agreeStateGroup = (RadioGroup) findViewById(R.id.rg_agree_state);
        refuseReasonEdit = (EditText) findViewById(R.id.edt_refuse_reason);
        // The reason field starts hidden and is shown only while the refuse button is checked;
        // choosing agree hides it again.
        refuseReasonEdit.setVisibility(View.GONE);
        agreeStateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_agree) {
                    refuseReasonEdit.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_refuse) {
                    refuseReasonEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // "task" and "viewTask" load through the task's business object id, and "view" and
        // "preview" load by the "id" extra. Any other action, or missing extras, leaves the screen
        // empty.
        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey("action")) {
            action = params.getString("action");
            if (action.equals("task") || action.equals("viewTask")) {
                isTask = action.equals("task");
                isViewTask = action.equals("viewTask");
                // The task under the "myTask" extra supplies the toolbar title and the id of the
                // document to load.
                task = (MyTask) params.get("myTask");
                setToolbarTitle(task.getDfName() + " - " + task.getTaskName());
                // Both task modes pass false here, so they always use the get endpoint.
                loadOfficeDocument(task.getBusinessObject().getId(), false);

                // Only the "task" mode shows the transfer and submit buttons; "viewTask" is
                // read-only.
                if (isTask) {
                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                }
            } else if (action.equals("view") || action.equals("preview")) {
                // Bundle.getInt returns 0 when the key is missing, so a missing id requests
                // document 0.
                id = params.getInt("id");
                // The read-only modes hide the review panel, the result choice and the whole task
                // toolbar.
                refuseView.setVisibility(View.GONE);
                agreeStateGroup.setVisibility(View.GONE);
                taskToolBar.setVisibility(View.GONE);
                loadOfficeDocument(id, action.equals("view"));
                setToolbarTitle("公文公告");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (taskTransferDialog != null) {
            taskTransferDialog.dismiss();
        }
    }
}
