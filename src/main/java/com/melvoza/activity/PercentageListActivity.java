/*
 * Shows a paged, pull-to-refresh list of commission records fetched from a server, with a filter
 * dialog, a multi-select mode and a batch submission that marks the selected records as received.
 * onCreate wires the adapter, refresh layout, buttons and dialog, then makes the first fetch.
 * Every fetch goes through fetchPercentages, which reads the shared page counter and filter fields
 * and then either replaces (page 1) or appends to the shared percentages list. Selection lives on
 * each Percentage row: updateSelectionState recounts it and decides whether the sign-receive
 * button shows, and the sign-receive handler repeats the same per-row checks before asking for
 * confirmation and posting the ids. After a filter change or a successful submit, page is reset to
 * 1 before fetching, so the list is rebuilt from the start.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.dialog.PercentageSearchDialog;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.PageList;
import com.melvoza.model.Percentage;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.taskActivity.leaseExtinguisher.LeaseExtinguisherBaseFormInProcessPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.adapter.PercentageAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class PercentageListActivity extends BaseToolbarActivity{
    /**
     * Raw list handed to the adapter at creation and filled or cleared in place by
     * fetchPercentages; every handler casts its elements to Percentage and notifies the adapter
     * after changing it.
     */
    private List percentages;
    private PercentageAdapter adapter;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private Button selectButton;
    private Button reverseSelectButton;
    private Button signReceiveButton;
    private User user;
    /**
     * Toggled only by selectButton; row taps change a row's selected flag only while this is true.
     */
    private Boolean selectMode = false;
    /**
     * Recomputed from the rows' flags by updateSelectionState; the sign-receive handler refuses to
     * submit while it is zero.
     */
    private Integer selectedCount = 0;
    private PercentageSearchDialog filterDialog;

    //分页查询实体参数
    private Integer page = 1;
    /**
     * Each filter field starts empty and is sent as-is with every fetch; the filter dialog
     * overwrites them, and for a salesman onCreate presets department and owner.
     */
    private String deptId = "";                  //责任部门
    private String settlementFlag = "";          //结算标记
    private String dispatchFlag = "";            //发布标记
    private String receiveFlag = "";             //领取标记
    private String ownerId = "";                 //归属人ID
    private String num = "";                  //表单编号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_percentage_list);
        user = ((MyApplication)this.getApplication()).getCurrentUser();
        // True only for users with role "yewuyuan" who hold none of the four other listed roles;
        // it limits what the filter dialog receives and presets the department and owner filters
        // below.
        Boolean isSalesman = user.hasRole("yewuyuan") && !user.hasRole("admin") && !user.hasRole("gudong") && !user.hasRole("caiwu") && !user.hasRole("diqucaiwu");
        selectButton = (Button)findViewById(R.id.btn_need_select);
        reverseSelectButton = (Button)findViewById(R.id.btn_reverse_select);
        signReceiveButton = (Button)findViewById(R.id.btn_sign_receive);
        // Both buttons start hidden: entering select mode reveals reverse-select, and
        // updateSelectionState alone reveals sign-receive.
        reverseSelectButton.setVisibility(View.GONE);
        signReceiveButton.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.list_result);
        percentages = new ArrayList();
        adapter = new PercentageAdapter(percentages, this);
        adapter.setItemClickListener(new PercentageAdapter.PercentageItemClickListener() {
            @Override
            public void itemClick(View v) {
                // The clicked view's tag is read as the row index into percentages; only the
                // view-contract button is acted on, and other ids fall through the switch.
                int position = (int)v.getTag();
                Percentage percentage = (Percentage)percentages.get(position);
                switch (v.getId()){
                    case R.id.btn_view_contract:
                        openLeaseForm(percentage.getBaseFormId());
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside select mode a row tap does nothing; inside it, the row's flag flips and
                // the count, title and button visibility are recomputed.
                if (selectMode){
                    ((Percentage)percentages.get(position)).setSelected(!(((Percentage)percentages.get(position)).getSelected()));
                    adapter.notifyDataSetChanged();
                    updateSelectionState();
                }
            }
        });

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this)); //设置 Header 为 Material 样式
        refreshLayout.setRefreshFooter(new BallPulseFooter(this)); //设置 Footer 为 球脉冲 样式
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Restarting at page 1 makes the success handler clear the list instead of
                // appending to it.
                page = 1;
                fetchPercentages();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Another page is fetched only while fewer rows are loaded than the server's
                // total: 40 loaded of 45 fetches the next page, while 45 of 45 shows a toast and
                // ends the footer animation here, because no request will end it.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    page++;
                    fetchPercentages();
                }else{
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode = !selectMode;
                adapter.setSelectionMode(selectMode);
                if (selectMode){
                    selectButton.setText("取消");
                    reverseSelectButton.setVisibility(View.VISIBLE);
                    // Entering select mode zeroes the counter; leaving it clears the rows' selected
                    // flags, so none is set here.
                    selectedCount = 0;
                }else{
                    selectButton.setText("选择");
                    reverseSelectButton.setVisibility(View.GONE);
                    signReceiveButton.setVisibility(View.GONE);
                    // Leaving select mode clears the flag on every loaded row and restores the
                    // total-count title that updateSelectionState had replaced.
                    for (Iterator it = percentages.iterator(); it.hasNext();){
                        ((Percentage)it.next()).setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                    setToolbarTitle("提成(" + adapter.getTotalCount() + ")");
                }
            }
        });

        reverseSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips every loaded row, so 2 selected out of 20 loaded becomes 18 selected.
                for (Iterator it = percentages.iterator(); it.hasNext();){
                    Percentage percentage = (Percentage)it.next();
                    percentage.setSelected(!(percentage.getSelected()));
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
            }
        });

        signReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCount == 0){
                    showErrorAlert("请选择需要标记的行！");
                    return;
                }
                Double totalAmount = 0.0;
                String idList = "";
                String ids = "";
                for(int i = 0; i < percentages.size(); i++){
                    Percentage percentage = (Percentage)percentages.get(i);
                    if (percentage.getSelected()){
                        long lineNumber = adapter.getTotalCount() - i;
                        // The first selected row that is unsettled, has no dispatch time, already
                        // has a receive time, or belongs to another user aborts the whole
                        // submission with its line number; amounts and ids are gathered only from
                        // rows that pass.
                        if (!percentage.getJiesuanFlag()){
                            showErrorAlert("行号：" + lineNumber + " 的记录未经过结算，不能进行标记！");
                            return;
                        }else if (TextUtil.isBlank(percentage.getDispatchTime())){
                            showErrorAlert("行号：" + lineNumber + " 的记录未标记为发放，不能进行标记！");
                            return;
                        }else if (!TextUtil.isBlank(percentage.getReceiveTime())){
                            showErrorAlert("行号：" + lineNumber + " 的记录已标记已领取，不能重复标记！");
                            return;
                        }else if (!percentage.getOwner().getId().equals(((MyApplication)getApplication()).getCurrentUser().getId())){
                            showErrorAlert("行号：" + lineNumber + " 的记录归属权不属于你，不能进行标记！");
                            return;
                        }else{
                            totalAmount += percentage.getAmount();
                            idList += percentage.getId() + ",";
                        }
                    }
                }
                // Drops the trailing comma, so "12,15," becomes "12,15".
                if (!idList.equals(""))
                    ids = idList.substring(0, idList.length() - 1);
                final String finalIds = ids;
                // The record count is taken from the joined ids, and the total is rounded to a
                // whole number, so 1234.5 is shown as 1235.
                final String msg = "确认要对所选的 " + ids.split(",").length + " 条提成记录总额：￥ " + Math.round(totalAmount) + " 元标记领取？";
                showAskDialog(msg, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        showLoadingRes(R.string.MSG_SUBMIT);
                        // The selected ids go to the server together as one comma-joined "ids"
                        // parameter.
                        Map params = new HashMap();
                        params.put("ids", finalIds);
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/percentage/signReceive", params, PercentageListActivity.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String responseJson) {
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(responseJson);
                                // Once the user dismisses the success alert, the list is reloaded
                                // from page 1 so it reflects the server's current data; on failure
                                // the server's message is shown and the selection is kept.
                                if (jsonResult.getSuccess()){
                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            page = 1;
                                            fetchPercentages();
                                        }
                                    });
                                }else{
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });

        // The dialog receives the current user only for salesmen and null for everyone else.
        filterDialog = new PercentageSearchDialog(this, isSalesman ? user : null);
        filterDialog.setListener(new PercentageSearchDialog.OnOkListener() {
            @Override
            public void onOk() {
                // Department and owner filters come from the spinner items' ids, and the three
                // flag filters from their getEname values. With no owner selected, the owner
                // filter is empty.
                deptId = ((SelectItem)filterDialog.getDepartmentSpinner().getSelectedItem()).getId().toString();
                settlementFlag = ((SelectItem)filterDialog.getSettlementSpinner().getSelectedItem()).getEname();
                dispatchFlag = ((SelectItem)filterDialog.getDispatchSpinner().getSelectedItem()).getEname();
                receiveFlag = ((SelectItem)filterDialog.getReceiveSpinner().getSelectedItem()).getEname();
                SelectItem owner = (SelectItem)filterDialog.getOwnerSpinner().getSelectedItem();
                ownerId = owner==null ? "" : owner.getId().toString();
                num = filterDialog.getNumberEdit().getText().toString();
                // New filters restart paging and close the dialog before fetching.
                page = 1;
                filterDialog.hide();
                fetchPercentages();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.showDialog();
            }
        });

        // Applied before the first fetch, so a salesman's first list is already limited to their
        // own department and records.
        if (isSalesman){
            deptId = user.getDepartment().getId().toString();
            ownerId = user.getId().toString();
        }

        fetchPercentages();
    }

    /**
     * Builds one page request from page and the filter fields, sorted by id descending; both
     * callbacks end the refresh and load-more animations whichever started the call.
     */
    private void fetchPercentages(){
        Map params = new HashMap();
        // The offset is derived from the page and ResultCode.PAGE_SIZE, which also sets the
        // page size. Page 3 starts two page sizes in.
        params.put("start", ((page -1) * ResultCode.PAGE_SIZE) + "");
        params.put("limit", ResultCode.PAGE_SIZE + "");
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        params.put("param_dep_id", deptId);
        params.put("param_jiesuan_flag", settlementFlag);
        params.put("param_dispatch_flag", dispatchFlag);
        params.put("param_receive_flag", receiveFlag);
        params.put("param_owner_id", ownerId);
        params.put("param_num", num);
        showLoading();
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/percentage/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
                // Undoing a load-more's increment lets the next load-more retry the same page;
                // page 1 is never decremented.
                if (page > 1)
                    page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String responseJson) {
                dismissLoading();
                System.out.println(responseJson);
                if (TextUtil.isJsonContainer(responseJson)){
                    PageList pageList = JsonUtil.parsePageList(responseJson, Percentage.class);
                    // Page 1 replaces the list and later pages append to it; the server's total
                    // record count feeds both the title and the load-more check.
                    if (page == 1)
                        percentages.clear();
                    percentages.addAll(pageList.getData());
                    adapter.setTotalCount(pageList.getTotalRecord());
                    setToolbarTitle("提成(" + pageList.getTotalRecord() + ")");
                    // A rebuilt first page invalidates the adapter's data, while an appended page
                    // only reports a change.
                    if (page == 1){
                        adapter.notifyDataSetInvalidated();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }else{
                    // A response that is not JSON is treated like a failure, rolling back the page
                    // counter but showing no message.
                    if (page > 1)
                        page--;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Counts the selected rows and applies the same four checks as the sign-receive handler. If
     * any selected row fails one, isValid becomes true and the button stays hidden; it is also
     * hidden when nothing is selected. The title shows selected over total, e.g. "已选择(3/45)".
     */
    private void updateSelectionState(){
        selectedCount = 0;
        Boolean isValid = false;
        for(int i = 0; i < percentages.size(); i++){
            Percentage percentage = (Percentage)percentages.get(i);
            if (percentage.getSelected()){
                selectedCount += 1;
                long lineNumber = adapter.getTotalCount() - i;
                if (!percentage.getJiesuanFlag()){
                    isValid = true;
                }else if (TextUtil.isBlank(percentage.getDispatchTime())){
                    isValid = true;
                }else if (!TextUtil.isBlank(percentage.getReceiveTime())){
                    isValid = true;
                }else if (!percentage.getOwner().getId().equals(user.getId())){
                    isValid = true;
                }
            }
        }
        signReceiveButton.setVisibility(isValid || selectedCount == 0 ? View.GONE : View.VISIBLE);
        setToolbarTitle("已选择(" + selectedCount + "/" + adapter.getTotalCount() + ")");
    }

    /**
     * Loads the lease form by id and opens its panel, passing only the id read back from the
     * response; a response that is not JSON is ignored without a message.
     */
    private void openLeaseForm(Integer id){
        Map params = new HashMap();
        params.put("id", id.toString());
        showLoading();
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/leaseExtinguisherBaseForm/get", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseJson) {
                dismissLoading();
                if (TextUtil.isJsonContainer(responseJson)){
                    // Date fields in the response must use the "yyyy-MM-dd HH:mm" pattern to parse
                    // with this Gson.
                    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    LeaseExtinguisherBaseForm form = gson.fromJson(responseJson, new TypeToken<LeaseExtinguisherBaseForm>() {}.getType());
                    Intent intent = new Intent(PercentageListActivity.this, LeaseExtinguisherBaseFormInProcessPanel.class);
                    intent.putExtra("id", form.getId());
                    startActivity(intent);
                }
            }
        });
    }
}
