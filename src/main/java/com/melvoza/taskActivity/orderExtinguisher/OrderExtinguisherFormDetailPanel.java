/*
 * Drives an Android screen for an extinguisher purchase form, in a mode chosen by the "action"
 * extra: creating a form, working on or viewing a workflow task for an existing form, or viewing a
 * form by id. onCreate wires the views and sets per-mode visibility. loadForm then fetches the
 * form, bindFormData starts the supplier and item loads, and onDataChanged recomputes the total
 * from the item list, which is shared with the adapter. Items added through the dialog get id -1
 * until saved. submitForm saves a new form; submitTask checks the items, may save them, and then
 * calls completeTask, while the transfer dialog hands the task to another user.
 */
package com.melvoza.taskActivity.orderExtinguisher;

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
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.OrderExtinguisherForm;
import com.melvoza.model.OrderExtinguisherItem;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.plugins.ListViewForScrollView;

import app.adapter.OrderExtinguisherAdapter;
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
 * Also acts as the item adapter's listener: the adapter calls itemClick for row buttons and
 * onDataChanged after row edits, so the total label tracks the rows.
 */
public class OrderExtinguisherFormDetailPanel extends BaseToolbarActivity implements OrderExtinguisherAdapter.OrderItemListener {

    /**
     * taskMode is true only for action "task" and viewTaskMode only for "viewTask"; taskMode
     * decides whether loadForm attaches the transfer and task-submit handlers.
     */
    public Boolean taskMode = false;
    public Boolean viewTaskMode = false;
    /**
     * Read by bindFormData when it configures the adapter, so any change to it in onCreate must
     * happen before the form arrives.
     */
    public Boolean canEdit = true;

    /**
     * Holds the mode from the intent extras: "new", "task", "viewTask" or "viewDetail"; any other
     * value leaves the screen wired but loads nothing.
     */
    public String action;

    /**
     * Set only by loadForm's success callback; bindFormData, loadItems and the task save read it,
     * so they depend on that load having finished.
     */
    public OrderExtinguisherForm form;
    public User providerUser;
    public Spinner providerSpinner;
    /**
     * The same list instance is handed to the spinner adapter, so loadProviders refills it in
     * place instead of replacing it. Index 0 is always a placeholder with id -1.
     */
    public List providerList;

    /**
     * Backing list of OrderExtinguisherItem rows, shared with itemAdapter; every add, remove or
     * refill is followed by notifyDataSetChanged and onDataChanged so that the rows, count and
     * total stay in step.
     */
    public List items;
    public OrderExtinguisherAdapter itemAdapter;
    public ListViewForScrollView itemListView;

    public Button addItemButton;
    public Button submitButton;
    public Button backButton9;
    public RadioGroup resultGroup;

    public ExtinguisherItemAddDialog extinguisherDialog;

    /**
     * Cached sum of every item's priceTotal from the last onDataChanged run; both save requests
     * send it as priceTotalAll and do not recompute it.
     */
    public Double totalPrice = 0.0;

    /**
     * Read from the "myTask" extra in task modes only; its taskDfKey picks the buttons shown and
     * the submit path in submitTask.
     */
    public MyTask task;

    /**
     * Created lazily by showTransferDialog on the first transfer click and then reused; onDestroy
     * dismisses it if it exists.
     */
    public TaskTransferDialog transferDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_extinguisher_form_detail_panel);
        setToolbarTitle("灭火器采购");

        // 关联视图
        providerSpinner = (Spinner) this.findViewById(R.id.spinner_providerUser);
        // The placeholder entry is added by loadProviders, so the spinner stays empty until the
        // supplier request succeeds.
        providerList = new ArrayList();
        providerSpinner.setAdapter(new SelectItemAdapter2(providerList, OrderExtinguisherFormDetailPanel.this));


        itemListView = (ListViewForScrollView) this.findViewById(R.id.lv_orderExtinguisherItem);
        items = new ArrayList();
        // The adapter keeps a reference to items, not a copy; that is why later code changes items
        // and then calls notifyDataSetChanged.
        itemAdapter = new OrderExtinguisherAdapter(items, OrderExtinguisherFormDetailPanel.this);
        itemAdapter.setListener(this);
        itemListView.setAdapter(itemAdapter);

        addItemButton = this.findViewById(R.id.btn_add_item);
        resultGroup = this.findViewById(R.id.rg_result);


        // 灭火器新增对话框
        extinguisherDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEI_DIALOG_TYPE);
        // Runs when the dialog's OK is pressed; a quantity of zero or less shows an error and
        // leaves the dialog open.
        extinguisherDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                if (extinguisherDialog.getQuantity() <= 0) {
                    OrderExtinguisherFormDetailPanel.this.showErrorAlert("数量必须>0");
                    return;
                }
                ExtinguisherType newExtinguisherType = extinguisherDialog.getSelectedType();
                OrderExtinguisherItem item = new OrderExtinguisherItem();
                // Price and line total start at 0, so adding an item leaves totalPrice unchanged
                // until a row edit sets a line total and the adapter reports the change.
                item.setId(-1); // 自定义一个id 标识未保存
                item.setExtinguisherType(newExtinguisherType);
                item.setExtinguisherTypeId(newExtinguisherType.getId());
                item.setQuantity(extinguisherDialog.getQuantity());
                item.setPrice(0.0d);
                item.setPriceTotal(0.0d);
                item.setMemo("");

                // The new row goes only into the local list; it reaches the server when the next
                // form save serializes items.
                items.add(item);
                itemAdapter.notifyDataSetChanged();
                onDataChanged();
                // hide rather than dismiss keeps the one dialog instance for the next add;
                // onDestroy dismisses it.
                extinguisherDialog.hide();
            }
        });

        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extinguisherDialog.showDialog();
            }
        });
        submitButton = this.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        backButton9 = this.findViewById(R.id.btn_back_big);
        backButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderExtinguisherFormDetailPanel.this.onBackPressed();
            }
        });
        findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderExtinguisherFormDetailPanel.this.onBackPressed();
            }
        });


        // 根据传入的参数判断是新增还是查看
        Bundle bundle = getIntent().getExtras();
        // Without extras no branch runs, so no form or supplier data is loaded and the screen
        // stays empty.
        if (bundle != null) {
            action = bundle.getString("action");
            // A new form has no task, so the result radio group and the task toolbar are hidden
            // and only the submit and back buttons act.
            if (action.equals("new")) {
                loadProviders(null);
                // The adapter is set non-editable in this mode before any rows exist; rows added
                // later through the dialog follow the same setting.
                canEdit = false;
                itemAdapter.setEditable(canEdit);
                itemAdapter.notifyDataSetChanged();
                providerSpinner.setEnabled(true);

                this.findViewById(R.id.rg_result).setVisibility(View.GONE);
                this.findViewById(R.id.taskToolBar).setVisibility(View.GONE);

            } else if (action.equals("task") || action.equals("viewTask")) {
                // Task modes edit an existing form, so the supplier is fixed and the new-form
                // submit and back buttons are hidden; submitTask is the only submit path here.
                providerSpinner.setEnabled(false);
                submitButton.setVisibility(View.GONE);
                backButton9.setVisibility(View.GONE);
                // "task" allows acting on the task and "viewTask" only looking at it; the task
                // toolbar buttons below follow this flag.
                taskMode = action.equals("task");
                viewTaskMode = action.equals("viewTask");

                // Expects the extra to be a MyTask whose business object id is the form id that
                // loadForm fetches.
                this.task = (MyTask) bundle.get("myTask");
                // zjlsp、tzsq 节点允许编辑条目
                if (!task.getTaskDfKey().equals("zjlsp") && !task.getTaskDfKey().equals("tzsq")) {
                    // On every node other than zjlsp and tzsq the add button is hidden and canEdit
                    // stays true. On those two nodes the add button stays and canEdit becomes
                    // false. bindFormData passes canEdit to the adapter.
                    providerSpinner.setEnabled(false);
                    this.findViewById(R.id.btn_add_item).setVisibility(View.GONE);
                } else {
                    canEdit = false;
                }

                // The ghsfh node hides the result radio group; submitTask therefore skips the
                // radio check for ghsfh and approves after the serial checks.
                if (task.getTaskDfKey().equals("ghsfh")) {
                    this.findViewById(R.id.rg_result).setVisibility(View.GONE);
                }


                // Handlers for the toolbar buttons shown below are attached only when this load
                // succeeds, so taps made before then do nothing.
                loadForm(task.getBusinessObject().getId());
                if (taskMode) {
                    this.findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
                } else {
                    this.findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                    this.findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                }

            } else if (action.equals("viewDetail")) {
                // Read-only view: every edit, submit and task control is hidden, and the form is
                // loaded by the plain "id" extra.
                providerSpinner.setEnabled(false);
                submitButton.setVisibility(View.GONE);
                backButton9.setVisibility(View.GONE);
                addItemButton.setVisibility(View.GONE);
                this.findViewById(R.id.rg_result).setVisibility(View.GONE);

                this.findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
                this.findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                // getInt returns 0 when the key is missing, so a missing id sends a request for id
                // 0.
                Integer id = bundle.getInt("id");

                loadForm(id);
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing open dialogs here keeps Android from reporting a leaked window when the
        // activity closes while a dialog is showing.
        if (extinguisherDialog != null) {
            extinguisherDialog.dismiss();
        }
        if (transferDialog != null) {
            transferDialog.dismiss();
        }

    }


    /**
     * Fetches one form by id. The busy indicator is cleared on both outcomes, and a reply that is
     * not JSON is ignored with no message.
     */
    public final void loadForm(Integer id) {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        HttpUtil.enqueueRequest(getHttpClient(), "https://backend.example/orderExtinguisherForm/get", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String content) {
                dismissLoading();
                // Only a JSON reply is parsed; bindFormData then starts the supplier and item
                // requests, which finish in either order.
                if (TextUtil.isJsonContainer(content)) {
                    OrderExtinguisherFormDetailPanel.this.form = JsonUtil.parseObject(content, OrderExtinguisherForm.class);
                    bindFormData();
                    // The process-instance button reads form when it is clicked, so it shows the
                    // form loaded most recently.
                    findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(OrderExtinguisherFormDetailPanel.this, ViewPiActivity.class);
                            i.putExtra("piId", form.getProcessInstanceId());
                            startActivity(i);
                        }
                    });
                    // The transfer dialog is built on the first tap and reused on later taps; the
                    // submit button starts submitTask's checks.
                    if (taskMode) {
                        findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (transferDialog == null) {
                                    showTransferDialog();
                                }
                                transferDialog.showDialog();
                            }
                        });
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

    /**
     * Needs a non-null provider user on the form; its id becomes the default the supplier spinner
     * selects once the list arrives.
     */
    public final void bindFormData() {
        providerUser = form.getProviderUser();
        loadProviders(providerUser.getId());
        itemAdapter.setEditable(canEdit);
        itemAdapter.setForm(form);

        // Runs after setEditable and setForm so that rows arriving from loadItems draw with the
        // form and edit mode already set.
        loadItems();
    }

    /**
     * Fetches the form's items, filtered by form id, and replaces the whole list rather than
     * merging, so any unsaved -1 rows are lost on reload.
     */
    public final void loadItems() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("param_formIds", "" + form.getId());
        HttpUtil.enqueueRequest(this.getHttpClient(), "https://backend.example/orderExtinguisherItem/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String content) {
                if (TextUtil.isJsonContainer(content)) {
                    // Only the page's data is used; paging fields are ignored, so the list holds
                    // just what this single reply returned.
                    PageList pageList = JsonUtil.parsePageList(content, OrderExtinguisherItem.class);
                    items.clear();
                    items.addAll(pageList.getData());
                    itemAdapter.notifyDataSetChanged();

                    onDataChanged();

                }
            }
        });
    }

    /**
     * Expects the adapter to store the row position as an Integer tag on the clicked view; only
     * the delete button is handled.
     */
    @Override
    public void itemClick(View view) {
        // A missing or non-Integer tag makes this cast throw.
        int position = (int) view.getTag();

        if (view.getId() == R.id.btn_delete) {
            OrderExtinguisherItem item = (OrderExtinguisherItem) items.get(position);
            deleteItem(item);
        }
    }

    /**
     * Deletes after confirmation. Rows with id -1 exist only locally and are just removed; saved
     * rows are deleted on the server first and leave the list only if it reports success.
     */
    public final void deleteItem(OrderExtinguisherItem item){

        this.showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // 如果id 是-1，则不需要调删除接口,直接从数据移除,无需调用接口
                if(item.getId().equals(-1)){
                    // Removal is by object, not position, so the row goes even if the list moved
                    // while the confirm dialog was open.
                    items.remove(item);
                    itemAdapter.notifyDataSetChanged();
                    onDataChanged();
                } else {
                    // The busy indicator is cleared in both callbacks; a failed or rejected delete
                    // keeps the row and shows the delete-failure message.
                    showLoadingRes(R.string.MSG_SUBMIT);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ids", "" + item.getId());

                    HttpUtil.enqueueRequest(OrderExtinguisherFormDetailPanel.this.getHttpClient(), "https://backend.example/orderExtinguisherItem/delete", params, OrderExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                        }

                        @Override
                        public void onSuccess(String content) {
                            dismissLoading();
                            // A delete is treated as done only when the parsed result reports
                            // success; otherwise the row stays in the list.
                            JsonResult result = TextUtil.parseResult(content);
                            if (result.getSuccess()) {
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
     * Recomputes the total and the item count from the full list on every call instead of
     * adjusting them step by step, so adds, deletes and reloads all end in the same figures.
     */
    @Override
    public void onDataChanged() {
        // Example: rows with line totals 120.0 and 30.5 give totalPrice 150.5, shown as "￥150.5元"
        // with count "(2)".
        totalPrice = 0d;
        for (int i = 0; i < items.size(); i++) {
            OrderExtinguisherItem item = (OrderExtinguisherItem) items.get(i);
            totalPrice += item.getPriceTotal();
        }
        this.setTextViewText(R.id.val_price_total_all, "￥" + totalPrice + "元");
        this.setTextViewText(R.id.lbl_orderExtinguisherItemsQuantity, "(" + items.size() + ")");
    }


    /**
     * Loads the supplier list into providerList and, if defaultId matches a supplier, selects it.
     * With a null defaultId, as for a new form, the spinner stays on the empty placeholder at
     * position 0.
     */
    private void loadProviders(final Integer defaultId) {
        System.out.println("defaultId:" + defaultId);
        HttpUtil.enqueueRequest(this.getHttpClient(), "https://backend.example/user/getGonghuoshang", null, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String content) {
                if (TextUtil.isJsonContainer(content)) {
                    JSONObject jo = JSON.parseObject(content);
                    // 装填数据
                    if (jo.containsKey("data")) {
                        JSONArray tempData = jo.getJSONArray("data");
                        // Clears the old entries before refilling, so repeated loads do not stack
                        // duplicates. A reply without "data" leaves the list as it was.
                        providerList.clear();


                        // 手动添加默认空项
                        providerList.add(new SelectItem(-1, ""));

                        // Each supplier's spinner position is its array index plus one, because of
                        // the placeholder at position 0. For example, a match at array index 2
                        // selects spinner position 3.
                        for (int i = 0; i < tempData.size(); i++) {
                            Integer id = tempData.getJSONObject(i).getInteger("id");
                            providerList.add(new SelectItem(id, tempData.getJSONObject(i).getString("name")));

                            // select defaut
                            if (defaultId != null && id.equals(defaultId)) {
                                providerSpinner.setSelection(i + 1); // 这里因为手动加了第一个 -1那条，故要加1
                            }
                        }
                        ((SelectItemAdapter2) providerSpinner.getAdapter()).notifyDataSetChanged();

                    }




                } else {
                    showSystemError();
                }
            }
        });
    }


    /**
     * Saves a new form. A supplier and at least one item are required before the confirm dialog
     * opens; the request runs only after the user confirms.
     */
    private void submitForm() {
        itemListView.clearFocus();
        // The placeholder carries id -1, so this check catches the case where no supplier was
        // chosen.
        final Integer providerId = ((SelectItem) providerSpinner.getSelectedItem()).getId();
        if (providerId == -1) {
            showErrorAlert("请选择供货商！");
            return;
        }
        if (items.size() == 0) {
            showErrorAlert("没有采购条目，不能提交！");
            return;
        }

        // Values are serialized inside the confirm callback, so edits made before confirming are
        // included. totalPrice is taken as last computed by onDataChanged.
        this.showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                Gson gson = new GsonBuilder().create();
                // Gson writes the full item objects, including rows still marked with id -1; the
                // server receives them all as modified data.
                String json = gson.toJson(items);
                Map<String, String> params = new HashMap<String, String>();

                // A form id of -1 goes with the new supplier, the items and the total; no form id
                // exists yet on this path.
                params.put("id", "-1");
                params.put("providerUser.id", "" + providerId);
                params.put("param_modifiedData", json);
                params.put("priceTotalAll", "" + totalPrice);

                HttpUtil.enqueueRequest(OrderExtinguisherFormDetailPanel.this.getHttpClient(), "https://backend.example/orderExtinguisherForm/save", params, OrderExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String content) {
                        System.out.println(content);
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(content);
                        if (result.getSuccess()) {
                            // On success the caller gets RESULT_CHANGED once the user closes the
                            // success alert; on failure the screen stays open with the items
                            // unchanged.
                            OrderExtinguisherFormDetailPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    OrderExtinguisherFormDetailPanel.this.setResult(ResultCode.RESULT_CHANGED);
                                    OrderExtinguisherFormDetailPanel.this.finish();

                                }
                            });
                        } else {
                            OrderExtinguisherFormDetailPanel.this.showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Completes the current workflow task. At least one item is required, and a pass/fail choice
     * is required except on ghsfh. After confirmation, zjlsp, tzsq and ghsfh may save the form
     * before completing, while other nodes complete at once.
     */
    private void submitTask() {

        String taskDfKey = this.task.getTaskDfKey();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", task.getId());
        params.put("taskDfKey", task.getTaskDfKey());


        // These checks run before the confirm dialog, so a missing choice blocks the submit
        // without a prompt.
        if (items.size() == 0) {
            showErrorAlert("没有采购条目，不能提交！");
            return;
        }

        if (resultGroup.getCheckedRadioButtonId() == -1 && !task.getTaskDfKey().equals("ghsfh")) {
            showErrorAlert("请选择操作结果，通过/不通过！");
            return;
        }


        this.showAskDialog("确认要提交任务：“" + task.getTaskName() + "”？", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The form is saved before completion on the zjlsp, tzsq and ghsfh nodes, where the
                // items can be edited. Every other node completes the task straight away with the
                // radio choice.
                if (task.getTaskDfKey().equals("zjlsp") || task.getTaskDfKey().equals("tzsq") || task.getTaskDfKey().equals("ghsfh")) {

                    // On ghsfh each item must list serials whose counts add up to its quantity.
                    // The first failing item shows one alert and stops the loop, and nothing is
                    // sent.
                    if (task.getTaskDfKey().equals("ghsfh")) {
                        // 序列号验证
                        boolean isSerialValid = true;
                        // For each item, range 1 needs both start and end; ranges 2 and 3 may both
                        // be blank, which calcSerialCount counts as 0.
                        for (OrderExtinguisherItem item : (List<OrderExtinguisherItem>) items) {
                            String prefixTip = item.getExtinguisherType().getName();
                            // 验证序列号
                            if (TextUtil.isBlank(item.getSerialStart_1())) {isSerialValid = false; OrderExtinguisherFormDetailPanel.this.showErrorAlert(prefixTip + "起始序列号不能为空！"); break;}
                            if (TextUtil.isBlank(item.getSerialEnd_1())) {isSerialValid = false; OrderExtinguisherFormDetailPanel.this.showErrorAlert(prefixTip + "终止序列号不能为空！"); break;}
                            // Each result is either a count in digits or an error message, and the
                            // isDigits checks below tell which. A message is shown with the item
                            // type name in front.
                            String patchCount = calcSerialCount(item.getSerialStart_1(), item.getSerialEnd_1());
                            String countLicense = calcSerialCount(item.getSerialStart_2(), item.getSerialEnd_2());
                            String countOut = calcSerialCount(item.getSerialStart_3(), item.getSerialEnd_3());

                            if (TextUtil.isDigits(patchCount)) {
                                if (TextUtil.isDigits(countLicense)) {
                                    if (TextUtil.isDigits(countOut)) {

                                    } else {
                                        isSerialValid = false;
                                        OrderExtinguisherFormDetailPanel.this.showErrorAlert("条目：" + prefixTip + " " + countOut);
                                        break;
                                    }
                                } else {
                                    isSerialValid = false;
                                    OrderExtinguisherFormDetailPanel.this.showErrorAlert("条目：" + prefixTip + " " + countLicense);
                                    break;
                                }
                            } else {
                                isSerialValid = false;
                                OrderExtinguisherFormDetailPanel.this.showErrorAlert("条目：" + prefixTip + " " + patchCount);
                                break;
                            }

                            // Example: quantity 10 with range 1 giving 6, range 2 giving 4 and
                            // range 3 blank gives 6 + 4 + 0 = 10, which passes; a sum of 9 shows
                            // "需要:10 实际:9" and stops.
                            Integer quantitySum = Integer.parseInt(patchCount) + Integer.parseInt(countLicense) + Integer.parseInt(countOut);
                            // 计算序列号数量
                            if (!quantitySum.equals(item.getQuantity())) {
                                OrderExtinguisherFormDetailPanel.this.showErrorAlert("条目：" + prefixTip + " 数量不匹配 需要:" + item.getQuantity() + " 实际:" + quantitySum);
                                isSerialValid = false;
                                break;
                            }

                        }
                        // One failing item stops the whole submit, so the save and the completion
                        // run only when every item passed.
                        if (!isSerialValid) {
                            return;
                        }

                    }

                    // A rejection on zjlsp or tzsq skips the save, so any edited items are dropped.
                    // ghsfh never reads the radio group and always takes the save-then-approve path.
                    if (resultGroup.getCheckedRadioButtonId() != R.id.rb_agree && !task.getTaskDfKey().equals("ghsfh")) {
                        // 不通过
                        Map<String, String> params = new HashMap<String, String>();
                        // A rejection completes the task with p_B_result "false" and sends no save
                        // request.
                        params.put("id", task.getId());
                        params.put("taskDfKey", task.getTaskDfKey());
                        params.put("p_B_result", false ? "true" : "false");
                        completeTask(params);
                    } else {
                        // 通过操作，保存后提交任务
                        showLoadingRes(R.string.MSG_UPDATEING);

                        // update form
                        Gson gson = new GsonBuilder().create();
                        // The approval path first saves the items under the existing form id, so
                        // the edited rows and the total are stored before the task moves on.
                        String json = gson.toJson(items);

                        Map<String, String> params = new HashMap<String, String>();

                        // Unlike submitForm, this save sends no supplier id, only the form id, the
                        // serialized items and priceTotalAll.
                        params.put("id", "" + form.getId());
                        params.put("param_modifiedData", json);
                        params.put("priceTotalAll", "" + totalPrice);

                        // completeTask is called only from this save's success callback, so a
                        // failed save leaves the task open.
                        HttpUtil.enqueueRequest(OrderExtinguisherFormDetailPanel.this.getHttpClient(), "https://backend.example/orderExtinguisherForm/save", params, OrderExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String content) {
                                dismissLoading();
                                JsonResult result = TextUtil.parseResult(content);
                                // A false result from the save shows the generic system error, not
                                // the server message, and the task is not completed.
                                if (result.getSuccess()) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("id", task.getId());
                                    params.put("taskDfKey", task.getTaskDfKey());
                                    params.put("p_B_result", true ? "true" : "false");
                                    completeTask(params);
                                } else {
                                    OrderExtinguisherFormDetailPanel.this.showSystemError();
                                }
                            }
                        });

                    }


                } else {
                    // Nodes other than zjlsp, tzsq and ghsfh send no form data; p_B_result is
                    // "true" only when the agree button is checked.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", task.getId());
                    params.put("taskDfKey", task.getTaskDfKey());
                    params.put("p_B_result", resultGroup.getCheckedRadioButtonId() == R.id.rb_agree ? "true" : "false");
                    completeTask(params);
                }
            }
        });
    }


    /**
     * Sends the completion request built by submitTask and owns its busy indicator; on success the
     * screen closes with RESULT_CHANGED after the alert is closed.
     */
    private void completeTask(Map<String, String> params) {
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(OrderExtinguisherFormDetailPanel.this.getHttpClient(), "https://backend.example/mytask/complete", params, OrderExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String content) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(content);
                // A rejected completion shows the server's message and keeps the screen open, so
                // the user can change the choice and try again.
                if (result.getSuccess()) {
                    OrderExtinguisherFormDetailPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            OrderExtinguisherFormDetailPanel.this.setResult(ResultCode.RESULT_CHANGED);
                            OrderExtinguisherFormDetailPanel.this.finish();

                        }
                    });

                } else {
                    // The message comes from the parsed result, so what the user sees depends on
                    // the server's reply text.
                    showErrorAlert(result.getMessage());
                }
            }
        });
    }

    /**
     * Builds the transfer dialog for the current task and sets its confirm flow: pick a user,
     * confirm in a second dialog, then send the unclaim request with that user's ename.
     */
    private void showTransferDialog() {
        // 弹出转任务的列表，选择完，点转任务，弹出确认对话框提交
        transferDialog = new TaskTransferDialog(this, task);
        // The listener reads the dialog's selection when OK is pressed, so the dialog can stay
        // open after an empty selection error.
        transferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // A null selection shows an error and sends nothing.
                final SelectItem selectedUser = transferDialog.getSelectedItem();
                if (selectedUser == null) {
                    OrderExtinguisherFormDetailPanel.this.showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
                } else {
                    OrderExtinguisherFormDetailPanel.this.showAskDialog("确认将任务：" + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + selectedUser.getName() + "？", new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showLoadingRes(R.string.MSG_SUBMIT);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("taskId", task.getId());
                            // The user is identified by ename, not by the selection's id; on
                            // success the screen closes with RESULT_CHANGED after the alert.
                            params.put("username", selectedUser.getEname());
                            HttpUtil.enqueueRequest(OrderExtinguisherFormDetailPanel.this.getHttpClient(), "https://backend.example/mytask/unclaim", params, OrderExtinguisherFormDetailPanel.this, new HttpUtil.HttpCallback() {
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
                                        OrderExtinguisherFormDetailPanel.this.showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                OrderExtinguisherFormDetailPanel.this.setResult(ResultCode.RESULT_CHANGED);
                                                OrderExtinguisherFormDetailPanel.this.finish();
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
            }
        });

    }

    /**
     * 计算序列号
     *
     * @return 数量/错误提示，调用方通过 isDigits 判断是否有效
     */
    public final String calcSerialCount(String serialStart, String serialEnd) {
        // Two blank values count as an empty range of 0; a single blank value falls through to the
        // format check.
        if (TextUtil.isBlank(serialStart) && TextUtil.isBlank(serialEnd)) {
            return "0";
        }
        // The label format is split on "AA": the prefix is the text before the first "AA", and the
        // number is the text between the first and last "AA". The end serial must start with the
        // same prefix.
        if (TextUtil.isLabelFormat(serialStart) && TextUtil.isLabelFormat(serialEnd)) {
            // 计算数量
            String startPrefix = serialStart.substring(0, serialStart.indexOf("AA"));
            // Integer.parseInt reads the digits between the first and last "AA", so leading zeros
            // drop off, and a value too large for an int throws instead of returning a message.
            String serialStartNum = serialStart.substring(serialStart.indexOf("AA") + 2, serialStart.lastIndexOf("AA"));

            if (serialEnd.indexOf(startPrefix)!= 0) {
                return "起始序列号和终止序列号不在同一号段";
            }

            // The end number is taken the same way as the start number, so both serials need the
            // "AA" markers in matching places.
            String serialEndNum = serialEnd.substring(serialEnd.indexOf("AA") + 2, serialEnd.lastIndexOf("AA"));
            Integer serialMin = Integer.parseInt(serialStartNum);
            Integer serialMax = Integer.parseInt(serialEndNum);

            if (serialMax < serialMin) {
                return "终止序列号必须大于等于起始序列号";
            }

            // The range includes both ends: start number 10 and end number 15 give 15 - 10 + 1 =
            // 6, and equal numbers give 1.
            Integer quantity = serialMax - serialMin + 1;

            return quantity + "";
        }


        // Any other input, including a pair where only one side matches the format, returns this
        // message; the caller's isDigits check treats it as invalid.
        return serialStart + " - " + serialEnd + " 不是有效的序列号格式！";
    }


}
