/*
 * Shows one extinguisher-box allotment form with its item list. Depending on the "action" extra
 * read in onCreate, the user can build a new form, act on a workflow task for an existing form, or
 * only view it. For every mode except "new", onCreate calls loadForm; its success handler stores
 * form, calls renderForm (which calls loadItems) and binds the process-view and task buttons. The
 * items list belongs to the activity and is handed to AllotItemAdapter, and every add, delete or
 * reload changes it, notifies the adapter, then calls onItemChanged. submitForm saves a new form,
 * submitTask may save or update the form before completeTask advances the workflow, and
 * initTransferDialog hands the task to another user.
 */
package com.melvoza.taskActivity.allotExtinguisherbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.melvoza.R;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.model.AllotExtinguisherboxForm;
import com.melvoza.model.AllotExtinguisherboxItem;
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.plugins.ListViewForScrollView;

import app.adapter.AllotItemAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllotExtinguisherboxFormDetailPanel extends BaseToolbarActivity implements AllotItemAdapter.AllotItemListener {
    /**
     * Null until loadForm succeeds. renderForm, loadItems and the task save paths dereference it,
     * so they can only run after that response. In "new" mode it stays null, and submitForm never
     * reads it.
     */
    public AllotExtinguisherboxForm form;
    public RadioGroup resultGroup;
    public Button submitButton;
    public Button backButton7;


    /**
     * Raw list of AllotExtinguisherboxItem shared by reference with itemAdapter, so changes made
     * here appear after notifyDataSetChanged. It is created in onCreate before any dialog or
     * loader can write to it.
     */
    public List items;
    public AllotItemAdapter itemAdapter;
    public Button addItemButton;
    public TextView targetDepartmentView;
    public TextView sourceDepartmentView;
    public TextView sourceDepartmentLabel;

    /**
     * Sum of all item quantities, rebuilt from scratch by onItemChanged and sent as
     * quantityTotalAll on every save; for example, items with quantities 3 and 5 give 8.
     */
    public Integer quantityTotal = 0;
    public Double amountTotal = 0d;
    /**
     * Mode taken from the intent extras: "new", "task", "viewTask" or "viewDetail". Any other
     * value, or no extras at all, leaves the layout's default visibilities and loads nothing.
     */
    public String action;
    public User currentUser;
    /**
     * Set only in "task" and "viewTask" modes; submitTask and initTransferDialog read it without a
     * null check.
     */
    public MyTask task;
    /**
     * Created lazily on the first tap of the transfer button, which is why onDestroy checks it for
     * null.
     */
    public TaskTransferDialog transferDialog;

    public ExtinguisherItemAddDialog typeDialog;
    /**
     * Passed to itemAdapter.setReadOnly. It is set to false in "new" mode and for the "dqjlsp" and
     * "tzsq" task keys, which are also the cases where addItemButton stays visible; otherwise it
     * keeps its initial true.
     */
    public Boolean editable = true;

    public ListViewForScrollView itemListView;
    /**
     * True only for action "task"; loadForm binds the transfer and task-submit handlers only when
     * this is set.
     */
    public Boolean isTask = false;
    public Boolean isViewTask = false;

    /**
     * Saves a new form and its items in one request, with id "-1" and the Gson-serialized items as
     * param_modifiedData. An empty list is refused before any confirmation is asked. On success it
     * sets RESULT_CHANGED and finishes so the caller can refresh. A failure reported by the server
     * shows a generic error and leaves the screen open for another try.
     */
    private void submitForm(){
        if(items.size() == 0) {
            showErrorAlert("没有调拨条目，不能提交！");
            return;
        }
        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);

                // Serialized at confirmation time, so items added or removed between the click and
                // the confirm are the ones sent.
                String itemsJson = new GsonBuilder().create().toJson(items);
                Map param = new HashMap();
                param.put("id", "-1");
                param.put("param_modifiedData", itemsJson);
                param.put("quantityTotalAll", quantityTotal + "");

                System.out.println(param);

                HttpUtil.HttpCallback callback = new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String resStr) {
                        System.out.println(resStr);
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(resStr);
                        if (result.getSuccess()) {
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    setResult(ResultCode.RESULT_CHANGED);
                                    finish();
                                }
                            });
                        }else{
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                };

                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/allotExtinguisherboxForm/save", param, AllotExtinguisherboxFormDetailPanel.this, callback);
            }
        });
    }
    /**
     * Validates first, then branches on the task key. For "dqjlsp" and "tzsq", approval saves the
     * current items against the form id and completes the task with "true" only if that save
     * succeeds; rejection completes with "false" without saving. For "zjlsp", approval calls
     * updateSourceDepartment before completing. Every other key completes directly with the radio
     * group's result.
     */
    private void submitTask(){
        String taskDfKey = task.getTaskDfKey();

        Map param = new HashMap();
        param.put("id", task.getId());
        param.put("taskDfKey",task.getTaskDfKey());

        if(items.size() == 0) {
            showErrorAlert("没有调拨条目，不能提交！");
            return;
        }


        // A checked result is required except for "ykfh", whose radio group onCreate hides. Trace
        // for "ykfh": no button is checked, so the id is -1, which is not rb_agree, and the
        // default branch sends p_B_result "false".
        if(resultGroup.getCheckedRadioButtonId() == -1 && !task.getTaskDfKey().equals("ykfh")){
            showErrorAlert("请选择操作结果，通过/不通过！");
            return;
        }

        showAskDialog("确认要提交任务：“" + task.getTaskName() + "”？",
            new ConfirmCallback() {
                @Override
                public void onConfirm() {


                if(task.getTaskDfKey().equals("dqjlsp") || task.getTaskDfKey().equals("tzsq")){
                    // Only the rb_agree button counts as approval; any other checked button is
                    // treated as a rejection.
                    Boolean result = resultGroup.getCheckedRadioButtonId() == R.id.rb_agree;
                    if(result == true){
                        showLoadingRes(R.string.MSG_UPDATEING);
                        Map param = new HashMap();
                        param.put("id", form.getId()+"");
                        param.put("param_modifiedData", new GsonBuilder().create().toJson(items));
                        param.put("quantityTotalAll", quantityTotal + "");

                        // The save reuses the form's real id, so the server updates the existing
                        // form with the edited items rather than creating one as submitForm does
                        // with "-1".
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/allotExtinguisherboxForm/save", param, AllotExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String resStr) {
                                dismissLoading();
                                JsonResult result = TextUtil.parseResult(resStr);
                                // completeTask is called only from inside this success branch, so
                                // the workflow never advances when the item save fails.
                                if (result.getSuccess()) {

                                    Map param = new HashMap();
                                    param.put("id", task.getId());
                                    param.put("taskDfKey",task.getTaskDfKey());
                                    param.put("p_B_result", "true");

                                    completeTask(param);
                                }else{
                                    showSystemError();
                                }
                            }
                        });
                    }else{
                        //驳回申请
                        Map param = new HashMap();
                        param.put("id", task.getId());
                        param.put("taskDfKey",task.getTaskDfKey());
                        param.put("p_B_result", "false");

                        completeTask(param);
                    }
                }else if(task.getTaskDfKey().equals("zjlsp")){
                    Boolean result = resultGroup.getCheckedRadioButtonId() == R.id.rb_agree;

                    if(result == true){
                            //审批通过,回填调出单位并完成任务
                        showLoadingRes(R.string.MSG_UPDATEING);
                        Map param = new HashMap();
                        param.put("id", form.getId()+"");
                        param.put("taskId", task.getId());

                        // The form id and task id are both sent so the server can fill the form's
                        // source department for this approval step; the task is completed only
                        // after this update reports success.
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/allotExtinguisherboxForm/updateSourceDepartment", param, AllotExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String resStr) {
                                dismissLoading();
                                JsonResult result = TextUtil.parseResult(resStr);

                                if(result.getSuccess()){
                                    Map param = new HashMap();
                                    param.put("id", task.getId());
                                    param.put("taskDfKey",task.getTaskDfKey());
                                    param.put("p_B_result", "true");

                                    completeTask(param);
                                }else{
                                    showSystemError();
                                }

                            }
                        });

                    }else{
                            //审批不通过，完成任务
                        Map param = new HashMap();
                        param.put("id", task.getId());
                        param.put("taskDfKey",task.getTaskDfKey());
                        param.put("p_B_result", "false");

                        completeTask(param);
                    }

                }else{  //DEFAULT OPRATION
                    Map param = new HashMap();
                    param.put("id", task.getId());
                    param.put("taskDfKey", task.getTaskDfKey());
                    // Example: if a different radio button is checked, the id differs from
                    // rb_agree and "false" is sent.
                    param.put("p_B_result", resultGroup.getCheckedRadioButtonId() == R.id.rb_agree ? "true" : "false");
                    completeTask(param);
                }
            }
        });
    }

    /**
     * Posts the prepared task parameters to the task-completion endpoint and shows its own loading
     * indicator, since every caller dismisses its own first. On success it finishes with
     * RESULT_CHANGED. On failure it shows the server's own message, unlike submitForm's generic
     * text.
     */
    private void completeTask(Map param) {
        showLoadingRes(R.string.MSG_SUBMIT);

        HttpUtil.HttpCallback callback = new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }
            @Override
            public void onSuccess(String resStr) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(resStr);
                if(result.getSuccess()){
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS,new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();
                        }
                    });
                }else{
                    showErrorAlert(result.getMessage());
                }
            }
        };

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/mytask/complete", param, this, callback);
    }


    /**
     * Builds the dialog for the current task once. Its confirm listener requires a selected user,
     * asks for a second confirmation, then posts taskId and the user's ename to the unclaim
     * endpoint. Success finishes the activity with RESULT_CHANGED so the caller drops the task
     * from its list.
     */
    private void initTransferDialog() {


        transferDialog = new TaskTransferDialog(this, task);

        transferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                SelectItem selectedItem = transferDialog.getSelectedItem();

                // With no user picked it stops here with an error, and the dialog keeps its state
                // so the user can choose again.
                if(selectedItem == null) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
                    return;
                }

                showAskDialog("确认将任务：" + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + selectedItem.getName() + "？",
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showLoadingRes(R.string.MSG_SUBMIT);
                            Map param = new HashMap();
                            param.put("taskId", task.getId());
                            param.put("username", selectedItem.getEname());

                            HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/mytask/unclaim", param, AllotExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {
                                    dismissLoading();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(String resStr) {
                                    dismissLoading();
                                    JsonResult result = TextUtil.parseResult(resStr);
                                    if (result.getSuccess()) {
                                        showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                setResult(ResultCode.RESULT_CHANGED);
                                                finish();
                                            }
                                        });
                                    }else{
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
    public void onItemChanged(){
        quantityTotal = 0;

        for(AllotExtinguisherboxItem item : (List<AllotExtinguisherboxItem>)items){
            quantityTotal += item.getQuantity();
        }

        setTextViewText(R.id.val_quantityTotalAll, quantityTotal + "");
        setTextViewText(R.id.lbl_allotExtinguisherboxItemsQuantity, "(" + items.size() + ")");
    }
    /**
     * After confirmation, an unsaved item is only removed locally. A saved item is deleted on the
     * server by passing its id as "ids", and it leaves the list only when the server reports
     * success, so a failed request or server error leaves the list unchanged.
     */
    public final void deleteItem(final AllotExtinguisherboxItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Items with id -1 exist only locally and have not been saved yet
                if(item.getId().equals(-1)){
                    items.remove(item);
                    itemAdapter.notifyDataSetChanged();
                    onItemChanged();
                    return;
                }

                showLoadingRes(R.string.MSG_SUBMIT);
                Map param = new HashMap();
                param.put("ids", "" + item.getId());

                HttpUtil.HttpCallback callback = new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                    }

                    @Override
                    public void onSuccess(String resStr) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(resStr);
                        if (result.getSuccess()) {
                            items.remove(item);
                            itemAdapter.notifyDataSetChanged();
                            onItemChanged();
                        }else{
                            showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                        }
                    }
                };

                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/allotExtinguisherboxItem/delete", param,  AllotExtinguisherboxFormDetailPanel.this, callback);
            }
        });
    }


    @Override
    public void itemClick(View btn) {
        int position = (Integer) btn.getTag();
        if(btn.getId() == R.id.btn_delete) {
            deleteItem((AllotExtinguisherboxItem) items.get(position));
        }
    }

    /**
     * Requires form and its target department to be non-null. The source department label and
     * value are made visible only when the form has one; otherwise they keep their layout
     * visibility. It then fetches the item list.
     */
    public final void renderForm(){
        itemAdapter.setReadOnly(editable);
        itemAdapter.setForm(form);

        targetDepartmentView.setText(form.getTargetDepartment().getName());

        if(form.getSourceDepartment() != null){
            sourceDepartmentLabel.setVisibility(View.VISIBLE);
            sourceDepartmentView.setVisibility(View.VISIBLE);
            sourceDepartmentView.setText(form.getSourceDepartment().getName());
        }



        loadItems();
    }
    /**
     * Fetches the form by id. A response that is not a JSON container is dropped silently after
     * the loading indicator is dismissed. The process-view, transfer and task-submit handlers are
     * bound only here, after the form arrives, because they read form and task.
     */
    public final void loadForm(Integer id) {
        showLoading();
         Map param = new HashMap();
        param.put("id", id + "");

        HttpUtil.HttpCallback callback = new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String resStr) {
                System.out.println(resStr);
                dismissLoading();
                if (TextUtil.isJsonContainer(resStr)) {
                    form = JsonUtil.parseObject(resStr, AllotExtinguisherboxForm.class);
                    renderForm();
                    findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AllotExtinguisherboxFormDetailPanel.this, ViewPiActivity.class);
                            intent.putExtra("piId", form.getProcessInstanceId());
                            startActivity(intent);
                        }
                    });

                    if(isTask == true) {

                        findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (transferDialog == null) {
                                    initTransferDialog();
                                }
                                transferDialog.showDialog();
                            }
                        });

                        findViewById(R.id.btn_taskSubmit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submitTask();
                            }
                        });
                    }
                }
            }
        };

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/allotExtinguisherboxForm/get", param, AllotExtinguisherboxFormDetailPanel.this, callback);
    }
    /**
     * Replaces the whole list with the server's items for this form, passing the id as
     * param_formIds. Clearing first keeps a reload from duplicating rows. A response that is not a
     * JSON container leaves the list as it was. It shows no loading indicator of its own.
     */
    public final void loadItems() {
        Map param = new HashMap();
        param.put("param_formIds", form.getId() + "");

        HttpUtil.HttpCallback callback = new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String resStr) {
                System.out.println(resStr);
                if (TextUtil.isJsonContainer(resStr)) {
                    PageList pageList = JsonUtil.parsePageList(resStr, AllotExtinguisherboxItem.class);
                    items.clear();
                    items.addAll(pageList.getData());
                    itemAdapter.notifyDataSetChanged();
                    onItemChanged();
                }
            }
        };

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/allotExtinguisherboxItem/getList", param, AllotExtinguisherboxFormDetailPanel.this, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_extinguisherbox_form_detail_panel);
        setToolbarTitle("灭火器箱调拨");

        currentUser = AppUtils.getCurrentUser(getApplication());
        targetDepartmentView = (TextView) findViewById(R.id.val_targetDepartment);

        sourceDepartmentLabel = (TextView) findViewById(R.id.lbl_sourceDepartment);
        sourceDepartmentView = (TextView) findViewById(R.id.val_sourceDepartment);

        itemListView = (ListViewForScrollView) findViewById(R.id.lv_allotExtinguisherboxItem);
        items = new ArrayList();
        itemAdapter = new AllotItemAdapter(items, this);
        itemAdapter.setListener(this);
        itemListView.setAdapter(itemAdapter);

        addItemButton = (Button) findViewById(R.id.btn_add_item);
        resultGroup = (RadioGroup) findViewById(R.id.rg_result);

        typeDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEB_DIALOG_TYPE);
        typeDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                // A quantity of zero or below is rejected and the dialog stays open.
                if (typeDialog.getQuantity() <= 0) {
                    showErrorAlert("数量必须>0");
                    return;
                }

                ExtinguisherboxType type = typeDialog.getSelectedBoxType();

                // Checks for duplicates by box type using equals, so each type appears at most
                // once. Adding a type already in the list shows an error and keeps the dialog
                // open.
                for (AllotExtinguisherboxItem item : (List<AllotExtinguisherboxItem>) items) {
                    if (item.getExtinguisherboxType().equals(type)) {
                        showErrorAlert(type.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                AllotExtinguisherboxItem item = new AllotExtinguisherboxItem();
                // Marks the item as unsaved. deleteItem removes such items only locally, and the
                // save requests send them inside param_modifiedData.
                item.setId(-1);
                item.setApplyUser(currentUser);
                item.setExtinguisherboxType(type);
                item.setExtinguisherboxTypeId(type.getId());
                item.setQuantity(typeDialog.getQuantity());
                item.setMemo("");

                items.add(item);
                itemAdapter.notifyDataSetChanged();

                onItemChanged();
                typeDialog.hide();
            }
        });

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog.showDialog();
            }
        });

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        backButton7 = (Button) findViewById(R.id.btn_back_big);
        backButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The extras decide the mode. action is compared without a null check, so any caller that
        // passes extras must include "action".
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if(b != null){
            action = b.getString("action");
            // New mode hides the result group and the task toolbar and shows the current user's
            // department as the target. No form is loaded.
            if(action.equals("new")){
                editable = false;
                itemAdapter.setReadOnly(editable);
                itemAdapter.notifyDataSetChanged();
                findViewById(R.id.rg_result).setVisibility(View.GONE);
                findViewById(R.id.taskToolBar).setVisibility(View.GONE);
                targetDepartmentView.setText(currentUser.getDepartment().getName());
            }else if(action.equals("task") || action.equals("viewTask")){
                submitButton.setVisibility(View.GONE);
                backButton7.setVisibility(View.GONE);

                if(action.equals("task")) {
                    isTask = true;
                }
                if(action.equals("viewTask")) {
                    isViewTask = true;
                }


                // The "myTask" extra must be a MyTask. Its business object id identifies the form
                // that loadForm fetches.
                task = (MyTask) b.get("myTask");

                setToolbarTitle("灭火器箱调拨 - " + task.getTaskName());

                // For "dqjlsp" and "tzsq" the add button stays visible and editable becomes false;
                // for every other key the add button is hidden.
                if(task.getTaskDfKey().equals("dqjlsp") || task.getTaskDfKey().equals("tzsq")) {
                    editable = false;
                }else{
                    addItemButton.setVisibility(View.GONE);
                }

                if (task.getTaskDfKey().equals("ykfh")){
                    findViewById(R.id.rg_result).setVisibility(View.GONE);
                }

                loadForm(task.getBusinessObject().getId());

                // In "viewTask" the form shows with the task title, but both task buttons are
                // hidden, and because isTask is false loadForm binds no handlers to them.
                if(isTask) {
                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                }
            }else if(action.equals("viewDetail")){
                submitButton.setVisibility(View.GONE);
                backButton7.setVisibility(View.GONE);
                addItemButton.setVisibility(View.GONE);
                findViewById(R.id.rg_result).setVisibility(View.GONE);
                findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);

                loadForm(b.getInt("id"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(transferDialog != null) {
            transferDialog.dismiss();
        }
        if(typeDialog != null)
            typeDialog.dismiss();

    }
}
