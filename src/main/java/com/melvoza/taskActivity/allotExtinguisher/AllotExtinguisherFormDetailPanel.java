/*
 * Runs an Android screen for a fire-extinguisher transfer form, in one of four modes taken from
 * the "action" extra. In "new" mode the user picks a target store house, adds lines and saves a
 * fresh form. The "task", "viewTask" and "viewDetail" modes fetch an existing form by id; bindForm
 * then starts separate requests for the target options, the source options and the item lines. The
 * shared items list backs the item adapter and totalQuantity, and onDataChanged recomputes the
 * total after every add, delete or reload. In task mode, submitting may first save edited lines or
 * change the source store house before completing the workflow task.
 */
package com.melvoza.taskActivity.allotExtinguisher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvoza.R;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.model.AllotExtinguisherForm;
import com.melvoza.model.AllotExtinguisherItem;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.plugins.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ExtinguisherItemAdapter;
import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * 灭火器调拨申请单 - 详情界面
 */
public class AllotExtinguisherFormDetailPanel extends BaseToolbarActivity implements ExtinguisherItemAdapter.ItemActionListener {

    /**
     * Saves a brand-new form through submitNewForm; it is hidden in the task, viewTask and
     * viewDetail modes.
     */
    public Button submitButton;
    /**
     * Large back button, hidden in the same modes as submitButton.
     */
    public Button backButton6;
    /**
     * Filled from sourceOptions; after a load, position 0 is a placeholder with id -1, so array
     * entry i sits at spinner position i + 1.
     */
    public Spinner sourceSpinner;
    public Spinner targetSpinner;
    /**
     * Read once in onCreate; its department scopes the target store-house query while no form is
     * loaded, and it is set as the apply user of each line added here.
     */
    public User currentUser;

    /**
     * Renders items; onCreate registers this activity as its listener, so its callbacks reach
     * itemClick and onDataChanged.
     */
    public ExtinguisherItemAdapter itemAdapter;

    /**
     * Compared against "new", "task", "viewTask" and "viewDetail"; any other value matches no
     * branch, so nothing is loaded.
     */
    public String action;
    /**
     * Set only in task and viewTask modes; its id, taskDfKey and names drive the transfer and
     * completion requests.
     */
    public MyTask task;	//如果在从任务列表加载
    /**
     * At most one of viewTaskMode and taskMode becomes true; only taskMode wires the transfer and
     * task-submit buttons once the form arrives.
     */
    public Boolean viewTaskMode = false;	//查看任务
    public Boolean taskMode = false;	//处理任务
    /**
     * Passed to itemAdapter.setEnabled in bindForm; cleared in new mode and for the dqjlsp and
     * tzsq task keys.
     */
    public Boolean editable = true;
    public Double ratio = 0.0;
    /**
     * Sum of all line quantities, rebuilt from zero by onDataChanged and sent as quantityTotalAll
     * on every save; for example, lines of 3 and 5 give 8.
     */
    public Integer totalQuantity = 0;

    /**
     * Created on the first transfer-button tap and reused after that; dismissed in onDestroy if it
     * exists.
     */
    public TaskTransferDialog transferDialog;
    public Button addItemButton;
    /**
     * This list object is held by the spinner adapter, so the loaders clear and refill it in place
     * and never reassign it.
     */
    public List<SelectItem> sourceOptions = new ArrayList<SelectItem>();	//源库
    public List<SelectItem> targetOptions = new ArrayList<SelectItem>();	//目标库
    /**
     * Working copy of the form's lines, shared with itemAdapter; lines added locally carry id -1,
     * and loadItems replaces the whole contents.
     */
    public List<AllotExtinguisherItem> items;
    public ListViewForScrollView itemListView;
    /**
     * Collects an extinguisher type and a quantity; its OK listener validates them before it
     * appends a line to items.
     */
    public ExtinguisherItemAddDialog quantityDialog;
    /**
     * Null until loadForm succeeds; loadTargetStoreHouses uses that to choose between the user's
     * department and the form's target department.
     */
    public AllotExtinguisherForm form;	//当前表单
    /**
     * A check on rb_agree means approve; any other state, including nothing checked, is sent as
     * "false" by the generic completion branch.
     */
    public RadioGroup resultGroup;

    /**
     * Finds the views and attaches listeners before it reads the extras, because the mode branches
     * then hide some of those same views and the load callbacks attach handlers to buttons found
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_extinguisher_form_detail_panel);

        setToolbarTitle("灭火器调拨");

        //获取当前登陆用户
        currentUser = AppUtils.getCurrentUser(this.getApplication());

        //加载源库
        sourceSpinner = (Spinner) this.findViewById(R.id.spinner_sourceStoreHouse);
        // The adapters are bound to the still-empty option lists now; the store-house loaders fill
        // those lists later and then notify the adapters.
        sourceSpinner.setAdapter( new SelectItemAdapter2(sourceOptions, this));

        //加载调入库房选择框
        targetSpinner = (Spinner) this.findViewById(R.id.spinner_targetStoreHouse);
        targetSpinner.setAdapter( new SelectItemAdapter2(targetOptions, this));

        //明细表格
        itemListView = (ListViewForScrollView) findViewById(R.id.lv_allotExtinguisherItem);
        items = new ArrayList<>();
        // The adapter holds this same list object, so every change to items must be followed by
        // notifyDataSetChanged and onDataChanged to keep the rows and the totals in step.
        itemAdapter = new ExtinguisherItemAdapter(items, this);
        itemAdapter.setListener(this);
        itemListView.setAdapter(itemAdapter);

        addItemButton =  (Button)findViewById(R.id.btn_add_item);
        resultGroup =  (RadioGroup)findViewById(R.id.rg_result);

        //调拨数量弹出框
        quantityDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEI_DIALOG_TYPE);
        quantityDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {

                // Rejects zero or negative quantities before the duplicate check; the early return
                // skips hide, so the dialog stays open for a correction.
                if (quantityDialog.getQuantity() <= 0) {
                    showErrorAlert("数量必须>0");
                    return;
                }

                ExtinguisherType type = quantityDialog.getSelectedType();

                // Compares types with equals against every existing line, so adding a type that is
                // already present shows an error and leaves items unchanged.
                for (AllotExtinguisherItem item : items) {
                    //检查是否已经存在
                    if (item.getExtinguisherType().equals(type)) {

                        showErrorAlert(type.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                //创建新条目
                AllotExtinguisherItem item = new AllotExtinguisherItem();
                // -1 marks a line not yet stored on the server; deleteItem relies on this to drop
                // such lines locally without a request.
                item.setId(-1);
                item.setApplyUser(currentUser);
                item.setExtinguisherType(type);
                item.setExtinguisherTypeId(type.getId());
                item.setQuantity(quantityDialog.getQuantity());
                item.setMemo("");

                items.add(item);
                // Refreshes the rows, then recomputes the total and the count label, and only then
                // closes the dialog.
                itemAdapter.notifyDataSetChanged();
                onDataChanged();
                quantityDialog.hide();
            }
        });

        //调拨材料点击
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                quantityDialog.showDialog();
            }
        });

        //保存
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitNewForm();
            }
        });


        //返回按钮
        backButton6 =  (Button)findViewById(R.id.btn_back_big);
        // Both back controls only call onBackPressed; this one is hidden in the task and detail
        // modes, while btn_goback is never hidden here.
        backButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //读取传入参数
        Bundle bundle = this.getIntent().getExtras();
        // Without extras no mode branch runs, so no data loads and every control keeps the
        // visibility set in the layout.
        if(bundle != null ) {

            //操作类型
            action = bundle.getString("action");

            //新增单子
            if (action.equals("new")) {

                // New mode locks the item adapter and hides the result choice and the task
                // toolbar; lines can still be added through the add button.
                editable = false;
                itemAdapter.setEnabled(false);
                itemAdapter.notifyDataSetChanged();

                findViewById(R.id.rg_result).setVisibility(View.GONE);
                findViewById(R.id.taskToolBar).setVisibility(View.GONE);

                //加载目标库房
                loadTargetStoreHouses(null);
            }
            //处理任务
            else if (action.equals("task") || action.equals("viewTask")) {

                submitButton.setVisibility(View.GONE);
                backButton6.setVisibility(View.GONE);

                // Derived straight from action, so exactly one of the two flags is true in this
                // branch.
                taskMode = action.equals("task");
                viewTaskMode = action.equals("viewTask");
                task = (MyTask)bundle.get("myTask");
                setToolbarTitle("灭火器调拨 - " + task.getTaskName());

                //根据任务定义来决定某些控件是否可以修改
                if (task.getTaskDfKey().equals("dqjlsp") || task.getTaskDfKey().equals("tzsq")) {
                    // dqjlsp and tzsq keep the add button but lock the adapter; every other key
                    // takes the else branch, which hides the add button and leaves editable true.
                    editable = false;
                } else {
                    //其他任务下隐藏追加按钮
                    findViewById(R.id.btn_add_item).setVisibility(View.GONE);
                }

                // ykfh needs no pass/fail choice; submitTask likewise skips the result check for
                // this key.
                if (task.getTaskDfKey().equals("ykfh")) {
                    findViewById(R.id.rg_result).setVisibility(View.GONE);
                }

                // The request is asynchronous: the button visibility set below applies at once,
                // while the handlers for those buttons are attached only when the form arrives.
                loadForm(task.getBusinessObject().getId());

                if (taskMode) {

                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                }
            }
            //查看详情
            else if (action.equals("viewDetail")) {

                submitButton.setVisibility(View.GONE);
                backButton6.setVisibility(View.GONE);
                addItemButton.setVisibility(View.GONE);
                findViewById(R.id.rg_result).setVisibility(View.GONE);
                findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);

                // The form id comes from the int extra "id"; Bundle.getInt returns 0 when that
                // extra is absent.
                loadForm(bundle.getInt("id"));
            }
        }

    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still attached to this activity as it is destroyed; both are
        // null-checked because transferDialog exists only after a transfer tap.
        super.onDestroy();
        if (transferDialog != null) transferDialog.dismiss();
        if (quantityDialog != null) quantityDialog.dismiss();
    }

    /**
     * Builds and wires the dialog without showing it, since the caller shows it. On confirm it
     * needs a selected user, asks once more, then posts the task id and that user's ename; success
     * reports a change and closes the screen, failure shows the server's message.
     */
    public final void showTransferDialog() {

        transferDialog = new TaskTransferDialog(this, task);
        transferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                SelectItem toUser = transferDialog.getSelectedItem();
                // Stops with an error when no user is selected, before any confirmation or
                // request.
                if (toUser == null) {

                    showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
                    return;
                }

                //执行转办
                String msg = "确认将任务：" + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + toUser.getName() + "？";
                showAskDialog(msg, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                        showLoadingRes(R.string.MSG_SUBMIT);
                        Map<String, String> requestParam = new HashMap<String, String>();
                        requestParam.put("taskId", task.getId());
                        // The target user is sent by ename, while the prompt above shows the
                        // display name.
                        requestParam.put("username", toUser.getEname());

                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/mytask/unclaim", requestParam, AllotExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String response) {

                                dismissLoading();
                                JsonResult json = TextUtil.parseResult(response);
                                if (json.getSuccess()) {

                                    //转办成功提示框，确定后退出
                                    showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new ConfirmCallback() {

                                        @Override
                                        public void onConfirm() {
                                            // Reports a change to the launching screen before
                                            // closing, the same result used after a save or a
                                            // completion.
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });

                                } else {
                                    showErrorAlert(json.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fetches one form by id. The response is parsed only when TextUtil.isJsonContainer accepts
     * it; otherwise the loading indicator closes with no message. On success it binds the form and
     * then attaches the process-instance viewer and, in taskMode only, the transfer and submit
     * handlers.
     */
    public final void loadForm(Integer id) {

        showLoading();

        //提交请求查询单个表单内容
        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("id", id + "");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/allotExtinguisherForm/get", requestParam, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();

                if (TextUtil.isJsonContainer(response)) {

                    // form must be set before bindForm, which reads it and also changes which
                    // department loadTargetStoreHouses queries.
                    form = JsonUtil.parseObject(response, AllotExtinguisherForm.class);
                    bindForm();

                    findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(AllotExtinguisherFormDetailPanel.this, ViewPiActivity.class);
                            // The viewer receives the loaded form's process instance id as "piId".
                            intent.putExtra("piId", form.getProcessInstanceId());
                            startActivity(intent);
                        }
                    });

                    //办理任务则需要加载转办按钮逻辑
                    if(taskMode) {

                        //转办任务
                        findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // showTransferDialog assigns transferDialog synchronously, so
                                // showDialog below always has a dialog to show, on the first tap
                                // as on later ones.
                                if (transferDialog == null)
                                    showTransferDialog();
                                transferDialog.showDialog();
                            }
                        });

                        //提交并完成任务
                        findViewById(R.id.btn_taskSubmit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                submitTask();
                            }
                        });
                    }
                }
            }
        });
    }

    /*
     提交新单
     */
    private void submitNewForm() {

        // Checks run in this order: a target is chosen, then at least one line exists, then the
        // user confirms; leaving the placeholder (id -1) selected blocks submission.
        final Integer targetId = ((SelectItem) targetSpinner.getSelectedItem()).getId();
        if (targetId == -1) {
            showErrorAlert("没有选择目标库，不能提交！");
            return;
        }

        //判断合法性


        if (items.size() == 0) {
            showErrorAlert("没有调拨条目，不能提交！");
            return;
        }

        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {

            @Override
            public void onConfirm() {

                showLoadingRes(R.string.MSG_SUBMIT);

                // Serializes every line with Gson, including lines with id -1, into the single
                // param_modifiedData field.
                Gson gson = new GsonBuilder().create();//转换器
                String modifiedData = gson.toJson(items);

                Map<String, String> requestParam = new HashMap<String, String>();
                // The form id is sent as "-1", the same marker that unsaved lines carry.
                requestParam.put("id", ""+ "-1");
                requestParam.put("targetStoreHouse.id", targetId + "");
                requestParam.put("param_modifiedData", modifiedData);

                //合计
                requestParam.put("quantityTotalAll", totalQuantity + "");

                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/allotExtinguisherForm/save", requestParam, AllotExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {

                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String response) {

                        System.out.println(response);
                        dismissLoading();
                        JsonResult json = TextUtil.parseResult(response);
                        if (json.getSuccess()) {

                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {

                                @Override
                                public void onConfirm() {
                                    setResult(ResultCode.RESULT_CHANGED);
                                    finish();
                                }
                            });

                        } else {
                            // A failed save shows a fixed error text, not the server's message as
                            // completeTask does.
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
            }
        });
    }

    /*
     * 根据任务类型采取不同的操作完成任务
     */
    public final void submitTask() {

        // Validates in this order: a target is chosen, at least one line exists, then a pass/fail
        // choice unless the key is ykfh; only after confirmation does it branch on taskDfKey.
        // Every branch ends in completeTask with p_B_result set.
        final String taskDfKey = task.getTaskDfKey();

        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("id", task.getId());
        requestParam.put("taskDfKey", task.getTaskDfKey());

        //检查合法性
        final Integer targetId = ((SelectItem) targetSpinner.getSelectedItem()).getId();
        if (targetId == -1) {
            showErrorAlert("没有选择目标库，不能提交！");
            return;
        }

        if (items.size() == 0) {
            showErrorAlert("没有调拨条目，不能提交！");
            return;
        }

        //未选择操作结果时不能提交
        if (resultGroup.getCheckedRadioButtonId() == -1 && !taskDfKey.equals("ykfh")) {

            showErrorAlert("请选择操作结果，通过/不通过！");
            return;
        }

        String msg = "确认要提交任务：“" + task.getTaskName() + "”？";

        showAskDialog(msg, new ConfirmCallback() {
            @Override
            public void onConfirm() {

                // For dqjlsp, approval first saves the edited lines and the target, then completes
                // with "true"; rejection completes with "false" without saving anything.
                if (taskDfKey.equals("dqjlsp")) {

                    if (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree) {

                        //提交修改内容
                        showLoadingRes(R.string.MSG_UPDATEING);

                        Gson gson = new GsonBuilder().create();//转换器
                        String modifiedData = gson.toJson(items);

                        Map<String, String> requestParam = new HashMap<String, String>();
                        // Unlike submitNewForm, this sends the loaded form's id together with the
                        // current lines and target.
                        requestParam.put("id", "" + form.getId());
                        requestParam.put("targetStoreHouse.id", targetId + "");
                        requestParam.put("param_modifiedData", modifiedData);
                        requestParam.put("quantityTotalAll", totalQuantity + "");

                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/allotExtinguisherForm/save", requestParam, AllotExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String response) {

                                dismissLoading();

                                JsonResult json = TextUtil.parseResult(response);
                                // Completion is chained inside the save callback, so the task does
                                // not advance when the save fails; a failure shows a system error
                                // and leaves the task open.
                                if (json.getSuccess()) {

                                    Map<String, String> requestParam = new HashMap<String, String>();
                                    requestParam.put("id", task.getId());
                                    requestParam.put("taskDfKey", task.getTaskDfKey());
                                    requestParam.put("p_B_result", "true");

                                    //提交完成
                                    completeTask(requestParam);
                                } else {
                                    showSystemError();
                                }
                            }
                        });

                    } else {

                        Map<String, String> requestParam = new HashMap<String, String>();
                        requestParam.put("id", task.getId());
                        requestParam.put("taskDfKey", task.getTaskDfKey());
                        requestParam.put("p_B_result", "false");

                        //提交完成
                        completeTask(requestParam);
                    }
                } else if (taskDfKey.equals("zjlsp")) {

                    // For zjlsp, approval updates the form's source store house before completing;
                    // this source check runs after the user has already confirmed.
                    if (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree) {

                        //更换源库


                        SelectItem item = (SelectItem) sourceSpinner.getSelectedItem();
                        final Integer sourceId = item.getId();
                        // The placeholder entry (id -1) means no source is chosen, so submission
                        // stops here without any request.
                        if (sourceId == -1) {

                            showErrorAlert("没有选择源库，不能提交！");
                            return;
                        }

                        showLoadingRes(R.string.MSG_UPDATEING);

                        Map<String, String> requestParam = new HashMap<String, String>();
                        requestParam.put("id", "" + form.getId());
                        // Sends the form id, the chosen source id and the task id together in one
                        // update request.
                        requestParam.put("sourceStoreHouseId", sourceId + "");
                        requestParam.put("taskId", task.getId());

                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/allotExtinguisherForm/updateSourceStoreHouse", requestParam, AllotExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String response) {

                                dismissLoading();

                                JsonResult json = TextUtil.parseResult(response);
                                // Completes with "true" only after the source update succeeds;
                                // otherwise a system error is shown and the task stays open.
                                if (json.getSuccess()) {

                                    Map<String, String> requestParam = new HashMap<String, String>();
                                    requestParam.put("id", task.getId());
                                    requestParam.put("taskDfKey", task.getTaskDfKey());
                                    requestParam.put("p_B_result", "true");

                                    //提交完成
                                    completeTask(requestParam);
                                } else {
                                    showSystemError();
                                }
                            }
                        });


                    } else {

                        Map<String, String> requestParam = new HashMap<String, String>();
                        requestParam.put("id", task.getId());
                        requestParam.put("taskDfKey", task.getTaskDfKey());
                        requestParam.put("p_B_result", "false");

                        //提交完成
                        completeTask(requestParam);
                    }

                } else if (taskDfKey.equals("tzsq")) {

                    // tzsq follows the same save-then-complete path as dqjlsp, sending the same
                    // fields.
                    if (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree) {

                        //提交修改内容
                        showLoadingRes(R.string.MSG_UPDATEING);

                        Gson gson = new GsonBuilder().create();//转换器
                        String modifiedData = gson.toJson(items);

                        Map<String, String> requestParam = new HashMap<String, String>();
                        requestParam.put("id", "" + form.getId());
                        requestParam.put("targetStoreHouse.id", targetId + "");
                        requestParam.put("param_modifiedData", modifiedData);
                        requestParam.put("quantityTotalAll", totalQuantity + "");

                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/allotExtinguisherForm/save", requestParam, AllotExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String response) {

                                dismissLoading();

                                JsonResult json = TextUtil.parseResult(response);
                                if (json.getSuccess()) {

                                    Map<String, String> requestParam = new HashMap<String, String>();
                                    requestParam.put("id", task.getId());
                                    requestParam.put("taskDfKey", task.getTaskDfKey());
                                    requestParam.put("p_B_result", "true");

                                    //提交完成
                                    completeTask(requestParam);
                                } else {
                                    showSystemError();
                                }
                            }
                        });
                    } else {

                        Map<String, String> requestParam = new HashMap<String, String>();
                        requestParam.put("id", task.getId());
                        requestParam.put("taskDfKey", task.getTaskDfKey());
                        requestParam.put("p_B_result", "false");

                        //提交完成
                        completeTask(requestParam);
                    }


                } else {

                    // Any other key, ykfh included, completes directly; with nothing checked,
                    // which is allowed only for ykfh, the ternary sends "false".
                    Map<String, String> requestParam = new HashMap<String, String>();
                    requestParam.put("id", task.getId());
                    requestParam.put("taskDfKey", task.getTaskDfKey());
                    requestParam.put("p_B_result", resultGroup.getCheckedRadioButtonId() == R.id.rb_agree ? "true" : "false");

                    //提交完成
                    completeTask(requestParam);
                }


            }
        });

    }

    /**
     * Final step of every submitTask path: posts the prepared id, taskDfKey and p_B_result. It
     * shows its own loading indicator because the chained save callbacks dismiss theirs first.
     * Success reports a change and closes; failure shows the server's message.
     */
    private void completeTask(Map<String, String> requestParam) {
        showLoadingRes(R.string.MSG_SUBMIT);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/mytask/complete", requestParam, AllotExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {

            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {

                dismissLoading();

                JsonResult json = TextUtil.parseResult(response);
                if (json.getSuccess()) {

                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();
                        }
                    });

                } else {
                    showErrorAlert(json.getMessage());
                }
            }
        });
    }

    //当数量或者合计有变化
    @Override
    public void onDataChanged() {

        // Recomputes from zero rather than adjusting, so adds, deletes and reloads all reach the
        // same result; for example, lines of 2, 4 and 6 give 12, and the count label shows "(3)".
        totalQuantity = 0;
        for (AllotExtinguisherItem item : items) {

            totalQuantity += item.getQuantity();
        }

        setTextViewText(R.id.val_quantityTotalAll, "" + totalQuantity);
        setTextViewText(R.id.lbl_allotExtinguisherItemsQuantity, "(" + items.size() + ")");
    }

    /**
     * 监听
     */
    @Override
    public void itemClick(View button) {

        // The row position is read from the button's tag as an Integer; only the delete button is
        // handled, and any other id is ignored.
        int position = ((Integer)button.getTag()).intValue();
        int id = button.getId();

        if (id == R.id.btn_delete) {

            AllotExtinguisherItem item = items.get(position);
            deleteItem(item);
        }

    }

    public final void deleteItem(AllotExtinguisherItem item) {

        // Asks before deleting. Lines with id -1 exist only locally and are removed at once;
        // stored lines are removed only after the server confirms, so a failed request leaves the
        // row in place.
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {

            @Override
            public void onConfirm() {

                //新增的无需提交
                if (item.getId().equals(-1)) {

                    items.remove(item);
                    itemAdapter.notifyDataSetChanged();
                    onDataChanged();
                }
                else {

                    //被删除项目发起删除请求
                    showLoadingRes(R.string.MSG_SUBMIT);
                    Map<String, String> requestParam = new HashMap<String, String>();
                    // Sends the single line id in the "ids" field.
                    requestParam.put("ids", item.getId() + "");

                    HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/allotExtinguisherItem/delete", requestParam, AllotExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {

                        @Override
                        public void onError() {
                            dismissLoading();
                            showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissLoading();
                            JsonResult json = TextUtil.parseResult(response);
                            if (json.getSuccess()) {
                                items.remove(item);
                                itemAdapter.notifyDataSetChanged();
                                onDataChanged();
                            } else {
                                showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts three independent requests (target options, source options, lines) that may finish in
     * any order, and meanwhile applies the actSort and actId rules to the spinners. Each loader
     * preselects the form's store-house id, or nothing when the form has none.
     */
    public final void bindForm() {

        //加载目标库
        loadTargetStoreHouses(form.getTargetStoreHouse() == null ? null : form.getTargetStoreHouse().getId());

        //加载源库
        loadSourceStoreHouses(form.getSourceStoreHouse() == null ? null : form.getSourceStoreHouse().getId());

        //actSort 大于 10 时不可修改目标库房
        if (form.getActSort() > 10) {
            // actSort above 10 locks the target: 10 stays editable and 11 is locked.
            targetSpinner.setEnabled(false);
        }

        //actSort 不小于 20 时显示源库信息
        if (form.getActSort() >= 20) {
            // actSort of 20 or more shows the source spinner and its label; at 19 both keep the
            // visibility set in the layout.
            sourceSpinner.setVisibility(View.VISIBLE);
            findViewById(R.id.lbl_sourceStoreHouse).setVisibility(View.VISIBLE);
        }

        //只有 zjlsp 环节可以选择源库
        if (!form.getActId().equals("zjlsp")) {
            // The source stays enabled only at the zjlsp step, the one branch of submitTask that
            // reads the source spinner.
            sourceSpinner.setEnabled(false);
        }

        // editable was settled in onCreate before loadForm ran, so its value for this mode is in
        // place here.
        itemAdapter.setEnabled(editable);	//子控件可编辑性
        itemAdapter.setForm(form);	//设置父容器表单
        //加载明细信息
        loadItems();
    }

    /*
     *
     * 明细信息加载
     * */
    public final void loadItems() {

        // No loading indicator is shown for this request, so onError only reports the error.
        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("param_formIds", form.getId() + "");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/allotExtinguisherItem/getList", requestParam, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                if (TextUtil.isJsonContainer(response)) {

                    PageList<AllotExtinguisherItem> list = JsonUtil.parsePageList(response, AllotExtinguisherItem.class);
                    // Clears before refilling in place, so a reload does not duplicate lines and
                    // the adapter keeps the same list object.
                    items.clear();	//先清空
                    items.addAll(list.getData());

                    itemAdapter.notifyDataSetChanged();
                    onDataChanged();
                }
            }
        });
    }


    /*
     *
     * 加载所有的源库房
     * */
    public final void loadSourceStoreHouses(final Integer idSelected) {

        // Reads only the response's "data" array; each entry supplies its id, and its "num" field
        // becomes the label.
        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("param_type", "1");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/storeHouse/getList", requestParam, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {

                System.out.println("加载完所有的源库成品库库房：" + response);

                if (TextUtil.isJsonContainer(response)) {

                    JSONObject json = JSON.parseObject(response);
                    if (json.containsKey("data")) {
                        JSONArray array = json.getJSONArray("data");

                        sourceOptions.clear();
                        // The placeholder goes first, so entry i lands at position i + 1; a match
                        // at i = 2 selects position 3.
                        sourceOptions.add(new SelectItem(-1, ""));	//增加一个默认元素

                        for (int i=0; i<array.size(); i++) {

                            //增加真正的元素
                            Integer id = array.getJSONObject(i).getInteger("id");
                            sourceOptions.add(new SelectItem(id, array.getJSONObject(i).getString("num")));

                            //如果等于选择则直接设定
                            if (idSelected != null && id.equals(idSelected)) {

                                sourceSpinner.setSelection(i + 1);
                            }
                        }

                        // This is the adapter set in onCreate over sourceOptions, told about the
                        // refilled list.
                        SelectItemAdapter2 adapter = (SelectItemAdapter2)sourceSpinner.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /*
     *
     * 加载所有的目标库房
     * */
    public final void loadTargetStoreHouses(final Integer idSelected) {

        Map<String, String> requestParam = new HashMap<String, String>();
        System.out.println(currentUser);
        // With no form loaded (new mode) the user's department is queried; once a form exists, its
        // target department is used.
        if (form == null) {
            requestParam.put("param_depId", currentUser.getDepartment().getId() + "");
        } else {
            requestParam.put("param_depId", form.getTargetDepartment().getId() + "");
        }

        requestParam.put("param_type", "1");

        System.out.println(requestParam);

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/storeHouse/getList", requestParam, this, new HttpUtil.HttpCallback() {

            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("加载完所有的目标成品库库房：" + response);

                if (TextUtil.isJsonContainer(response)) {

                    JSONObject json = JSON.parseObject(response);
                    if (json.containsKey("data")) {
                        JSONArray array = json.getJSONArray("data");

                        targetOptions.clear();
                        // Same layout as the source list: the placeholder with id -1 at position
                        // 0, then one entry per "data" element.
                        targetOptions.add(new SelectItem(-1, ""));	//增加一个默认元素

                        for (int i=0; i<array.size(); i++) {

                            //增加真正的元素
                            Integer id = array.getJSONObject(i).getInteger("id");
                            targetOptions.add(new SelectItem(id, array.getJSONObject(i).getString("num")));

                            //如果等于选择则直接设定
                            if (idSelected != null && id.equals(idSelected)) {

                                // Offset by one for the placeholder; submitNewForm and submitTask
                                // read the selection back by id, not by position.
                                targetSpinner.setSelection(i + 1);
                            }
                        }

                        SelectItemAdapter2 adapter = (SelectItemAdapter2)targetSpinner.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
