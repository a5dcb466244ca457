/*
 * Shows the server's contract forms one page at a time in a pull-to-refresh list, with filters set
 * in a search dialog and per-row actions in a role-dependent popup menu. initViews wires every
 * listener and then makes the first loadContracts call. The activity fields hold the shared state:
 * the page number, the filter values, and the contracts list that the adapter also displays. Every
 * action that changes data on the server, and any child screen that reports a change, resets page
 * to 1 and calls loadContracts again so the list is rebuilt from the top. Requests run through
 * HttpUtil.enqueueRequest, and every callback first calls dismissLoading to close the loading
 * indicator.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.ContractSearchDialog;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeaseExtinguisherSubForm;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.taskActivity.leaseExtinguisher.ContractBusinessChangePanel;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormEditPanel;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import app.adapter.LeaseFormAdapter;
import app.util.ResultCode;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractListActivity extends BaseToolbarActivity {

    /**
     * Hidden when contracts is empty after a successful load and shown otherwise, the opposite of
     * noDataImage.
     */
    public ListView listView;

    public ImageView noDataImage;

    public SmartRefreshLayout refreshLayout;

    /**
     * Wraps the same list instance as contracts, so rows change by editing contracts and then
     * notifying the adapter; it also stores the server's total record count, which the load-more
     * check reads.
     */
    public LeaseFormAdapter adapter;

    /**
     * Created in initViews with the user's office id; its spinners and text inputs are read only
     * when its confirm or statistics listener fires.
     */
    public ContractSearchDialog searchDialog;

    /**
     * Raw list of LeaseExtinguisherBaseForm items, indexed by the position tags and click
     * positions from the adapter; only a successful page-1 reply clears it, and later pages are
     * appended.
     */
    public List contracts;

    /**
     * One-based page index; the request offset is (page - 1) * PAGE_SIZE. A full reload sets it to
     * 1, load-more increments it, and a failed load steps it back.
     */
    public Integer page = 1;

    /**
     * Both start at -1 and are sent as the string "-1" until the search dialog is confirmed; for a
     * non-base department, initViews replaces depId with that department's id before the first
     * load.
     */
    public Integer depId = -1;
    public Integer regionId = -1;

    /**
     * Filter values copied from the search dialog on confirm and kept across refreshes; the
     * initial empty strings and -1 are sent unchanged in each request.
     */
    public String actId = "";
    public Integer settlementType = -1;
    public String jiesuanFlag = "";
    public String num = "";
    public String customerName = "";
    public String address = "";
    public String mphone = "";

    /**
     * Parses contract end dates as year-month-day in showPopupMenu to decide between the
     * business-change and sdxf menu items.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because initViews looks up every view by id in
        // it.
        setContentView(R.layout.activity_contract_list);

        setToolbarTitle("服务合同");

        initViews();
    }


    private void initViews() {
        noDataImage = findViewById(R.id.img_nodata);

        listView = findViewById(R.id.list_contracts);

        refreshLayout = findViewById(R.id.refresh_layout);

        // Created before the adapter, because the adapter is given this exact list to display.
        contracts = new ArrayList();

        adapter = new LeaseFormAdapter(contracts, this);

        // Handles clicks on views inside a row rather than on the whole row; each clicked view's
        // tag must hold the row position as an Integer for the cast and the list lookup to work.
        adapter.setItemClickListener(new LeaseFormAdapter.ItemClickListener() {
            @Override
            public void itemClick(View v) {
                int position = (Integer) v.getTag();

                LeaseExtinguisherBaseForm form = (LeaseExtinguisherBaseForm) contracts.get(position);

                final LeaseExtinguisherSubForm leaseExtinguisherSubForm = form.getLeaseExtinguisherSubForm();

                int viewId = v.getId();
                // The location screen opens only when the sub form has a latitude; otherwise the
                // tap does nothing.
                if (viewId == R.id.address || viewId == R.id.img_address) {
                    if (leaseExtinguisherSubForm.getLatitude() != null) {
                        AppUtils.openLocationActivity(ContractListActivity.this, leaseExtinguisherSubForm.getLatitude(), leaseExtinguisherSubForm.getLongitude(), leaseExtinguisherSubForm.getAddress());
                    }
                } else if (viewId == R.id.img_action) {
                    showPopupMenu(v);
                } else if (viewId == R.id.customerUserNames) {
                    System.out.println("makeCall---------------------");
                    // Opens a phone menu anchored to the tapped view, built from the customer user
                    // names stored on the sub form.
                    AppUtils.showPhoneMenu(ContractListActivity.this, v, form.getLeaseExtinguisherSubForm().getCustomerUserNames());
                }
            }
        });

        listView.setAdapter(adapter);

        // Tapping the row itself, as opposed to one of its child views, opens the in-process panel
        // and passes only the form id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LeaseExtinguisherBaseForm form = (LeaseExtinguisherBaseForm) contracts.get(position);

                Intent intent = new Intent(ContractListActivity.this, LeaseExtinguisherBaseFormInProcessPanel.class);
                intent.putExtra("id", form.getId());
                startActivity(intent);
            }
        });


        //刷新头和尾的样式
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));

        //注册刷新监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh starts again from page 1 so that the reply replaces the list
                // instead of being appended to it.
                page = 1;
                loadContracts();
            }
        });

        //注册加载更多监听器
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests the next page only while fewer rows are shown than the server total.
                // With a page size of 20, 20 rows shown of 35 moves page from 1 to 2 and asks for
                // offset 20. At 35 of 35 no request is sent, so finishLoadMore must be called here
                // to stop the footer animation.
                if ((adapter.getCount()) < adapter.getTotalCount()) {
                    page++;
                    loadContracts();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });

        // The current user is read once and used three times below: for the dialog's office id,
        // for the visibility of the add button, and for the default department filter.
        User currentUser = AppUtils.getCurrentUser(getApplication());

        Integer officeId = null;

        // A user in a non-base department gets a dialog limited to that department's office;
        // base-department users pass null.
        if (!currentUser.getDepartment().isBase()) {
            officeId = currentUser.getDepartment().getId();
        }

        searchDialog = new ContractSearchDialog(this, officeId);

        // On confirm, every dialog field is copied into the activity fields, and the list is then
        // reloaded from page 1, so later refreshes and load-more calls keep using these filters.
        searchDialog.setConfirmListener(new ContractSearchDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                // Each cast assumes the spinner holds SelectItem entries; department, region and
                // settlement type use the numeric id, while process stage and settlement state use
                // getEname.
                depId = ((SelectItem) searchDialog.getDepartmentSpinner().getSelectedItem()).getId();

                regionId = ((SelectItem) searchDialog.getRegionSpinner().getSelectedItem()).getId();

                actId = ((SelectItem) searchDialog.getProcessStageSpinner().getSelectedItem()).getEname();

                settlementType = ((SelectItem) searchDialog.getSettlementTypeSpinner().getSelectedItem()).getId();

                jiesuanFlag = ((SelectItem) searchDialog.getSettlementStateSpinner().getSelectedItem()).getEname();

                customerName = searchDialog.getCustomerNameInput().getText().toString();

                address = searchDialog.getAddressInput().getText().toString();

                num = searchDialog.getNumberInput().getText().toString();

                mphone = searchDialog.getMobilePhoneInput().getText().toString();

                // 隐藏搜索对话框
                searchDialog.hide();

                // 刷新数据
                page = 1;
                loadContracts();
            }
        });

        // The statistics action takes department and region from the dialog's current selection
        // but takes settlementType from the field, which holds the value set by the last confirm.
        searchDialog.setStatisticsListener(new ContractSearchDialog.StatisticsListener() {
            @Override
            public void onStatistics() {

                depId = ((SelectItem) searchDialog.getDepartmentSpinner().getSelectedItem()).getId();

                regionId = ((SelectItem) searchDialog.getRegionSpinner().getSelectedItem()).getId();

                final Map<String, String> params = new HashMap<>();

                // The three filters are sent as strings built by concatenation, so -1 goes out as
                // "-1".
                params.put("param_dep_id", "" + depId);

                params.put("param_dep_region_id", "" + regionId);

                params.put("param_settlement_type", "" + settlementType);

                searchDialog.hide();

                // The dialog is hidden before the loading indicator appears, and the list is not
                // reloaded by this action.
                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(),
                        "https://www.service.example/leaseExtinguisherBaseForm/tongjiByWx",
                        params,
                        ContractListActivity.this,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();

                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String respBody) {
                                dismissLoading();

                                String message = "";

                                // A null or empty body skips every section, so the alert opens
                                // with an empty message.
                                if (respBody != null && !respBody.equals("")) {
                                    JSONObject respObject = JSON.parseObject(respBody);

                                    // The search-condition section is added only when the key is
                                    // present and its value is non-empty.
                                    if (respObject.containsKey("searchCondition") && !respObject.getString("searchCondition").equals("")) {
                                        message += "查询条件：\r\n" + respObject.getString("searchCondition") + "\n\n";
                                    }

                                    message += "查询结果：\r\n";

                                    // Each result line shows a settled value and a total value in
                                    // the form "settled/total", taken from paired keys in the
                                    // reply.
                                    message += "已结算/合同数量：" + respObject.getString("hetong_count_jiesuan") + "/" + respObject.getString("hetong_count") + "\r\n";

                                    message += "已结算/金额：" + respObject.getString("priceTotalAll_jiesuan") + "/" + respObject.getString("priceTotalAll");

                                }

                                showAlert(message);
                            }
                        });

            }
        });

        ImageButton addBtn = findViewById(R.id.btn_add);

        ImageButton searchBtn = findViewById(R.id.btn_search);

        // Users with the "ob" role get no add button, and no click listener is attached to it.
        if (currentUser.hasRole("ob")) {
            addBtn.setVisibility(View.GONE);
        } else {
            addBtn.setVisibility(View.VISIBLE);

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action_add(v);
                }
            });
        }


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_show_search_dialog(v);
            }
        });

        // Same condition as above, so the first load filters by the user's own department; a later
        // dialog confirm overwrites depId.
        if (!currentUser.getDepartment().isBase()) {
            depId = currentUser.getDepartment().getId();
        }

        // First load; page is still 1 here, so the reply fills the empty list.
        loadContracts();
    }


    /**
     * Requests the current page using all of the current filters. Only a JSON reply updates the
     * list; a non-JSON reply leaves the list as it is, finishes the refresh state and shows an
     * error.
     */
    private void loadContracts() {
        // The indicator is closed by whichever callback runs, on success or error.
        showLoadingRes(R.string.MSG_LOADING);

        Map<String, String> params = new HashMap();
        // With a page size of 20, page 3 sends start 40 and limit 20.
        params.put("start", "" + (page - 1) * ResultCode.PAGE_SIZE);
        params.put("limit", "" + ResultCode.PAGE_SIZE);
        // Rows are sorted by id in descending order, so page 1 holds the highest ids.
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");

        // Numeric and selection filters are concatenated with an empty string, so -1 is sent as
        // "-1".
        params.put("param_dep_id", "" + depId);
        params.put("param_dep_region_id", "" + regionId);
        params.put("param_act_id", "" + actId);
        params.put("param_settlement_type", "" + settlementType);
        params.put("param_jiesuan_flag", "" + jiesuanFlag);
        // The text filters go in as typed, including empty strings.
        params.put("param_num", num);
        params.put("param_customerName", customerName);
        params.put("param_address", address);
        params.put("param_mphone", mphone);

        HttpUtil.enqueueRequest(getHttpClient(),
                "https://www.service.example/leaseExtinguisherBaseForm/getList",
                params,
                ContractListActivity.this,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();

                        // Undoes the increment made by load-more, so the next attempt asks for the
                        // same page again; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        // Both indicators are finished with false because this path serves
                        // pull-to-refresh and load-more alike, and only one of them is running.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);

                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String respBody) {
                        dismissLoading();

                        // A reply that fails the JSON-container check goes to onError, which also
                        // rolls back the page number and shows the system error.
                        if (TextUtil.isJsonContainer(respBody)) {

                            PageList result = JsonUtil.parsePageList(respBody, LeaseExtinguisherBaseForm.class);

                            // Page 1 replaces the contents and any later page appends to them;
                            // this relies on page being reset to 1 before every full reload.
                            if (page == 1) {
                                contracts.clear();
                            }

                            contracts.addAll(result.getData());

                            // Stores the server total that the load-more listener compares with
                            // the adapter's row count.
                            adapter.setTotalCount(result.getTotalRecord());

                            setToolbarTitle("服务合同(" + result.getTotalRecord() + ")");

                            // A page-1 reply tells the adapter its old data is invalid, while an
                            // appended page only signals a change.
                            if (page == 1) {
                                adapter.notifyDataSetInvalidated();
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();

                            // The empty image and the list swap visibility, based on the list
                            // after the merge.
                            noDataImage.setVisibility(contracts.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                            listView.setVisibility(contracts.isEmpty() ? View.INVISIBLE : View.VISIBLE);

                        } else {
                            onError();
                        }

                    }
                }
        );

    }

    private void showPopupMenu(View v) {
        // Reads the row position from the tag of the clicked action icon, the same way the item
        // click listener does.
        int position = (Integer) v.getTag();

        final LeaseExtinguisherBaseForm form = (LeaseExtinguisherBaseForm) contracts.get(position);

        PopupMenu popup = new PopupMenu(this, v);

        popup.setGravity(Gravity.RIGHT);

        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.popmenu_contract, popup.getMenu());

        popup.show();

        // Item visibility below depends on the user's roles and on the state of the form.
        User user = AppUtils.getCurrentUser(getApplication());

        Menu popMenu = popup.getMenu();

        // Edit is shown for the admin, gudong and huifangyuan roles.
        popMenu.findItem(R.id.act_edit).setVisible(user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("huifangyuan"));

        popMenu.findItem(R.id.act_delete).setVisible(user.hasRole("admin"));

        // The archive time decides the archive items: archive appears for diqucaiwu while it is
        // null, while cancel archive (admin only) and view position (any role) appear once it is
        // set.
        popMenu.findItem(R.id.act_archive).setVisible(user.hasRole("diqucaiwu") && form.getLeaseExtinguisherSubForm().getArchiveTime() == null);

        popMenu.findItem(R.id.act_cancel_archive).setVisible(user.hasRole("admin") && form.getLeaseExtinguisherSubForm().getArchiveTime() != null);

        popMenu.findItem(R.id.act_viewArchivePosition).setVisible(form.getLeaseExtinguisherSubForm().getArchiveTime() != null);

        // gotondjx, baozhang and terminate all require the form's actId to equal "fwz", and
        // gotondjx and terminate also require one of the listed roles.
        popMenu.findItem(R.id.act_gotondjx).setVisible((user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("peisongyuan") || user.hasRole("kuguan")) && form.getActId().equals("fwz"));

        popMenu.findItem(R.id.act_baozhang).setVisible(form.getActId().equals("fwz"));

        popMenu.findItem(R.id.act_merge).setVisible(user.hasRole("admin") || user.hasRole("gudong"));

        popMenu.findItem(R.id.act_terminate).setVisible(form.getActId().equals("fwz") && (user.hasRole("admin") || user.hasRole("gudong") || user.hasRole("huifangyuan")));

        // Both items start hidden; the block below shows at most one of them.
        popMenu.findItem(R.id.act_business_change).setVisible(false);
        popMenu.findItem(R.id.act_sdxf).setVisible(false);

        // Only admin or huifangyuan users see either item, and only when actId is "fwz", "ndjx" or
        // "ckjj".
        if ((user.hasRole("admin") || user.hasRole("huifangyuan")) && (form.getActId().equals("fwz") || form.getActId().equals("ndjx") || form.getActId().equals("ckjj"))) {
            Calendar current = Calendar.getInstance();

            Calendar expire = Calendar.getInstance();

            // If parsing fails, endDate keeps the current time, so expire becomes one month ago
            // and the sdxf branch is taken.
            java.util.Date endDate = new java.util.Date();

            try {
                endDate = dateFormat.parse(form.getLeaseExtinguisherSubForm().getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            expire.setTime(endDate);
            // expire is the end date minus one month. When today falls after that point, meaning
            // within the last month or past the end, sdxf is shown; earlier than that, business
            // change is shown.
            expire.add(Calendar.MONTH, -1);

            if (current.after(expire)) {
                // 距到期日不足一个月或已到期
                popMenu.findItem(R.id.act_business_change).setVisible(false);
                popMenu.findItem(R.id.act_sdxf).setVisible(true);
            } else {
                // 距到期日超过一个月
                popMenu.findItem(R.id.act_business_change).setVisible(true);
                popMenu.findItem(R.id.act_sdxf).setVisible(false);
            }
        }

        // Each item id is sent to its handler with the form captured when the menu was built, so
        // the action applies to the row whose icon was tapped.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.act_merge) {
                    openMerge(form);
                } else if (itemId == R.id.act_baozhang) {
                    openBaozhang(form);
                } else if (itemId == R.id.act_gotondjx) {
                    confirmGotoNdjx(form);
                } else if (itemId == R.id.act_archive) {
                    confirmArchive(form);
                } else if (itemId == R.id.act_cancel_archive) {
                    confirmCancelArchive(form);
                } else if (itemId == R.id.act_viewArchivePosition) {
                    viewArchivePosition(form);
                } else if (itemId == R.id.act_delete) {
                    confirmDelete(form);
                } else if (itemId == R.id.act_edit) {
                    openEdit(form);
                } else if (itemId == R.id.act_terminate) {
                    confirmTerminate(form);
                } else if (itemId == R.id.act_business_change) {
                    openBusinessChange(form);
                } else if (itemId == R.id.act_sdxf) {
                    confirmSdxf(form);
                }

                // Returning false reports the click as not consumed; the handler has already run
                // by this point.
                return false;
            }

        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu menu) {
                // Dismissing the menu only writes a log entry.
                Log.i("dismiss", "dismiss");
            }
        });

    }

    public void action_add(View v) {
        // Opens the edit panel in "new" mode; REQUEST_CHILD lets onActivityResult reload the list
        // when the child returns RESULT_CHANGED.
        Intent intent = new Intent(this, LeaseExtinguisherBaseFormEditPanel.class);
        intent.putExtra("action", "new");
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }

    public void action_show_search_dialog(View v) {
        // Only opens the dialog; the filters change only when its confirm listener runs.
        searchDialog.open();
    }


    public void openBusinessChange(LeaseExtinguisherBaseForm form) {

        // Passes the form id in "new" mode; the result comes back through onActivityResult like
        // the other child screens.
        Intent intent = new Intent(this, ContractBusinessChangePanel.class);
        intent.putExtra("id", form.getId());
        intent.putExtra("action", "new");
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);

    }

    public void openEdit(LeaseExtinguisherBaseForm form) {

        Intent intent = new Intent(this, LeaseExtinguisherBaseFormEditPanel.class);
        // Puts the whole form object in the intent, which putExtra accepts only when the type is
        // Serializable or Parcelable.
        intent.putExtra("leaseExtinguisherBaseForm", form);
        intent.putExtra("action", "edit");
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);

    }

    /**
     * Asks for two confirmations, then requests a manual renewal. On success, the list is
     * reloaded from page 1 once the alert is closed.
     */
    public void confirmSdxf(final LeaseExtinguisherBaseForm form) {

        showAskDialogRes(R.string.WARN_CONFIRM_SDXF, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The second question is asked only from inside the first one's confirm callback,
                // so cancelling either dialog stops before any request is sent.
                showAskDialog("再次确认需要手动续费吗？", new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, String> params = new HashMap();

                        params.put("id", "" + form.getId());

                        showLoadingRes(R.string.MSG_SUBMIT);

                        HttpUtil.enqueueRequest(getHttpClient(),
                                "https://www.service.example/leaseExtinguisherBaseForm/sdxf",
                                params,
                                ContractListActivity.this,
                                new HttpUtil.HttpCallback() {
                                    @Override
                                    public void onError() {
                                        dismissLoading();

                                        showSystemError();
                                    }

                                    @Override
                                    public void onSuccess(String respBody) {
                                        dismissLoading();

                                        // A JSON reply whose success flag is missing or false only
                                        // closes the loading indicator; only a non-JSON reply
                                        // shows the failure alert.
                                        if (TextUtil.isJsonContainer(respBody)) {
                                            JSONObject respObject = JSON.parseObject(respBody);

                                            if (respObject.containsKey("success") && respObject.getBoolean("success")) {
                                                // The reload waits until the success alert is
                                                // confirmed, and then starts from page 1.
                                                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                                    @Override
                                                    public void onConfirm() {
                                                        page = 1;
                                                        loadContracts();
                                                    }
                                                });
                                            }

                                        } else {
                                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                        }
                                    }
                                });

                    }
                });

            }
        });

    }

    /**
     * After one confirmation, terminates the contract and reloads the list from page 1 on success.
     */
    public void confirmTerminate(final LeaseExtinguisherBaseForm form) {

        showAskDialogRes(R.string.WARN_CONFIRM_TERMINATE, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap();

                // The form id is the only parameter sent to the terminate endpoint.
                params.put("id", "" + form.getId());

                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(),
                        "https://www.service.example/leaseExtinguisherBaseForm/terminate",
                        params,
                        ContractListActivity.this,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();

                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String respBody) {
                                dismissLoading();

                                if (TextUtil.isJsonContainer(respBody)) {
                                    JSONObject respObject = JSON.parseObject(respBody);

                                    if (respObject.containsKey("success") && respObject.getBoolean("success")) {
                                        // A successful reply rebuilds the list from page 1, after
                                        // the success alert is closed.
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                page = 1;
                                                loadContracts();
                                            }
                                        });
                                    }

                                } else {
                                    showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                }
                            }
                        });

            }
        });

    }

    /**
     * After one confirmation, archives the contract and reloads the list from page 1 on success.
     */
    public void confirmArchive(final LeaseExtinguisherBaseForm form) {

        showAskDialogRes(R.string.WARN_CONFIRM_ARCHIVE, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap();

                // Archiving sends only the form id; the menu offers this action only while the
                // form has no archive time.
                params.put("id", "" + form.getId());

                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(),
                        "https://www.service.example/leaseExtinguisherBaseForm/archive",
                        params,
                        ContractListActivity.this,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();

                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String respBody) {
                                dismissLoading();

                                if (TextUtil.isJsonContainer(respBody)) {
                                    JSONObject respObject = JSON.parseObject(respBody);

                                    // Requires both the key and a true value; any other JSON reply
                                    // leaves the list unchanged.
                                    if (respObject.containsKey("success") && respObject.getBoolean("success")) {
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                page = 1;
                                                loadContracts();
                                            }
                                        });
                                    }

                                } else {
                                    showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                }
                            }
                        });
            }
        });

    }

    public void openBaozhang(LeaseExtinguisherBaseForm form) {

        Intent baozhangIntent = new Intent(this, BaozhangActivity.class);

        // The baozhang screen receives the sub form's id, number and customer user names, not the
        // base form id.
        baozhangIntent.putExtra("leaseExtinguisherSubFormId", form.getLeaseExtinguisherSubForm().getId());
        baozhangIntent.putExtra("num", form.getLeaseExtinguisherSubForm().getNum());
        baozhangIntent.putExtra("customerUserNames", form.getLeaseExtinguisherSubForm().getCustomerUserNames());

        startActivityForResult(baozhangIntent, ResultCode.REQUEST_CHILD);

    }

    /**
     * After one confirmation, removes the archive and reloads the list from page 1 on success.
     */
    public void confirmCancelArchive(final LeaseExtinguisherBaseForm form) {
        showAskDialogRes(R.string.WARN_CONFIRM_CANCEL_ARCHIVE, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap();

                // Cancelling an archive sends only the form id; the menu offers it only to admins
                // on forms that have an archive time.
                params.put("id", "" + form.getId());

                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(),
                        "https://www.service.example/leaseExtinguisherBaseForm/cancelArchive",
                        params,
                        ContractListActivity.this,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();

                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String respBody) {
                                dismissLoading();

                                if (TextUtil.isJsonContainer(respBody)) {
                                    JSONObject respObject = JSON.parseObject(respBody);

                                    // Same success check as the other actions; the reload runs
                                    // only after the alert is confirmed.
                                    if (respObject.containsKey("success") && respObject.getBoolean("success")) {
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                page = 1;
                                                loadContracts();
                                            }
                                        });
                                    }

                                } else {
                                    showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                }
                            }
                        });
            }
        });
    }

    public void confirmDelete(final LeaseExtinguisherBaseForm form) {

        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {

                Map<String, String> params = new HashMap();

                // The delete endpoint takes the key "ids", here holding a single id as a string.
                params.put("ids", "" + form.getId());

                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(),
                        "https://www.service.example/leaseExtinguisherBaseForm/delete",
                        params,
                        ContractListActivity.this,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();

                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String respBody) {
                                dismissLoading();

                                // Unlike the other actions, the body is parsed into a JsonResult,
                                // and on failure the server's own message is shown.
                                JsonResult result = TextUtil.parseResult(respBody);

                                if (result.getSuccess()) {
                                    showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // After a deletion the list is rebuilt from page 1, so
                                            // the removed row disappears and the total is
                                            // refreshed.
                                            page = 1;
                                            loadContracts();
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

    /**
     * After one confirmation, moves the contract to ndjx and reloads the list from page 1 on success.
     */
    public void confirmGotoNdjx(final LeaseExtinguisherBaseForm form) {
        showAskDialogRes(R.string.WARN_CONFIRM_GOTONDJX, new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap();

                // Moving the form to ndjx sends only its id; the menu offers this only while actId
                // is "fwz".
                params.put("id", "" + form.getId());

                showLoadingRes(R.string.MSG_SUBMIT);

                HttpUtil.enqueueRequest(getHttpClient(),
                        "https://www.service.example/leaseExtinguisherBaseForm/gotondjx",
                        params,
                        ContractListActivity.this,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();

                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String respBody) {
                                dismissLoading();

                                if (TextUtil.isJsonContainer(respBody)) {
                                    JSONObject respObject = JSON.parseObject(respBody);

                                    // A JSON reply without a true success value closes the loading
                                    // indicator and shows nothing else.
                                    if (respObject.containsKey("success") && respObject.getBoolean("success")) {
                                        showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                page = 1;
                                                loadContracts();
                                            }
                                        });
                                    }

                                } else {
                                    showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                }
                            }
                        });


            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs both codes on every return from a child screen, including ones that do not lead to
        // a reload.
        Log.i("actResult", "requestCode:" + requestCode + " resultCode:" + resultCode);
        // The list reloads from page 1 either when a child returns RESULT_CHANGED or
        // when the shared needRefresh flag was raised.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
            page = 1;
            loadContracts();
        } else if (AppUtils.needRefresh) {
            // The shared flag is cleared before the reload, so it causes only one reload.
            AppUtils.needRefresh = false;
            page = 1;
            loadContracts();
        }
    }


    public void openMerge(LeaseExtinguisherBaseForm form) {

        Intent intent = new Intent(this, ContractMergeActivity.class);

        // The id is passed here as a String, unlike the other screens that get getId() directly,
        // and the customer name is read from the form's customer object.
        intent.putExtra("id", "" + form.getId());
        intent.putExtra("customerName", form.getCustomer().getName());

        startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }

    /**
     * Shows where an archived contract is stored, with no confirmation dialog and no list reload.
     */
    public void viewArchivePosition(final LeaseExtinguisherBaseForm form) {
        Map<String, String> params = new HashMap();

        params.put("id", "" + form.getId());

        showLoadingRes(R.string.MSG_SUBMIT);

        HttpUtil.enqueueRequest(getHttpClient(),
                "https://www.service.example/leaseExtinguisherBaseForm/viewArchivePosition",
                params,
                ContractListActivity.this,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();

                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String respBody) {
                        dismissLoading();

                        if (TextUtil.isJsonContainer(respBody)) {
                            JSONObject respObject = JSON.parseObject(respBody);

                            // The message is built from the num, departmentName, archiveMonth and
                            // index keys of the reply; a reply without a true success value shows
                            // nothing.
                            if (respObject.containsKey("success") && respObject.getBoolean("success")) {

                                String message = "合同：" + respObject.getString("num") + " 位于 " + respObject.getString("departmentName") + " " + respObject.getString("archiveMonth") + " 第 " + respObject.getString("index") + " 的位置。";

                                showAlert(message);
                            }

                        } else {
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
    }
}
