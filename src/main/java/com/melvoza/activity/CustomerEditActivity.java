/*
 * Edits or creates a customer record and manages the list of people attached to it. onCreate fills
 * three spinners from lists held by the application object, wires the customer user list and the
 * buttons, then reads the "customer" extra: an id of -1 means a new customer, whose user section
 * is hidden, otherwise fillForm copies its fields into the form and loads its users.
 * submitCustomer validates the form, saves it, stores the returned id in the shared customer
 * object and reveals the user section. Adding, editing or deleting a user each end in
 * loadCustomerUsers, which refreshes the customerUsers list bound to the adapter.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.Customer;
import com.melvoza.model.CustomerUser;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.plugins.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CustomerUserAdapter;
import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class CustomerEditActivity extends BaseToolbarActivity {
    public Spinner departmentSpinner;
    public Spinner customerTypeSpinner;
    public Spinner settlementTypeSpinner;
    public ListViewForScrollView customerUserListView;
    /**
     * Spinner sources taken from the application object in onCreate; each item is read back as a
     * SelectItem whose id is sent on submit.
     */
    public List departments;
    public List customerTypes;
    public List settlementTypes;
    /**
     * Backing list of the customer user adapter; it is cleared and refilled in place so the
     * adapter keeps the same instance.
     */
    public List customerUsers;
    /**
     * Comes from the "customer" extra; an id of -1 marks a record not yet saved, which stops users
     * from being loaded or added. After a save its id is replaced with the one the server returns.
     */
    public Customer customer;

    /**********************各种监听********************/
    private void submitCustomer()
    {
        // All values are read before validation, so the confirm callback sends what was on screen
        // at the moment of the tap.
        String customerName = getEditTextValue(R.id.edt_customer_name);
        // Customer and settlement type ids of -1 are rejected below; the department id is sent as
        // it is.
        final Integer departmentId= ((SelectItem) departmentSpinner.getSelectedItem()).getId();
        final Integer customerTypeId= ((SelectItem) customerTypeSpinner.getSelectedItem()).getId();
        final Integer settlementTypeId= ((SelectItem) settlementTypeSpinner.getSelectedItem()).getId();
        final String phone = getEditTextValue(R.id.edt_mphone);
        final Boolean noContractFlag =isSwitchChecked(R.id.switch_noContractFlag);
        final Boolean inserviceFlag = isSwitchChecked(R.id.switch_inserviceFlag);
        final Boolean recvMsgFlag = isSwitchChecked(R.id.switch_recvMsgFlag);

        // Checks run in a fixed order and stop at the first failure, so one error shows per tap:
        // empty name, missing customer type, missing settlement type, empty phone, then a phone
        // that TextUtil.isMobile rejects.
        if (customerName.isEmpty())
        {
            showErrorAlertRes(R.string.ERROR_EMPYT_NAME);
            return;
        }
        if (customerTypeId==-1)
        {
            showErrorAlertRes(R.string.ERROR_EMPYT_CUSTOMER_TYPE);
            return;
        }
        if (settlementTypeId==-1)
        {
            showErrorAlertRes(R.string.ERROR_EMPYT_SETTLEMENT_TYPE);
            return;
        }
        if (phone.isEmpty()){
            showErrorAlertRes(R.string.ERROR_EMPYT_MPHONE);
            return;
        }
        if (!TextUtil.isMobile(phone))
        {
            showErrorAlertRes(R.string.ERROR_WRONG_MPHONE_NUM);
            return;
        }
        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback(){
            @Override
            public void onConfirm()
            {
                Map<String, String> params = new HashMap<>();
                // For a new customer this sends "-1" as the id; string concatenation also turns
                // the Boolean flags into "true" or "false".
                params.put("id", ""+getCustomer().getId());
                params.put("name", customerName);
                params.put("department.id", ""+departmentId);
                params.put("customerType", ""+customerTypeId);
                params.put("settlementType", ""+settlementTypeId);
                params.put("mphone", phone);
                params.put("noContractFlag", ""+noContractFlag);
                // 开关状态与inserviceFlag相反
                params.put("inserviceFlag", ""+!inserviceFlag);
                params.put("recvMsgFlag", ""+recvMsgFlag);
                // Sent as "true" on every save from this screen.
                params.put("bindServiceNumberFlag", ""+true);
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/weixin/wxCustomer/saveBySysUser", params, CustomerEditActivity.this, new HttpUtil.HttpCallback(){

                    @Override
                    public void onError()
                    {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String response)
                    {
                        dismissLoading();

                        JsonResult result = TextUtil.parseResult(response);
                        if (result.getSuccess())
                        {
                            // Storing the returned id turns a new customer into a saved one here,
                            // so later taps on add user pass the id check and loadCustomerUsers no
                            // longer returns early.
                            getCustomer().setId(result.getId());
                            showAlertRes(R.string.MSG_SUBMIT_SUCCESS);
                            // RESULT_CHANGED is set but the screen stays open, so the caller
                            // learns of the change whenever the user leaves.
                            CustomerEditActivity.this.setResult(ResultCode.RESULT_CHANGED);
                            setCustomerUserSectionVisible(true);

                        }else{
                            showErrorAlert(result.getMessage());
                        }

                    }
                });
            }
        });
    }
    /**********************内部函数********************/
    public final void fillForm()
    {
        // Spinner items are chosen by id through AppUtils; this reads the customer's department id
        // directly.
        AppUtils.selectSpinnerItemById(departmentSpinner, customer.getDepartment().getId());
        AppUtils.selectSpinnerItemById(customerTypeSpinner, customer.getCustomerType());
        AppUtils.selectSpinnerItemById(settlementTypeSpinner, customer.getSettlementType());
        setEditTextText(R.id.edt_customer_name, customer.getName());
        setEditTextText(R.id.edt_mphone, customer.getMphone());
        setSwitchChecked(R.id.switch_noContractFlag, customer.getNoContractFlag());
        System.out.println("customer.getInserviceFlag():"+customer.getInserviceFlag());
        // 开关状态与inserviceFlag相反
        setSwitchChecked(R.id.switch_inserviceFlag, !customer.getInserviceFlag());
        setSwitchChecked(R.id.switch_recvMsgFlag, customer.getRecvMsgFlag());
        // Called last, so users are loaded only for customers that reach fillForm, i.e. those
        // already saved.
        loadCustomerUsers();
    }
    public final void loadCustomerUsers()
    {
        // -1 is the unsaved marker; there are no users to fetch for such a customer, and the list
        // is left as it is.
        if (getCustomer().getId()==-1){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_customer_id", ""+getCustomer().getId());
        showLoading();
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/customerUser/getList", params, this, new HttpUtil.HttpCallback(){
            @Override
            public void onError()
            {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response)
            {
                dismissLoading();

                // The list is emptied and redrawn first, so a response that is not JSON leaves an
                // empty list rather than old rows; the count label changes only on the JSON path.
                getCustomerUsers().clear();
                ((CustomerUserAdapter)getCustomerUserListView().getAdapter()).notifyDataSetChanged();
                if (TextUtil.isJsonContainer(response))
                {
                    PageList pageList = JsonUtil.parsePageList(response, CustomerUser.class);
                    getCustomerUsers().clear();
                    getCustomerUsers().addAll(pageList.getData());
                    ((CustomerUserAdapter)getCustomerUserListView().getAdapter()).notifyDataSetChanged();
                    // The count label shows the size after refilling, e.g. three users give "（3）".
                    setTextViewText(R.id.lbl_customerUserQuantity, "（" + getCustomerUsers().size() +"）");
                }
            }
        });
    }
    /**
     * Hides or shows the four views of the user section together; GONE rather than INVISIBLE, so a
     * hidden section takes no space.
     */
    public final void setCustomerUserViewsVisible(boolean b)
    {
        findViewById(R.id.lbl_customerUserNames).setVisibility(b?View.VISIBLE:View.GONE);
        findViewById(R.id.lbl_customerUserQuantity).setVisibility(b?View.VISIBLE:View.GONE);
        findViewById(R.id.btn_add_customer_user).setVisibility(b?View.VISIBLE:View.GONE);
        findViewById(R.id.lv_customer_user).setVisibility(b?View.VISIBLE:View.GONE);
    }

    /**********************系统重写函数********************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // ResultCode.REQUEST_CHILD is the request code for both the edit and the add screens. Any return
        // from them reloads the list, whatever resultCode says.
        if (requestCode == ResultCode.REQUEST_CHILD){
            loadCustomerUsers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        setToolbarTitle("客户信息");

        // The current user decides the role-based button visibility below and the default
        // department for a new customer.
        MyApplication app = (MyApplication)getApplication();
        User user = app.getCurrentUser();
        departments = app.getDepartments();
        // The customer type and settlement type spinners are backed by getSiteTypes() and
        // getLicenseTypes() respectively, so the ids sent on submit come from those lists.
        customerTypes = app.getSiteTypes();
        settlementTypes = app.getLicenseTypes();

        customerUsers = new ArrayList();

        departmentSpinner = (Spinner)findViewById(R.id.spinner_department);
        departmentSpinner.setAdapter(new SelectItemAdapter2(departments, this));
        customerTypeSpinner = (Spinner)findViewById(R.id.spinner_customerType);
        customerTypeSpinner.setAdapter(new SelectItemAdapter2(customerTypes, this));
        settlementTypeSpinner = (Spinner)findViewById(R.id.spinner_settlementType);
        settlementTypeSpinner.setAdapter(new SelectItemAdapter2(settlementTypes, this));

        customerUserListView = (ListViewForScrollView)findViewById(R.id.lv_customer_user);
        // One listener serves both row buttons: each button's tag carries its row position, and
        // its view id tells which action was tapped.
        customerUserListView.setAdapter(new CustomerUserAdapter(customerUsers, CustomerEditActivity.this, new CustomerUserAdapter.CustomerItemClickListener(){

            @Override
            public void itemClick(View v)
            {
                // The tag must have been set to an Integer by CustomerUserAdapter; any other tag
                // fails this cast.
                final int position = (Integer)v.getTag();
                int id = v.getId();
                if (id == R.id.btn_edit)
                {
                    Intent i = new Intent(CustomerEditActivity.this, CustomerUserEditActivity.class);
                    i.putExtra("customerUser", (CustomerUser)getCustomerUsers().get(position));
                    // Edit and add use the same request code, so onActivityResult reloads the list
                    // after either.
                    startActivityForResult(i, ResultCode.REQUEST_CHILD);
                }
                else if (id == R.id.btn_delete)
                {
                    showAskDialog("确认删除？", new BaseActivity.ConfirmCallback(){
                        @Override
                        public void onConfirm()
                        {
                            Map<String, String> params = new HashMap<>();
                            // The parameter is named ids but carries the id of the single user in
                            // the tapped row.
                            params.put("ids", ""+((CustomerUser)getCustomerUsers().get(position)).getId());
                            // No loading dialog is shown for this request; a network error shows
                            // only the delete failure alert.
                            HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/customerUser/delete", params, CustomerEditActivity.this, new HttpUtil.HttpCallback(){
                                @Override
                                public void onError()
                                {
                                    showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                                }

                                @Override
                                public void onSuccess(String response)
                                {
                                    if (TextUtil.isJsonContainer(response))
                                    {
                                        JSONObject jo = JSON.parseObject(response);
                                        // Needs an explicit true "success" key; a JSON reply
                                        // without it, or with false, ends with no message.
                                        if ((jo != null) && (jo.containsKey("success")) && (jo.getBoolean("success").booleanValue()))
                                        {
                                            // The list reloads only after the user dismisses the
                                            // success alert.
                                            showAlertResThen(R.string.MSG_DELETE_SUCCESS, new BaseActivity.ConfirmCallback(){

                                                @Override
                                                public void onConfirm()
                                                {
                                                    /*
                                                     * 重新调用接口，获取最新信息
                                                     */
                                                    onCustomerUserChanged();
                                                }

                                            });
                                        }


                                    }
                                    else{
                                        showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                                    }
                                }
                            });
                        }
                    });
                }
            }}));

        // Cast to Button but held as View, since only the click listener and visibility are used.
        View submitButton = (Button)findViewById(R.id.btn_submit);

        View btn_Fallback = (Button)findViewById(R.id.btn_fallback);
        btn_Fallback.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                CustomerEditActivity.this.onBackPressed();
            }
        });

        View addCustomerUserButton = (Button)findViewById(R.id.btn_add_customer_user);


        // Users with the role "ob" see the form read-only: the add and submit buttons are hidden
        // and get no click listeners.
        if (user.hasRole("ob"))
        {
            addCustomerUserButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
        else
        {
            addCustomerUserButton.setVisibility(View.VISIBLE);
            addCustomerUserButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Users can be added only once the customer has a saved id; the new
                    // CustomerUser gets id 0 and the customer's id before it is passed to the edit
                    // screen.
                    if (getCustomer().getId()!=-1){
                        Intent i = new Intent(CustomerEditActivity.this, CustomerUserEditActivity.class);
                        CustomerUser customerUser=new CustomerUser();
                        customerUser.setId(0);
                        customerUser.setCustomerId(getCustomer().getId());
                        i.putExtra("customerUser", customerUser);
                        startActivityForResult(i, ResultCode.REQUEST_CHILD);
                    }else{
                        showErrorAlert("必须先保存客户信息，再添加负责人信息！");
                    }
                }
            });
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    submitCustomer();
                }
            });

        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // The extra must hold a Customer; its id chooses between filling the form and setting
            // up a new record.
            customer = ((Customer)extras.get("customer"));
            if (customer.getId()!=-1){
                fillForm();
            }else{
                // A new customer defaults to the signed-in user's department and has the message
                // switch turned on.
                AppUtils.selectSpinnerItemById(departmentSpinner, user.getDepartment().getId());
                setCustomerUserViewsVisible(false);

                setSwitchChecked(R.id.switch_recvMsgFlag,true);
            }
        }

    }
    public List getCustomerUsers() {
        return this.customerUsers;
    }

    public ListViewForScrollView getCustomerUserListView() {
        return this.customerUserListView;
    }

    public Customer getCustomer() {
        return this.customer;
    }
    /**
     * Public wrapper over setCustomerUserViewsVisible, called after a successful save.
     */
    public void setCustomerUserSectionVisible(boolean b) {
        setCustomerUserViewsVisible(b);
    }
    /**
     * Called after a delete succeeds; reloads the list from the server.
     */
    public void onCustomerUserChanged() {loadCustomerUsers();}

}
