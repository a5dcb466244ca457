/*
 * Screen for an extinguisher-box purchase order that is opened in one of four modes (new, task,
 * viewTask, viewDetail) read from the launching intent. In new mode the user builds an in-memory
 * item list through an add dialog and submits it to the save endpoint; in the other modes the form
 * is fetched by id, then its items, and the adapter shows them. The items list is shared with the
 * adapter and with the running total, so every add, delete or reload is followed by
 * notifyDataSetChanged and onItemChanged. In task mode the user can hand the task to someone else
 * or complete it with a pass/fail result sent to the task endpoints.
 */
package com.melvoza.taskActivity.orderExtinguisherbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvoza.R;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.OrderExtinguisherboxForm;
import com.melvoza.model.OrderExtinguisherboxItem;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.plugins.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ExtinguisherboxItemAdapter;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * 灭火器箱采购表单明细
 */
public class OrderExtinguisherboxFormDetailPanel extends BaseToolbarActivity implements ExtinguisherboxItemAdapter.ItemActionListener {
    /**
     * Row adapter that receives this activity as its ItemActionListener, so row edits and delete
     * taps come back through onItemChanged and itemClick.
     */
    public ExtinguisherboxItemAdapter adapter;//消防器材订单明细适配器
    public ListViewForScrollView itemListView;//消防器材订单表单明细列表

    /**
     * Raw list holding OrderExtinguisherboxItem objects; the same instance is handed to the
     * adapter, so it is cleared and refilled in place, never replaced.
     */
    public List items;//采购明细
    public Button addItemButton;
    public Button submitButton;//保存按钮
    public Button backButton10;//返回按钮
    /**
     * Sum of every item's priceTotal, recomputed from scratch by onItemChanged and sent as a
     * string with each save.
     */
    public Double priceTotalAll = 0D;
    public RadioGroup resultGroup;

    public User user;
    /**
     * Mode string from the intent extras; onCreate branches on it to decide which buttons show and
     * whether the form is loaded from the server.
     */
    public String action;
    /**
     * True only for action "task"; loadForm wires the transfer and task-submit buttons only when
     * this is set.
     */
    public Boolean taskMode = false;
    public Boolean viewTaskMode = false;
    /**
     * Passed to the adapter by bindForm, so it must be settled before loadForm's response arrives.
     */
    public Boolean editableFlag = true;
    /**
     * Task passed in the intent under "myTask"; only set in task and viewTask modes, and
     * submitTask, openTransferDialog and onCreate's task branch dereference it.
     */
    public MyTask task;
    public TaskTransferDialog transferDialog;
    /**
     * Stays null until loadForm succeeds; bindForm, loadItems, the process-view button and the
     * zjlsp save path all read it.
     */
    public OrderExtinguisherboxForm form;
    /**
     * Created once in onCreate and reused; hide() after a valid add keeps the same instance for
     * the next tap.
     */
    public ExtinguisherItemAddDialog itemDialog;//添加消防器材配置条目

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_order_extinguisherbox_form_detail_panel);
        setToolbarTitle("灭火器箱采购");
        user = AppUtils.getCurrentUser(getApplication());

        itemListView = (ListViewForScrollView) findViewById(R.id.lv_orderExtinguisherboxItem);

        items = new ArrayList();
        // The adapter and this activity share the items list, so notifyDataSetChanged is enough to
        // redraw after it changes.
        adapter = new ExtinguisherboxItemAdapter(items, this) ;
        adapter.setListener(this);
        itemListView.setAdapter(adapter);


        addItemButton = (Button) findViewById(R.id.btn_add_item);
        resultGroup = (RadioGroup) findViewById(R.id.rg_result);

        itemDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEB_DIALOG_TYPE);//初始化

        itemDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                // Quantities of zero or below are rejected and the dialog stays open.
                if (itemDialog.getQuantity() <= 0) {
                    showErrorAlert("数量必须>0");
                }
                else {
                    ExtinguisherboxType extinguisherboxType = itemDialog.getSelectedBoxType();
                    // One row per box type: if an existing item's type equals the selected one,
                    // the alert is shown and the method returns before anything is added, leaving
                    // the dialog open.
                    for (OrderExtinguisherboxItem item : (List<OrderExtinguisherboxItem>) items) {
                        if (item.getExtinguisherboxType().equals(extinguisherboxType)) {
                            showErrorAlert(extinguisherboxType.getName() + " 条目已经存在，不能重复添加！");
                            return;
                        }
                    }
                    OrderExtinguisherboxItem orderExtinguisherboxItem = new OrderExtinguisherboxItem();

                    // An id of -1 marks an item that exists only on the device; deleteItem checks
                    // for it to skip the server call.
                    orderExtinguisherboxItem.setId(-1);
                    orderExtinguisherboxItem.setApplyUser(user);
                    orderExtinguisherboxItem.setExtinguisherboxType(extinguisherboxType);
                    orderExtinguisherboxItem.setExtinguisherboxTypeId(extinguisherboxType.getId());
                    orderExtinguisherboxItem.setQuantity(itemDialog.getQuantity());
                    // Price and total start at zero, so adding an item changes the shown count but
                    // not the total until the row's values change.
                    orderExtinguisherboxItem.setPrice(0D);
                    orderExtinguisherboxItem.setPriceTotal(0D);
                    orderExtinguisherboxItem.setMemo("");

                    items.add(orderExtinguisherboxItem);
                    adapter.notifyDataSetChanged();
                    // Recomputes the total and count labels after the list grows.
                    onItemChanged();
                    itemDialog.hide();
                }
            }
        });//对话框回调

        addItemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemDialog.showDialog();
            }
        });

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveForm();
            }
        });
        backButton10 = (Button) findViewById(R.id.btn_back_big);
        backButton10.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        View backButton = findViewById(R.id.btn_goback);
        backButton.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // With no extras none of the mode branches run, so the screen stays in its default layout
        // and no form is loaded.
        Bundle bundle2 = getIntent().getExtras();
        if (bundle2 != null) {
            action = bundle2.getString("action");
            //新建
            if (action.equals("new")) {
                editableFlag=false;
                adapter.setEditable(editableFlag);//数据可编辑
                adapter.notifyDataSetChanged();
                findViewById(R.id.rg_result).setVisibility(View.GONE);//不显示审批结果按钮
                findViewById(R.id.taskToolBar).setVisibility(View.GONE);//不显示底部 任务转发 办理任务 按钮

            }

            else if(action.equals("task") || action.equals("viewTask")) {//任务转发 办理任务 查看审批
                submitButton.setVisibility(View.GONE);
                backButton10.setVisibility(View.GONE);
                taskMode =action.equals("task");
                viewTaskMode = action.equals("viewTask");
                task = (MyTask) bundle2.get("myTask");

                // For task key zjlsp the flag passed to the adapter is cleared and the add button
                // stays visible; for every other key the add button is hidden instead.
                if(task.getTaskDfKey().equals("zjlsp"))
                    editableFlag=false;
                else
                    findViewById(R.id.btn_add_item).setVisibility(View.GONE);

                // For key qrsh the pass/fail group is hidden, which is why submitTask lets qrsh
                // through with nothing checked.
                if(task.getTaskDfKey().equals("qrsh"))
                    findViewById(R.id.rg_result).setVisibility(View.GONE);

                // Loads the form asynchronously; the task button listeners are only attached in
                // its success callback, after this visibility setup has run.
                loadForm(task.getBusinessObject().getId());//加载主表单

                if(taskMode){//处理任务时
                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);//显示底部 任务转发 办理任务 按钮
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);//隐藏底部 任务转发 办理任务 按钮
                    findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                }
            }
            else if (action.equals("viewDetail")) {//明细
                submitButton.setVisibility(View.GONE);
                backButton10.setVisibility(View.GONE);

                addItemButton.setVisibility(View.GONE);
                findViewById(R.id.rg_result).setVisibility(View.GONE);
                findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);//隐藏底部 任务转发 办理任务 按钮
                findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
                // Detail mode takes a plain form id from the extras instead of a task.
                loadForm(bundle2.getInt("id"));//加载主表单
            }

        }
    }

    //初始化任务转交对话框
    private void openTransferDialog() {
        // Built lazily on the first transfer tap in task mode and kept in the field, so later taps
        // reuse the same dialog.
        transferDialog = new TaskTransferDialog(this, task);
        transferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                final SelectItem selectedUser = transferDialog.getSelectedItem();
                // A null selection means no user was picked; the error alert is shown and no
                // request is sent.
                if (selectedUser != null) {
                    showAskDialog("确认将任务：" + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + selectedUser.getName() + "？",
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    showLoadingRes(R.string.MSG_SUBMIT);
                                    Map map = new HashMap();
                                    // The unclaim request carries the task id and the chosen
                                    // user's getEname value as username.
                                    map.put("taskId", task.getId());
                                    map.put("username", selectedUser.getEname());
                                    HttpUtil.enqueueRequest(getHttpClient(), "https://api.fireservice.example/mytask/unclaim", map, OrderExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
                                        @Override
                                        public void onError() {
                                            dismissLoading();
                                            showSystemError();
                                        }

                                        @Override
                                        public void onSuccess(String result) {
                                            dismissLoading();
                                            JsonResult jsonResult = TextUtil.parseResult(result);
                                            // On success the caller is told the data changed and
                                            // the screen closes; otherwise the server's message is
                                            // shown.
                                            if (jsonResult.getSuccess()) {
                                                showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new ConfirmCallback() {
                                                    @Override
                                                    public void onConfirm() {
                                                        setResult(ResultCode.RESULT_CHANGED);
                                                        finish();//关闭
                                                    }
                                                });
                                            } else {
                                                showErrorAlert(jsonResult.getMessage());
                                            }
                                        }
                                    });
                                }
                            });

                } else
                    showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);

            }
        });
    }


    //保存表单
    private void saveForm() {//更新数据库
        // Drops focus from any row view before the items are serialized.
        itemListView.clearFocus();

        // An empty list is refused before the confirmation dialog is shown.
        if (items.size() == 0) {//没有采购条目不能提交
            showErrorAlert("没有采购条目，不能提交！");
            return;
        }

        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                // The whole item list, including locally added rows with id -1, is serialized with
                // default Gson settings.
                String jsonData = gson.toJson(items);
                //封装参数
                Map map = new HashMap();
                // New mode always sends id "-1" together with the items and the total.
                map.put("id", "-1");

                map.put("param_modifiedData", jsonData);
                // String concatenation formats the Double, so a total of 150.5 is sent as "150.5".
                map.put("priceTotalAll",priceTotalAll +"");
                //请求
                HttpUtil.enqueueRequest(getHttpClient(), "https://api.fireservice.example/orderExtinguisherboxForm/save", map, OrderExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {//服务器出错
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        System.out.println(result);
                        dismissLoading();
                        JsonResult jsonResult = TextUtil.parseResult(result);
                        if (jsonResult.getSuccess()) {//提交成功
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // RESULT_CHANGED tells the launching screen the data changed
                                    // before this one closes.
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
     * Completes the current workflow task after checking the item list and the pass/fail choice.
     */
    private void submitTask(){
        String task_dfKey = task.getTaskDfKey();

        final Map taskdata = new HashMap();
        taskdata.put("id", task.getId());
        taskdata.put("taskDfKey", task.getTaskDfKey());

        // Same empty-list rule as saveForm, applied before asking for confirmation.
        if (items.size() == 0) {//没有采购条目不能提交
            showErrorAlert("没有采购条目，不能提交！");
            return;
        }

        //未选择操作结果时，除 qrsh 外不能提交
        if (resultGroup.getCheckedRadioButtonId() == -1 && !task_dfKey.equals("qrsh")) {
            showErrorAlert("请选择操作结果，通过/不通过！");
            return;
        }

        String warnMsg = "确认要提交任务：“" + task.getTaskName() + "”？";

        showAskDialog(warnMsg, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                String resCode;
                // For zjlsp the chosen result decides whether the edited items are saved first.
                if (task.getTaskDfKey().equals("zjlsp")) {
                        // Agree path: the items are saved against the loaded form's id, and the
                        // task is completed with result true only after that save succeeds.
                        if (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree){
                            showLoadingRes(R.string.MSG_UPDATEING);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            String jsonData = gson.toJson(items);
                            //封装参数
                            Map map = new HashMap();
                            map.put("id", form.getId()+"");

                            map.put("param_modifiedData", jsonData);
                            map.put("priceTotalAll",priceTotalAll +"");
                            //请求
                            HttpUtil.enqueueRequest(getHttpClient(), "https://api.fireservice.example/orderExtinguisherboxForm/save", map, OrderExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {//服务器出错
                                    dismissLoading();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(String result) {
                                    dismissLoading();
                                    JsonResult jsonResult = TextUtil.parseResult(result);
                                    if (jsonResult.getSuccess()) {
                                        final Map taskdata =new HashMap();
                                        taskdata.put("id", task.getId());
                                        taskdata.put("taskDfKey", task.getTaskDfKey());
                                        taskdata.put("p_B_result", "true");
                                        completeTask(taskdata);
                                    } else {
                                        // A failed save stops here, so the task is not completed.
                                        showSystemError();
                                    }
                                }
                            });
                        }else{
                            final Map taskdata =new HashMap();
                            taskdata.put("id", task.getId());
                            taskdata.put("taskDfKey", task.getTaskDfKey());
                            taskdata.put("p_B_result", "false");
                            completeTask(taskdata);
                        }

                }else{

                    final Map taskdata =new HashMap();
                    taskdata.put("id", task.getId());
                    taskdata.put("taskDfKey", task.getTaskDfKey());
                    // The result is true only when rb_agree is checked; for qrsh with nothing
                    // checked the id is -1, so "false" is sent.
                    if (resultGroup.getCheckedRadioButtonId() == R.id.rb_agree){
                        resCode = "true";
                    } else {
                        resCode = "false";
                    }
                    taskdata.put("p_B_result", resCode);
                    completeTask(taskdata);
                }
            }
        });
    }

    /**
     * Posts the prepared task map to the complete endpoint; the map must already hold id,
     * taskDfKey and p_B_result.
     */
    private void completeTask(Map map){
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(getHttpClient(), "https://api.fireservice.example/mytask/complete", map, OrderExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String result) {
                dismissLoading();
                JsonResult jsonResult = TextUtil.parseResult(result);
                // On success the screen reports RESULT_CHANGED and closes; on failure the server's
                // message is shown and the screen stays open.
                if (jsonResult.getSuccess()) {
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();//关闭
                        }
                    });
                } else
                    showErrorAlert(jsonResult.getMessage());
            }
        });
    }

    //改变总价格
    @Override
    public void onItemChanged() {
        // Resets then sums every item's priceTotal, for example totals 120.0 and 30.5 give 150.5,
        // shown as "￥150.5元", with the item count shown as "(2)".
        priceTotalAll = 0D;
        for (OrderExtinguisherboxItem item : (List<OrderExtinguisherboxItem>) items) {
            priceTotalAll += item.getPriceTotal();
        }
        setTextViewText(R.id.val_price_total_all, "￥" + priceTotalAll + "元");//总价格值
        setTextViewText(R.id.lbl_orderExtinguisherboxItemsQuantity, "(" + items.size() + ")");//数量
    }

    //删除消防器材配置条目,同时删除数据库里的条目
    public final void deleteItem(final OrderExtinguisherboxItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Items with id -1 were never stored, so they are dropped locally without a
                // request.
                if (item.getId().equals(-1)) {//新加的条目
                    items.remove(item);
                    adapter.notifyDataSetChanged();
                    onItemChanged();
                } else {
                    showLoadingRes(R.string.MSG_SUBMIT);
                    Map map = new HashMap();
                    // Saved items are deleted on the server first and removed from the list only
                    // when that call reports success, keeping the list in step with the server.
                    map.put("ids", item.getId() + "");
                    HttpUtil.enqueueRequest(getHttpClient(), "https://api.fireservice.example/orderExtinguisherboxItem/delete", map, OrderExtinguisherboxFormDetailPanel.this,
                            new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {//错误
                                    dismissLoading();
                                    showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);//删除失败
                                }

                                @Override
                                public void onSuccess(String result) {
                                    dismissLoading();
                                    JsonResult jsonResult = TextUtil.parseResult(result);
                                    if (jsonResult.getSuccess()) {
                                        items.remove(item);
                                        adapter.notifyDataSetChanged();
                                        onItemChanged();
                                    } else {
                                        showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                                    }
                                }
                            });
                }
            }
        });
    }

    //点击事件
    @Override
    public void itemClick(View view) {
        // The clicked view's tag holds the row's position in items, which is used to look up the
        // item to delete.
        int itemIndex = (int) view.getTag();
        if (view.getId() == R.id.btn_delete) {
            deleteItem((OrderExtinguisherboxItem) items.get(itemIndex));
        }
    }

    //绑定采购表单
    public final void bindForm() {//绑定表单
        // Pushes the edit flag and loaded form into the adapter before the items arrive, so rows
        // render with the right state.
        adapter.setEditable(editableFlag);
        adapter.setForm(form);
        loadItems();
    }

    //加载灭火器箱明细表
    public final void loadItems() {
        // Items are requested by form id, so form must already be set, which loadForm guarantees
        // by calling bindForm first.
        Map map = new HashMap();
        map.put("param_formId", form.getId() + "");//灭火器箱采购表单id

        HttpUtil.enqueueRequest(getHttpClient(), "https://api.fireservice.example/orderExtinguisherboxItem/getList", map, OrderExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String result) {
                // A response that is not a JSON container is ignored, leaving the current list as
                // it is.
                if (TextUtil.isJsonContainer(result)) {//有明细
                    PageList list = JsonUtil.parsePageList(result, OrderExtinguisherboxItem.class);

                    // Clears and refills the shared list in place so the adapter keeps seeing the
                    // same instance.
                    items.clear();
                    items.addAll(list.getData());

                    adapter.notifyDataSetChanged();

                    onItemChanged();
                }
            }
        });
    }

    //加载主表单
    public final void loadForm(Integer id) {//id:formId
        // Fetches the form by id; on success it chains bindForm and then loadItems, and wires the
        // buttons that need the form or task.
        showLoading();
        Map map = new HashMap();
        map.put("id", id + "");
        HttpUtil.enqueueRequest(getHttpClient(), "https://api.fireservice.example/orderExtinguisherboxForm/get", map, OrderExtinguisherboxFormDetailPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String result) {
                dismissLoading();
                // The form is parsed and bound only when the response is a JSON container;
                // otherwise nothing is bound and form stays null.
                if (TextUtil.isJsonContainer(result)) {//有明细
                    form = JsonUtil.parseObject(result, OrderExtinguisherboxForm.class);
                    bindForm();

                    //查看流程
                    View viewPi = findViewById(R.id.btn_viewPi);
                    // The process view is opened with the loaded form's process instance id under
                    // the extra "piId".
                    viewPi.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            Intent intent =new Intent(OrderExtinguisherboxFormDetailPanel.this,ViewPiActivity.class);
                            intent.putExtra("piId",form.getProcessInstanceId());
                            startActivity(intent);
                        }
                    });

                    // Transfer and task-submit buttons get listeners only in task mode; in
                    // viewTask mode they are hidden and left without listeners.
                    if(taskMode){
                        //任务转发
                        View showTaskTransfer= findViewById(R.id.btn_showTaskTransfer);
                        showTaskTransfer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Creates the transfer dialog on first use only.
                                if (transferDialog == null) {
                                    openTransferDialog();//实例化
                                }
                                transferDialog.showDialog();//显示
                            }
                        });

                        //办理任务
                        View taskSubmit= findViewById(R.id.btn_taskSubmit);
                        taskSubmit.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so their windows do not stay attached after the activity
        // is destroyed.
        if (transferDialog != null) {
            transferDialog.dismiss();
        }
        if (itemDialog != null) {
            itemDialog.dismiss();
        }
    }

}
