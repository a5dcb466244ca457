/*
 * Shows a paged, newest-first list of special date-time periods fetched from the server.
 * Pull-to-refresh reloads page 1 and load-more fetches the next page. onCreate wires the list,
 * adapter and refresh layout, then makes the first loadData call. The refresh, load-more and
 * onActivityResult paths all set page before calling loadData. page is the 1-based page index that
 * loadData turns into a start offset; a failed request steps it back unless it is already 1.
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
import com.melvoza.model.AttendanceModule_DateTimeQuantum;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AttendanceAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class AttendanceDateTimeQuantumListActivity extends BaseToolbarActivity{
    /**
     * Row list handed to the adapter at creation; loadData clears and appends to this same
     * instance and then notifies that adapter, so the list must not be swapped for a new object.
     */
    public List items;
    public ListView listView;
    public AttendanceAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public ImageView noDataView;
    /**
     * 1-based page index: page 1 means replace the list, and any higher page means append to it.
     */
    public Integer page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_date_time_quantum_list);
        setToolbarTitle("特殊日期时间段");
        noDataView = findViewById(R.id.img_nodata);
        listView = findViewById(R.id.list_lv);
        refreshLayout = findViewById(R.id.refresh_layout);
        items = new ArrayList();
        adapter = new AttendanceAdapter(items, this);
        listView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts at page 1, so loadData clears the list instead of
                // appending.
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for another page only while fewer rows are held than the
                // server-reported total that loadData last set. Otherwise no request runs, so the
                // footer must be finished here or it would keep spinning.
                if(adapter.getCount() < adapter.getTotalCount()){
                    page ++;
                    loadData();
                }else{
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when a child started with request code ResultCode.REQUEST_CHILD
        // returns ResultCode.RESULT_CHANGED.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
            page = 1;
            loadData();
        }
    }

    /**
     * Sends one page request for the current page. The callback merges the result into items
     * according to page and ends whichever indicator started it.
     */
    private void loadData(){
        showLoadingMessage("正在加载…");
        Map<String, String> requestMap = new HashMap<>();
        // offset of the first record on the current page
        requestMap.put("start", (page - 1) * ResultCode.PAGE_SIZE + "");
        requestMap.put("limit", ResultCode.PAGE_SIZE + "");
        // Sorted by id, highest first, so each further page continues the same descending order.
        requestMap.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/attendanceModule/dateTimeQuantum/getList", requestMap, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
                // Undoes the increment made by load-more, so a retry asks for the same page again;
                // page 1 is left alone, which keeps start at 0.
                if(page > 1){
                    page --;
                }
                // Both indicators are finished because the request may have come from either
                // refresh or load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String responseContent) {
                dismissLoading();
                // A response that is not a JSON container leaves the list and the total as they
                // were; it finishes both indicators and shows an error.
                if(TextUtil.isJsonContainer(responseContent)) {
                    PageList resultList = JsonUtil.parsePageList(responseContent, AttendanceModule_DateTimeQuantum.class);
                    // Page 1 replaces the list. For page 3, start was 2 × PAGE_SIZE and the new
                    // rows are appended after the two pages already held.
                    if(page == 1){
                        items.clear();
                    }
                    items.addAll(resultList.getData());
                    adapter.setTotalCount(resultList.getTotalRecord());
                    // A full replace calls notifyDataSetInvalidated; an append only calls
                    // notifyDataSetChanged.
                    if(page == 1){
                        adapter.notifyDataSetInvalidated();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Exactly one of the empty placeholder and the list is visible, depending on
                    // whether any rows are held.
                    noDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    listView.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                } else {
                    onError();
                }
            }
        });
    }
}
