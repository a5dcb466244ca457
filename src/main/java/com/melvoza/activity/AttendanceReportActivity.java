/*
 * Shows a monthly attendance report for a department, fetched as a single unpaged list. onCreate
 * sets the current month, then builds a search dialog whose confirm callback stores the chosen
 * department id and month, retitles the toolbar and reloads. It then makes the first loadData
 * call. deptId and month are the query state that pull-to-refresh and the dialog both feed into
 * loadData. Each JSON response replaces the whole list.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.AttendanceReportSearchDialog;
import com.melvoza.model.AttendanceModule_AttendanceReport;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AttendanceReportAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

public class AttendanceReportActivity extends BaseToolbarActivity {
    public List items;
    public ListView listView;
    public AttendanceReportAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public ImageButton searchButton;
    public AttendanceReportSearchDialog queryDialog;
    public ImageView noDataView;
    /**
     * Two formats of the same date: one builds the toolbar title and the other builds the
     * year-month value sent as param_month. The title and the query stay in step only if both are
     * applied to one date.
     */
    public SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年M月");
    public SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-M");
    /**
     * Sent as param_dep_id until a department is chosen in the search dialog.
     */
    public Integer deptId = -1;
    /**
     * Value sent as param_month; it holds the current month until the dialog supplies one.
     */
    public String month = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_report);
        noDataView = findViewById(R.id.img_nodata);
        Date now = new Date();
        month = monthFormat.format(now);
        setToolbarTitle("考勤报表(" + titleFormat.format(now) + ")");
        listView = findViewById(R.id.list_lv);
        refreshLayout = findViewById(R.id.refresh_layout);
        items = new ArrayList();
        adapter = new AttendanceReportAdapter(items, this);
        listView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        // There is no footer or load-more listener because the report is not paged; refresh just
        // repeats the current query.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData();
            }
        });
        User currentUser = getCurrentUser();
        // companyId stays null when the user's department is the base one and is otherwise that
        // department's id; the search dialog receives it.
        Integer companyId = null;
        if(!currentUser.getDepartment().isBase()){
            companyId = currentUser.getDepartment().getId();
        }
        queryDialog = new AttendanceReportSearchDialog(this, companyId);
        queryDialog.setConfirmListener(new AttendanceReportSearchDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The dialog's spinners hold SelectItem values. The department's id becomes
                // deptId, the month's ename is the value sent to the server, and its name appears
                // in the title.
                deptId = ((SelectItem)queryDialog.getDepartmentSpinner().getSelectedItem()).getId();
                SelectItem selectedMonth = (SelectItem)queryDialog.getMonthSpinner().getSelectedItem();
                month = selectedMonth.getEname();
                setToolbarTitle("考勤报表(" + selectedMonth.getName() + ")");
                queryDialog.hide();
                loadData();
            }
        });
        searchButton = ((ImageButton) findViewById(R.id.btn_search));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryDialog.open();
            }
        });
        loadData();
    }

    private void loadData(){
        showLoadingMessage("正在加载…");
        Map<String, String> requestMap = new HashMap<>();
        // Both parameters come from the fields, so a refresh reuses the last confirmed department
        // and month.
        requestMap.put("param_dep_id", deptId + "");
        requestMap.put("param_month", month);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/attendanceModule/attendance/getReport", requestMap, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                // Only the refresh indicator exists on this screen, so only it is finished.
                refreshLayout.finishRefresh();
                showSystemError();
            }

            @Override
            public void onSuccess(String responseContent) {
                dismissLoading();
                if(TextUtil.isJsonContainer(responseContent)) {
                    List<AttendanceModule_AttendanceReport> resultList = JsonUtil.parseList(responseContent, AttendanceModule_AttendanceReport.class);
                    // Every JSON response replaces the whole list. A non-JSON response leaves the
                    // list as it was and shows an error.
                    items.clear();
                    items.addAll(resultList);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    noDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    listView.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                } else {
                    onError();
                }
            }
        });
    }
}
