/*
 * Runs a repair-order screen in one of four modes, chosen by the "action" extra: new, edit, task
 * or viewTask. The order's item rows each carry an extinguisher type, a price and a quantity.
 * Pickers, spinners and server callbacks fill a set of shared fields: customer, department,
 * region, form type, coordinates, ticked contact users, item rows and total price. submitForm and
 * the task handlers later read those fields to build request parameters. Loading chains
 * asynchronous requests: the form, then its contact users and their saved selection, then its item
 * rows, while the department spinner triggers region loading. Each submit path posts to its own
 * endpoint, and task paths may then complete the workflow task and return
 * ResultCode.RESULT_CHANGED.
 */
package com.melvoza.taskActivity.repairExtinguisher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.activity.AMapSelectLocationActivity;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.CustomerListActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.model.Customer;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.RepairExtinguisherBaseForm;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.LeilebSelectAdapter;
import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Keeps all editing state in public fields. initViews wires the widgets and reads the launch
 * extras. Every server call goes through HttpUtil.enqueueRequest with this activity as context and
 * reports back through an onError/onSuccess callback pair.
 */
public class RepairExtinguisherBaseFormEditPanel extends BaseToolbarActivity {

    /**
     * Stays null in new mode. Edit mode sets it from the intent extra and task modes set it in
     * loadForm. Edit and ddqr/htqr submits use its sub-form id, while the renew, buxufei and
     * shilian paths use its own id.
     */
    public RepairExtinguisherBaseForm form;

    public EditText customerNameEdit;
    public EditText startDateEdit;
    public Switch startFlagSwitch;
    public Spinner departmentSpinner;
    public Spinner departmentRegionSpinner;
    public Spinner formTypeSpinner;
    public Button addLeiButton;
    public Button submitButton;
    public Button backButton;
    public Button agreeButton;
    public Button refuseButton;
    public Button xufeiButton;
    public Button buxufeiButton;
    public Button shilianButton;
    public ListViewForScrollView customerUserListView;
    public ListViewForScrollView leiListView;
    public ImageView addressImage;
    public ExtinguisherItemAddDialog extinguisherDialog;
    /**
     * Launch mode read from the "action" extra. submitForm and initViews branch on the values new,
     * edit, task and viewTask.
     */
    public String action;
    /**
     * Set only in task and viewTask modes. Its taskDfKey (ddqr, htqr or xfts) picks which buttons
     * appear and which parameters submit sends, and its id goes out as the task id.
     */
    public MyTask myTask;
    /**
     * Comes from the location picker or the loaded sub-form and is null when no point is known.
     * The new path then sends an empty string, while the edit and task paths leave the key out.
     */
    public Double latitude;
    public Double longitude;


    public Customer customer;
    /**
     * Lists behind the adapters built in initViews. departments and formTypes come from the
     * application; the other three are filled by requests and are cleared and refilled in place,
     * because the adapters hold these same instances and only need notifyDataSetChanged.
     */
    public List departments;
    public List departmentRegions;
    public List formTypes;
    public List customerUsers;
    public List leiItems;
    /**
     * Set from the action in initViews. isTask decides whether the task buttons are shown;
     * viewTask shows neither the submit button nor any task button.
     */
    public Boolean isTask = false;
    public Boolean isViewTask = false;

    /**
     * -1 means no choice yet. selectDepartment, selectFormType and the region loader skip
     * preselection while their value is still -1.
     */
    public Integer departmentId = -1;
    public Integer formType = -1;
    public Integer departmentRegionId = -1;
    /**
     * Count of ticked contact users, kept current by updateCustomerUserCount. submitForm accepts
     * only values from 1 to 3.
     */
    public Integer customerUserCount = 0;
    /**
     * Formats the default start date in new mode, giving text shaped like yyyy-MM-dd.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sum of every item row's priceTotal, recomputed by updateTotalPrice and sent as priceTotalAll
     * by each submit path.
     */
    public Double totalPrice = 0.0;

    /**
     * After the user confirms, this posts signHuikuLose for the base form. Only when that succeeds
     * does it post renew with the task id and xftsresult bnlxdkh, so a failed first request means
     * renew is never sent.
     */
    private void confirmShilian(View view) {
        this.showAskDialogRes(R.string.WARN_REPAIR_ORDER_SHILIAN, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
            //先签收
            Map<String, String> params = new HashMap<>();
            // Uses the base form's own id, not the sub-form id used by the edit path.
            params.put("baseFormId", form.getId() + "");
            RepairExtinguisherBaseFormEditPanel.this.showLoadingRes(R.string.MSG_SUBMIT);
            HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherSubForm/signHuikuLose", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    dismissLoading();
                    showSystemError();
                }

                @Override
                public void onSuccess(String res) {
                    dismissLoading();
                    JsonResult jsonResult = TextUtil.parseResult(res);
                    if (jsonResult.getSuccess()) {
                        // This map shadows the outer params and carries only the renew fields:
                        // base form id, task id and the xftsresult value.
                        Map<String, String> params = new HashMap<>();
                        params.put("id", form.getId() + "");
                        params.put("taskId", myTask.getId());
                        params.put("xftsresult", "bnlxdkh");
                        RepairExtinguisherBaseFormEditPanel.this.showLoadingRes(R.string.MSG_SUBMIT);
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherBaseForm/renew", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String res) {
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(res);
                                if (jsonResult.getSuccess()) {
                                    RepairExtinguisherBaseFormEditPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // On success the caller receives
                                            // ResultCode.RESULT_CHANGED as the result code, the
                                            // same code the edit, task and renew paths set.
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
     * Validates the screen, then branches on action: new posts to save, edit posts to the sub-form
     * update, and task posts according to myTask's taskDfKey. The checks run in order and the
     * first failure shows its message and returns, so no dialog opens and no request is sent. The
     * ids and the start date are captured before the confirmation dialog, and the callbacks use
     * those captured values.
     */
    private void submitForm(final View v) {
        if (customer == null) {
            showErrorAlertRes(R.string.ERROR_EMPYT_CUSTOMER);
            return;
        }
        if (departmentSpinner.getSelectedItem() == null) {
            showErrorAlertRes(R.string.ERROR_EMPYT_DEPARTMENT);
            return;
        }
        if (departmentRegionSpinner.getSelectedItem() == null) {
            showErrorAlertRes(R.string.ERROR_EMPYT_DEPARTMENT_REGION);
            return;
        }
        if (formTypeSpinner.getSelectedItem() == null) {
            showErrorAlertRes(R.string.ERROR_EMPYT_TYPE);
            return;
        }
        // Whitespace-only text fails this check. For example, an address of "   " trims to "" and
        // shows the empty-address error.
        if (getEditTextValue(R.id.edt_address).trim().equals("")) {
            showErrorAlertRes(R.string.ERROR_EMPTY_ADDRESS);
            return;
        }

        // Only 1 to 3 ticked contact users pass. Ticking none, or four of them, gives the quantity
        // error.
        if (customerUserCount == 0 || customerUserCount > 3) {
            showErrorAlertRes(R.string.ERROR_CUSTOMERUSER_QUANTITY);
            return;
        }

        // These casts assume every spinner adapter holds SelectItem entries, which initViews
        // guarantees by building them from SelectItem lists.
        departmentId = ((SelectItem) departmentSpinner.getSelectedItem()).getId();
        departmentRegionId = ((SelectItem) departmentRegionSpinner.getSelectedItem()).getId();
        formType = ((SelectItem) formTypeSpinner.getSelectedItem()).getId();
        // Raw text of the date field: today's date in new mode, or the sub-form's start date after
        // fillForm.
        final String startDate = getEditTextValue(R.id.dp_startDate);
        final boolean startFlag = startFlagSwitch.isChecked();
        // In new mode the form field stays null, so this path builds its parameters only from
        // fields and widgets.
        if (action.equals("new")) {
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Map<String, String> params = new HashMap<>();
                    // id is sent as -1, and every sub-form value is nested under the
                    // repairExtinguisherSubForm. prefix. The edit path sends flat keys instead.
                    params.put("id", "-1");
                    params.put("customer.id", customer.getId().toString());
                    params.put("repairExtinguisherSubForm.department.id", departmentId.toString());
                    params.put("repairExtinguisherSubForm.departmentRegion.id", departmentRegionId.toString());
                    params.put("repairExtinguisherSubForm.formType", formType.toString());
                    params.put("repairExtinguisherSubForm.address", getEditTextValue(R.id.edt_address));
                    params.put("repairExtinguisherSubForm.addressAlias", getEditTextValue(R.id.edt_addressAlias));
                    // Missing coordinates are sent as empty strings here, whereas the edit and
                    // task paths omit the keys.
                    params.put("repairExtinguisherSubForm.latitude", latitude == null ? "" : latitude.toString());
                    params.put("repairExtinguisherSubForm.longitude", longitude == null ? "" : longitude.toString());
                    params.put("repairExtinguisherSubForm.param_start_date", startDate);
                    // The start flag is sent only by this path; fillForm hides the switch in every
                    // other mode.
                    params.put("repairExtinguisherSubForm.param_start_result", startFlag ? "true" : "false");
                    params.put("repairExtinguisherSubForm.priceTotalAll", totalPrice.toString());

                    // Joins the ids of ticked users and drops the trailing comma. For example,
                    // ticked ids 4 and 9 give "4,9," and then "4,9".
                    String customerUserIds = "";
                    for (Object object : customerUsers) {
                        SelectItem selectItem = (SelectItem) object;
                        if (selectItem.getSelected()) {
                            customerUserIds += selectItem.getId() + ",";
                        }
                    }
                    if (customerUserIds.endsWith(",")) {
                        customerUserIds = customerUserIds.substring(0, customerUserIds.length() - 1);
                    }
                    params.put("param_customerUserIds", customerUserIds);

                    Gson gson = new Gson();
                    // Uses a default Gson with no date pattern. The edit and task paths format
                    // item dates as yyyy-MM-dd HH:mm.
                    params.put("repairExtinguisherSubForm.param_modifiedData_extinguisher", gson.toJson(leiItems));

                    showLoadingRes(R.string.MSG_SUBMIT);
                    HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherBaseForm/save", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }

                        @Override
                        public void onSuccess(String res) {
                            dismissLoading();
                            // Only a JSON response is handled; anything else just closes the
                            // loading indicator. A null success flag shows the generic failure,
                            // and false shows the server's message.
                            if (TextUtil.isJsonContainer(res)) {
                                Gson gson = new Gson();
                                JsonResult jsonResult = gson.fromJson(res, new TypeToken<JsonResult>() {
                                }.getType());
                                if (jsonResult.getSuccess() != null) {
                                    if (jsonResult.getSuccess()) {
                                        RepairExtinguisherBaseFormEditPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                // Instead of setting a result code, this path
                                                // records the save in the static AppUtils.formSaved
                                                // flag before closing.
                                                AppUtils.formSaved = true;
                                                finish();
                                            }
                                        });
                                    } else {
                                        showErrorAlert(jsonResult.getMessage());
                                    }
                                } else {
                                    showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                }
                            }
                        }
                    });
                }
            });

        } else if (action.equals("edit")) {
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Map<String, String> params = new HashMap<>();
                    // Edit updates the sub-form, so the id comes from the sub-form and the keys
                    // carry no prefix.
                    Integer formId = form.getRepairExtinguisherSubForm().getId();
                    params.put("id", formId + "");
                    params.put("department.id", departmentId.toString());
                    params.put("departmentRegion.id", departmentRegionId.toString());
                    params.put("formType", formType.toString());
                    params.put("address", getEditTextValue(R.id.edt_address));
                    params.put("addressAlias", getEditTextValue(R.id.edt_addressAlias));
                    // A null coordinate is left out rather than sent empty.
                    if (latitude != null) {
                        params.put("latitude", latitude + "");
                    }
                    if (longitude != null) {
                        params.put("longitude", longitude + "");
                    }
                    params.put("param_start_date", startDate);

                    params.put("priceTotalAll", totalPrice + "");
                    String customerUserIds = "";
                    for (Object object : customerUsers) {
                        SelectItem selectItem = (SelectItem) object;
                        if (selectItem.getSelected()) {
                            customerUserIds += selectItem.getId() + ",";
                        }
                    }
                    if (customerUserIds.endsWith(",")) {
                        customerUserIds = customerUserIds.substring(0, customerUserIds.length() - 1);
                    }
                    params.put("param_customerUserIds", customerUserIds);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // The date pattern controls how date fields of the item rows, such as
                    // applyTime, are written into the JSON.
                    Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm").create();
                    params.put("param_modifiedData_extinguisher", gson.toJson(leiItems));
                    showLoadingRes(R.string.MSG_SUBMIT);
                    HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherSubForm/update", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }

                        @Override
                        public void onSuccess(String res) {
                            dismissLoading();
                            // Success shows a confirmation that returns RESULT_CHANGED, while
                            // failure keeps the screen open with the server's message.
                            JsonResult jsonResult = TextUtil.parseResult(res);
                            if (jsonResult.getSuccess()) {
                                RepairExtinguisherBaseFormEditPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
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
        } else if (action.equals("task")) {

            // For ddqr and htqr the form is updated first and the task is completed only after that update
            // succeeds, so a failed update leaves the task open.
            if (myTask.getTaskDfKey().equals("ddqr") || myTask.getTaskDfKey().equals("htqr")) { //提交后完成当前task
                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, String> params = new HashMap<>();
                        Integer formId = form.getRepairExtinguisherSubForm().getId();
                        params.put("id", formId + "");
                        params.put("department.id", departmentId.toString());
                        params.put("departmentRegion.id", departmentRegionId.toString());
                        params.put("formType", formType.toString());
                        params.put("address", getEditTextValue(R.id.edt_address));
                        params.put("addressAlias", getEditTextValue(R.id.edt_addressAlias));
                        if (latitude != null) {
                            params.put("latitude", latitude + "");
                        }
                        if (longitude != null) {
                            params.put("longitude", longitude + "");
                        }
                        params.put("param_start_date", startDate);

                        params.put("priceTotalAll", totalPrice + "");
                        String customerUserIds = "";
                        for (Object object : customerUsers) {
                            SelectItem selectItem = (SelectItem) object;
                            if (selectItem.getSelected()) {
                                customerUserIds += selectItem.getId() + ",";
                            }
                        }
                        if (customerUserIds.endsWith(",")) {
                            customerUserIds = customerUserIds.substring(0, customerUserIds.length() - 1);
                        }
                        params.put("param_customerUserIds", customerUserIds);

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm").create();
                        params.put("param_modifiedData_extinguisher", gson.toJson(leiItems));
                        showLoadingRes(R.string.MSG_SUBMIT);
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherSubForm/update", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String res) {
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(res);
                                if (jsonResult.getSuccess()) {
                                    // Reached only after the sub-form update succeeds. Both ddqr
                                    // and htqr send p_B_result true, and only ddqr adds
                                    // p_S_ddqrresult ok; this map shadows the update's params.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", myTask.getId());
                                    params.put("taskDfKey", myTask.getTaskDfKey());
                                    params.put("p_B_result", "true");
                                    if (myTask.getTaskDfKey().equals("ddqr")) {
                                        params.put("p_S_ddqrresult", "ok");
                                    }
                                    // completeTask shows the outcome and closes the screen on
                                    // success.
                                    completeTask(params);
                                } else {
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });

            } else if (myTask.getTaskDfKey().equals("xfts")) {
                // xfts refuses to submit while the sub-form's jiesuan flag is false, and the check
                // runs before any dialog. Any taskDfKey other than ddqr, htqr or xfts falls
                // through this branch with no action.
                if (!form.getRepairExtinguisherSubForm().getJiesuanFlag()) {
                    showErrorAlertRes(R.string.ERROR_NOT_JIESUAN_FLAG);
                    return;
                }
                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        //续费：提交工单更新
                        Map<String, String> params = new HashMap<>();
                        // Renew targets the base form id with prefixed sub-form keys. It sends no
                        // department, region, form type or start date, so those stay as the server
                        // has them.
                        Integer formId = form.getId();
                        params.put("id", formId + "");
                        params.put("repairExtinguisherSubForm.address", getEditTextValue(R.id.edt_address));
                        params.put("repairExtinguisherSubForm.addressAlias", getEditTextValue(R.id.edt_addressAlias));
                        if (latitude != null) {
                            params.put("repairExtinguisherSubForm.latitude", latitude + "");
                        }
                        if (longitude != null) {
                            params.put("repairExtinguisherSubForm.longitude", longitude + "");
                        }

                        params.put("repairExtinguisherSubForm.priceTotalAll", totalPrice + "");
                        String customerUserIds = "";
                        for (Object object : customerUsers) {
                            SelectItem selectItem = (SelectItem) object;
                            if (selectItem.getSelected()) {
                                customerUserIds += selectItem.getId() + ",";
                            }
                        }
                        if (customerUserIds.endsWith(",")) {
                            customerUserIds = customerUserIds.substring(0, customerUserIds.length() - 1);
                        }
                        params.put("param_customerUserIds", customerUserIds);

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm").create();
                        params.put("repairExtinguisherSubForm.param_modifiedData_extinguisher", gson.toJson(leiItems));
                        params.put("taskId", myTask.getId());
                        // xufei tells this renew apart from the buxufei and bnlxdkh values that
                        // submitBuxufei and confirmShilian send to the same endpoint.
                        params.put("xftsresult", "xufei");
                        showLoadingRes(R.string.MSG_SUBMIT);
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherBaseForm/renew", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String res) {
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(res);
                                if (jsonResult.getSuccess()) {
                                    RepairExtinguisherBaseFormEditPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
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
            }

        }

    }

    /**
     * Completes a workflow task with the given parameters; on success the caller gets
     * ResultCode.RESULT_CHANGED and the screen closes.
     */
    private void completeTask(Map<String, String> params) {
        // Posts params unchanged to mytask/complete; callers supply the id, taskDfKey and result
        // keys. On failure the server's message is shown and the screen stays open.
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/mytask/complete", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String res) {
                dismissLoading();
                JsonResult jsonResult = TextUtil.parseResult(res);
                if (jsonResult.getSuccess()) {
                    RepairExtinguisherBaseFormEditPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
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
     * Rebuilds the total from scratch rather than adjusting it, so it stays right after adds,
     * deletes and adapter-side edits. For example, rows with priceTotal 30.0 and 45.5 give 75.5.
     */
    private void updateTotalPrice() {
        totalPrice = 0.0;
        for (Object object : leiItems) {
            LeilebItem leilebItem = (LeilebItem) object;
            totalPrice += leilebItem.getPriceTotal();
        }
        // Double concatenation shows the raw value: 75.5 becomes "￥75.5元", and an empty list shows
        // "￥0.0元".
        setTextViewText(R.id.txt_price_total_all, "￥" + totalPrice + "元");
    }

    /**
     * Needs customer to be set, because it reads the customer's id. It is called from fillForm and
     * after a customer is picked, and replaces the whole contact list.
     */
    private void loadCustomerUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("param_customer_id", customer.getId() + "");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/customerUser/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String res) {
                // Clears and recounts before parsing, so users of a previously chosen customer
                // disappear even when the response has no data.
                customerUsers.clear();
                ((SelectItemAdapter2) customerUserListView.getAdapter()).notifyDataSetChanged();
                updateCustomerUserCount();
                if (TextUtil.isJsonContainer(res)) {
                    JSONObject object = JSON.parseObject(res);
                    if (object.containsKey("data")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // The label joins name and mphone, e.g. name X with phone 123 becomes
                            // "X(123)"; the id is kept for submit.
                            SelectItem selectItem = new SelectItem(jsonObject.getInteger("id"), jsonObject.getString("name") + "(" + jsonObject.getString("mphone") + ")");
                            customerUsers.add(selectItem);
                        }
                        ((SelectItemAdapter2) customerUserListView.getAdapter()).notifyDataSetChanged();
                        updateCustomerUserCount();

                        // The saved selection can only be applied once the list exists, so loading
                        // the ticked ids is chained from here. In new mode form is null and
                        // nothing is pre-ticked.
                        if (form != null) {
                            loadCustomerUserIds();
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves the department spinner to the entry whose id equals departmentId; if several matched,
     * the last one would win. The spinner's item-selected listener from initViews then sets
     * departmentId and loads the regions.
     */
    private void selectDepartment() {
        if (departmentId != -1) {
            for (int i = 0; i < departments.size(); i++) {
                if (((SelectItem) departments.get(i)).getId().equals(departmentId)) {
                    departmentSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Fetches the regions of departmentId into the shared list. When departmentRegionId is set, as
     * fillForm does before selecting the department, the matching region is preselected once the
     * list arrives.
     */
    private void loadDepartmentRegions() {
        Map<String, String> params = new HashMap<>();
        params.put("param_dep_id", departmentId + "");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/departmentRegion/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String res) {
                if (TextUtil.isJsonContainer(res)) {
                    JSONObject object = JSON.parseObject(res);
                    // The region list is replaced only when the response has a totalRecord key;
                    // its rows are then read from data.
                    if (object.containsKey("totalRecord")) {
                        JSONArray array = object.getJSONArray("data");
                        departmentRegions.clear();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            SelectItem selectItem = new SelectItem(jsonObject.getInteger("id"), jsonObject.getString("name"));
                            departmentRegions.add(selectItem);
                        }
                        ((SelectItemAdapter2) departmentRegionSpinner.getAdapter()).notifyDataSetChanged();
                        if (departmentRegionId != -1) {
                            for (int i = 0; i < departmentRegions.size(); i++) {
                                if (((SelectItem) departmentRegions.get(i)).getId().equals(departmentRegionId)) {
                                    departmentRegionSpinner.setSelection(i);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same lookup as selectDepartment for the form-type spinner, matching formType against each
     * entry's id; this spinner has no listener, so nothing else loads.
     */
    private void selectFormType() {
        if (formType != -1) {
            for (int i = 0; i < formTypes.size(); i++) {
                if (((SelectItem) formTypes.get(i)).getId().equals(formType)) {
                    formTypeSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Asks the server which contact users the base form has. It expects a plain comma-separated id
     * list, not JSON.
     */
    private void loadCustomerUserIds() {
        Map<String, String> params = new HashMap<>();
        params.put("id", form.getId() + "");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherBaseForm/getCustomerUserIds", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String res) {

                Log.i("customerUserIds", res);
                // A blank response leaves every user unticked, with no redraw or recount.
                if (!TextUtil.isBlank(res)) {
                    String[] customerUserIds = res.split(",");
                    for (int i = 0; i < customerUserIds.length; i++) {
                        String customerUserId = customerUserIds[i];
                        // Each piece must be a bare integer, or parseInt throws. For example,
                        // "4,9" ticks the users with ids 4 and 9, while "4, 9" fails on " 9".
                        Integer id = Integer.parseInt(customerUserId);
                        for (Object object : customerUsers) {
                            SelectItem selectItem = (SelectItem) object;
                            if (selectItem.getId().equals(id)) {
                                selectItem.setSelected(true);
                            }
                        }
                    }
                    ((SelectItemAdapter2) customerUserListView.getAdapter()).notifyDataSetChanged();
                    updateCustomerUserCount();
                }


            }
        });
    }

    /**
     * Recounts ticked users from the list, so it stays right after clears, reloads and taps. For
     * example, 2 ticked out of 5 shows "（2/5）".
     */
    private void updateCustomerUserCount() {
        customerUserCount = 0;
        Integer total = customerUsers.size();
        for (Object object : customerUsers) {
            SelectItem selectItem = (SelectItem) object;
            if (selectItem.getSelected()) {
                customerUserCount += 1;
            }
        }
        setTextViewText(R.id.lbl_customerUserNamesQuantity, "（" + customerUserCount + "/" + total + "）");
    }


    /**
     * For the xfts task, this sends renew with xftsresult buxufei, the task id and the base form
     * id only. None of the edited fields go out.
     */
    private void submitBuxufei(View view) {
        this.showAskDialogRes(R.string.WARN_REPAIR_ORDER_BUXUFEI, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("id", form.getId() + "");
                params.put("taskId", myTask.getId());
                params.put("xftsresult", "buxufei");
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherBaseForm/renew", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String res) {
                        dismissLoading();
                        JsonResult jsonResult = TextUtil.parseResult(res);
                        if (jsonResult.getSuccess()) {
                            RepairExtinguisherBaseFormEditPanel.this.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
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
     * Rows with id -1 were added locally by the dialog, so they are only dropped from the list.
     * Saved rows are deleted on the server first, and removed locally only after the user
     * dismisses the success alert.
     */
    private void deleteLeiItem(final LeilebItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (item.getId().equals(-1)) {
                    leiItems.remove(item);
                    ((LeilebSelectAdapter) leiListView.getAdapter()).notifyDataSetChanged();
                    updateLeiCount();
                } else {
                    showLoadingRes(R.string.MSG_SUBMIT);
                    Map<String, String> params = new HashMap<>();
                    // The server call takes an "ids" parameter; here it carries this single row's
                    // id.
                    params.put("ids", item.getId() + "");
                    HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherItem/delete", params, RepairExtinguisherBaseFormEditPanel.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                        }

                        @Override
                        public void onSuccess(String res) {
                            dismissLoading();
                            if (TextUtil.isJsonContainer(res)) {
                                JSONObject jsonObject = JSON.parseObject(res);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            leiItems.remove(item);
                                            ((LeilebSelectAdapter) leiListView.getAdapter()).notifyDataSetChanged();
                                            updateLeiCount();
                                        }
                                    });
                                } else {
                                    showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wired to the refuse button for both ddqr and htqr. It completes the task with p_S_ddqrresult
     * cancel and sends no form update first.
     */
    private void cancelRepairOrder(View v) {
        showAskDialogRes(R.string.WARN_REPAIR_ORDER_CANCEL, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> taskParams = new HashMap<>();
                taskParams.put("id", myTask.getId());
                taskParams.put("taskDfKey", myTask.getTaskDfKey());
                taskParams.put("p_B_result", "true");
                taskParams.put("p_S_ddqrresult", "cancel");
                completeTask(taskParams);
            }
        });
    }

    /**
     * Copies the sub-form into the shared fields before selectDepartment runs, so the stored
     * region id is in place when the regions load. The customer comes from the sub-form, while the
     * displayed name is read from the base form's customer.
     */
    public final void fillForm() {
        customer = form.getRepairExtinguisherSubForm().getCustomer();
        departmentId = form.getRepairExtinguisherSubForm().getDepartment().getId();
        departmentRegionId = form.getRepairExtinguisherSubForm().getDepartmentRegion().getId();
        formType = form.getRepairExtinguisherSubForm().getFormType();
        customerNameEdit.setText(form.getCustomer().getName());
        // This server total is shown at once but is replaced when loadLeiItems recomputes the sum
        // from the loaded rows.
        totalPrice = form.getRepairExtinguisherSubForm().getPriceTotalAll();
        setEditTextText(R.id.edt_address, form.getRepairExtinguisherSubForm().getAddress());
        setEditTextText(R.id.edt_addressAlias, form.getRepairExtinguisherSubForm().getAddressAlias());
        setTextViewText(R.id.txt_price_total_all, "￥" + totalPrice + "元");
        longitude = form.getRepairExtinguisherSubForm().getLongitude();
        latitude = form.getRepairExtinguisherSubForm().getLatitude();
        // The address icon is coloured only when both coordinates are present; otherwise it is
        // grey.
        if (longitude != null && latitude != null) {
            addressImage.setImageResource(R.mipmap.address);
        } else {
            addressImage.setImageResource(R.mipmap.address_grey);
        }
        startDateEdit.setText(form.getRepairExtinguisherSubForm().getStartDate());
        // The start-flag controls are hidden because only the new path sends that flag.
        findViewById(R.id.lbl_startFlag).setVisibility(View.GONE);
        findViewById(R.id.switch_startFlag).setVisibility(View.GONE);
        // Spinner selection runs right away from the fields, while the contact users and item rows
        // arrive later through their own requests.
        selectDepartment();
        selectFormType();
        loadCustomerUsers();
        loadLeiItems();
    }

    /**
     * Parses the data array into LeilebItem rows with the same date pattern used for submitting.
     * It replaces the shared list, then updates the count and the total.
     */
    public final void loadLeiItems() {
        Map<String, String> params = new HashMap<>();
        params.put("param_formId", "" + form.getRepairExtinguisherSubForm().getId());
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherItem/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String res) {
                if (TextUtil.isJsonContainer(res)) {
                    JSONObject json = JSON.parseObject(res);
                    if (json.containsKey("data")) {
                        JSONArray objects = json.getJSONArray("data");
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm").create();
                        List list = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<LeilebItem>>() {
                        }.getType());
                        leiItems.clear();
                        leiItems.addAll(list);
                        ((LeilebSelectAdapter) leiListView.getAdapter()).notifyDataSetChanged();
                        updateLeiCount();
                    }
                }
            }
        });
    }

    /**
     * Task modes fetch the base form by the id of the task's business object. A non-JSON response
     * leaves form null and the screen unfilled.
     */
    public final void loadForm() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + myTask.getBusinessObject().getId());
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.repair-service.example/repairExtinguisherBaseForm/get", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String res) {
                dismissLoading();
                if (TextUtil.isJsonContainer(res)) {
                    // fillForm runs only after the form arrives, so every later load in task modes
                    // depends on this response.
                    form = (RepairExtinguisherBaseForm) JsonUtil.parseObject(res, RepairExtinguisherBaseForm.class);
                    fillForm();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the location picker started from the address icon; its result code is
        // not checked. A null data leaves the address and coordinates unchanged.
        if (requestCode == 1 && data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                if (b.containsKey("address")) {
                    EditText address = findViewById(R.id.edt_address);
                    address.setText(b.getString("address"));
                }
                if (b.containsKey("addressAlias")) {
                    EditText addressAlias = findViewById(R.id.edt_addressAlias);
                    addressAlias.setText(b.getString("addressAlias"));
                }

                // lng is read whenever lat is present. A result without lat clears both
                // coordinates and greys the icon.
                if (b.containsKey("lat")) {
                    latitude = b.getDouble("lat");
                    longitude = b.getDouble("lng");
                    addressImage.setImageResource(R.mipmap.address);
                } else {
                    latitude = null;
                    longitude = null;
                    addressImage.setImageResource(R.mipmap.address_grey);
                }
            } else {
                // Extras missing from a returned intent also clear the coordinates.
                latitude = null;
                longitude = null;
                addressImage.setImageResource(R.mipmap.address_grey);
            }
        }
        // The customer picker is started with request code ResultCode.REQUEST_CHILD, and its result is
        // used only when it comes back with ResultCode.RESULT_CUSTOMER_SELECTED; here data and its extras
        // are expected to be present.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CUSTOMER_SELECTED) {
            customer = (Customer) data.getExtras().get("customer");
            // The picked customer decides the department and form type. Moving the department
            // spinner then lets its listener reload the regions.
            departmentId = customer.getDepartment().getId();
            formType = customer.getCustomerType();
            customerNameEdit.setText(customer.getName());
            selectDepartment();
            selectFormType();
            // Reloads contact users for the new customer; if a form is loaded, its saved selection
            // is applied again.
            loadCustomerUsers();
        }
    }


    /**
     * All widget setup and mode handling happen in initViews, after the layout is set.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_extinguisher_base_form_edit_panel);
        this.initViews();
    }

    /**
     * Dismisses the reusable item dialog, which is only hidden between uses, so it does not
     * outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (extinguisherDialog != null) {
            extinguisherDialog.dismiss();
        }
    }

    /**
     * Order matters here: adapters and listeners are attached before the launch extras are read,
     * so fillForm and loadForm find working spinners and lists.
     */
    private void initViews() {
        customerNameEdit = findViewById(R.id.edt_customer_name);
        // Tapping the customer name opens the customer list with repairOrderSelectFlag. Its result
        // returns through onActivityResult under ResultCode.REQUEST_CHILD.
        customerNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepairExtinguisherBaseFormEditPanel.this, CustomerListActivity.class);
                intent.putExtra("repairOrderSelectFlag", true);
                startActivityForResult(intent, ResultCode.REQUEST_CHILD);
            }
        });
        departmentSpinner = findViewById(R.id.spinner_department);
        departmentRegionSpinner = findViewById(R.id.spinner_department_region);
        formTypeSpinner = findViewById(R.id.spinner_formType);
        addressImage = findViewById(R.id.img_address);

        startDateEdit = findViewById(R.id.dp_startDate);
        startFlagSwitch = findViewById(R.id.switch_startFlag);
        customerUserListView = findViewById(R.id.lv_customerUserNames);
        leiListView = findViewById(R.id.lv_lei);
        addLeiButton = findViewById(R.id.btn_add_lei);
        submitButton = findViewById(R.id.btn_submit);
        backButton = findViewById(R.id.btn_back_big);

        agreeButton = findViewById(R.id.btn_agree);
        refuseButton = findViewById(R.id.btn_refuse);

        xufeiButton = findViewById(R.id.btn_xufei);
        buxufeiButton = findViewById(R.id.btn_buxufei);
        shilianButton = findViewById(R.id.btn_shilian);


        this.setToolbarTitle("维修订单信息");
        // Departments and form types come from lists held by the application object, so no request
        // is made for them here.
        MyApplication app = (MyApplication) this.getApplication();
        departments = app.getDepartments();
        departmentRegions = new ArrayList<>();
        formTypes = app.getSiteTypes();
        customerUsers = new ArrayList();
        leiItems = new ArrayList<>();

        departmentSpinner.setAdapter(new SelectItemAdapter2(departments, this));
        // Every department change stores the id and reloads the regions, whether the user picked
        // it or selectDepartment set it.
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                departmentId = ((SelectItem) departments.get(position)).getId();
                loadDepartmentRegions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        departmentRegionSpinner.setAdapter(new SelectItemAdapter2(departmentRegions, this));
        formTypeSpinner.setAdapter(new SelectItemAdapter2(formTypes, this));
        // Request code 1 ties this picker to the first branch of onActivityResult.
        addressImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepairExtinguisherBaseFormEditPanel.this, AMapSelectLocationActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        startDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppUtils.showDatePicker writes the chosen date into the field that submitForm
                // reads.
                AppUtils.showDatePicker(RepairExtinguisherBaseFormEditPanel.this, startDateEdit);
            }
        });

        customerUserListView.setAdapter(new SelectItemAdapter2(customerUsers, this));
        // Tapping a row flips its ticked state and recounts, so the 1-to-3 check in submitForm
        // sees the change.
        customerUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectItem selectItem = (SelectItem) customerUsers.get(position);
                selectItem.setSelected(!selectItem.getSelected());
                ((SelectItemAdapter2) customerUserListView.getAdapter()).notifyDataSetChanged();
                updateCustomerUserCount();

            }
        });
        // onDataChanged lets adapter-side edits refresh the total. itemClick reads the row
        // position from the view's tag and acts only on the delete button.
        leiListView.setAdapter(new LeilebSelectAdapter(leiItems, this, new LeilebSelectAdapter.LeilebSelectListener() {
            @Override
            public void onDataChanged() {
                updateTotalPrice();
            }

            @Override
            public void itemClick(View v) {
                int position = (int) v.getTag();
                if(v.getId() == R.id.btn_delete) {
                    deleteLeiItem((LeilebItem) leiItems.get(position));
                }
            }
        }));


        // One dialog instance is reused for every add; onOk validates the choice and builds a new
        // local row.
        extinguisherDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEI_DIALOG_TYPE);
        extinguisherDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                // A quantity of zero or less is rejected and the dialog stays open.
                if (extinguisherDialog.getQuantity() <= 0) {
                    showErrorAlert("数量必须>0");
                    return;
                }

                //检查重复
                ExtinguisherType objectType = extinguisherDialog.getSelectedType();
                for (Object leiObject : leiItems) {
                    LeilebItem leilebItem = (LeilebItem) leiObject;
                    // Only one row per extinguisher type is allowed, with matching decided by
                    // ExtinguisherType.equals; a repeat shows an error and adds nothing.
                    if (leilebItem.getExtinguisherType().equals(objectType)) {
                        showErrorAlert(objectType.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                // The department price wins when it is set, else the general repair price. For
                // example, a department price of null and a repair price of 12.5 gives 12.5.
                Double price = objectType.getPriceRepairDepartment() == null ? objectType.getPriceRepair() : objectType.getPriceRepairDepartment();
                LeilebItem item = new LeilebItem();
                item.setId(-1);
                item.setItemType(LeilebItem.LEI_DIALOG_TYPE);
                item.setExtinguisherType(objectType);
                item.setExtinguisherTypeId(objectType.getId());
                item.setPrice(price);
                item.setQuantity(extinguisherDialog.getQuantity());
                // With price 12.5 and quantity 4 the row total is 50.0. id -1 marks the row as not
                // yet saved, which deleteLeiItem relies on.
                item.setPriceTotal(item.getPrice() * item.getQuantity());
                item.setApplyTime(new Date());

                leiItems.add(item);

                ((LeilebSelectAdapter) leiListView.getAdapter()).notifyDataSetInvalidated();
                // Refreshes the count label and recomputes the total, including the new row.
                updateLeiCount();
                // hide keeps the dialog for reuse; onDestroy dismisses it.
                extinguisherDialog.hide();

            }
        });

        addLeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extinguisherDialog.open();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepairExtinguisherBaseFormEditPanel.this.onBackPressed();
            }
        });
        // Without extras no mode is set up and action stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            // New mode starts with today's date and opens the customer picker at once, since the
            // form can't be submitted without a customer.
            if (action.equals("new")) {
                Calendar cal = Calendar.getInstance();
                startDateEdit.setText(dateFormat.format(cal.getTime()));
                Intent intent = new Intent(this, CustomerListActivity.class);
                intent.putExtra("repairOrderSelectFlag", true);
                startActivityForResult(intent, ResultCode.REQUEST_CHILD);
            } else if (action.equals("edit")) {
                // Edit mode takes the base form straight from the intent, so no request is needed
                // for it.
                form = (RepairExtinguisherBaseForm) extras.get("repairExtinguisherBaseForm");
                fillForm();
                // The item section is hidden in edit mode, but fillForm still loads the rows and
                // the edit submit still sends them.
                findViewById(R.id.lbl_lei).setVisibility(View.GONE);
                findViewById(R.id.lbl_lei_quantity).setVisibility(View.GONE);
                findViewById(R.id.btn_add_lei).setVisibility(View.GONE);
                leiListView.setVisibility(View.GONE);
            } else if (action.equals("task") || action.equals("viewTask")) {
                // Task screens replace the generic submit with task-specific buttons: ddqr and htqr get
                // agree and refuse, xfts gets xufei, buxufei and shilian. viewTask gets none.
                submitButton.setVisibility(View.GONE);

                // Only one of these flags becomes true; they separate acting on a task from
                // viewing it.
                this.isTask = action.equals("task");
                this.isViewTask = action.equals("viewTask");
                this.myTask = (MyTask) extras.get("myTask");
                // loadForm is asynchronous, so the buttons below are wired before the form
                // arrives.
                loadForm();
                if (isTask) {
                    // ddqr and htqr share agree, which runs submitForm's update-then-complete
                    // path, and refuse, which cancels through cancelRepairOrder.
                    if (myTask.getTaskDfKey().equals("htqr") || myTask.getTaskDfKey().equals("ddqr")) {
                        agreeButton.setVisibility(View.VISIBLE);
                        refuseButton.setVisibility(View.VISIBLE);
                        agreeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitForm(v);
                            }
                        });
                        refuseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelRepairOrder(v);
                            }
                        });
                    } else if (myTask.getTaskDfKey().equals("xfts")) {
                        // xfts gets three actions: xufei submits through submitForm, buxufei
                        // through submitBuxufei, and shilian through confirmShilian.
                        xufeiButton.setVisibility(View.VISIBLE);
                        buxufeiButton.setVisibility(View.VISIBLE);
                        shilianButton.setVisibility(View.VISIBLE);

                        xufeiButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitForm(v);
                            }
                        });
                        buxufeiButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitBuxufei(v);
                            }
                        });
                        shilianButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmShilian(v);
                            }
                        });
                    }
                } else {
                    // viewTask shows no task buttons, and submit stays hidden, so the screen is
                    // read-only apart from the back button.
                    submitButton.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Called after every change to the row list; besides the "（n）" count it recomputes the total,
     * so the two can't drift apart.
     */
    public final void updateLeiCount() {
        setTextViewText(R.id.lbl_lei_quantity, "（" + leiItems.size() + "）");
        updateTotalPrice();
    }


}
