/*
 * Runs one Android screen that creates a lease contract for extinguisher and extinguisher-box
 * items, edits an existing one, or works a task step on one. initViews binds the widgets and
 * listeners, then reads the "action" extra to choose a mode: "new" opens a customer picker, "edit"
 * fills the screen from a form passed in the intent, and "task" or "viewTask" fetch the form for
 * the task's business object before filling it. The chosen customer, the spinner ids, the two item
 * lists, the selected contact users and the running total live in fields. Listeners, activity
 * results and HttpUtil callbacks all change those fields, and submitForm or the task buttons read
 * them to build the posted parameters. Each finishing request ends with a success alert whose
 * confirmation closes the screen, and most paths also return RESULT_CHANGED.
 */
package com.melvoza.taskActivity.leaseExtinguisher;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.melvoza.activity.CustomerUserEditActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.dialog.ExtinguisherItemAddDialog;
import com.melvoza.model.Customer;
import com.melvoza.model.CustomerUser;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeilebItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import app.adapter.LeilebSelectAdapter;
import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * All screen state sits in public fields that the click listeners and the asynchronous HttpUtil
 * callbacks change in place. The adapters wrap the same list objects, so any change to a list must
 * be followed by a notify call on its adapter, and then by a refresh of the matching label or
 * count.
 */
public class LeaseExtinguisherBaseFormEditPanel extends BaseToolbarActivity {

    /**
     * Shows leiItems through a LeilebSelectAdapter. Every entry carries an ExtinguisherType,
     * because it comes from leiDialog or from the server.
     */
    public ListViewForScrollView leiListView;
    /**
     * Shows lebItems through a LeilebSelectAdapter. Every entry carries an ExtinguisherboxType,
     * because it comes from lebDialog.
     */
    public ListViewForScrollView lebListView;
    /**
     * Departments, contract types and settlement types are shared lists taken from MyApplication.
     * Regions and customer users are built here by network replies. Each adapter holds the list
     * object itself, so these lists are cleared and refilled, never replaced, or the spinners
     * would keep showing stale data.
     */
    public List<SelectItem> departments;
    public List<SelectItem> regions;
    public List<SelectItem> contractTypes;
    public List<SelectItem> settlementTypes;
    public List<SelectItem> customerUsers;
    public List<LeilebItem> leiItems;
    public List<LeilebItem> lebItems;
    public ExtinguisherItemAddDialog leiDialog;
    public ExtinguisherItemAddDialog lebDialog;
    public Button addLeiButton;
    public Button addLebButton;
    public Button submitButton;
    public Button backButton8;
    public Button agreeButton;
    public Button refuseButton;
    public Button renewLoseButton;
    public Button renewButton;
    public Button signLoseButton;
    /**
     * Latitude and longitude are null until a map point is picked or loaded. The "new" submit then
     * sends empty strings, while the edit and task submits leave the keys out.
     */
    public Double latitude;
    public Double longitude;
    public ImageView addressImage;
    /**
     * One of "new", "edit", "task" or "viewTask", taken from the intent extras. initViews and
     * submitForm both branch on it, and submitForm does nothing for "viewTask".
     */
    public String action;
    public Customer customer;
    public EditText customerNameField;
    public MyTask myTask;
    public LeaseExtinguisherBaseForm form;
    public Spinner departmentSpinner;
    public Spinner regionSpinner;
    public Spinner contractTypeSpinner;
    public Spinner settlementTypeSpinner;
    public EditText startDateField;
    public EditText endDateField;
    public EditText memoField;
    public EditText serviceDateActualField;
    public EditText serviceDateProjectedField;
    public ImageButton addCustomerUserButton;
    public Switch startFlagSwitch;
    public ListViewForScrollView customerUserListView;
    /**
     * isTask and isViewTask are set together from action, so at most one of them is true. isTask
     * decides which task buttons get shown.
     */
    public Boolean isTask = Boolean.FALSE;
    public Boolean isViewTask = Boolean.FALSE;
    /**
     * -1 means nothing to preselect. selectDepartment, selectContractType, selectSettlementType
     * and loadRegions skip their search while the matching id is still -1.
     */
    public Integer departmentId = -1;
    public Integer contractTypeId = -1;
    public Integer regionId = -1;
    public Integer settlementTypeId = -1;
    /**
     * Kept up to date by refreshCustomerUserCount. submitForm only accepts values from 1 to 10.
     */
    public Integer selectedCustomerUserCount = 0;
    /**
     * Fixed yyyy-MM-dd form. Because it is zero-padded, submitForm can compare start and end dates
     * as plain strings.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sum of every item's priceTotal, rebuilt by setPriceTotalText. fillForm seeds it from the
     * server value, and it is posted as priceTotalAll.
     */
    public Double totalPrice = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_edit);

        this.initViews();

    }

    /**
     * Dismisses both item dialogs, because a dialog still showing when its activity is destroyed
     * leaks its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(leiDialog!=null){leiDialog.dismiss();}
        if(lebDialog!=null){lebDialog.dismiss();}
    }

    private void initViews(){
        customerNameField = (EditText)this.findViewById(R.id.edt_customer_name);
        // Tapping the customer name opens the customer list in contract-select mode.
        // onActivityResult handles the reply under REQUEST_CHILD and reads it only when the result
        // is RESULT_CUSTOMER_SELECTED.
        customerNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaseExtinguisherBaseFormEditPanel.this, CustomerListActivity.class);
                intent.putExtra("contractSelectFlag", true);
                startActivityForResult(intent, ResultCode.REQUEST_CHILD.intValue());
            }
        });
        departmentSpinner = (Spinner)this.findViewById(R.id.spinner_department);
        regionSpinner = (Spinner)this.findViewById(R.id.spinner_department_region);
        contractTypeSpinner = (Spinner)this.findViewById(R.id.spinner_formType);
        settlementTypeSpinner = (Spinner)this.findViewById(R.id.spinner_settlementType);
        addressImage=(ImageView)this.findViewById(R.id.img_address);
        startDateField=(EditText)findViewById(R.id.dp_startDate);
        endDateField=(EditText)findViewById(R.id.dp_endDate);
        memoField = (EditText)this.findViewById(R.id.edt_memo);
        serviceDateActualField=(EditText)findViewById(R.id.dp_serviceDateActual);
        serviceDateProjectedField=(EditText)findViewById(R.id.dp_serviceDateProjected);
        startFlagSwitch=(Switch)this.findViewById(R.id.switch_startFlag);
        addCustomerUserButton=(ImageButton)this.findViewById(R.id.btn_add_customer_user);
        customerUserListView=(ListViewForScrollView) findViewById(R.id.lv_customerUserNames);
        leiListView =(ListViewForScrollView)this.findViewById(R.id.lv_lei);
        lebListView =(ListViewForScrollView)this.findViewById(R.id.lv_leb);
        addLeiButton=(Button)this.findViewById(R.id.btn_add_lei);
        addLebButton=(Button)this.findViewById(R.id.btn_add_leb);
        submitButton=(Button)this.findViewById(R.id.btn_submit);
        backButton8=(Button)this.findViewById(R.id.btn_back_big);
        agreeButton=(Button)this.findViewById(R.id.btn_agree);
        refuseButton=(Button)this.findViewById(R.id.btn_refuse);
        renewLoseButton=(Button)this.findViewById(R.id.btn_xufei);
        renewButton=(Button)this.findViewById(R.id.btn_buxufei);
        signLoseButton=(Button)this.findViewById(R.id.btn_shilian);
        setToolbarTitle("合同信息");

        // Department, contract type and settlement type lists come already loaded from the
        // application object and are not fetched here. If any of them is empty, its spinner has no
        // selection and submitForm stops at that check.
        MyApplication application = (MyApplication)getApplication();
        this.departments = application.getDepartments();
        this.regions = new ArrayList<SelectItem>();
        this.contractTypes = application.getContractTypes();
        this.settlementTypes = application.getSettlementTypes();
        this.customerUsers = new ArrayList<>();
        this.leiItems = new ArrayList<LeilebItem>();
        this.lebItems = new ArrayList<LeilebItem>();

        departmentSpinner.setAdapter(new SelectItemAdapter2(departments, this));
        // Runs on every selection, including the ones made in code by selectDepartment. Each run
        // stores the new departmentId and reloads the region list, so the region spinner always
        // follows the chosen department.
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                departmentId = departments.get(position).getId();
                loadRegions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        regionSpinner.setAdapter(new SelectItemAdapter2(regions, this));
        contractTypeSpinner.setAdapter(new SelectItemAdapter2(contractTypes, this));
        settlementTypeSpinner.setAdapter(new SelectItemAdapter2(settlementTypes, this));

        // Request code 1 marks the map location picker. onActivityResult checks this number to
        // read address, alias and coordinates from the reply.
        addressImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaseExtinguisherBaseFormEditPanel.this, AMapSelectLocationActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // All four date fields open the same picker. showDatePickerDialog also looks at the field
        // id, so changing the start date rewrites the end date.
        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(startDateField);
            }
        });
        endDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(endDateField);
            }
        });
        serviceDateActualField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(serviceDateActualField);
            }
        });
        serviceDateProjectedField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(serviceDateProjectedField);
            }
        });

        customerUserListView.setAdapter(new SelectItemAdapter2(customerUsers, this));
        // Tapping a contact row flips its selected flag, redraws the list and recounts. submitForm
        // later turns the flagged rows into param_customerUserIds.
        customerUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SelectItem selectItem = customerUsers.get(position);
                selectItem.setSelected(!selectItem.getSelected());
                ((SelectItemAdapter2)customerUserListView.getAdapter()).notifyDataSetChanged();
                refreshCustomerUserCount();
            }
        });

        // The adapter reports quantity or price changes through onDataChanged, which only
        // recomputes the total. Row buttons carry their list position in the view tag, and only
        // the delete button id leads to an action.
        leiListView.setAdapter(new LeilebSelectAdapter(leiItems, this, new LeilebSelectAdapter.LeilebSelectListener() {
            @Override
            public void onDataChanged() {
                setPriceTotalText();
            }

            @Override
            public void itemClick(View view) {
                int position = (Integer) view.getTag();
                if (view.getId() == R.id.btn_delete) {
                    confirmDeleteLei(leiItems.get(position));
                }
            }
        }));
        lebListView.setAdapter(new LeilebSelectAdapter(lebItems, this, new LeilebSelectAdapter.LeilebSelectListener() {
            @Override
            public void onDataChanged() {
                setPriceTotalText();
            }

            @Override
            public void itemClick(View view) {
                int position = (Integer) view.getTag();
                if (view.getId() == R.id.btn_delete) {
                    confirmDeleteLeb(lebItems.get(position));
                }
            }
        }));

        // Adds a new extinguisher row after checking that the quantity is above zero and that the
        // same ExtinguisherType is not already listed. Each failed check shows an alert and
        // returns, leaving the dialog open.
        leiDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEI_DIALOG_TYPE);
        leiDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                if (leiDialog.getQuantity().intValue() <= 0) {
                    showErrorAlert("数量必须>0");
                    return;
                }
                ExtinguisherType type = leiDialog.getSelectedType();
                // Duplicates are found with ExtinguisherType.equals, so at most one row exists per
                // type. The user changes the quantity in the existing row instead of adding a
                // second one.
                for (LeilebItem leilebItem : leiItems) {
                    if (leilebItem.getExtinguisherType().equals(type)) {
                        showErrorAlert(type.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }
                // 优先使用部门价格
                Double price = type.getPriceNormalDepartment() == null ? type.getPriceNormal()
                        : type.getPriceNormalDepartment();
                // The department price is used when present, otherwise the normal price. Id -1
                // marks a row the server has not saved yet, so confirmDeleteLei removes it only on
                // the device. priceTotal is price times quantity, for example 120.0 × 3 = 360.0.
                LeilebItem item = new LeilebItem();
                item.setId(-1);
                item.setItemType(LeilebItem.LEI_DIALOG_TYPE);
                item.setExtinguisherType(type);
                item.setExtinguisherTypeId(type.getId());
                item.setPrice(price);
                item.setQuantity(leiDialog.getQuantity());
                item.setPriceTotal(item.getPrice() * item.getQuantity().intValue());
                item.setApplyTime(new Date());
                leiItems.add(item);
                ((LeilebSelectAdapter)leiListView.getAdapter()).notifyDataSetInvalidated();
                refreshLabelCounts();
                leiDialog.hide();
            }
        });

        // Works like leiDialog, checking duplicates by ExtinguisherboxType. The box price always
        // comes from getPriceNormal, with no department price.
        lebDialog = new ExtinguisherItemAddDialog(this, LeilebItem.LEB_DIALOG_TYPE);
        lebDialog.setListener(new ExtinguisherItemAddDialog.OnOkListener() {
            @Override
            public void onOk() {
                if (lebDialog.getQuantity().intValue() <= 0) {
                    showErrorAlert("数量必须>0");
                    return;
                }
                ExtinguisherboxType type = lebDialog.getSelectedBoxType();
                for (LeilebItem leilebItem : lebItems) {
                    if (leilebItem.getExtinguisherboxType().equals(type)) {
                        showErrorAlert(type.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }
                LeilebItem item = new LeilebItem();
                item.setId(-1);
                item.setItemType(LeilebItem.LEB_DIALOG_TYPE);
                item.setExtinguisherboxType(type);
                item.setExtinguisherboxTypeId(type.getId());
                item.setPrice(type.getPriceNormal());
                item.setQuantity(lebDialog.getQuantity());
                item.setPriceTotal(item.getPrice() * item.getQuantity().intValue());
                item.setApplyTime(new Date());
                lebItems.add(item);
                ((LeilebSelectAdapter)lebListView.getAdapter()).notifyDataSetInvalidated();
                refreshLabelCounts();
                lebDialog.hide();
            }
        });

        addCustomerUserButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Opens the contact editor only once a customer with an id other than -1 is
                // chosen, and passes a blank CustomerUser with id 0 bound to that customer. A
                // RESULT_CUSTOMER_USER_SAVED reply reloads the contact list.
                if(customer != null && customer.getId().intValue() != -1){
                    Intent intent = new Intent(LeaseExtinguisherBaseFormEditPanel.this, CustomerUserEditActivity.class);
                    CustomerUser customerUser = new CustomerUser();
                    customerUser.setId(0);
                    customerUser.setCustomerId(customer.getId());
                    intent.putExtra("customerUser", customerUser);
                    startActivityForResult(intent, ResultCode.REQUEST_CHILD.intValue());
                }
            }
        });

        addLeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leiDialog.open();
            }
        });

        addLebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lebDialog.open();
            }
        });

        // The generic submit button. The task modes hide it and wire the agree, renew and sign
        // buttons to submitForm or other handlers instead.
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                submitForm(view);
            }
        });

        backButton8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // The service date widgets start hidden. Only the "edit" branch below shows them again,
        // because only the edit submit sends those dates.
        findViewById(R.id.lbl_serviceDateActual).setVisibility(View.GONE);
        findViewById(R.id.lbl_serviceDateProjected).setVisibility(View.GONE);
        serviceDateActualField.setVisibility(View.GONE);
        serviceDateProjectedField.setVisibility(View.GONE);
        findViewById(R.id.img_dp_serviceDateActual).setVisibility(View.GONE);
        findViewById(R.id.img_dp_serviceDateProjected).setVisibility(View.GONE);
        AppUtils.takeFocusOnTouch((ScrollView)findViewById(R.id.sv));

        // Without extras the screen stays in its empty state and no mode is chosen.
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            return;
        }

        action = bundle.getString("action");
        // New contracts default to a one-year term, from today to the same day one year later. The
        // customer picker opens at once, because submitForm refuses to continue without a
        // customer.
        if(action.equals("new")){
            // 默认合同期限为一年
            Calendar calendar = Calendar.getInstance();
            startDateField.setText(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.YEAR, 1);
            endDateField.setText(dateFormat.format(calendar.getTime()));
            Intent intent = new Intent(this, CustomerListActivity.class);
            intent.putExtra("contractSelectFlag", true);
            startActivityForResult(intent, ResultCode.REQUEST_CHILD.intValue());
        }else if(action.equals("edit")){
            // Edit hides the item lists and the total, because the edit submit sends no item data.
            // The form comes from the intent, so it can be filled right away with no request.
            hideItemViews();
            form = (LeaseExtinguisherBaseForm)bundle.get("leaseExtinguisherBaseForm");
            findViewById(R.id.lbl_serviceDateActual).setVisibility(View.VISIBLE);
            findViewById(R.id.lbl_serviceDateProjected).setVisibility(View.VISIBLE);
            serviceDateActualField.setVisibility(View.VISIBLE);
            serviceDateProjectedField.setVisibility(View.VISIBLE);
            findViewById(R.id.img_dp_serviceDateActual).setVisibility(View.VISIBLE);
            findViewById(R.id.img_dp_serviceDateProjected).setVisibility(View.VISIBLE);
            fillForm();
        }else if(action.equals("task") || action.equals("viewTask")){
            submitButton.setVisibility(View.GONE);
            isTask = action.equals("task");
            isViewTask = action.equals("viewTask");
            myTask = (MyTask)bundle.get("myTask");
            setToolbarTitle(myTask.getDfName() + " - " + myTask.getTaskName());
            loadForm();
            if(isTask){
                // Task keys "htqr" and "ywbg" show agree and refuse. "xztx" shows three renewal
                // buttons. Any other key shows no buttons at all.
                if(!myTask.getTaskDfKey().equals("htqr") && !myTask.getTaskDfKey().equals("ywbg")){
                    if(myTask.getTaskDfKey().equals("xztx")){//续租提醒
                        // In this mode renewLoseButton posts the renewal through submitForm's
                        // "xztx" branch with xztxresult "xuzu". renewButton runs renewContract,
                        // and signLoseButton runs signLoseRenew.
                        renewLoseButton.setVisibility(View.VISIBLE);
                        renewButton.setVisibility(View.VISIBLE);
                        signLoseButton.setVisibility(View.VISIBLE);
                        renewLoseButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                submitForm(view);
                            }
                        });
                        renewButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                renewContract(view);
                            }
                        });
                        signLoseButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                signLoseRenew(view);
                            }
                        });
                    }
                }else{
                    // Agree goes through submitForm, which first updates the sub form and then
                    // completes the task. Refuse completes the task directly with a cancel result.
                    agreeButton.setVisibility(View.VISIBLE);
                    refuseButton.setVisibility(View.VISIBLE);
                    agreeButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            submitForm(view);
                        }
                    });
                    refuseButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            cancelContract(view);
                        }
                    });
                }
            }else{
                submitButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the picker on the date already in the field. If the text cannot be parsed, for example
     * when the field is empty, it opens on today. DatePicker months start at 0, like Calendar
     * months, so they can be passed across without any shift.
     */
    private void showDatePickerDialog(EditText field){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String text = field.getText().toString();
        Date date;
        try {
            date = format.parse(text);
        } catch (Exception e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, dayOfMonth);
                field.setText(format.format(selected.getTime()));
                // 选择开始日期后，结束日期自动设为一年后
                if (field.getId() == R.id.dp_startDate) {
                    field.getText().toString();
                    try {
                        // Choosing a start date always sets the end date to exactly one year
                        // later, and replaces any end date entered before. Choosing a start date
                        // of the 5th of some month sets the end to the 5th of that month a year
                        // on.
                        selected.add(Calendar.YEAR, 1);
                        setEditTextText(R.id.dp_endDate, format.format(selected.getTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Cancel only writes to stdout, so the field keeps its old value.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.BTN_CANCEL_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                System.out.println("BUTTON_NEGATIVE~~");
            }
        });
        dialog.show();
    }

    /**
     * 确认删除灭火器条目
     * @param leiItem
     */
    private void confirmDeleteLei(LeilebItem leiItem) {
        // Rows with id -1 exist only on the device and are removed at once. Saved rows are deleted
        // on the server by id first, and the loading indicator is shown while the request runs.
        this.showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if(leiItem.getId().equals(-1)){
                    leiItems.remove(leiItem);
                    ((LeilebSelectAdapter)leiListView.getAdapter()).notifyDataSetChanged();
                    refreshLabelCounts();
                }else{
                    //删除数据
                    showLoadingRes(R.string.MSG_SUBMIT);
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("ids",""+leiItem.getId());

                    // 使用异步回调
                    HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherItem/delete",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String jsonResult) {

                            dismissLoading();
                            // A reply that is not JSON ends here with no message, after the
                            // loading indicator has already been dismissed.
                            if(!TextUtil.isJsonContainer(jsonResult)) return;
                            JSONObject resultJSON = JSON.parseObject(jsonResult);
                            if(resultJSON.getBoolean("success")){
                                // The row is removed from the list only when the user closes the
                                // success alert, so the list matches the server only after that
                                // tap.
                                showAlertResThen(R.string.MSG_DELETE_SUCCESS,new BaseActivity.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        //重新刷新界面
                                        leiItems.remove(leiItem);
                                        ((LeilebSelectAdapter)leiListView.getAdapter()).notifyDataSetChanged();
                                        refreshLabelCounts();
                                    }
                                });
                            }else{
                                showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                            }
                        }
                        @Override
                        public void onError() {
                            dismissLoading();
                            showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                        }

                    });
                }
            }
        });

    }

    /**
     * 确认删除灭火器箱条目
     * @param lebItem
     */
    private void confirmDeleteLeb(LeilebItem lebItem) {
        this.showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Same flow as confirmDeleteLei, but for box rows and the box item delete
                // endpoint. A reply that is not JSON is ignored here as well.
                if(lebItem.getId().equals(-1)){
                    lebItems.remove(lebItem);
                    ((LeilebSelectAdapter)lebListView.getAdapter()).notifyDataSetChanged();
                    refreshLabelCounts();
                }else{
                    //删除数据
                    showLoadingRes(R.string.MSG_SUBMIT);
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("ids",""+lebItem.getId());

                    // 使用异步回调
                    HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherboxItem/delete",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String jsonResult) {
                            dismissLoading();
                            if(TextUtil.isJsonContainer(jsonResult)){
                                JSONObject resultJSON = JSON.parseObject(jsonResult);
                                if(resultJSON.getBoolean("success")){
                                    showAlertResThen(R.string.MSG_DELETE_SUCCESS,new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            lebItems.remove(lebItem);
                                            ((LeilebSelectAdapter)lebListView.getAdapter()).notifyDataSetChanged();
                                            refreshLabelCounts();
                                        }
                                    });
                                }else{
                                    showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                                }
                            }
                        }
                        @Override
                        public void onError() {
                            dismissLoading();
                            showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                        }
                    });
                }
            }
        });

    }

    /**
     * Posts renew with xztxresult=buxuzu for this base form and task after confirmation. On
     * success it returns RESULT_CHANGED and closes.
     */
    private void renewContract(View view){
        this.showAskDialogRes(R.string.WARN_CONTRACT_BUXUFEI, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {

                Map<String, String> params = new HashMap<String, String>();

                // Posts the base form id, not the sub form id that the update calls use, together
                // with the task id. On this path xztxresult is always "buxuzu".
                params.put("id",""+form.getId());
                params.put("taskId",myTask.getId());
                params.put("xztxresult","buxuzu") ;

                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherBaseForm/renew",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }
                    @Override
                    public void onSuccess(String jsonResult) {
                        dismissLoading();
                        JsonResult result  = TextUtil.parseResult(jsonResult);
                        if(result.getSuccess()){
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS,new BaseActivity.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    //回退表单并刷新
                                    setResult(ResultCode.RESULT_CHANGED.intValue());
                                    finish();
                                }
                            });
                        }else{
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
            }
        });

    }



    /**
     * Sends two requests in order. signHuikuLose runs first with the base form id, and only after
     * it reports success is the renewal posted with xztxresult "bnlxdkh". Either failure stops the
     * chain with an error alert.
     */
    private void signLoseRenew(View view){
        this.showAskDialogRes(R.string.WARN_CONTRACT_SHILIAN, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("baseFormId",""+form.getId());

                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherSubForm/signHuikuLose",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }
                    @Override
                    public void onSuccess(String jsonResult) {
                        dismissLoading();
                        JsonResult result  = TextUtil.parseResult(jsonResult);
                        if(result.getSuccess()){
                            // A new parameter map is built for the second request, and the loading
                            // indicator is shown again because the first callback dismissed it.
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("id",""+form.getId());
                            params.put("taskId",myTask.getId());
                            params.put("xztxresult","bnlxdkh") ;

                            showLoadingRes(R.string.MSG_SUBMIT);

                            HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherBaseForm/renew",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){
                                @Override
                                public void onError() {
                                    dismissLoading();
                                    showSystemError();
                                }
                                @Override
                                public void onSuccess(String jsonResult) {
                                    dismissLoading();
                                    JsonResult result  = TextUtil.parseResult(jsonResult);
                                    if(result.getSuccess()){
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS,new BaseActivity.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                //回退表单并刷新
                                                setResult(ResultCode.RESULT_CHANGED.intValue());
                                                finish();
                                            }
                                        });
                                    }else{
                                        showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                    }
                                }
                            });

                        }else{
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
            }
        });

    }

    /**
     * Refusing completes the task with p_B_result "true" and p_S_htqrresult "cancel", without
     * updating the form first.
     */
    private void cancelContract(View view){
        this.showAskDialogRes(R.string.WARN_CONTRACT_CANCEL, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("id",myTask.getId());
                params.put("taskDfKey",myTask.getTaskDfKey());
                params.put("p_B_result", "true") ;
                params.put("p_S_htqrresult", "cancel");

                completeTask(params);

            }
        });

    }
    private void submitForm(View view){
        leiListView.clearFocus();
        lebListView.clearFocus();

        // Checks run in this order and stop at the first failure: customer, the four spinners,
        // address, date order, contact count and, for "new" only, at least one extinguisher row.
        if(customer == null){
            showErrorAlertRes(R.string.ERROR_EMPYT_CUSTOMER);
            return;
        }

        if(departmentSpinner.getSelectedItem() == null){
            showErrorAlertRes(R.string.ERROR_EMPYT_DEPARTMENT);
            return;
        }

        if(regionSpinner.getSelectedItem() == null){
            showErrorAlertRes(R.string.ERROR_EMPYT_DEPARTMENT_REGION);
            return;
        }

        if(contractTypeSpinner.getSelectedItem() == null){
            showErrorAlertRes(R.string.ERROR_EMPYT_CONTRACT_TYPE);
            return;
        }

        if(settlementTypeSpinner.getSelectedItem() == null){
            showErrorAlertRes(R.string.ERROR_EMPYT_SETTLEMENT_TYPE);
            return;
        }

        if(getEditTextValue(R.id.edt_address).trim().equals("")){
            showErrorAlertRes(R.string.ERROR_EMPTY_ADDRESS);
            return;
        }

        // Both values are zero-padded yyyy-MM-dd strings, so string order matches date order.
        // Equal dates pass, and an empty start field sorts before any date, so it passes too.
        if(getEditTextValue(R.id.dp_startDate).compareTo(getEditTextValue(R.id.dp_endDate)) > 0){
            showErrorAlertRes(R.string.ERROR_START_END_DATE);
            return;
        }
        /**
         * 判断是否多选
         */
        if(selectedCustomerUserCount == 0 || selectedCustomerUserCount >10){
            // Runs when no contact is selected or more than ten are. Counts from 1 to 10 pass.
            showErrorAlertRes(R.string.ERROR_CUSTOMERUSER_QUANTITY);
            return;
        }

        if(action.equals("new")){
            if(leiItems.size() == 0){
                showErrorAlertRes(R.string.ERROR_EMPTY_LEI);
                return;
            }
        }

        // The ids are read from the spinners at submit time and overwrite the defaults that came
        // from the customer or the form, so whatever the user last chose is what gets sent.
        departmentId = ((SelectItem)departmentSpinner.getSelectedItem()).getId();
        regionId = ((SelectItem)regionSpinner.getSelectedItem()).getId();
        contractTypeId = ((SelectItem)contractTypeSpinner.getSelectedItem()).getId();
        settlementTypeId = ((SelectItem)settlementTypeSpinner.getSelectedItem()).getId();

        // Read once before the confirm dialog opens, so the callbacks post the values the fields
        // held at validation time.
        String startDate=getEditTextValue(R.id.dp_startDate);
        String endDate=getEditTextValue(R.id.dp_endDate);
        String serviceDateActual=getEditTextValue(R.id.dp_serviceDateActual);
        String serviceDateProjected=getEditTextValue(R.id.dp_serviceDateProjected);
        boolean startFlag=startFlagSwitch.isChecked();
        // Creates the contract with id "-1". Sub form fields take the leaseExtinguisherSubForm.
        // prefix, the lease year is always "1" and bindServiceNumberFlag is always "true".
        if(action.equals("new")){
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id","-1");
                    params.put("customer.id",customer.getId().toString());
                    params.put("department.id",departmentId.toString());
                    params.put("departmentRegion.id",regionId.toString());
                    params.put("leaseExtinguisherSubForm.formType",contractTypeId.toString());
                    params.put("leaseExtinguisherSubForm.settlementType",settlementTypeId.toString());
                    params.put("leaseExtinguisherSubForm.leaseYear","1");
                    params.put("address", getEditTextValue(R.id.edt_address));
                    params.put("addressAlias", getEditTextValue(R.id.edt_addressAlias));
                    params.put("leaseExtinguisherSubForm.memo", getEditTextValue(R.id.edt_memo));
                    params.put("leaseExtinguisherSubForm.latitude", latitude==null? "":latitude.toString());
                    params.put("leaseExtinguisherSubForm.longitude", longitude==null? "":longitude.toString());
                    params.put("leaseExtinguisherSubForm.param_start_date",startDate);
                    params.put("leaseExtinguisherSubForm.param_end_date",endDate);
                    params.put("leaseExtinguisherSubForm.param_start_result", startFlag? "true" :"false");
                    params.put("leaseExtinguisherSubForm.bindServiceNumberFlag","true");
                    params.put("leaseExtinguisherSubForm.priceTotalAll",totalPrice.toString());

                    // Joins the ids of selected contacts. Selected ids 3 and 7 give "3,7,", and
                    // the trailing comma is then removed to give "3,7".
                    String customerUserIds = "";
                    for(SelectItem selectItem:customerUsers){
                        if(selectItem.getSelected()){
                            customerUserIds += selectItem.getId()+",";
                        }
                    }
                    customerUserIds = customerUserIds.endsWith(",") ? customerUserIds.substring(0,customerUserIds.length()-1) : customerUserIds;
                    params.put("param_customerUserIds",customerUserIds);
                    Gson gson =new Gson();
                    // Items are turned into JSON with default Gson settings here, so dates use
                    // Gson's default format. The task branches instead set "yyyy-MM-dd HH:mm" for
                    // the same item lists.
                    params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher",gson.toJson(leiItems));
                    params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox",gson.toJson(lebItems));

                    showLoadingRes(R.string.MSG_SUBMIT);

                    HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherBaseForm/save",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }
                        @Override
                        public void onSuccess(String jsonResult) {

                            dismissLoading();

                            // The reply is read as JsonResult. A null success flag gives the
                            // generic failure alert, false shows the server's message, and a reply
                            // that is not JSON shows nothing.
                            if(TextUtil.isJsonContainer(jsonResult)){
                                Gson gson = new Gson();
                                JsonResult result  = gson.fromJson(jsonResult,new TypeToken<JsonResult>(){}.getType());
                                if(result.getSuccess() != null){
                                    if(result.getSuccess()){

                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS,new BaseActivity.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                //回退表单并刷新
                                                AppUtils.needRefresh=Boolean.TRUE;
                                                finish();

                                            }
                                        });
                                    }else{
                                        String message = result.getMessage();
                                        showErrorAlert(message);
                                    }
                                }else{
                                    showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                }
                            }
                        }
                    });
                }
            });
        }else if(action.equals("edit")){
            // Edit sends the sub form id and unprefixed field names, adds memo and both service
            // dates, and sends no item data, which matches the hidden item lists.
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Map<String, String> params = new HashMap<String, String>();
                    // On this path the sub form id is the one sent as "id", not the base form id.
                    String id =String.valueOf(form.getLeaseExtinguisherSubForm().getId());
                    params.put("id",""+id);
                    params.put("customer.id",customer.getId().toString());
                    params.put("department.id",departmentId.toString());
                    params.put("departmentRegion.id",regionId.toString());
                    params.put("formType",contractTypeId.toString());
                    params.put("settlementType",settlementTypeId.toString());
                    params.put("address",getEditTextValue(R.id.edt_address));
                    params.put("memo",getEditTextValue(R.id.edt_memo));
                    params.put("addressAlias",getEditTextValue(R.id.edt_addressAlias));
                    // Coordinates are sent only when known, so a missing point leaves the server's
                    // stored values alone.
                    if(latitude != null){
                        params.put("latitude",""+latitude);
                    }
                    if(longitude != null){
                        params.put("longitude",""+longitude);
                    }
                    params.put("param_start_date",startDate);
                    params.put("param_end_date",endDate);
                    params.put("param_service_date_actual",serviceDateActual);
                    params.put("param_service_date_projected",serviceDateProjected);
                    String customerUserIds = "";
                    for(SelectItem selectItem:customerUsers){
                        if(selectItem.getSelected()){
                            customerUserIds += selectItem.getId()+",";
                        }
                    }

                    customerUserIds = customerUserIds.endsWith(",") ? customerUserIds.substring(0,customerUserIds.length()-1) : customerUserIds;

                    params.put("param_customerUserIds",customerUserIds);

                    System.out.println(params);

                    showLoadingRes(R.string.MSG_SUBMIT);

                    HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherSubForm/update",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }
                        @Override
                        public void onSuccess(String jsonResult) {
                            dismissLoading();
                            JsonResult result  = TextUtil.parseResult(jsonResult);
                            if(result.getSuccess()){
                                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS,new BaseActivity.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        //回退表单并刷新
                                        setResult(ResultCode.RESULT_CHANGED.intValue());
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
        }else if(action.equals("task")){
            // For "htqr" and "ywbg" the sub form is updated first, items and total included. Only
            // after that update succeeds is the task completed.
            if (myTask.getTaskDfKey().equals("ywbg")||myTask.getTaskDfKey().equals("htqr")){
                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, String> params = new HashMap<String, String>();
                        String id =String.valueOf(form.getLeaseExtinguisherSubForm().getId());
                        params.put("id",""+id);
                        params.put("department.id",departmentId.toString());
                        params.put("departmentRegion.id",regionId.toString());
                        params.put("formType",contractTypeId.toString());
                        params.put("settlementType",settlementTypeId.toString());
                        params.put("address",getEditTextValue(R.id.edt_address));
                        params.put("addressAlias",getEditTextValue(R.id.edt_addressAlias));

                        if(latitude != null){
                            params.put("latitude",""+latitude);
                        }
                        if(longitude != null){
                            params.put("longitude",""+longitude);
                        }
                        params.put("param_start_date",startDate);
                        params.put("param_end_date",endDate);
                        // totalPrice holds the server value from fillForm, or the sum rebuilt by
                        // setPriceTotalText if the item lists have changed since.
                        params.put("priceTotalAll",""+totalPrice);

                        String customerUserIds = "";
                        for(SelectItem selectItem:customerUsers){
                            if(selectItem.getSelected()){
                                customerUserIds += selectItem.getId()+",";
                            }
                        }

                        customerUserIds = customerUserIds.endsWith(",") ? customerUserIds.substring(0,customerUserIds.length()-1) : customerUserIds;

                        params.put("param_customerUserIds",customerUserIds);
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        params.put("param_modifiedData_extinguisher",gson.toJson(leiItems));
                        params.put("param_modifiedData_extinguisherbox",gson.toJson(lebItems));
                        showLoadingRes(R.string.MSG_SUBMIT);

                        HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherSubForm/update",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }
                            @Override
                            public void onSuccess(String jsonResult) {
                                dismissLoading();
                                JsonResult result  = TextUtil.parseResult(jsonResult);
                                if(result.getSuccess()){
                                    // The update succeeded, so completeTask closes the task with
                                    // p_B_result "true". Only "htqr" also adds p_S_htqrresult
                                    // "ok".
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("id",myTask.getId());
                                    params.put("taskDfKey",myTask.getTaskDfKey());
                                    params.put("p_B_result", "true") ;
                                    if(myTask.getTaskDfKey().equals("htqr")){
                                        params.put("p_S_htqrresult","ok");
                                    }
                                    completeTask(params);
                                }else{
                                    showErrorAlert(result.getMessage());
                                }
                            }
                        });
                    }
                });
            } else if (myTask.getTaskDfKey().equals("xztx")){
                // The "xztx" agree path posts the renewal with the base form id, sub-form-prefixed
                // fields, the items and xztxresult "xuzu", all in one request.
                showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, String> params = new HashMap<String, String>();
                        String id =String.valueOf(form.getId());
                        params.put("id",""+id);

                        params.put("leaseExtinguisherSubForm.address",getEditTextValue(R.id.edt_address));
                        params.put("leaseExtinguisherSubForm.addressAlias",getEditTextValue(R.id.edt_addressAlias));
                        if(latitude != null){
                            params.put("leaseExtinguisherSubForm.latitude",""+latitude);
                        }
                        if(longitude != null){
                            params.put("leaseExtinguisherSubForm.longitude",""+longitude);
                        }
                        params.put("leaseExtinguisherSubForm.bindServiceNumberFlag","true");
                        params.put("leaseExtinguisherSubForm.priceTotalAll",""+totalPrice);

                        String customerUserIds = "";
                        for(SelectItem selectItem:customerUsers){
                            if(selectItem.getSelected()){
                                customerUserIds += selectItem.getId()+",";
                            }
                        }

                        customerUserIds = customerUserIds.endsWith(",") ? customerUserIds.substring(0,customerUserIds.length()-1) : customerUserIds;

                        params.put("param_customerUserIds",customerUserIds);

                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisher",gson.toJson(leiItems));
                        params.put("leaseExtinguisherSubForm.param_modifiedData_extinguisherbox",gson.toJson(lebItems));
                        params.put("taskId",myTask.getId());
                        params.put("xztxresult","xuzu") ;
                        showLoadingRes(R.string.MSG_SUBMIT);

                        HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherBaseForm/renew",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String jsonResult) {
                                dismissLoading();
                                JsonResult result  = TextUtil.parseResult(jsonResult);

                                if(result.getSuccess()){
                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS,new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            //回退表单并刷新
                                            setResult(ResultCode.RESULT_CHANGED.intValue());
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
        }
    }

    /**
     * Shared by agree and refuse; params must hold the task id and taskDfKey. On success it
     * returns RESULT_CHANGED and closes.
     */
    private void completeTask(Map<String, String> params){
        // Shows its own loading indicator, because the update path calls this after its own
        // indicator has been dismissed.
        showLoadingRes(R.string.MSG_SUBMIT);

        OkHttpClient client = this.getHttpClient();
        HttpUtil.enqueueRequest(client,"https://server.example/mytask/complete",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){

            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String jsonResult) {
                dismissLoading();
                JsonResult result  = TextUtil.parseResult(jsonResult);
                if(result.getSuccess()){
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS,new BaseActivity.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            //回退表单并刷新
                            setResult(ResultCode.RESULT_CHANGED.intValue());
                            finish();
                        }
                    });
                }else{
                    showErrorAlert(result.getMessage());
                }
            }
        });

    }

    private void setPriceTotalText(){
        // Rebuilds the total from scratch. Rows with totals 360.0 and 50.0 give 410.0, shown as
        // "￥410.0元" because a Double prints with one decimal.
        totalPrice=0.0;
        for(LeilebItem leilebItem:leiItems){
            totalPrice+=leilebItem.getPriceTotal();
        }
        for(LeilebItem leilebItem:lebItems){
            totalPrice+=leilebItem.getPriceTotal();
        }
        setTextViewText(R.id.txt_price_total_all,"￥"+totalPrice+"元");
        System.out.println("重新设置价格！");
    }


    /**
     * Needs form with its sub form already set. It copies the customer, ids, address, coordinates,
     * dates and memo into fields and widgets, then selects the spinners and loads the contacts.
     */
    private void fillForm(){

        customer = this.form.getLeaseExtinguisherSubForm().getCustomer();

        departmentId = form.getLeaseExtinguisherSubForm().getDepartment().getId();
        regionId = form.getLeaseExtinguisherSubForm().getDepartmentRegion().getId();
        contractTypeId = form.getLeaseExtinguisherSubForm().getFormType();
        settlementTypeId = form.getLeaseExtinguisherSubForm().getSettlementType();
        customerNameField.setText(this.form.getCustomer().getName());
        // The total shown starts from the server's business total. It is rebuilt from the row
        // totals only when setPriceTotalText runs after an item change.
        totalPrice=this.form.getLeaseExtinguisherSubForm().getPriceTotalAllBusiness();
        this.setEditTextText(R.id.edt_address,this.form.getLeaseExtinguisherSubForm().getAddress());
        this.setEditTextText(R.id.edt_addressAlias,this.form.getLeaseExtinguisherSubForm().getAddressAlias());
        longitude = this.form.getLeaseExtinguisherSubForm().getLongitude();
        latitude = this.form.getLeaseExtinguisherSubForm().getLatitude();
        // The colored pin shows only when both coordinates are present. Otherwise the grey pin
        // stays.
        if(longitude != null && latitude != null){
            addressImage.setImageResource(R.mipmap.address);
        }else{
            addressImage.setImageResource(R.mipmap.address_grey);
        }
        startDateField.setText(this.form.getLeaseExtinguisherSubForm().getStartDate());
        endDateField.setText(this.form.getLeaseExtinguisherSubForm().getEndDate());
        memoField.setText(this.form.getLeaseExtinguisherSubForm().getMemo());
        serviceDateActualField.setText(this.form.getLeaseExtinguisherSubForm().getServiceDateActual());
        serviceDateProjectedField.setText(this.form.getLeaseExtinguisherSubForm().getServiceDateProjected());
        (this.findViewById(R.id.lbl_startFlag)).setVisibility(View.GONE);
        (this.findViewById(R.id.switch_startFlag)).setVisibility(View.GONE);

        // Selecting the department fires the spinner listener, which loads regions and then
        // reselects regionId from the reply. The region therefore settles only after that request
        // returns.
        selectDepartment();
        selectContractType();
        selectSettlementType();

        // Because form is set, the contact list reply goes on to reloadCustomerUserIds, which
        // ticks the contacts saved on this contract.
        this.loadCustomerUsers();

    }

    private void loadForm(){
        showLoading();
        Map<String,String> params = new HashMap<String,String>();
        // Fetches the whole form by the task's business object id. Dates are parsed as "yyyy-MM-dd
        // HH:mm", and a reply that is not JSON leaves the screen empty.
        params.put("id",""+myTask.getBusinessObject().getId());
        HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherBaseForm/get",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){

            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String jsonResult) {
                dismissLoading();
                if(TextUtil.isJsonContainer(jsonResult)){
                    form = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create()
                            .fromJson(jsonResult,new TypeToken<LeaseExtinguisherBaseForm>(){}.getType());
                    fillForm();
                }
            }
        });
    }

    /**
     * Hides both item sections and the total, for the edit mode, where items are not posted.
     */
    public final void hideItemViews(){
        findViewById(R.id.lbl_lei).setVisibility(View.GONE);
        findViewById(R.id.lbl_lei_quantity).setVisibility(View.GONE);
        findViewById(R.id.btn_add_lei).setVisibility(View.GONE);
        findViewById(R.id.lvLine_lei).setVisibility(View.GONE);
        findViewById(R.id.lv_lei).setVisibility(View.GONE);
        findViewById(R.id.lbl_leb).setVisibility(View.GONE);
        findViewById(R.id.lbl_leb_quantity).setVisibility(View.GONE);
        findViewById(R.id.btn_add_leb).setVisibility(View.GONE);
        findViewById(R.id.lvLine_leb).setVisibility(View.GONE);
        findViewById(R.id.lv_leb).setVisibility(View.GONE);
        findViewById(R.id.lbl_lei).setVisibility(View.GONE);
        findViewById(R.id.lbl_lei).setVisibility(View.GONE);
        findViewById(R.id.lbl_lei).setVisibility(View.GONE);
        findViewById(R.id.lbl_price_total_all).setVisibility(View.GONE);
        findViewById(R.id.txt_price_total_all).setVisibility(View.GONE);
    }

    public final void refreshCustomerUserCount(){
        // Counts the selected contacts, stores the count for submitForm and shows it against the
        // total, so 2 selected out of 5 reads "（2/5）".
        Integer count=0;
        int total=this.customerUsers.size();
        for(SelectItem selectItem:customerUsers){
            if(selectItem.getSelected()){
                count++;
            }
        }
        selectedCustomerUserCount=count;
        setTextViewText(R.id.lbl_customerUserNamesQuantity,"（"+count+"/"+total+"）");
    }

    public final void loadCustomerUsers(){

        Map<String,String> params = new HashMap<String,String>();
        // Needs customer to be set. The list is cleared when the reply arrives, before parsing, so
        // a reply that is not JSON leaves it empty with the count at "（0/0）".
        params.put("param_customer_id",""+this.customer.getId());

        this.showLoading();

        HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/customerUser/getList",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){

            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String jsonResult) {
                dismissLoading();
                customerUsers.clear();
                ((SelectItemAdapter2)customerUserListView.getAdapter()).notifyDataSetChanged();
                refreshCustomerUserCount();

                if(TextUtil.isJsonContainer(jsonResult)){

                    JSONObject jsonObject = JSON.parseObject(jsonResult);
                    if(jsonObject.containsKey("data")){

                        JSONArray data = jsonObject.getJSONArray("data");

                        for(int i=0; i < data.size(); i++){

                            JSONObject obj = data.getJSONObject(i);

                            // Each row is labeled with the name followed by the mobile number in
                            // parentheses, and keeps the contact id for submission.
                            SelectItem selectItem = new SelectItem(obj.getInteger("id"),obj.getString("name") + "(" + obj.getString("mphone") + ")");

                            customerUsers.add(selectItem);
                        }
                        ((SelectItemAdapter2)customerUserListView.getAdapter()).notifyDataSetChanged();
                        refreshCustomerUserCount();
                        // Only saved forms restore earlier selections. In "new" mode every reload,
                        // including after a new contact is saved, starts with nothing selected.
                        if(form != null){
                            reloadCustomerUserIds();
                        }

                    }
                }

            }
        });

    }

    /**
     * The reply is plain text of comma-separated ids, not JSON. A reply of "3,7" ticks the rows
     * with ids 3 and 7, ids not in the list are ignored, and a blank reply changes nothing.
     */
    public final void reloadCustomerUserIds(){

        Map<String,String> params = new HashMap<String,String>();
        params.put("id",""+this.form.getId());

        HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/leaseExtinguisherBaseForm/getCustomerUserIds",params,LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){

            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String jsonResult) {
                Log.i("customerUserIds",jsonResult);
                if(!TextUtil.isBlank(jsonResult)){
                    String[] customerUserIds = jsonResult.split(",");
                    for(String item:customerUserIds){
                        // Integer.parseInt throws NumberFormatException on any piece that is not a
                        // plain integer, including one with spaces around it.
                        Integer id = Integer.parseInt(item);
                        for(SelectItem selectItem: customerUsers){
                            if(selectItem.getId().equals(id)){
                                selectItem.setSelected(Boolean.TRUE);
                            }
                        }
                    }
                    ((SelectItemAdapter2)customerUserListView.getAdapter()).notifyDataSetChanged();

                    refreshCustomerUserCount();
                }
            }
        });

    }

    private void refreshLabelCounts(){
        // Updates both item count labels and then the total, so every add or delete that runs this
        // keeps counts and price in step.
        setTextViewText(R.id.lbl_lei_quantity,"（"+this.leiItems.size()+"）");
        setTextViewText(R.id.lbl_leb_quantity,"（"+this.lebItems.size()+"）");
        this.setPriceTotalText();
    }

    public final void loadRegions(){

        Map<String,String> params = new HashMap<String,String>();
        // Asks for the regions of the current departmentId. The department spinner listener calls
        // this on each change of department.
        params.put("param_dep_id",""+this.departmentId);

        HttpUtil.enqueueRequest(getHttpClient(),"https://server.example/departmentRegion/getList",params, LeaseExtinguisherBaseFormEditPanel.this,new HttpUtil.HttpCallback(){

            @Override
            public void onError() {
                showSystemError();
            }

            @Override
            public void onSuccess(String jsonResult) {

                if(TextUtil.isJsonContainer(jsonResult)){

                    JSONObject jsonObject = JSON.parseObject(jsonResult);

                    // The reply is used only if it has a "totalRecord" key. The region list is
                    // then rebuilt in place and its spinner redrawn.
                    if(jsonObject.containsKey("totalRecord")){

                        JSONArray data = jsonObject.getJSONArray("data");

                        regions.clear();

                        for(int i=0; i < data.size(); i++){

                            JSONObject obj = data.getJSONObject(i);

                            SelectItem selectItem = new SelectItem(obj.getInteger("id"),obj.getString("name"));

                            regions.add(selectItem);

                        }

                        ((SelectItemAdapter2)regionSpinner.getAdapter()).notifyDataSetChanged();

                        // Restores a known region after the list is rebuilt. If the saved id is
                        // not in the new department's list, the selection is left as the spinner
                        // has it.
                        if(regionId != -1){

                            for(int i=0; i < regions.size(); i++){

                                SelectItem selectItem = regions.get(i);

                                if( selectItem.getId() .equals(regionId)){

                                    regionSpinner.setSelection(i);
                                }

                            }
                        }

                    }

                }

            }
        });

    }

    /**
     * Linear search by id. If no item matches, the spinner keeps its current selection, and if two
     * items share the id, the later one wins.
     */
    public final void selectDepartment(){

        if(this.departmentId != -1){

            for(int i=0; i < this.departments.size(); i++){

                SelectItem selectItem = this.departments.get(i);

                if(selectItem.getId().equals(departmentId)){
                    departmentSpinner.setSelection(i);
                }

            }

        }

    }

    public final void selectContractType(){

        // Same search as selectDepartment, over the contract type list, using contractTypeId.
        if(this.contractTypeId != -1){

            for(int i=0; i < this.contractTypes.size(); i++){

                SelectItem selectItem = this.contractTypes.get(i);

                if(selectItem.getId().equals(contractTypeId)){
                    contractTypeSpinner.setSelection(i);
                }

            }

        }

    }

    public final void selectSettlementType(){

        // Same search over the settlement type list, using settlementTypeId.
        if(this.settlementTypeId != -1){

            for(int i=0; i < this.settlementTypes.size(); i++){

                SelectItem selectItem = this.settlementTypes.get(i);

                if(selectItem.getId().equals(settlementTypeId)){
                    settlementTypeSpinner.setSelection(i);
                }

            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Reads the location picker reply. A result with no extras, or with no "lat" key, clears
        // both coordinates and shows the grey pin.
        if(requestCode == 1 && data != null){

            Bundle bundle = data.getExtras();

            if(bundle != null){

                if(bundle.containsKey("address")){
                    EditText edtAddress = (EditText)this.findViewById(R.id.edt_address);
                    edtAddress.setText(bundle.getString("address"));
                }

                if(bundle.containsKey("addressAlias")){
                    EditText edtAddressAlias = (EditText)this.findViewById(R.id.edt_addressAlias);
                    edtAddressAlias.setText(bundle.getString("addressAlias"));
                }

                if(bundle.containsKey("lat")){

                    this.latitude = bundle.getDouble("lat");
                    // The longitude is read only when "lat" is present. Bundle.getDouble returns
                    // 0.0 when the "lng" key is missing.
                    this.longitude = bundle.getDouble("lng");

                    addressImage.setImageResource(R.mipmap.address);
                }else {
                    this.latitude = null;
                    this.longitude = null;
                    addressImage.setImageResource(R.mipmap.address_grey);
                }
            }else{
                this.latitude = null;
                this.longitude = null;
                addressImage.setImageResource(R.mipmap.address_grey);
            }

        }

        if(requestCode == ResultCode.REQUEST_CHILD.intValue()){

            // A RESULT_CUSTOMER_SELECTED result here is read as a customer pick. data must carry a
            // "customer" extra, and that customer's department, type and settlement type become
            // the new defaults.
            if(resultCode == ResultCode.RESULT_CUSTOMER_SELECTED.intValue()){
                // The picked customer's department, customer type and settlement type become the
                // new ids and spinner choices. Its contacts are then loaded with no ticks, because
                // form is null in "new" mode.
                Bundle bundle = data.getExtras();
                this.customer = (Customer)bundle.get("customer");
                departmentId = customer.getDepartment().getId();
                contractTypeId = customer.getCustomerType();
                settlementTypeId = customer.getSettlementType();

                customerNameField.setText(customer.getName());

                selectDepartment();
                selectContractType();
                selectSettlementType();

                this.loadCustomerUsers();
            }else if(resultCode == ResultCode.RESULT_CUSTOMER_USER_SAVED.intValue()){
                // A saved contact reloads the whole list from the server, so the new contact
                // appears and any selections are rebuilt as loadCustomerUsers allows.
                this.loadCustomerUsers();
            }
        }
    }
}
