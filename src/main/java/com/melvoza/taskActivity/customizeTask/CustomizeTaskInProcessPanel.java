/*
 * Shows one customize-task record fetched from the server and, when opened for a workflow task,
 * lets the assignee submit a result or hand the task to another user. onCreate reads the intent
 * extras to pick a mode: "task" (editable), "viewTask" (read-only) or, with no "action", a plain
 * lookup by "id". Each mode hides the controls it does not use and then calls loadCustomizeTask.
 * The load callback fills the detail views, stores the record in customizeTask and only then wires
 * the transfer and submit buttons, so both actions rely on that field being set. Submitting makes
 * two requests in sequence, first updating the record and then completing the workflow task. A
 * successful submit or transfer returns RESULT_CHANGED and finishes.
 */
package com.melvoza.taskActivity.customizeTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.model.CustomizeTask;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.SelectItem;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * 自定义任务
 */
public class CustomizeTaskInProcessPanel extends BaseToolbarActivity {

    /**
     * Mode string from the intent extras. Only "task" and "viewTask" are acted on; any other value
     * leaves the form unloaded.
     */
    private String action;

    /**
     * Set only in the "id" mode; the "task" modes take the record id from the task's business
     * object instead.
     */
    private Integer id; //自定义任务id
    private Boolean viewOnly = false;
    /**
     * True only for action "task". It decides whether the transfer and submit buttons are shown in
     * onCreate and whether they are wired in the load callback.
     */
    private Boolean editable = false;

    /**
     * Workflow task passed in the extras under "myTask". It supplies the title, the task
     * definition key that picks the form ("rwbl" or "rwsh"), and the ids sent on transfer and
     * completion.
     */
    private MyTask task;
    /**
     * Record parsed from the server response; it stays null until loadCustomizeTask succeeds, and
     * the submit path reads its id.
     */
    private CustomizeTask customizeTask;

    private TextView applyUserNameView;
    private TextView contentView;
    private TextView expectTimeView;
    private TextView assigneeUserNamesView;
    private TextView completedView;
    private TextView failReasonView;
    private TextView refuseReasonView;

    private RadioGroup resultGroup;
    private EditText failReasonEdit;

    private RadioGroup agreeStateGroup;
    private EditText refuseReasonEdit;


    /**
     * Created on the first transfer click and reused on later clicks; dismissed in onDestroy.
     */
    private TaskTransferDialog transferDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_task_in_process_panel);

        applyUserNameView = findViewById(R.id.val_apply_user_name);
        contentView = findViewById(R.id.val_content);
        expectTimeView = findViewById(R.id.val_expect_time);
        assigneeUserNamesView = findViewById(R.id.val_assignee_user_names);
        completedView = findViewById(R.id.val_completed);
        failReasonView = findViewById(R.id.val_fail_reason);
        refuseReasonView = findViewById(R.id.val_refuse_reason);

        resultGroup = findViewById(R.id.rg_result);
        failReasonEdit = findViewById(R.id.edt_fail_reason);

        agreeStateGroup = findViewById(R.id.rg_agree_state);
        refuseReasonEdit = findViewById(R.id.edt_refuse_reason);

        // Both reason inputs start hidden and appear only when the matching negative option
        // ("fail" or "refuse") is checked in the listeners below.
        failReasonEdit.setVisibility(View.GONE);
        refuseReasonEdit.setVisibility(View.GONE);
        resultGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.rb_success) {
                    failReasonEdit.setVisibility(View.GONE);
                }
                else if (checkId == R.id.rb_fail) {
                    failReasonEdit.setVisibility(View.VISIBLE);
                }
            }
        });
        agreeStateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.rb_agree) {
                    refuseReasonEdit.setVisibility(View.GONE);
                }
                else if (checkId == R.id.rb_refuse) {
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


        // 获取传值数据
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey("action")) {
                action = extras.getString("action");
                // "task" and "viewTask" share the same setup; the two flags differ only in which
                // one is true.
                if (action.equals("task") || action.equals("viewTask")) {
                    editable = action.equals("task");
                    viewOnly = action.equals("viewTask");
                    task = (MyTask) extras.get("myTask");
                    setToolbarTitle(task.getDfName() + " - " + task.getTaskName());
                    // Key "rwbl" is a result form (success, or fail with a reason), and "rwsh" is
                    // an approval form (agree, or refuse with a reason); each hides the other's
                    // radio group. A key matching neither leaves both groups shown.
                    if (task.getTaskDfKey().equals("rwbl")) {
                        agreeStateGroup.setVisibility(View.GONE);
                    }
                    else if (task.getTaskDfKey().equals("rwsh")) {
                        resultGroup.setVisibility(View.GONE);
                    }
                    // In these modes the record id comes from the workflow task's business object,
                    // not from an "id" extra.
                    loadCustomizeTask(task.getBusinessObject().getId());
                    if (editable) {
                        findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
                    }
                    else {
                        findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                        findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                    }
                }
            }
            else {
                // With no "action" the screen is a plain viewer, so both radio groups and both
                // action buttons are hidden.
                id = extras.getInt("id");
                loadCustomizeTask(id);
                findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                resultGroup.setVisibility(View.GONE);
                agreeStateGroup.setVisibility(View.GONE);
                setToolbarTitle("自定义任务");
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from holding its window after the activity is
        // destroyed.
        if (transferDialog != null) {
            transferDialog.dismiss();
        }
    }

    /**
     * Builds the dialog and its confirm flow; the caller opens it afterwards. Confirm needs a
     * selected user, then asks again before posting the unclaim request with the task id and the
     * user's ename.
     */
    private void showTransferDialog() {
        transferDialog = new TaskTransferDialog(this, task);
        transferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                final SelectItem selectedItem = transferDialog.getSelectedItem();
                // With no user picked, an error is shown and no request is made.
                if (selectedItem == null) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
                    return;
                }
                showAskDialog("确认将任务：" + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + selectedItem.getName() + "？", new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        showLoadingRes(R.string.MSG_SUBMIT);
                        Map<String, Object> params = new HashMap<>();
                        params.put("taskId", task.getId());
                        params.put("username", selectedItem.getEname());
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/mytask/unclaim", params, CustomizeTaskInProcessPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }
                            @Override
                            public void onSuccess(String responseStr) {
                                dismissLoading();
                                JsonResult result = TextUtil.parseResult(responseStr);
                                if (result.getSuccess()) {
                                    showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // RESULT_CHANGED tells the starting activity that the
                                            // task has changed hands.
                                            setResult(ResultCode.RESULT_CHANGED); // 返回结果代码
                                            finish();
                                        }
                                    });
                                }
                                else {
                                    showErrorAlert(result.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the loading indicator, requests the record by id and, on a JSON reply, parses it into
     * customizeTask and fills each detail row. Optional fields that are null have both their label
     * and value hidden. A non-JSON reply only dismisses the loader and leaves the views empty.
     */
    public final void loadCustomizeTask(Integer id) {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // The id is sent as a string; concatenating with "" turns an Integer into its decimal
        // text, and a null one into "null".
        params.put("id", "" + id);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/customizeTask/get", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }
            @Override
            public void onSuccess(String responseStr) {
                dismissLoading();
                System.out.println(responseStr);
                if(TextUtil.isJsonContainer(responseStr)) {
                    customizeTask = JsonUtil.parseObject(responseStr, CustomizeTask.class);
                    applyUserNameView.setText(customizeTask.getApplyUserName() + "(" + customizeTask.getApplyTime() + ")");
                    assigneeUserNamesView.setText(customizeTask.getAssigneeUserNames());
                    contentView.setText(customizeTask.getContent());
                    if (customizeTask.getExpectTime() != null) {
                        // Keeps only the first ten characters, so a value shaped like "yyyy-MM-dd
                        // HH:mm:ss" is shown as "yyyy-MM-dd".
                        expectTimeView.setText(customizeTask.getExpectTime().substring(0, 10));
                    }
                    else {
                        findViewById(R.id.lbl_expect_time).setVisibility(View.GONE);
                        expectTimeView.setVisibility(View.GONE);
                    }
                    if (customizeTask.getCompleted() != null) {
                        // The Boolean picks both text and colour: true shows "已完成" in green and
                        // false shows "未完成" in red, each followed by the completion time in
                        // parentheses.
                        completedView.setText((customizeTask.getCompleted() ? "已完成" : "未完成") + "(" + customizeTask.getCompleteTime() + ")");
                        completedView.setTextColor(getResources().getColor(customizeTask.getCompleted() ? R.color.colorGreen : R.color.colorRed));
                    }
                    else {
                        findViewById(R.id.lbl_completed).setVisibility(View.GONE);
                        completedView.setVisibility(View.GONE);
                    }
                    if (customizeTask.getFailReason() != null) {
                        failReasonView.setText(customizeTask.getFailReason());
                    }
                    else {
                        findViewById(R.id.lbl_fail_reason).setVisibility(View.GONE);
                        failReasonView.setVisibility(View.GONE);
                    }
                    if (customizeTask.getRefuseReason() != null) {
                        refuseReasonView.setText(customizeTask.getRefuseReason());
                    }
                    else {
                        findViewById(R.id.lbl_refuse_reason).setVisibility(View.GONE);
                        refuseReasonView.setVisibility(View.GONE);
                    }

                    // 查看流程图按钮
                    findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(CustomizeTaskInProcessPanel.this, ViewPiActivity.class);
                            // The flow-chart screen receives the record's process instance id
                            // under "piId".
                            i.putExtra("piId", customizeTask.getProcessInstanceId());
                            startActivity(i);
                        }
                    });

                    // The buttons get listeners only here, after the record has loaded, so submit
                    // cannot run while customizeTask is still null. In read-only modes they stay
                    // hidden and unwired.
                    if (editable) {

                        // 转让按钮
                        findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The first click builds the dialog; later clicks reopen the same
                                // instance.
                                if (transferDialog == null) {
                                    showTransferDialog();
                                }
                                transferDialog.open();
                            }
                        });

                        // 提交按钮
                        findViewById(R.id.btn_taskSubmit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submitTaskResult();
                            }
                        });

                    }
                }
            }
        }); // end of enqueueRequest
    }

    // 提交任务结果
    private void submitTaskResult() {
        task.getTaskDfKey();
        // Two maps are built. params goes to the workflow completion request and carries any
        // approval outcome. customizeTaskParams goes to the record update and carries the result
        // or the reason.
        final Map<String, Object> params = new HashMap<>();
        params.put("id", task.getId());
        params.put("taskDfKey", task.getTaskDfKey());
        final Map<String, Object> customizeTaskParams = new HashMap<>();
        customizeTaskParams.put("id", "" + customizeTask.getId());
        if (task.getTaskDfKey().equals("rwbl")) {
            // -1 means no radio button is checked, so the user must pick an outcome before
            // anything is sent.
            if (resultGroup.getCheckedRadioButtonId() == -1) {
                showAlert("本任务需要选择任务结果！");
                return;
            }
            if (resultGroup.getCheckedRadioButtonId() == R.id.rb_success) {
                customizeTaskParams.put("completed", "true");
            }
            else {
                // An empty fail reason stops the submit with an alert, before any request.
                String failReason = getEditTextValue(R.id.edt_fail_reason);
                if (failReason.isEmpty()) {
                    showAlert("请输入任务失败的原因！");
                    return;
                }
                customizeTaskParams.put("completed", "false");
                customizeTaskParams.put("failReason", failReason);
            }
        }
        else if (task.getTaskDfKey().equals("rwsh")) {
            if (agreeStateGroup.getCheckedRadioButtonId() == -1) {
                showAlert("本任务需要选择审核结果！");
                return;
            }
            // Approval stores its outcome as a workflow variable in params, and only a refusal
            // also writes a reason to the record. For example, refusing with reason "x" sends
            // refuseReason=x in the update and p_S_rwshresult=refuse in the completion.
            if (agreeStateGroup.getCheckedRadioButtonId() == R.id.rb_agree) {
                params.put("p_S_rwshresult", "agree");
            }
            else {
                String refuseReason = getEditTextValue(R.id.edt_refuse_reason);
                if (refuseReason.isEmpty()) {
                    showAlert("请输入审核未通过的原因！");
                    return;
                }
                customizeTaskParams.put("refuseReason", refuseReason);
                params.put("p_S_rwshresult","refuse");
            }
        }

        // Validation above runs first, so the confirm question is asked only for a complete form,
        // and nothing is sent until the user confirms.
        showAskDialog("确认要提交任务：“" + task.getTaskName() + "”？", new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_UPDATEING);
                // The record update must succeed before the workflow task is completed; a failed
                // update shows its message and leaves the task open.
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/customizeTask/update", customizeTaskParams, CustomizeTaskInProcessPanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseStr) {
                        dismissLoading();
                        // A non-JSON reply only dismisses the loader: no message is shown and the
                        // task is not completed.
                        if(TextUtil.isJsonContainer(responseStr)) {
                            JsonResult result = TextUtil.parseResult(responseStr);
                            if(result.getSuccess()) {
                                submitTaskCompletion(task, params);
                            }
                            else {
                                showErrorAlert(result.getMessage());
                            }
                        }

                    }
                });
            }
        });
    }

    // 提交任务完成结果
    private void submitTaskCompletion(MyTask task, Map<String, Object> params) {
        // Second step of the submit: completes the workflow task with its id, its task definition
        // key and any approval variable, then returns RESULT_CHANGED after the success alert is
        // confirmed.
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/mytask/complete", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }
            @Override
            public void onSuccess(String responseStr) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(responseStr);
                if (result.getSuccess()) {
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new BaseActivity.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED); // 返回结果代码
                            finish();
                        }
                    });
                }
                else {
                    showErrorAlert(result.getMessage());
                }
            }
        });
    }

}
