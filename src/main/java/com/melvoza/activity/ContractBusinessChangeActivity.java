/*
 * Android screen that shows a lease form's contract details and two editable lists of LeilebItem
 * rows (extinguisher rows and extinguisher box rows), then sends the user's decision to the
 * server. onCreate calls initViews, which wires the lists, add dialogs and buttons and then reads
 * the intent's "action" extra to pick a mode: "new" edits a form by id, "task" acts on a workflow
 * task, and "viewTask" only displays it. Loading is a chain of callbacks: loadBaseForm fills
 * leaseForm, showContractInfo shows dates and days left, and loadLeaseItems fills both lists and
 * the count labels. The submit and task handlers read the shared fields leaseForm, leiItems,
 * lebItems, action and task. They post through HttpUtil, and on success they finish the screen.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.PageList;
import com.melvoza.plugins.ListViewForScrollView;

import app.adapter.LeilebSelectAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State lives in fields because every step runs in a callback from a view, a dialog or HttpUtil;
 * the handlers here rely on earlier callbacks having filled these fields.
 */
public class ContractBusinessChangeActivity extends BaseToolbarActivity {
    /**
     * Assigned only in loadBaseForm's success callback and null until then; onBuxufei and
     * onShilian read leaseForm.getId(), so they depend on that load having finished.
     */
    private LeaseExtinguisherBaseForm leaseForm;
    private ListViewForScrollView leiListView;
    private ListViewForScrollView lebListView;
    private Button addLeiButton;
    private Button addLebButton;
    private Button submitButton;
    private Button backButton2;
    private ExtinguisherItemAddDialog leiDialog;
    private ExtinguisherItemAddDialog lebDialog;

    /**
     * These list objects are handed to the two LeilebSelectAdapters in initViews; later code
     * changes them in place (add, remove, clear/addAll) and then notifies the matching adapter.
     */
    private List leiItems;
    private List lebItems;
    private Double amount = 0.0;
    /**
     * Set only in "new" mode from the "id" extra; onSubmit sends it back as the "id" parameter.
     */
    private Integer formId;
    /**
     * Whole days from now until the sub form's end date, computed in showContractInfo; 0 until
     * then.
     */
    private Integer days = 0;
    /**
     * The intent's "action" extra; "new", "task" and "viewTask" are the values tested here, and
     * equals is called on it directly both in initViews and in onSubmit.
     */
    private String action;
    /**
     * days divided by 365.0, shown to two decimals next to the day count.
     */
    private Double years = 0.0;
    /**
     * True only for action "task"; that mode decides which action buttons appear for the task.
     */
    private Boolean isTask = false;
    private Boolean isViewTask = false;
    /**
     * Set from the "myTask" extra in the two task modes and left null in "new" mode; every task
     * handler reads its id, key or business object.
     */
    private MyTask task;

    /**
     * These five buttons are made visible only by initViews, and only for the task keys "htqr"
     * (agree/refuse) or "xztx" (the other three).
     */
    private Button agreeButton;
    private Button refuseButton;
    private Button xufeiButton;
    private Button buxufeiButton;
    private Button shilianButton;

    /**
     * Finds the views, creates the empty lists before the adapters that display them, builds both
     * add dialogs, wires the buttons and finally reads the intent extras, which starts the network
     * load.
     */
    private void initViews() {
        leiListView = (ListViewForScrollView) findViewById(R.id.lv_lei);
        lebListView = (ListViewForScrollView) findViewById(R.id.lv_leb);
        addLeiButton = (Button) findViewById(R.id.btn_add_lei);
        addLebButton = (Button) findViewById(R.id.btn_add_leb);
        submitButton = (Button) findViewById(R.id.btn_submit);
        backButton2 = (Button) findViewById(R.id.btn_back_big);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        xufeiButton = (Button) findViewById(R.id.btn_xufei);
        buxufeiButton = (Button) findViewById(R.id.btn_buxufei);
        shilianButton = (Button) findViewById(R.id.btn_shilian);

        this.setToolbarTitle("业务变更");

        leiItems = new ArrayList();
        lebItems = new ArrayList();

        // Only the delete button in a row is handled; a tap anywhere else in the row does nothing
        // here.
        leiListView.setAdapter(new LeilebSelectAdapter(leiItems, this, new LeilebSelectAdapter.LeilebSelectListener() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void itemClick(View v) {
                // The clicked view's tag is read as the row position, so a tag of 2 deletes
                // leiItems.get(2) after confirmation.
                int index = (Integer) v.getTag();
                if (v.getId() == R.id.btn_delete) {
                    confirmDeleteLei((LeilebItem) leiItems.get(index));
                }
            }
        }));

        lebListView.setAdapter(new LeilebSelectAdapter(lebItems, this, new LeilebSelectAdapter.LeilebSelectListener() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void itemClick(View v) {
                int index = (Integer) v.getTag();
                if (v.getId() == R.id.btn_delete) {
                    confirmDeleteLeb((LeilebItem) lebItems.get(index));
                }
            }
        }));

        // One dialog instance is reused for every lei add; it is hidden after a successful add and
        // dismissed in onDestroy.
        leiDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEI_DIALOG_TYPE);
        leiDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                // A quantity of 0 or less is refused with an alert and the dialog stays open so
                // the user can correct it.
                if (leiDialog.getQuantity() <= 0) {
                    showErrorAlert("数量必须>0");
                    return;
                }

                ExtinguisherType type = leiDialog.getSelectedType();

                // Each extinguisher type may appear only once: the chosen type is compared with
                // equals against every existing row, and a match stops the add with an alert
                // naming the type.
                for (LeilebItem leiItem : (List<LeilebItem>) leiItems) {
                    if (leiItem.getExtinguisherType().equals(type)) {
                        showErrorAlert(type.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                Double price = type.getPriceNormalDepartment() == null ? type.getPriceNormal() : type.getPriceNormalDepartment();
                LeilebItem leiItem = new LeilebItem();
                // Rows created here get id -1; onSubmit serializes the whole row list, this id
                // included.
                leiItem.setId(-1);
                leiItem.setExtinguisherType(type);
                leiItem.setQuantity(leiDialog.getQuantity());
                leiItems.add(leiItem);
                ((LeilebSelectAdapter) leiListView.getAdapter()).notifyDataSetInvalidated();
                updateQuantityLabels();
                leiDialog.hide();
            }
        });

        // Same flow as the lei dialog, but the dialog is built with LEB_DIALOG_TYPE and the
        // duplicate check and new row use the box type.
        lebDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEB_DIALOG_TYPE);
        lebDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                if (lebDialog.getQuantity() <= 0) {
                    showErrorAlert("数量必须>0");
                    return;
                }

                ExtinguisherboxType type = lebDialog.getSelectedBoxType();

                for (LeilebItem lebItem : (List<LeilebItem>) lebItems) {
                    if (lebItem.getExtinguisherboxType().equals(type)) {
                        showErrorAlert(type.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                LeilebItem lebItem = new LeilebItem();
                lebItem.setId(-1);
                // Box rows created here are marked with LEB_DIALOG_TYPE as their item type before
                // being added.
                lebItem.setItemType(LeilebItem.LEB_DIALOG_TYPE);
                lebItem.setExtinguisherboxType(type);
                lebItem.setQuantity(lebDialog.getQuantity());
                lebItems.add(lebItem);
                ((LeilebSelectAdapter) lebListView.getAdapter()).notifyDataSetInvalidated();
                updateQuantityLabels();
                lebDialog.hide();
            }
        });


        addLeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leiDialog.open();
            }
        });

        addLebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lebDialog.open();
            }
        });

        // Submit goes through onSubmit, which branches on action and the task key; in both task
        // modes this button is hidden.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
            }
        });

        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Receive intent
        Bundle bundle = this.getIntent().getExtras();
        // Without extras nothing is loaded: both lists stay empty and no action buttons are shown.
        if (bundle != null) {
            action = bundle.getString("action");

            // "new" mode: the form id comes straight from the "id" extra and the regular submit
            // button stays as it is.
            if (action.equals("new")) {
                formId = (Integer) bundle.get("id");
                loadBaseForm(formId);
            } else if (action.equals("task") || action.equals("viewTask")) {
                // Both task modes hide the regular submit button; in "task" mode buttons chosen by
                // the task key take its place.
                submitButton.setVisibility(View.GONE);
                isTask = action.equals("task");
                isViewTask = action.equals("viewTask");
                task = (MyTask) bundle.get("myTask");

                // The title becomes "<dfName> - <taskName>", replacing the "业务变更" title set above.
                setToolbarTitle(task.getDfName() + " - " + task.getTaskName());

                // The task's business object is the base form; it is loaded before its info is shown.
                loadBaseForm(task.getBusinessObject().getId());

                // "viewTask" is read-only: no action buttons are made visible or given listeners.
                if (!isTask) {
                    submitButton.setVisibility(View.GONE);
                } else{
                    // Key "htqr": agree runs onSubmit, which posts to contractConfirm with
                    // htqrresult "ok", and refuse runs onCancelContract.
                    if(task.getTaskDfKey().equals("htqr")){
                        agreeButton.setVisibility(View.VISIBLE);
                        refuseButton.setVisibility(View.VISIBLE);

                        agreeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSubmit(v);

                            }
                        });

                        refuseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCancelContract(v);
                            }
                        });
                    }else if(task.getTaskDfKey().equals("xztx")){
                        xufeiButton.setVisibility(View.VISIBLE);
                        buxufeiButton.setVisibility(View.VISIBLE);
                        shilianButton.setVisibility(View.VISIBLE);

                        xufeiButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSubmit(v);

                            }
                        });

                        buxufeiButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBuxufei(v);
                            }
                        });
                        shilianButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                onShilian(v);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends the edited lists for the current mode. With action "viewTask", or a task key other
     * than "htqr" or "xztx", nothing is sent.
     */
    private void onSubmit(View v)
    {
        // Focus is cleared from both lists before the confirm dialog, so no row in either list
        // keeps focus while they are read.
        leiListView.clearFocus();
        lebListView.clearFocus();

        // "new" mode: after confirmation, posts formId and both lists as JSON to the
        // business-change URL.
        if (action.equals("new")) {
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", "" + formId);

                    Gson gson = new Gson();
                    // Gson writes every field of each LeilebItem row, so new rows (id -1) and
                    // loaded rows go in one array per list.
                    params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher", gson.toJson(leiItems));
                    params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox", gson.toJson(lebItems));

                    showLoadingRes(R.string.MSG_SUBMIT);

                    // Success here sets AppUtils.needRefresh and finishes without a result code;
                    // the task paths use setResult instead.
                    HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherBaseForm/businessChange", params, ContractBusinessChangeActivity.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }

                        @Override
                        public void onSuccess(String responseText) {
                            dismissLoading();
                            JsonResult jsonResult = TextUtil.parseResult(responseText);

                            if (jsonResult.getSuccess()) {
                                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        AppUtils.needRefresh = true;
                                        finish();
                                    }
                                });

                            } else {
                                // A failed result shows the server's own message rather than a
                                // fixed string.
                                showErrorAlert(jsonResult.getMessage());
                            }
                        }
                    });
                }
            });
        } else if (action.equals("task")) {
            // "htqr" confirm: the same two lists go with the task's business object id, the task
            // id and htqrresult "ok".
            if(task.getTaskDfKey().equals("htqr")) { //确认合同
                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", task.getBusinessObject().getId() + "");
                        Gson gson = new Gson();
                        params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher", gson.toJson(leiItems));
                        params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox", gson.toJson(lebItems));
                        // task.getId() is put into the String map directly, so the task id is
                        // already text.
                        params.put("taskId", task.getId());
                        params.put("htqrresult", "ok");

                        showLoadingRes(R.string.MSG_SUBMIT);

                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherBaseForm/contractConfirm", params, ContractBusinessChangeActivity.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseText) {
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(responseText);

                                if (jsonResult.getSuccess()) {
                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });
                                } else {
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });
            }else if(task.getTaskDfKey().equals("xztx"))
            {
                // "xztx" renewal: the same payload as "htqr", but with xztxresult "xuzu" and
                // posted to the xfts URL.
                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", task.getBusinessObject().getId() + "");
                        Gson gson = new Gson();
                        params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher", gson.toJson(leiItems));
                        params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox", gson.toJson(lebItems));
                        params.put("taskId", task.getId());
                        params.put("xztxresult", "xuzu");

                        showLoadingRes(R.string.MSG_SUBMIT);

                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherBaseForm/xfts", params, ContractBusinessChangeActivity.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseText) {
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(responseText);

                                if (jsonResult.getSuccess()) {
                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // The caller always receives ResultCode.RESULT_CHANGED
                                            // as the result code when a task action succeeds.
                                            // Every task path in this screen that finishes uses
                                            // the same code.
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });
                                } else {
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Declines renewal for an "xztx" task. After confirmation it posts the id from leaseForm, the
     * task id and xztxresult "buxuzu" to the same xfts URL as the renewal path, without the item
     * lists; a failed result shows a fixed error string rather than the server message.
     */
    private void onBuxufei(View v)
    {
        showAskDialogRes(R.string.WARN_CONTRACT_BUXUFEI, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("id", leaseForm.getId()+"");
                params.put("taskId", task.getId());
                params.put("xztxresult", "buxuzu");
                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherBaseForm/xfts", params, ContractBusinessChangeActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        dismissLoading();
                        JsonResult jsonResult = TextUtil.parseResult(responseText);

                        if (jsonResult.getSuccess()) {
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    setResult(ResultCode.RESULT_CHANGED);
                                    finish();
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

    /**
     * Deletes one box row after confirmation. List.remove(Object) drops the first element equal to
     * item, then the adapter and count labels are refreshed.
     */
    private void confirmDeleteLeb(final LeilebItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                lebItems.remove(item);
                ((LeilebSelectAdapter) lebListView.getAdapter()).notifyDataSetChanged();
                updateQuantityLabels();
            }
        });
    }

    /**
     * Same as confirmDeleteLeb but for the extinguisher list; no server call is made until submit,
     * so a deletion only takes effect if the lists are later submitted.
     */
    private void confirmDeleteLei(final LeilebItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                leiItems.remove(item);
                ((LeilebSelectAdapter) leiListView.getAdapter()).notifyDataSetChanged();
                updateQuantityLabels();
            }
        });
    }

    /**
     * Refuses an "htqr" contract through submitTaskComplete. Here "id" is the task's id, not the
     * form's, and the flags p_B_result "true" and p_S_htqrresult "cancel" are sent in place of the
     * item lists.
     */
    private void onCancelContract(View v) {
        showAskDialogRes(R.string.WARN_CONTRACT_CANCEL, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("id", task.getId());
                params.put("taskDfKey", task.getTaskDfKey());
                params.put("p_B_result", "true");
                params.put("p_S_htqrresult", "cancel");
                submitTaskComplete(params);
            }
        });
    }

    /**
     * Handles the shilian choice for an "xztx" task with two chained requests. First it posts
     * baseFormId to signHuikuLose. Only if that succeeds does it post the form id, task id and
     * xztxresult "bnlxdkh" to the renew URL. If the first request fails, the second is never sent
     * and the task is left open.
     */
    private void onShilian(View v)
    {
        showAskDialogRes(R.string.WARN_CONTRACT_SHILIAN, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("baseFormId", leaseForm.getId()+"");
                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherSubForm/signHuikuLose", params, ContractBusinessChangeActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError()
                    {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText)
                    {
                        dismissLoading();
                        JsonResult jsonResult = TextUtil.parseResult(responseText);
                        if (jsonResult.getSuccess()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("id", leaseForm.getId()+"");
                            params.put("taskId", task.getId());
                            params.put("xztxresult", "bnlxdkh");

                            // The loading indicator is shown again because the first request's
                            // callback has already dismissed it.
                            showLoadingRes(R.string.MSG_SUBMIT);

                            HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherBaseForm/renew", params, ContractBusinessChangeActivity.this, new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {
                                    dismissLoading();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(String responseText) {
                                    dismissLoading();
                                    JsonResult jsonResult = TextUtil.parseResult(responseText);

                                    if (jsonResult.getSuccess()) {
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                setResult(ResultCode.RESULT_CHANGED);
                                                finish();
                                            }
                                        });
                                    } else {
                                        showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                    }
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

    /**
     * Posts the given params to the generic task-completion URL; used by onCancelContract. On
     * success it sets RESULT_CHANGED and finishes; on failure it shows the server's message.
     */
    private void submitTaskComplete(Map<String, String> params) {
        showLoadingRes(R.string.MSG_SUBMIT);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/mytask/complete", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseText) {
                dismissLoading();
                JsonResult jsonResult = TextUtil.parseResult(responseText);

                if (jsonResult.getSuccess()) {
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();
                        }
                    });
                } else {
                    showErrorAlert(jsonResult.getMessage());
                }
            }
        });
    }

    /**
     * Loads the base form with this id, then shows its contract info and items.
     */
    private void loadBaseForm(Integer id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id + "");
        showLoading();

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherBaseForm/get", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseText) {
                System.out.println(responseText);
                dismissLoading();
                // A response that is not a JSON container leaves leaseForm unchanged and shows
                // nothing further; the loading indicator has already been dismissed.
                if (TextUtil.isJsonContainer(responseText)) {
                    // Date fields in the response are read with the "yyyy-MM-dd HH:mm" pattern.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm")
                            .create();
                    leaseForm = gson.fromJson(responseText, new TypeToken<LeaseExtinguisherBaseForm>() {
                    }.getType());
                    // Continues the load chain; showContractInfo goes on to loadLeaseItems, so the
                    // lists load only after the form.
                    showContractInfo();
                }
            }
        });
    }

    /**
     * Fills the header text views from leaseForm and its sub form, computes days left until the
     * end date and, if that works, starts loading the item lists.
     */
    private void showContractInfo() {
        setTextViewText(R.id.val_customer_name, leaseForm.getCustomer().getName());
        setTextViewText(R.id.val_num, leaseForm.getLeaseExtinguisherSubForm().getNum());
        setTextViewText(R.id.val_customer_user_names, leaseForm.getLeaseExtinguisherSubForm().getCustomerUserNames());
        setTextViewText(R.id.val_address, leaseForm.getLeaseExtinguisherSubForm().getAddress());

        // The sub form's end date is a "yyyy-MM-dd" string, so it is parsed as midnight at the
        // start of that day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date d1 = simpleDateFormat.parse(leaseForm.getLeaseExtinguisherSubForm().getEndDate());
            Date now = new Date();
            Long diff = d1.getTime() - now.getTime();
            // 1000*60*60*24 = 86,400,000 ms fits in an int; the long division truncates toward
            // zero. An end date 9 days 9 hours ahead gives 9, shown as "9天(0.02年)". An end date
            // half a day in the past gives 0, and further in the past gives negative days.
            days = (int) (diff / (1000 * 60 * 60 * 24));
            years = days / 365.0;
            // The period shown runs from today's date, not the contract start, to the end date.
            setTextViewText(R.id.val_time_quantum,
                    simpleDateFormat.format(new Date()) +
                            " ～ " + leaseForm.getLeaseExtinguisherSubForm().getEndDate());
            setTextViewText(R.id.val_use_days, days + "天(" + String.format("%.2f", years) + "年)");
        } catch (Exception e) {
            e.printStackTrace();
            Date now = new Date();

            showErrorAlertRes(R.string.ERROR_SYS);
            return;
        }

        loadLeaseItems();
    }

    /**
     * Loads the extinguisher rows, then the box rows, both filtered by the sub form id as
     * param_formId. The box request is only sent after the first response is a JSON object with a
     * "data" key, and the count labels are refreshed only after both lists load. No loading
     * indicator is shown for these requests.
     */
    private void loadLeaseItems() {
        Map<String, String> params = new HashMap<>();
        params.put("param_formId", "" + leaseForm.getLeaseExtinguisherSubForm().getId());

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherItem/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String text) {
                if (TextUtil.isJsonContainer(text)) {
                    if (JSON.parseObject(text).containsKey("data")) {
                        PageList<LeilebItem> pageList = JsonUtil.parsePageList(text, LeilebItem.class);
                        // Clearing and refilling the same list object replaces any rows already
                        // present, including ones added in a dialog before this response arrived.
                        leiItems.clear();
                        leiItems.addAll(pageList.getData());
                        ((LeilebSelectAdapter) leiListView.getAdapter()).notifyDataSetChanged();

                        // The same params map, holding only param_formId, is reused for the box
                        // request.
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease.example/leaseExtinguisherboxItem/getList", params, ContractBusinessChangeActivity.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String text) {
                                if (TextUtil.isJsonContainer(text)) {
                                    if (JSON.parseObject(text).containsKey("data")) {
                                        PageList<LeilebItem> pageList = JsonUtil.parsePageList(text, LeilebItem.class);
                                        lebItems.clear();
                                        lebItems.addAll(pageList.getData());
                                        ((LeilebSelectAdapter) lebListView.getAdapter()).notifyDataSetChanged();
                                        updateQuantityLabels();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows each list's size in full-width parentheses, for example "（3）" for three rows.
     */
    private void updateQuantityLabels() {
        setTextViewText(R.id.lbl_lei_quantity, "（" + leiItems.size() + "）");
        setTextViewText(R.id.lbl_leb_quantity, "（" + lebItems.size() + "）");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById there relies on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_business_change);
        initViews();
    }

    @Override
    public void onDestroy() {

        // Both dialogs are dismissed when the screen is destroyed; the null checks cover the case
        // where initViews never created them.
        super.onDestroy();

        if (leiDialog != null) {
            leiDialog.dismiss();
        }

        if (lebDialog != null) {
            lebDialog.dismiss();
        }
    }
}
