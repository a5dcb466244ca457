/*
 * Shows a lease contract's base form and lets the user edit its two item lists (lei and leb rows)
 * for a business change, an 'sdxf' submission or a workflow task. initViews reads the intent's
 * 'action' extra and fetches the base form either by the passed id or, for 'task'/'viewTask', by
 * the task's business object id. Both paths then run fillFormFields, which shows the header and
 * the contract period and then calls loadItems to fetch the two lists one after the other. The
 * lists are shared in place with their adapters, and each add, delete or load goes through
 * refreshCounts, which recomputes priceTotal. The submit paths serialize both lists with Gson and
 * post them to an endpoint chosen by action and task key; each success finishes the activity only
 * after the user confirms the success alert.
 */
package com.melvoza.taskActivity.leaseExtinguisher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.plugins.ListViewForScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.LeilebSelectAdapter;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Activity whose mode is fixed once from the intent extras in initViews; later handlers branch on
 * action and, in task mode, on task.getTaskDfKey().
 */
public class ContractBusinessChangePanel extends BaseToolbarActivity {

    /**
     * Intent mode. 'new' and 'sdxf' load the form by baseFormId, while 'task' and 'viewTask' load
     * it through task. submit and fillFormFields branch on the same strings.
     */
    public String action;
    /**
     * Set only when a get response is a JSON container. The buxufei, shilian and item-loading code
     * reads its ids, so those paths assume the form has already loaded.
     */
    public LeaseExtinguisherBaseForm form;
    /**
     * Read from the 'id' extra only in 'new' and 'sdxf' mode; the task modes use the task's
     * business object id instead.
     */
    public Integer baseFormId;
    /**
     * Recomputed from zero by updatePriceTotal on every change, never adjusted incrementally.
     */
    public Double priceTotal = 0D;
    /**
     * Whole days of the shown contract period, set by fillFormFields together with useYears.
     */
    public Integer useDays = 0;
    public Double useYears = 0D;

    /**
     * Raw lists of LeilebItem handed to the adapters in initViews. The adapters keep these same
     * instances, so the code changes the lists in place (add, remove, clear plus addAll) and never
     * reassigns the fields.
     */
    public List leiItems;
    public List lebItems;

    public ListViewForScrollView leiListView;
    public ListViewForScrollView lebListView;

    /**
     * Created once in initViews and dismissed in onDestroy.
     */
    public ExtinguisherItemAddDialog leiDialog;
    public ExtinguisherItemAddDialog lebDialog;
    /**
     * Each add button only opens its dialog; the dialog's OK handler does the validating and
     * appending.
     */
    public Button addLeiButton;
    public Button addLebButton;
    public Button submitButton;
    public Button backBigButton;
    /**
     * Agree and refuse serve 'htqr' tasks, and xufei, buxufei and shilian serve 'xztx' tasks; they
     * stay hidden unless initViews shows them.
     */
    public Button agreeButton;
    public Button refuseButton;
    public Button xufeiButton;
    public Button buxufeiButton;
    public Button shilianButton;

    /**
     * Taken from the 'myTask' extra in the task modes and left null in 'new' and 'sdxf', so
     * task-dependent code must only run in the task modes.
     */
    public MyTask task;
    /**
     * True only in 'task' mode, the only mode that wires the agree/refuse or xufei/buxufei/shilian
     * buttons.
     */
    public Boolean isTask = false;
    public Boolean isViewTask = false;

    /**
     * Called once from onCreate after setContentView. Views are bound first, then adapters,
     * dialogs and listeners, and the intent is read last so the asynchronous form load can fill
     * views that are already bound.
     */
    private void initViews(){
        leiListView   = findViewById(R.id.lv_lei);
        lebListView   = findViewById(R.id.lv_leb);

        addLeiButton    = findViewById(R.id.btn_add_lei);
        addLebButton    = findViewById(R.id.btn_add_leb);

        submitButton    = findViewById(R.id.btn_submit);
        backBigButton   = findViewById(R.id.btn_back_big);

        agreeButton     = findViewById(R.id.btn_agree);
        refuseButton    = findViewById(R.id.btn_refuse);
        xufeiButton     = findViewById(R.id.btn_xufei);
        buxufeiButton   = findViewById(R.id.btn_buxufei);
        shilianButton   = findViewById(R.id.btn_shilian);

        setToolbarTitle("业务变更");

        // Fresh empty lists; the adapters below are built over these exact objects.
        leiItems = new ArrayList<LeilebItem>();
        lebItems = new ArrayList<LeilebItem>();

        // Each adapter reports edits through onDataChanged, which reprices, and reports
        // delete-button clicks through itemClick, where the button's tag holds the row position.
        leiListView.setAdapter(new LeilebSelectAdapter(leiItems, this, new LeilebSelectAdapter.LeilebSelectListener() {
            @Override
            public void onDataChanged() {
                updatePriceTotal();
            }

            @Override
            public void itemClick(View view) {
                // The tag is cast to int, so the adapter must tag the delete button with an
                // Integer position; other view ids fall through the switch and do nothing.
                int position = (int) view.getTag();
                switch (view.getId()){
                    case R.id.btn_delete:
                        // The row is resolved to its item now, so the later confirmation removes
                        // that object rather than an index that may have shifted.
                        LeilebItem item = (LeilebItem) leiItems.get(position);
                        confirmDeleteLei(item);
                        break;
                }
            }
        }));
        lebListView.setAdapter(new LeilebSelectAdapter(lebItems, this, new LeilebSelectAdapter.LeilebSelectListener() {
            @Override
            public void onDataChanged() {
                updatePriceTotal();
            }

            @Override
            public void itemClick(View view) {
                int position = (int) view.getTag();
                switch (view.getId()){
                    case R.id.btn_delete:
                        LeilebItem item = (LeilebItem) lebItems.get(position);
                        confirmDeleteLeb(item);
                        break;
                }
            }
        }));

        // The lei dialog's OK handler checks the quantity, rejects a type already in the list,
        // then appends a new row priced from the type's normal price.
        leiDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEI_DIALOG_TYPE);
        leiDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {

                // Zero or negative quantities are rejected and the dialog stays open.
                if(leiDialog.getQuantity() <= 0){
                    showErrorAlert("数量必须>0");
                    return;
                }

                ExtinguisherType extinguisherType = leiDialog.getSelectedType();

                // Types are compared with equals against every existing row, including rows loaded
                // from the server.
                for (Object obj : leiItems){
                    LeilebItem item = (LeilebItem) obj;
                    if(item.getExtinguisherType().equals(extinguisherType)){
                        showErrorAlert(extinguisherType.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                Double price = extinguisherType.getPriceNormal();

                // Example: a type priced 120.0 with quantity 3 gives a row priceTotal of 360.0.
                LeilebItem item = new LeilebItem();
                // Rows added on this screen go into the serialized list with id -1; loaded rows
                // keep the id they were parsed with.
                item.setId(-1);
                item.setExtinguisherType(extinguisherType);
                item.setQuantity(leiDialog.getQuantity());
                item.setPriceTotal(price * item.getQuantity());

                // The list is appended in place, then the adapter is told to redraw before counts
                // and the total are refreshed.
                leiItems.add(item);
                ((LeilebSelectAdapter)leiListView.getAdapter()).notifyDataSetInvalidated();

                refreshCounts();

                // Reached only on a valid add; each early return above leaves the dialog open for
                // correction.
                leiDialog.hide();
            }
        });

        // Same flow as the lei dialog, but keyed on the selected box type and stored in lebItems.
        lebDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEB_DIALOG_TYPE);
        lebDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {

                if(lebDialog.getQuantity() <= 0){
                    showErrorAlert("数量必须>0");
                    return;
                }

                ExtinguisherboxType extinguisherboxType = lebDialog.getSelectedBoxType();

                for (Object obj : lebItems){
                    LeilebItem item = (LeilebItem) obj;
                    if(item.getExtinguisherboxType().equals(extinguisherboxType)){
                        showErrorAlert(extinguisherboxType.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                Double price = extinguisherboxType.getPriceNormal();

                LeilebItem item = new LeilebItem();
                item.setId(-1);
                // The row is marked with the leb dialog type alongside its box type.
                item.setItemType(LeilebItem.LEB_DIALOG_TYPE);
                item.setExtinguisherboxType(extinguisherboxType);
                item.setQuantity(lebDialog.getQuantity());
                item.setPriceTotal(price * item.getQuantity());

                lebItems.add(item);
                ((LeilebSelectAdapter)lebListView.getAdapter()).notifyDataSetInvalidated();

                refreshCounts();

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

        // In 'new' and 'sdxf' mode this is the only way into submit; the task modes hide this
        // button.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });

        backBigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With no extras nothing is loaded, and the screen keeps its empty lists.
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            this.action = bundle.getString("action");
            // Both of these modes fetch the base form by the 'id' extra; the task branch below
            // fetches it through the task instead.
            if(action.equals("new") || action.equals("sdxf")){
                // The extra is cast to Integer, so the caller must store it as an Integer.
                baseFormId = (Integer) bundle.get("id");
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", "" + baseFormId);
                showLoading();
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/get", param, this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        // This error path hides the spinner and shows an alert, like
                        // loadBaseForm.
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        System.out.println(responseText);
                        dismissLoading();
                        // A response that is not a JSON container is ignored, leaving form null
                        // and the lists empty.
                        if(TextUtil.isJsonContainer(responseText)){
                            // The whole response body is the form, parsed with the same yyyy-MM-dd
                            // HH:mm date format used for the item lists.
                            form = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(responseText, new TypeToken<LeaseExtinguisherBaseForm>(){}.getType());
                            fillFormFields();
                        }
                    }
                });
            }
            else if(action.equals("task") || action.equals("viewTask")) {

                // The task modes hide the generic submit button; their actions come from the
                // task-specific buttons shown below.
                submitButton.setVisibility(View.GONE);

                isTask = action.equals("task");
                isViewTask = action.equals("viewTask");
                // The task's names become the title, and its business object id drives
                // loadBaseForm.
                task = (MyTask) bundle.get("myTask");
                setToolbarTitle(task.getDfName() + " - " + task.getTaskName());
                loadBaseForm();

                if(isTask) {
                    // 'htqr' tasks get agree, which runs submit, and refuse, which asks for
                    // confirmation before completing the task with a cancel result.
                    if (task.getTaskDfKey().equals("htqr")) {
                        agreeButton.setVisibility(View.VISIBLE);
                        refuseButton.setVisibility(View.VISIBLE);

                        agreeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit(v);
                            }
                        });

                        refuseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmCancel(v);
                            }
                        });
                    }
                    else if(task.getTaskDfKey().equals("xztx")){
                        // Only 'xztx' tasks show the overall total labels. There, xufei runs
                        // submit, while buxufei and shilian each ask for confirmation before
                        // posting their own result.
                        findViewById(R.id.lbl_price_total_all).setVisibility(View.VISIBLE);
                        findViewById(R.id.val_price_total_all).setVisibility(View.VISIBLE);

                        xufeiButton.setVisibility(View.VISIBLE);
                        buxufeiButton.setVisibility(View.VISIBLE);
                        shilianButton.setVisibility(View.VISIBLE);

                        xufeiButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit(v);
                            }
                        });
                        buxufeiButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmBuxufei(v);
                            }
                        });
                        shilianButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmShilian(v);
                            }
                        });
                    }
                }
                else{
                    // In 'viewTask' mode none of the action buttons is wired, so nothing on this
                    // screen can call submit.
                    submitButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * After confirmation, posts the form id, the task id and xztxresult 'buxuzu' to the xfts
     * endpoint without either item list. Success returns RESULT_CHANGED once the user dismisses
     * the alert.
     */
    private void confirmBuxufei(View view){
        showAskDialogRes(R.string.WARN_CONTRACT_BUXUFEI, new ConfirmCallback() {
            @Override
            public void onConfirm() {

                Map<String, String> param = new HashMap<String, String>();
                // form must have loaded before this button is used, since its id is read here.
                param.put("id", "" + form.getId());
                param.put("taskId", task.getId());
                param.put("xztxresult", "buxuzu");

                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/xfts", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        System.out.println("-----------" + responseText);
                        dismissLoading();
                        JsonResult jsonResult = TextUtil.parseResult(responseText);
                        if(jsonResult.getSuccess()){
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    setResult(ResultCode.RESULT_CHANGED);
                                    finish();
                                }
                            });
                        }
                        else{
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends two requests in sequence after confirmation: signHuikuLose with the base form id, then
     * xfts with xztxresult 'bnlxdkh'. The second request is sent only if the first succeeds, and a
     * failure at either step shows the same submit-failure message.
     */
    private void confirmShilian(View view){
        showAskDialogRes(R.string.WARN_CONTRACT_SHILIAN, new ConfirmCallback() {
            @Override
            public void onConfirm() {

                Map<String, String> param = new HashMap<String, String>();
                param.put("baseFormId", "" + form.getId());

                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherSubForm/signHuikuLose", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        dismissLoading();
                        JsonResult jsonResult = TextUtil.parseResult(responseText);
                        if(jsonResult.getSuccess()){

                            // This inner map shadows the outer one; the second request carries the
                            // form id, the task id and the result instead of baseFormId.
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("id", "" + form.getId());
                            param.put("taskId", task.getId());
                            param.put("xztxresult", "bnlxdkh");
                            // The spinner is shown again because the first response already
                            // dismissed it.
                            showLoadingRes(R.string.MSG_SUBMIT);
                            HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/xfts", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {
                                    dismissLoading();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(String responseText) {
                                    dismissLoading();
                                    JsonResult jsonResult = TextUtil.parseResult(responseText);
                                    if(jsonResult.getSuccess()){
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                setResult(ResultCode.RESULT_CHANGED);
                                                finish();
                                            }
                                        });
                                    }
                                    else{
                                        showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                    }
                                }
                            });
                        }
                        else{
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the row only after the user confirms. The item is captured in a final local for the
     * anonymous callback, then the adapter, counts and total are refreshed.
     */
    private void confirmDeleteLeb(LeilebItem item) {
        final LeilebItem THIS = item;

        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // remove(Object) drops the first element equal to the captured item.
                lebItems.remove(THIS);
                ((LeilebSelectAdapter)lebListView.getAdapter()).notifyDataSetChanged();
                refreshCounts();
            }
        });
    }

    /**
     * Same as confirmDeleteLeb, for the lei list.
     */
    private void confirmDeleteLei(LeilebItem item) {
        final LeilebItem THIS = item;

        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                leiItems.remove(THIS);
                ((LeilebSelectAdapter)leiListView.getAdapter()).notifyDataSetChanged();
                refreshCounts();
            }
        });
    }

    /**
     * Refusing an 'htqr' task completes it through completeTask with p_B_result 'true' and
     * p_S_htqrresult 'cancel'; the item lists are not sent.
     */
    private void confirmCancel(View v){
        showAskDialogRes(R.string.WARN_CONTRACT_CANCEL, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> param = new HashMap<String, String>();
                // Here 'id' is the task id, unlike submit, where 'id' is the form or business
                // object id.
                param.put("id", task.getId());
                param.put("taskDfKey", task.getTaskDfKey());
                param.put("p_B_result", "true");
                param.put("p_S_htqrresult", "cancel");

                completeTask(param);
            }
        });
    }

    /**
     * Validates both lists, then picks the request by action, and by task key in 'task' mode. Each
     * branch asks for confirmation first and sends both lists as Gson JSON under the sub form
     * parameter names.
     */
    private void submit(View view){

        // Clearing focus first makes any row field being edited lose focus before the quantities
        // below are read.
        leiListView.clearFocus();
        lebListView.clearFocus();

        for(Object obj : leiItems){
            LeilebItem item = (LeilebItem) obj;
            // Only an exact zero stops submission; the alert names the first such row found.
            if(item.getQuantity().equals(0)){
                showErrorAlert(item.getExtinguisherType().getName() + "数量必须>0！");
                return;
            }
        }

        for(Object obj : lebItems){
            LeilebItem item = (LeilebItem) obj;
            if(item.getQuantity().equals(0)){
                showErrorAlert(item.getExtinguisherboxType().getName() + "数量必须>0！");
                return;
            }
        }

        // 'new' posts to businessChange, keyed by baseFormId.
        if(action.equals("new")){
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
                @Override
                public void onConfirm() {

                    Map<String, String> param = new HashMap<String, String>();
                    param.put("id", baseFormId + "");

                    Gson gson = new Gson();
                    // Gson serializes whole LeilebItem objects, so loaded rows and rows added with
                    // id -1 go into the same array.
                    String modifiedDataLei = gson.toJson(leiItems);
                    String modifiedDataLeb = gson.toJson(lebItems);

                    param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher", modifiedDataLei);
                    param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox", modifiedDataLeb);

                    showLoadingRes(R.string.MSG_SUBMIT);
                    HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/businessChange", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }

                        @Override
                        public void onSuccess(String responseText) {
                            dismissLoading();
                            JsonResult jsonResult = TextUtil.parseResult(responseText);
                            if(jsonResult.getSuccess()){
                                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Only the "new" path sets AppUtils.needRefresh and finishes
                                        // without setting a result. Every other success path sets
                                        // ResultCode.RESULT_CHANGED before finishing.
                                        AppUtils.needRefresh = true;
                                        finish();
                                    }
                                });
                            }
                            else{
                                // A server-side failure shows the message from the JSON result,
                                // unlike buxufei and shilian, which show a fixed string.
                                showErrorAlert(jsonResult.getMessage());
                            }
                        }
                    });
                }
            });
        }
        else if(action.equals("sdxf")){
            // 'sdxf' sends the same payload as 'new', but to the sdxf endpoint, and returns
            // RESULT_CHANGED.
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
                @Override
                public void onConfirm() {

                    Map<String, String> param = new HashMap<String, String>();
                    // no task is passed for this action; the form id comes from the intent
                    param.put("id", baseFormId + "");

                    Gson gson = new Gson();
                    String modifiedDataLei = gson.toJson(leiItems);
                    String modifiedDataLeb = gson.toJson(lebItems);

                    param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher", modifiedDataLei);
                    param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox", modifiedDataLeb);

                    showLoadingRes(R.string.MSG_SUBMIT);
                    HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/sdxf", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }

                        @Override
                        public void onSuccess(String responseText) {
                            System.out.println("-----------" + responseText);
                            dismissLoading();
                            JsonResult jsonResult = TextUtil.parseResult(responseText);
                            if(jsonResult.getSuccess()){
                                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        setResult(ResultCode.RESULT_CHANGED);
                                        finish();
                                    }
                                });
                            }
                            else{
                                showErrorAlert(jsonResult.getMessage());
                            }
                        }
                    });
                }
            });
        }
        else if(action.equals("task")){
            // In task mode 'id' is the task's business object id. 'htqr' confirms through
            // contractConfirm with htqrresult 'ok', 'xztx' posts 'xuzu' to xfts, and any other
            // task key sends nothing.
            if(task.getTaskDfKey().equals("htqr")){
                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("id", task.getBusinessObject().getId() + "");

                        Gson gson = new Gson();
                        String modifiedDataLei = gson.toJson(leiItems);
                        String modifiedDataLeb = gson.toJson(lebItems);

                        param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher", modifiedDataLei);
                        param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox", modifiedDataLeb);

                        param.put("taskId", task.getId());
                        param.put("htqrresult", "ok");

                        showLoadingRes(R.string.MSG_SUBMIT);
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/contractConfirm", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseText) {
                                System.out.println(responseText);
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(responseText);
                                if(jsonResult.getSuccess()){
                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });
                                }
                                else{
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });
            }
            else if(task.getTaskDfKey().equals("xztx")){

                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("id", task.getBusinessObject().getId() + "");

                        Gson gson = new Gson();
                        String modifiedDataLei = gson.toJson(leiItems);
                        String modifiedDataLeb = gson.toJson(lebItems);

                        param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher", modifiedDataLei);
                        param.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox", modifiedDataLeb);

                        param.put("taskId", task.getId());
                        // This is the only xfts call that includes the item lists; buxufei and
                        // shilian post xfts with ids and a result only.
                        param.put("xztxresult", "xuzu");

                        System.out.println(param.toString());

                        showLoadingRes(R.string.MSG_SUBMIT);
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/xfts", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseText) {
                                System.out.println("-----------" + responseText);
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(responseText);
                                if(jsonResult.getSuccess()){
                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });
                                }
                                else{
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
     * Shared completion request used by refuse. It shows its own spinner and, on success, finishes
     * with RESULT_CHANGED after the alert is confirmed.
     */
    private void completeTask(Map<String, String> param){
        showLoadingRes(R.string.MSG_SUBMIT);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/mytask/complete", param, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseText) {
                dismissLoading();
                JsonResult jsonResult = TextUtil.parseResult(responseText);
                if(jsonResult.getSuccess()){
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();
                        }
                    });
                }
                else{
                    showErrorAlert(jsonResult.getMessage());
                }
            }
        });
    }

    /**
     * Fills the header from form, works out the period and day count, and only then calls
     * loadItems. Any exception while parsing dates or reading the sub form shows ERROR_SYS and
     * returns, so the item lists are not loaded in that case.
     */
    private void fillFormFields(){

        setTextViewText(R.id.val_customer_name, form.getCustomer().getName());
        setTextViewText(R.id.val_num, form.getLeaseExtinguisherSubForm().getNum());
        setTextViewText(R.id.val_customer_user_names, form.getLeaseExtinguisherSubForm().getCustomerUserNames());
        setTextViewText(R.id.val_address, form.getLeaseExtinguisherSubForm().getAddress());

        // This one format both parses the stored dates and formats the period text.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        try {

            // Default period for 'new' and for task keys not handled below: from now to the stored
            // end date.
            Date endDate = df.parse(form.getLeaseExtinguisherSubForm().getEndDate());
            // When startDate is not replaced below, it keeps the current time of day, so the
            // partial day is dropped; for example, 9 days and 15 hours to the end date counts as
            // 9.
            Date startDate = new Date();

            // For "sdxf" the shown period does not come from the stored end date. It starts
            // getContractTimeQuantum() days after the sub form's start date and ends exactly one calendar year
            // after that shifted start, so useDays is 365 or 366.
            if(action.equals("sdxf")){

                startDate = df.parse(form.getLeaseExtinguisherSubForm().getStartDate());

                Calendar c = Calendar.getInstance();
                c.setTime(startDate);
                c.add(Calendar.DAY_OF_YEAR, ((MyApplication)getApplication()).getContractTimeQuantum());

                startDate = c.getTime();

                c.add(Calendar.YEAR, 1);
                endDate = c.getTime();
            }
            else if(action.equals("task") || action.equals("viewTask")){
                // 'htqr' uses the stored start and end dates as they are.
                if(task.getTaskDfKey().equals("htqr")){
                    startDate = df.parse(form.getLeaseExtinguisherSubForm().getStartDate());

                }
                else if(task.getTaskDfKey().equals("xztx")){
                    // 'xztx' gets the same shifted one-year period as 'sdxf'.
                    startDate = df.parse(form.getLeaseExtinguisherSubForm().getStartDate());

                    Calendar c = Calendar.getInstance();
                    c.setTime(startDate);
                    c.add(Calendar.DAY_OF_YEAR, ((MyApplication)getApplication()).getContractTimeQuantum());

                    startDate = c.getTime();

                    c.add(Calendar.YEAR, 1);
                    endDate = c.getTime();
                }
            }

            // whole days between start and end
            Long days = endDate.getTime() - startDate.getTime();
            // Truncating long division by 86,400,000 ms; for example, 31,536,000,000 ms gives 365.
            useDays = Long.valueOf(days / (1000L * 60 * 60 * 24)).intValue();
            // Example: 366 days gives 366 / 365D ≈ 1.0027, shown with two decimals as 1.00.
            useYears = useDays.intValue() / 365D;

            setTextViewText(R.id.val_time_quantum, df.format(startDate) + " ～ " + df.format(endDate));
            setTextViewText(R.id.val_use_days, "" + useDays + "天" + "(" + String.format("%.2f", useYears) + "年)");

        } catch (Exception e) {
            e.printStackTrace();

            Date now = new Date();

            showErrorAlertRes(R.string.ERROR_SYS);

            return;
        }

        // Reached only when the period was worked out without an exception.
        loadItems();
    }

    /**
     * Fetches the lei list and replaces leiItems in place, then fetches the leb list with the same
     * parameter map. refreshCounts runs only after the second list arrives, so the counts and
     * total reflect both lists together.
     */
    private void loadItems(){

        Map<String, String> param = new HashMap<String, String>();
        // Both requests filter by the sub form id, not the base form id.
        param.put("param_formId", "" + form.getLeaseExtinguisherSubForm().getId());

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherItem/getList", param, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String responseText) {

                // A non-JSON response, or one without 'data', ends the chain silently, and the leb
                // request is then never sent.
                if(TextUtil.isJsonContainer(responseText)){
                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(responseText);
                    if(jsonObject.containsKey("data")){
                        jsonObject.getJSONArray("data");
                        List leiItems = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<LeilebItem>>(){}.getType());

                        // Clearing and refilling keeps the adapter bound to the same list object.
                        ContractBusinessChangePanel.this.leiItems.clear();
                        ContractBusinessChangePanel.this.leiItems.addAll(leiItems);
                        ((LeilebSelectAdapter)leiListView.getAdapter()).notifyDataSetChanged();

                        // Started from inside the first success, so the leb load always runs after
                        // the lei list is in place.
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherboxItem/getList", param, ContractBusinessChangePanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseText) {
                                if(TextUtil.isJsonContainer(responseText)){
                                    JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(responseText);
                                    if(jsonObject.containsKey("data")){
                                        jsonObject.getJSONArray("data");
                                        List lebItems = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<LeilebItem>>(){}.getType());

                                        ContractBusinessChangePanel.this.lebItems.clear();
                                        ContractBusinessChangePanel.this.lebItems.addAll(lebItems);
                                        ((LeilebSelectAdapter)lebListView.getAdapter()).notifyDataSetChanged();

                                        refreshCounts();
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
     * Shows each list's size, for example '（2）' for two rows, then recomputes the total; call it
     * after any change to either list.
     */
    private void refreshCounts(){
        setTextViewText(R.id.lbl_lei_quantity, "（" + leiItems.size() + "）");
        setTextViewText(R.id.lbl_leb_quantity, "（" + lebItems.size() + "）");

        updatePriceTotal();
    }

    /**
     * setContentView must precede initViews, which looks up every view by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_business_change_panel);
        initViews();
    }

    /**
     * Dismisses both dialogs so they do not outlive the activity's window; the null checks cover a
     * destroy before initViews created them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(leiDialog != null)
            leiDialog.dismiss();
        if(lebDialog != null)
            lebDialog.dismiss();
    }

    /**
     * Sums unit normal price times quantity over both lists, using the extinguisher type for lei
     * rows and the box type for leb rows, and skips rows where that type is null. Stored row
     * priceTotal values are not read. Example: 3 at 120.0 plus 2 at 50.0 gives 460.0, shown as
     * '￥460.0元'.
     */
    public final void updatePriceTotal(){
        priceTotal = 0D;
        for(Object obj : leiItems){
            LeilebItem item = (LeilebItem) obj;
            if(item.getExtinguisherType() != null) {
                Double price = item.getExtinguisherType().getPriceNormal();
                priceTotal += price * item.getQuantity();
            }
        }
        for(Object obj : lebItems){
            LeilebItem item = (LeilebItem) obj;
            if(item.getExtinguisherboxType() != null) {
                Double price = item.getExtinguisherboxType().getPriceNormal();
                priceTotal += price * item.getQuantity();
            }
        }
        setTextViewText(R.id.val_price_total_all, "￥" + priceTotal + "元");

        System.out.println("重新设置价格！");
    }

    /**
     * Task-mode counterpart of the 'new'/'sdxf' fetch: gets the base form by the task's business
     * object id, parses it with the same date format, then runs fillFormFields.
     */
    public final void loadBaseForm(){
        showLoading();

        final MyTask BUSINESS_TASK = task;

        Map<String, String> param = new HashMap<String, String>();

        param.put("id", "" + BUSINESS_TASK.getBusinessObject().getId());

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.lease-service.example/leaseExtinguisherBaseForm/get", param, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseText) {

                dismissLoading();

                // As in the intent-driven fetch, a non-JSON response leaves form null and nothing
                // further loads.
                if(TextUtil.isJsonContainer(responseText)){
                    form = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create().fromJson(responseText, new TypeToken<LeaseExtinguisherBaseForm>(){}.getType());
                    fillFormFields();
                }
            }
        });
    }
}
