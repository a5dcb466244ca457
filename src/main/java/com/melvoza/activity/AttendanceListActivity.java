/*
 * Shows attendance records as a paged, newest-first list and opens the other attendance screens.
 * onCreate wires the list, its adapter, pull-to-refresh, load-more and five menu entries, then
 * makes the first loadData call. Only sign-in and the state-change panel are started for a result;
 * a RESULT_CHANGED return from either reloads page 1 and passes the change on to this activity's
 * caller. loadData turns the 1-based page into a start offset and merges the response into the
 * shared items list. Row buttons reach itemClick, which either opens the change panel or asks to
 * confirm a delete; a successful delete also reloads from page 1.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.model.AttendanceModule_Attendance;
import com.melvoza.model.PageList;
import com.melvoza.taskActivity.attendanceStateChange.AttendanceStateChangeInProcessPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AttendanceAdapter2;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Implements the adapter's row listener, so the buttons in each row call back into itemClick.
 */
public class AttendanceListActivity extends BaseToolbarActivity implements AttendanceAdapter2.AttendanceItemClickListener {
    /**
     * Row list handed to the adapter at creation; loadData, itemClick and the delete flow all read
     * or mutate this same instance.
     */
    public List items;
    public ListView listView;
    public AttendanceAdapter2 adapter;
    public SmartRefreshLayout refreshLayout;
    public View signInMenu;
    public View ruleMenu;
    public View dateTimeQuantumMenu;
    public View stateTimeQuantumMenu;
    public View reportMenu;
    public ImageView noDataView;
    /**
     * 1-based page index: page 1 replaces the list on load, and higher pages append to it.
     */
    public Integer page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_list);
        setToolbarTitle("考勤");
        noDataView = findViewById(R.id.img_nodata);
        listView = findViewById(R.id.list_lv);
        refreshLayout = findViewById(R.id.refresh_layout);
        items = new ArrayList();
        // The activity is passed both as context and as the row click listener it implements.
        adapter = new AttendanceAdapter2(items, this, this);
        listView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 so the list is replaced rather than extended.
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Another page is requested only while fewer rows are held than the total the last
                // response reported. Otherwise no request will finish the footer, so it is
                // finished here.
                if(adapter.getCount() < adapter.getTotalCount()){
                    page ++;
                    loadData();
                }else{
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        signInMenu = findViewById(R.id.menu_signin);
        signInMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in is the only menu entry started for a result, so a completed sign-in can
                // trigger the reload in onActivityResult. The other four entries are plain
                // launches whose results never reach this activity.
                Intent intent = new Intent(AttendanceListActivity.this, AttendanceSigninActivity.class);
                AttendanceListActivity.this.startActivityForResult(intent, ResultCode.REQUEST_CHILD);
            }
        });
        ruleMenu = findViewById(R.id.menu_rule);
        ruleMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AttendanceListActivity.this, AttendanceRuleListActivity.class);
                AttendanceListActivity.this.startActivity(intent);
            }
        });
        dateTimeQuantumMenu = findViewById(R.id.menu_date_time_quantum);
        dateTimeQuantumMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AttendanceListActivity.this, AttendanceDateTimeQuantumListActivity.class);
                AttendanceListActivity.this.startActivity(intent);
            }
        });
        stateTimeQuantumMenu = findViewById(R.id.menu_state_time_quantum);
        stateTimeQuantumMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AttendanceListActivity.this, AttendanceUserStateTimeQuantumActivity.class);
                AttendanceListActivity.this.startActivity(intent);
            }
        });
        reportMenu = findViewById(R.id.menu_report);
        reportMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AttendanceListActivity.this, AttendanceReportActivity.class);
                AttendanceListActivity.this.startActivity(intent);
            }
        });
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 when sign-in or the change panel (both started with request code
        // ResultCode.REQUEST_CHILD) returns ResultCode.RESULT_CHANGED. RESULT_ATTENDANCE_CHANGED is then set as this
        // activity's own result, passing the change on to whichever activity started it.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED){
            page = 1;
            loadData();
            setResult(ResultCode.RESULT_ATTENDANCE_CHANGED);
        }
    }

    /**
     * Requests the current page. The callback replaces or extends items according to page and
     * finishes both indicators, because either one may have started the request.
     */
    private void loadData(){
        showLoadingMessage("正在加载…");
        Map<String, String> requestMap = new HashMap<>();
        // offset of the first record on the current page
        requestMap.put("start", (page - 1) * ResultCode.PAGE_SIZE + "");
        requestMap.put("limit", ResultCode.PAGE_SIZE + "");
        // Sorted by id, highest first, so later pages continue the same descending order.
        requestMap.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/attendanceModule/attendance/getList", requestMap, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                // Rolls back the load-more increment so a retry asks for the same page; page 1 is
                // never lowered, keeping start at 0.
                if(page > 1){
                    page --;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseContent) {
                dismissLoading();
                // A non-JSON response leaves the items and the total as they were; it finishes both
                // refresh indicators and shows an error.
                if(TextUtil.isJsonContainer(responseContent)) {
                    PageList resultList = JsonUtil.parsePageList(responseContent, AttendanceModule_Attendance.class);
                    // Page 1 clears the list before adding. For page 3, start was 2 × PAGE_SIZE
                    // and the rows are appended after the two pages already held.
                    if(page == 1){
                        items.clear();
                    }
                    items.addAll(resultList.getData());
                    adapter.setTotalCount(resultList.getTotalRecord());
                    // A full replace calls notifyDataSetInvalidated; an append calls
                    // notifyDataSetChanged.
                    if(page == 1){
                        adapter.notifyDataSetInvalidated();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Exactly one of the empty placeholder and the list is visible.
                    noDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    listView.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                } else {
                    onError();
                }
            }
        });
    }

    @Override
    public void itemClick(View view) {
        // The clicked button's tag holds its row position, which indexes straight into items.
        final int position = (Integer)view.getTag();
        final AttendanceModule_Attendance attendance = (AttendanceModule_Attendance)items.get(position);
        int viewId = view.getId();
        // Buttons are told apart by view id; a click from any other id does nothing.
        if (viewId == R.id.btn_change_apply) {
            startChange(attendance);
        } else if (viewId == R.id.btn_delete) {
            confirmDelete(attendance);
        }
    }

    /**
     * Opens the state-change panel in "new" mode for this record's id. It is started with
     * REQUEST_CHILD, so a RESULT_CHANGED return reloads the list and forwards the change.
     */
    public final void startChange(AttendanceModule_Attendance attendance){
        Intent intent = new Intent(this, AttendanceStateChangeInProcessPanel.class);
        intent.putExtra("action", "new");
        intent.putExtra("id", attendance.getId());
        this.startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }

    /**
     * Nothing is sent until the dialog is confirmed. Then a single delete request carries this
     * record's id as the ids parameter.
     */
    public final void confirmDelete(final AttendanceModule_Attendance attendance){
        showAskDialog("确认删除？", new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("ids", attendance.getId() + "");
                showLoadingMessage("正在删除…");
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/attendanceModule/attendance/delete", requestMap, AttendanceListActivity.this, new HttpUtil.HttpCallback() {

                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseContent) {
                        dismissLoading();
                        // Success is read from the parsed result's flag rather than from the
                        // transport alone; a false flag shows the same generic error as a network
                        // failure.
                        if (TextUtil.parseResult(responseContent).getSuccess()) {
                            // The reload from page 1 runs in the alert's confirm callback, not
                            // straight after the response.
                            showAlertThen("删除成功！", new BaseActivity.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    page = 1;
                                    loadData();
                                }
                            });
                        } else {
                            showSystemError();
                        }
                    }
                });

            }
        });
    }
}
