/*
 * Shows one invoice tied to a workflow task and lets the assignee approve or reject it, record how
 * the invoice is delivered, or hand the task to another user. onCreate reads the launch extras and
 * starts two independent requests, one for the courier list and one for the invoice; only when the
 * invoice arrives does loadInvoice bind it and wire the submit, transfer and process-view buttons.
 * Submitting is a chain: local validation, a confirm dialog, an invoice update request, then a
 * task-completion request, and finally a result code and finish(). The invoice field is shared by
 * every later step and is null until loadInvoice succeeds.
 */
package com.melvoza.taskActivity.issueInvoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.model.Invoice;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.SelectItem;

import app.adapter.SelectItemAdapter2;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen works in two modes chosen by the "action" extra: "task", which allows submitting and
 * transferring, and "viewTask", which only displays the invoice.
 */
public class IssueInvoiceDetailPanel extends BaseToolbarActivity {

    /**
     * Backs the courier spinner's adapter, so it is cleared and refilled in place rather than
     * replaced. Once loaded, index 0 is a placeholder with id -1 that validation treats as "no
     * courier chosen".
     */
    public List<SelectItem> expressCompanies = new ArrayList<>();

    public Spinner expressCompanySpinner;
    public TextView expressCompanyLabel;
    public TextView expressNumLabel;
    public RadioGroup resultGroup;
    public RadioGroup expressTypeGroup;
    public EditText expressNumEdit;
    public EditText reasonEdit;

    /**
     * Read from the "myTask" extra; both the invoice id to load and the id and taskDfKey sent on
     * completion come from it.
     */
    public MyTask task;
    /**
     * True only for action "task"; it decides whether the submit and transfer buttons are shown
     * and whether loadInvoice attaches their click handlers.
     */
    public Boolean isTask = false;
    public Boolean isViewTask = false;
    public String action;
    public TaskTransferDialog transferDialog;
    public Invoice invoice;

    /**
     * Only extras whose action is "task" or "viewTask" load an invoice; for "new" the screen shows
     * the layout and the courier list and nothing more.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_invoice_detail_panel);

        setToolbarTitle("灭火器调拨");

        expressCompanyLabel = (TextView) findViewById(R.id.lbl_expressCompany);
        expressCompanySpinner = (Spinner) findViewById(R.id.spinner_expressCompany);

        // The adapter wraps the still empty list, so loadExpressCompanies can fill it later and
        // only needs notifyDataSetChanged().
        expressCompanySpinner.setAdapter(new SelectItemAdapter2(expressCompanies, IssueInvoiceDetailPanel.this));
        loadExpressCompanies();

        resultGroup = (RadioGroup) findViewById(R.id.rg_result);
        expressTypeGroup = (RadioGroup) findViewById(R.id.rg_expressType);
        expressNumLabel = (TextView) findViewById(R.id.lbl_expressNum);
        expressNumEdit = (EditText) findViewById(R.id.edt_expressNum);
        reasonEdit = (EditText) findViewById(R.id.edt_reason);

        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // All delivery and reason inputs start hidden; the radio-group listeners attached in
        // bindInvoice reveal them depending on the chosen result and delivery type.
        expressTypeGroup.setVisibility(View.GONE);
        expressCompanyLabel.setVisibility(View.GONE);
        expressCompanySpinner.setVisibility(View.GONE);
        expressNumLabel.setVisibility(View.GONE);
        expressNumEdit.setVisibility(View.GONE);
        reasonEdit.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            if (!action.equals("new")) {
                if (action.equals("task") || action.equals("viewTask")) {
                    isTask = action.equals("task");
                    isViewTask = action.equals("viewTask");
                    task = (MyTask) extras.get("myTask");

                    // For the task node keyed "ykfh" the pass/fail group is hidden.
                    if (task.getTaskDfKey().equals("ykfh")) {
                        //该任务节点不显示处理结果选项
                        findViewById(R.id.rg_result).setVisibility(View.GONE);
                    }

                    // The invoice is fetched asynchronously, so the button visibility set below
                    // applies before any invoice data exists.
                    loadInvoice(task.getBusinessObject().getId());

                    if (isTask) {
                        findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                        findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Closes the transfer dialog if one was created, so it is not left attached to a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (transferDialog != null) {
            transferDialog.dismiss();
        }
    }

    /**
     * Reached only through the submit button, which loadInvoice wires after the invoice has
     * loaded, so invoice is non-null here. The validation rules depend on the chosen result and on
     * invoice type 2, which is the only type that asks for delivery details.
     */
    private void submitTaskResult() {
        task.getTaskDfKey();
        Map<String, String> taskParams = new HashMap<String, String>();
        taskParams.put("id", task.getId());
        taskParams.put("taskDfKey", task.getTaskDfKey());

        SelectItem item = (SelectItem) expressCompanySpinner.getSelectedItem();
        String expressNum = getEditTextValue(R.id.edt_expressNum);
        String reason = getEditTextValue(R.id.edt_reason);

        // -1 means no radio button in the group is checked.
        if (resultGroup.getCheckedRadioButtonId() == -1) {
            showErrorAlert("请选择操作结果，通过/不通过！");
            return;
        }

        // On approval, delivery details are checked only for invoice type 2; a rejection requires
        // only a reason.
        if (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree) {
            if (invoice.getInvoiceType() == 2) {
                if (expressTypeGroup.getCheckedRadioButtonId() == -1) {
                    showErrorAlert("请选择种配送方式！");
                    return;
                }

                // Only rb_expressType2 needs a courier and tracking number; rb_expressType1 needs
                // neither.
                if (expressTypeGroup.getCheckedRadioButtonId() == R.id.rb_expressType2) {
                    // Id -1 is the empty placeholder inserted at index 0 by loadExpressCompanies.
                    if (item.getId() == -1) {
                        showErrorAlert("请选择一个快递公司！");
                        return;
                    }

                    if (TextUtil.isBlank(expressNum)) {
                        showErrorAlert("请输入快递单号！");
                        return;
                    }
                }
            }
        } else {
            // Every result other than rb_agree is handled as a rejection, which must have a
            // non-blank reason.
            if (TextUtil.isBlank(reason)) {
                showErrorAlert("请输入拒绝的原因！");
                return;
            }
        }

        // The tracking number is sent only for an approval delivered with rb_expressType2. For
        // example, a rejection or an rb_expressType1 choice sends an empty string even if the
        // hidden field still holds text.
        String expressNumToSave = (resultGroup.getCheckedRadioButtonId() == R.id.rb_refuse || expressTypeGroup.getCheckedRadioButtonId() == R.id.rb_expressType1) ? "" : expressNum;
        // Anything other than rb_expressType1 maps to 2, including the case where nothing is
        // checked, for example a type 1 invoice whose delivery group was never shown.
        Integer expressType = (expressTypeGroup.getCheckedRadioButtonId() == R.id.rb_expressType1) ? 1 : 2;
        // 只有快递配送时才提交所选的快递公司
        Integer companyId = (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree && expressTypeGroup.getCheckedRadioButtonId() == R.id.rb_expressType2) ? item.getId() : Integer.valueOf(-1);
        // Computed before the dialog opens so the callbacks below capture fixed values rather than
        // reading the radio group again later. For an approval sent by courier with courier id 7
        // and number "A1", the request carries expressType 2, expressCompany.id 7, expressNum
        // "A1", and the completion step gets p_B_result "true".
        String passResult = (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree) ? "true" : "false";

        // Nothing is sent until the user confirms; cancelling leaves the task and invoice
        // untouched.
        showAskDialog("确认要提交任务：“" + task.getTaskName() + "”？", new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                Map<String, String> params = new HashMap<String, String>();

                params.put("id", "" + invoice.getId());
                params.put("expressType", "" + expressType);
                params.put("expressCompany.id", "" + companyId);
                params.put("expressNum", expressNumToSave);
                params.put("errorMsg", reason);

                // The invoice is updated first; the task is completed only if this update reports
                // success, so a failed update never advances the workflow.
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/invoice/updateOther", params, IssueInvoiceDetailPanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        dismissLoading();

                        JsonResult rlt = TextUtil.parseResult(responseString);
                        // A response that is not a success shows the generic system error rather
                        // than the server message, unlike submitCompletion, which shows the
                        // message.
                        if (rlt.getSuccess()) {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("id", task.getId());
                            params.put("taskDfKey", task.getTaskDfKey());
                            // The pass/fail result is the one validated and captured before
                            // the user confirmed.
                            params.put("p_B_result", passResult);

                            submitCompletion(params);
                        } else
                            showSystemError();
                    }
                });
            }
        });
    }

    /**
     * Second step of the submit chain: it shows its own loading indicator, because the caller
     * dismissed the previous one before calling.
     */
    private void submitCompletion(Map<String, String> params) {
        showLoadingRes(R.string.MSG_SUBMIT);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/mytask/complete", params, IssueInvoiceDetailPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseString) {
                dismissLoading();

                JsonResult rlt = TextUtil.parseResult(responseString);

                // On success, RESULT_CHANGED is set only after the user closes the alert, so the
                // calling screen learns that the task list changed.
                if (rlt.getSuccess()) {
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new BaseActivity.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();
                        }
                    });
                } else {
                    showErrorAlert(rlt.getMessage());
                }
            }
        });
    }

    /**
     * Builds the dialog once and keeps it in transferDialog; the transfer button reuses it on
     * later clicks and onDestroy dismisses it.
     */
    private void showTransferDialog() {
        transferDialog = new TaskTransferDialog(IssueInvoiceDetailPanel.this, task);
        transferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // A null selection means no user was picked; the dialog stays available and
                // nothing is sent.
                final SelectItem selectedUser = transferDialog.getSelectedItem();
                if (selectedUser == null) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
                    return;
                }

                showAskDialog("确认将任务：" + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + selectedUser.getName() + "？", new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        showLoadingRes(R.string.MSG_SUBMIT);

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("taskId", task.getId());
                        // The server is given the chosen user's ename, while the confirm text
                        // shows their display name.
                        params.put("username", selectedUser.getEname());

                        // On success the activity finishes with RESULT_CHANGED, the same as after
                        // a completed submit.
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/mytask/unclaim", params, IssueInvoiceDetailPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseString) {
                                dismissLoading();

                                JsonResult rlt = TextUtil.parseResult(responseString);

                                if (rlt.getSuccess()) {
                                    showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });
                                } else {
                                    showErrorAlert(rlt.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Runs in parallel with loadInvoice and shows no loading indicator. When the response is not a
     * JSON container or has no "data" key, the list is left unchanged, which on first load means
     * an empty spinner.
     */
    public final void loadExpressCompanies() {
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/expressCompany/getList", null, IssueInvoiceDetailPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String responseString) {
                if (TextUtil.isJsonContainer(responseString)) {
                    JSONObject jObj = JSONObject.parseObject(responseString);
                    if (jObj.containsKey("data")) {
                        JSONArray data = jObj.getJSONArray("data");
                        // Clearing before refilling keeps repeated loads from appending duplicate
                        // couriers.
                        expressCompanies.clear();
                        // Placeholder entry at index 0 with an empty name; submitTaskResult
                        // rejects id -1 when a courier is required.
                        expressCompanies.add(new SelectItem(-1, ""));
                        for (int i = 0; i < data.size(); i++) {
                            Integer id = data.getJSONObject(i).getInteger("id");
                            expressCompanies.add(new SelectItem(id, data.getJSONObject(i).getString("name")));
                        }

                        ((SelectItemAdapter2) expressCompanySpinner.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * The only place that sets invoice and wires the action buttons, so none of them respond until
     * this request succeeds. A response that is not a JSON container leaves the screen empty and
     * unwired.
     */
    public final void loadInvoice(Integer id) {
        showLoading();

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/invoice/get", params, IssueInvoiceDetailPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseString) {
                dismissLoading();
                if (TextUtil.isJsonContainer(responseString)) {
                    // Must come before bindInvoice and before any click handler, since all of them
                    // read invoice.
                    invoice = JsonUtil.parseObject(responseString, Invoice.class);
                    bindInvoice();

                    // Opens the process-instance view for this invoice; it is wired in both task
                    // and view modes.
                    findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(IssueInvoiceDetailPanel.this, ViewPiActivity.class);
                            intent.putExtra("piId", invoice.getProcessInstanceId());
                            startActivity(intent);
                        }
                    });

                    // In view mode the submit and transfer buttons are hidden and receive no
                    // handlers.
                    if (isTask) {
                        findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is created on first click and reused afterwards, so a
                                // selection made earlier persists when it is reopened.
                                if (transferDialog == null)
                                    showTransferDialog();
                                transferDialog.open();
                            }
                        });

                        findViewById(R.id.btn_taskSubmit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitTaskResult();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fills the read-only fields and, depending on invoice type, shows either the email row (type
     * 1) or the bank and recipient rows (any other type). It also attaches the radio-group
     * listeners here because they read invoice.getInvoiceType().
     */
    public final void bindInvoice() {
        setTextViewText(R.id.val_amount, "￥" + invoice.getAmount() + "元");
        setTextViewText(R.id.val_customerName, invoice.getCustomerName());
        setTextViewText(R.id.val_startTime, invoice.getStartTime());
        // Type 1 gets the first label and every other value the second.
        setTextViewText(R.id.val_invoiceType, (invoice.getInvoiceType() == 1) ? "增值税普通发票" : "增值税专用发票");
        // A lease sub-form id of -1 selects the first label; any other id selects the second.
        setTextViewText(R.id.val_serviceType, (invoice.getLeaseExtinguisherSubFormId() == -1) ? "维修订单" : "服务合同");
        setTextViewText(R.id.val_num, invoice.getNum());
        setTextViewText(R.id.val_name, invoice.getName());
        setTextViewText(R.id.val_codeNumber, invoice.getCodeNumber());
        setTextViewText(R.id.val_email, invoice.getEmail());
        setTextViewText(R.id.val_bankName, invoice.getBankName());
        setTextViewText(R.id.val_bankAccountNumber, invoice.getBankAccountNumber());
        setTextViewText(R.id.val_address, invoice.getAddress());
        setTextViewText(R.id.val_recipientName, invoice.getRecipientName());
        setTextViewText(R.id.val_recipientMphone, invoice.getRecipientMphone());
        setTextViewText(R.id.val_recipientAddress, invoice.getRecipientAddress());

        if (invoice.getInvoiceType() == 1) {
            findViewById(R.id.lbl_email).setVisibility(View.VISIBLE);
            findViewById(R.id.val_email).setVisibility(View.VISIBLE);

            findViewById(R.id.lbl_bankName).setVisibility(View.GONE);
            findViewById(R.id.val_bankName).setVisibility(View.GONE);
            findViewById(R.id.lbl_bankAccountNumber).setVisibility(View.GONE);
            findViewById(R.id.val_bankAccountNumber).setVisibility(View.GONE);
            findViewById(R.id.lbl_address).setVisibility(View.GONE);
            findViewById(R.id.val_address).setVisibility(View.GONE);
            findViewById(R.id.lbl_recipientName).setVisibility(View.GONE);
            findViewById(R.id.val_recipientName).setVisibility(View.GONE);
            findViewById(R.id.lbl_recipientMphone).setVisibility(View.GONE);
            findViewById(R.id.val_recipientMphone).setVisibility(View.GONE);
            findViewById(R.id.lbl_recipientAddress).setVisibility(View.GONE);
            findViewById(R.id.val_recipientAddress).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lbl_email).setVisibility(View.GONE);
            findViewById(R.id.val_email).setVisibility(View.GONE);

            findViewById(R.id.lbl_bankName).setVisibility(View.VISIBLE);
            findViewById(R.id.val_bankName).setVisibility(View.VISIBLE);
            findViewById(R.id.lbl_bankAccountNumber).setVisibility(View.VISIBLE);
            findViewById(R.id.val_bankAccountNumber).setVisibility(View.VISIBLE);
            findViewById(R.id.lbl_address).setVisibility(View.VISIBLE);
            findViewById(R.id.val_address).setVisibility(View.VISIBLE);
            findViewById(R.id.lbl_recipientName).setVisibility(View.VISIBLE);
            findViewById(R.id.val_recipientName).setVisibility(View.VISIBLE);
            findViewById(R.id.lbl_recipientMphone).setVisibility(View.VISIBLE);
            findViewById(R.id.val_recipientMphone).setVisibility(View.VISIBLE);
            findViewById(R.id.lbl_recipientAddress).setVisibility(View.VISIBLE);
            findViewById(R.id.val_recipientAddress).setVisibility(View.VISIBLE);
        }

        // Choosing the approve button hides the reason field and, for type 2 invoices only, shows
        // the delivery-type group. Choosing any other button shows the reason and hides every
        // delivery input.
        resultGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_agree) {
                    reasonEdit.setVisibility(View.GONE);
                    // For a type 1 invoice, approval shows no delivery inputs, which matches the
                    // validation that skips delivery checks for that type.
                    if (invoice.getInvoiceType() == 2) {
                        expressTypeGroup.setVisibility(View.VISIBLE);
                        // The courier inputs follow whatever delivery type was already checked, so
                        // switching result back to approve restores the earlier choice.
                        if (expressTypeGroup.getCheckedRadioButtonId() == R.id.rb_expressType2) {
                            expressCompanyLabel.setVisibility(View.VISIBLE);
                            expressCompanySpinner.setVisibility(View.VISIBLE);
                            expressNumLabel.setVisibility(View.VISIBLE);
                            expressNumEdit.setVisibility(View.VISIBLE);
                        } else {
                            expressCompanyLabel.setVisibility(View.GONE);
                            expressCompanySpinner.setVisibility(View.GONE);
                            expressNumLabel.setVisibility(View.GONE);
                            expressNumEdit.setVisibility(View.GONE);
                        }
                    }
                } else {
                    reasonEdit.setVisibility(View.VISIBLE);
                    expressTypeGroup.setVisibility(View.GONE);
                    expressCompanyLabel.setVisibility(View.GONE);
                    expressCompanySpinner.setVisibility(View.GONE);
                    expressNumLabel.setVisibility(View.GONE);
                    expressNumEdit.setVisibility(View.GONE);
                }
            }
        });

        // Only rb_expressType2 reveals the courier spinner and tracking number; any other choice
        // hides them, matching what submitTaskResult validates and sends.
        expressTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_expressType2) {
                    expressCompanyLabel.setVisibility(View.VISIBLE);
                    expressCompanySpinner.setVisibility(View.VISIBLE);
                    expressNumLabel.setVisibility(View.VISIBLE);
                    expressNumEdit.setVisibility(View.VISIBLE);
                } else {
                    expressCompanyLabel.setVisibility(View.GONE);
                    expressCompanySpinner.setVisibility(View.GONE);
                    expressNumLabel.setVisibility(View.GONE);
                    expressNumEdit.setVisibility(View.GONE);
                }
            }
        });
    }

}
