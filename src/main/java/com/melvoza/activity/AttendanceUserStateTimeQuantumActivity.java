/*
 * Lists attendance-state time periods from the server in pages, with pull-to-refresh, pull-up
 * loading of more pages, deletion and adding. loadPage is the single loader: it reads the shared
 * pageNo field to choose which slice to request, and the refresh, load-more, delete and
 * child-result paths all set pageNo before calling it. Page 1 replaces the contents of dataList,
 * while later pages append to it. The adapter is built over dataList, so each load ends with an
 * adapter notification and an update to the empty-state image. Adding opens an edit screen for a
 * result, and a reported change triggers a reload from page 1.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.UserStateTimequantum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.UserStateTimequantumAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class AttendanceUserStateTimeQuantumActivity extends BaseToolbarActivity{
    public ListView listView;
    public ImageView emptyView;
    public List dataList;
    public UserStateTimequantumAdapter adapter;
    public SmartRefreshLayout refreshLayout;// 刷新控件
    public ImageButton addButton;
    /**
     * One-based index of the last requested page; callers change it before calling loadPage, which
     * turns it into a row offset.
     */
    public Integer pageNo = 1;

    private void loadPage(){
        this.showLoadingMessage("正在加载…");
        Map params = new HashMap();
        // The one-based page becomes a zero-based row offset: with a page size of 20, page 3 sends
        // start=40.
        params.put("start",""+(pageNo-1)* ResultCode.PAGE_SIZE);
        params.put("limit",""+ResultCode.PAGE_SIZE);
        params.put("sort","[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/userStateTimequantum/getList", params,this,new HttpUtil.HttpCallback(){
            @Override
            public void onError() {
                dismissLoading();
                // A failed load steps back the page that load-more advanced, so the next pull-up
                // retries the same page; page 1 stays at 1.
                if(pageNo>1) pageNo--;
                // Both finish calls run because this loader may have been started by either the
                // refresh header or the load-more footer, and the one that started it has to stop
                // its spinner.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                showSystemError();
            }

            @Override
            public void onSuccess(String result) {
                dismissLoading();
                if(TextUtil.isJsonContainer(result)) {
                    PageList data = JsonUtil.parsePageList(result, UserStateTimequantum.class);
                    // A first-page load replaces the rows; any later page is added after the rows
                    // already loaded.
                    if(pageNo==1)
                    {
                        dataList.clear();//clear first
                    }
                    dataList.addAll(data.getData());
                    // The server's total record count is what onLoadMore compares against to
                    // decide whether another page exists.
                    adapter.setTotalCount(data.getTotalRecord());
                    if(pageNo==1)
                    {
                        // A full replacement uses invalidation, while an appended page only
                        // signals changed data.
                        adapter.notifyDataSetInvalidated();
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishRefresh();//finish refreshing
                    refreshLayout.finishLoadMore();//finish loadmore
                    // The no-data image and the list swap visibility, so exactly one of them
                    // shows.
                    emptyView.setVisibility(dataList.isEmpty()?View.VISIBLE:View.INVISIBLE);
                    listView.setVisibility(dataList.isEmpty()?View.INVISIBLE:View.VISIBLE);
                }
                else {
                    // A reply that is not JSON goes through the same path as a network failure,
                    // including the page rollback.
                    onError();
                }
            }
        });
    }

    /**
     * Asks for confirmation, then sends the record id as the "ids" parameter; on success it shows
     * a message and reloads from the first page after the user dismisses it.
     */
    public final void deleteRecord(UserStateTimequantum func){
        this.showAskDialog("确认删除？", new BaseActivity.ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingMessage("正在加载…");
                Map params = new HashMap();
                params.put("ids", func.getId()+"");
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/userStateTimequantum/delete", params,AttendanceUserStateTimeQuantumActivity.this,new HttpUtil.HttpCallback(){
                    @Override
                    public void onError() {
                        dismissLoading();

                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        JsonResult ret = TextUtil.parseResult(result);

                        if(ret.getSuccess()) {
                            showAlertResThen(R.string.MSG_DELETE_SUCCESS, new BaseActivity.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // The list restarts at page 1 because removing a row shifts
                                    // every later row's position.
                                    pageNo=1;
                                    loadPage();
                                }
                            });
                        }
                        else {
                            showErrorAlert(ret.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen opened by the add button reports a change, then passes
        // RESULT_ATTENDANCE_CHANGED on to whoever opened this screen.
        if (requestCode ==ResultCode.REQUEST_CHILD.intValue() && resultCode ==ResultCode.RESULT_CHANGED.intValue()){
            pageNo=1;
            loadPage();
            setResult(ResultCode.RESULT_ATTENDANCE_CHANGED.intValue());
        }
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_attendance_user_state_time_quantum_list);
        setToolbarTitle("考勤状态时间段");
        emptyView = findViewById(R.id.img_nodata);
        listView = findViewById(R.id.list_lv);
        refreshLayout = findViewById(R.id.refresh_layout);
        dataList = new ArrayList<>();
        // dataList is filled in place by loadPage, so it is created once here before the adapter
        // and is never reassigned.
        adapter = new UserStateTimequantumAdapter(dataList,this);
        listView.setAdapter(adapter);
        adapter.setListener(new UserStateTimequantumAdapter.ItemClickListener() {//设置按钮监听
            @Override
            public void itemClick(View v) {
                // The clicked view's tag is read as the row index into dataList.
                int position = (Integer) v.getTag();
                System.out.println(position);
                UserStateTimequantum detail = (UserStateTimequantum) dataList.get(position);
                switch (v.getId()) {
                    // Only the delete button is handled; clicks from any other view id are
                    // ignored.
                    case R.id.btn_delete: {
                        deleteRecord(detail);
                    }
                    break;
                }
            }
        });
        // 设置下拉刷新的样式（可查看源码自定义样式）
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        // 设置上拉加载的样式（可查看源码自定义样式）
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        // 下拉刷新回调
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo=1;
                loadPage();
            }
        });
        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Another page is requested only while fewer rows are loaded than the server
                // total: 40 of 45 loads the next page, while 45 of 45 shows a toast and stops the
                // footer spinner.
                if(adapter.getCount()<adapter.getTotalCount()) {
                    pageNo++;
                    loadPage();
                }
                else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();//上拉加载失败
                }

            }
        });

        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(AttendanceUserStateTimeQuantumActivity.this, UserStateTimequantumEditPanel.class);
                AttendanceUserStateTimeQuantumActivity.this.startActivityForResult(intent, ResultCode.REQUEST_CHILD.intValue());
            }
        });
        // The first page loads as soon as the screen is built.
        loadPage();
    }
}
