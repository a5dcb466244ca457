/*
 * Shows a paged, filterable list of customers fetched from a remote service, and lets the user
 * open, add, delete or pick one. onCreate wires up the list, pull-to-refresh, load-more, add
 * button and search dialog, then issues the first load. Every reload goes through loadCustomers,
 * which reads the shared pageIndex and filter fields and then either replaces or appends to the
 * customers list that backs the adapter. Refresh, filter confirmation, a successful delete and a
 * changed edit result all reset pageIndex to 1 first, while load-more increments it. When launched
 * with a selection flag, only in-service customers are listed and a select button returns the
 * chosen customer to the caller.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.CustomerSearchDialog;
import com.melvoza.model.Customer;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormEditPanel;
import com.melvoza.taskActivity.repairExtinguisher.RepairExtinguisherBaseFormEditPanel;

import app.adapter.CustomerAdapter;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerListActivity extends BaseToolbarActivity implements CustomerAdapter.CustomerItemClickListener {

    private ListView listView;
    private ImageView emptyView;
    /**
     * The same list instance is handed to CustomerAdapter in onCreate, so filling it and then
     * calling notifyDataSetChanged updates the rows; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List customers;
    private CustomerAdapter adapter;
    /**
     * One-based page number read by loadCustomers; page 1 replaces the list contents and any
     * higher page appends to them.
     */
    private Integer pageIndex = 1;
    private CustomerSearchDialog filterDialog;
    private Boolean contractSelect = false;//合同选择客户，只显示在服客户
    private Boolean repairOrderSelect = false;//维修订单选择维修客户，只显示在服客户
    private String tag = "tag";
    private SmartRefreshLayout refreshLayout;

    //检索参数
    private Integer depId = -1;
    /**
     * Filter values go into the request as they stand, starting at -1 and empty strings until
     * onCreate or the search dialog changes them.
     */
    private Integer customerType = -1;
    private String inserviceFlag = "";
    private String customerName = "";

    /**
     * An id of -1 marks a new customer for the edit screen, and REQUEST_CHILD lets
     * onActivityResult reload the list when that screen reports a change.
     */
    private void action_add(View container) {
        Customer customer = new Customer();
        customer.setId(-1);
        Intent intent = new Intent(this, CustomerEditActivity.class);
        intent.putExtra("customer", customer);
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }

    private void loadCustomers() {
        showLoadingMessage("正在加载…");
        final Map params = new HashMap();
        // Page N starts at (N - 1) × page size, with the page size taken from
        // ResultCode.PAGE_SIZE; page 3 starts at 2 × that size.
        params.put("start", "" + (pageIndex-1) * ResultCode.PAGE_SIZE);
        params.put("limit", "" + ResultCode.PAGE_SIZE);
        // Asks the server to sort by id in descending order, so the highest ids come first and
        // later pages continue in that order.
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");

        //检索参数
        params.put("param_depId", depId + "");
        params.put("param_customerType", customerType + "");
        params.put("param_inserviceFlag", inserviceFlag);
        params.put("param_name", customerName);

        HttpUtil.enqueueRequest(getHttpClient(),
                "https://www.service.example/customer/getList",
                params,
                this,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        dismissLoading();
                        // A response that is not JSON is handled exactly like a network failure,
                        // including the page rollback in onError.
                        if (TextUtil.isJsonContainer(content)) {
                            PageList pageList = JsonUtil.parsePageList(content, Customer.class);
                            // Clearing only on page 1 means a pull-to-refresh replaces the rows,
                            // while load-more keeps the earlier pages and adds the new one after
                            // them.
                            if (pageIndex == 1) {
                                customers.clear();
                            }
                            customers.addAll(pageList.getData());
                            // The server's total is kept in the adapter so onLoadMore can compare
                            // it with the number of rows already loaded.
                            adapter.setTotalCount(pageList.getTotalRecord());
                            if (contractSelect || repairOrderSelect) {
                                setToolbarTitle("请选择客户");
                            } else {
                                setToolbarTitle("客户列表(" + pageList.getTotalRecord() + ")");
                            }

                            //刷新数据
                            adapter.notifyDataSetChanged();
                            // One callback serves both gestures, so both animations are stopped
                            // and whichever one was running ends.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            // Exactly one of the placeholder image and the list is visible,
                            // depending on whether any customers are loaded.
                            emptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                            listView.setVisibility(customers.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                        } else {
                            onError();
                        }
                    }

                    @Override
                    public void onError() {
                        dismissLoading();
                        // Undoes the increment made by onLoadMore; if loading page 3 fails,
                        // pageIndex returns to 2 and the next load-more asks for page 3 again.
                        // Page 1 is never decremented.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showSystemError();
                    }
                });
    }

    /**
     * The request is sent only after the user confirms; it carries just the customer's id under
     * "ids", and on success the list reloads from page 1 so the rows and the title count reflect
     * the deletion.
     */
    public final void deleteCustomer(final Customer customer) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                Map params = new HashMap();
                params.put("ids", "" + customer.getId());
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/customer/delete",
                        params, CustomerListActivity.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onSuccess(String content) {
                                dismissLoading();
                                // When the server reports failure, an error alert is shown and the
                                // list is left unchanged.
                                if (TextUtil.parseResult(content).getSuccess()) {
                                    showAlertRes(R.string.MSG_SUBMIT_SUCCESS);
                                    pageIndex = 1;
                                    loadCustomers();
                                } else {
                                    showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                                }

                            }

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }
                        });
            }
        });
    }

    @Override
    public void itemClick(View v) {
        // The clicked button's tag is cast to Integer and used as the row index into customers, so
        // each button needs its row position as its tag.
        int pos = (Integer)v.getTag();
        final Customer customer = (Customer) customers.get(pos);
        int buttonId = v.getId();
        if (buttonId == R.id.btn_delete) {
            deleteCustomer(customer);
        } else if (buttonId == R.id.btn_select) {
            Intent intent = new Intent();
            // If neither selection flag is set, no target class is given and the intent only
            // carries the customer extra.
            if (contractSelect) {
                intent.setClass(this, LeaseExtinguisherBaseFormEditPanel.class);
            } else if (repairOrderSelect) {
                intent.setClass(this, RepairExtinguisherBaseFormEditPanel.class);
            }

            intent.putExtra("customer", customer);
            // A selection is returned under ResultCode.RESULT_CUSTOMER_SELECTED, so the calling screen
            // must check for that code to read the "customer" extra.
            this.setResult(ResultCode.RESULT_CUSTOMER_SELECTED, intent);
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the edit screen started with request code REQUEST_CHILD returns
        // RESULT_CHANGED.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
            pageIndex = 1;
            loadCustomers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_list);
        this.setToolbarTitle("客户列表");

        emptyView = (ImageView) findViewById(R.id.img_nodata);

        Intent intent = getIntent();
        contractSelect = intent.getBooleanExtra("contractSelectFlag", false);
        repairOrderSelect = intent.getBooleanExtra("repairOrderSelectFlag", false);

        // Set before the first load so that the initial request already filters; confirming the
        // search dialog later replaces this value with the chosen state.
        if (contractSelect || repairOrderSelect) {
            inserviceFlag = "true";
        }

        listView = (ListView) findViewById(R.id.list_customer);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        customers = new ArrayList();
        // The combined flag puts the adapter in selection mode, and this activity receives its
        // button clicks through itemClick.
        adapter = new CustomerAdapter(customers, this, contractSelect || repairOrderSelect, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Tapping a row opens the edit screen even in selection mode; choosing a customer
                // goes through the select button instead.
                Customer customer = (Customer) customers.get(position);
                Intent intent = new Intent(CustomerListActivity.this, CustomerEditActivity.class);
                intent.putExtra("customer", customer);
                startActivityForResult(intent, ResultCode.REQUEST_CHILD);
            }

        });

        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting to page 1 makes the load replace the list rather than append a
                // duplicate first page.
                pageIndex = 1;
                loadCustomers();
            }
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // For example, with 20 rows loaded out of a total of 45, the next page is
                // requested; with 45 of 45, only a toast is shown.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    pageIndex++;
                    loadCustomers();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    // No request is made on this branch, so the footer has to be stopped here or
                    // its animation would keep running.
                    refreshLayout.finishLoadMore();
                }

            }
        });


        User user = AppUtils.getCurrentUser(getApplication());
        ImageButton addButton = (ImageButton) findViewById(R.id.btn_add);//新增按钮
        // Users with the "ob" role cannot add customers, so the add button is hidden for them.
        if (!user.hasRole("ob")) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action_add(v);
                }
            });
        } else {
            addButton.setVisibility(View.GONE);
        }

        ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);
        // A base department passes null, while any other department passes its own id to the
        // search dialog.
        Integer userDepId = user.getDepartment().isBase() ? null : user.getDepartment().getId();
        filterDialog = new CustomerSearchDialog(this, userDepId);
        filterDialog.setConfirmListener(new CustomerSearchDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The state spinner's ename becomes inserviceFlag, overriding the "true" forced in
                // selection mode, and pageIndex is reset so the filtered results replace the old
                // rows.
                depId = ((SelectItem)filterDialog.getDepartmentSpinner().getSelectedItem()).getId();
                customerType = ((SelectItem)filterDialog.getCustomerTypeSpinner().getSelectedItem()).getId();
                inserviceFlag = ((SelectItem)filterDialog.getStateSpinner().getSelectedItem()).getEname();
                customerName = filterDialog.getCustomerName();
                pageIndex = 1;
                filterDialog.hide();
                loadCustomers();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.open();
            }
        });

        // Users outside a base department start filtered to their own department, while base users
        // keep -1; this runs before the first load so that load uses it.
        if (!user.getDepartment().isBase()) {
            depId = user.getDepartment().getId();
        }
        loadCustomers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the search dialog's window from outliving the activity.
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
    }
}
