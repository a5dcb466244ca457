/*
 * Shows a paged list of system log entries from the server, with pull-to-refresh, load-more and a
 * search dialog that filters by module and content. pageNo, module and content are shared state:
 * refresh, search and load-more adjust them and then call loadLogs, which reads all three to build
 * the request. Page 1 replaces the list and later pages append to it. The server's total record
 * count decides when load-more stops.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.widget.ListView;

import app.adapter.LogAdapter;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.SysLogSearchDialog;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.SysLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysLogActivity extends BaseToolbarActivity {
    public ListView logListView;
    public LogAdapter logAdapter;
    public SmartRefreshLayout refreshLayout;
    /**
     * Counts from 1; loadLogs decrements it again when a later page fails.
     */
    public Integer pageNo = 1;
    public List<SysLog> logs;
    /**
     * Filters sent on every request; they stay empty until a search is confirmed.
     */
    public String module = "";
    public String content = "";
    public SysLogSearchDialog searchDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_log);
        setToolbarTitle("日志");

        logs = new ArrayList<>();
        logListView = (ListView)findViewById(R.id.lv_logs);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        logAdapter = new LogAdapter(logs,this);
        logListView.setAdapter(logAdapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
                loadLogs();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // getTotal is the record count from the last successful load, so once every record
                // is in the list the footer just closes with a notice.
                if (logAdapter.getCount() < logAdapter.getTotal()) {
                    pageNo++;
                    loadLogs();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });

        searchDialog = new SysLogSearchDialog(this);
        searchDialog.setListener(new SysLogSearchDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                //获取所查询的类型
                module = ((SelectItem)searchDialog.getModuleSpinner().getSelectedItem()).getEname();
                content = searchDialog.getContent();
                // Search results replace the old rows because loadLogs clears the list on page 1.
                pageNo = 1;
                searchDialog.hide();
                //请求
                loadLogs();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(v -> searchDialog.showDialog());
        loadLogs();
    }

    /**
     * 通过服务端加载数据
     */
    private void loadLogs(){
        showLoading();

        Map<String,String> params = new HashMap();
        params.put("param_module",""+module);
        params.put("param_content",""+content);
        // Offset of the first record: page 3 starts at 2 × PAGE_SIZE.
        params.put("start",""+((pageNo-1)*ResultCode.PAGE_SIZE));
        params.put("limit",""+ResultCode.PAGE_SIZE);
        // Asks the server to order by id, descending.
        params.put("sort","[{property:\"id\",direction:\"DESC\"}]");

        HttpUtil.enqueueRequest(getHttpClient(), "https://api.service.example/syslog/getList",params,this,new HttpUtil.HttpCallback() {

            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
                // Rolls back a failed load-more so the next pull asks for the same page again;
                // page 1 is left as is.
                if(pageNo > 1){
                    pageNo--;
                }
                // Both indicators are finished because this path serves refresh and load-more
                // alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String ret) {
                //关闭对话框
                dismissLoading();

                // Non-JSON replies go through onError, so the page rollback and indicator reset
                // apply to them too.
                if(TextUtil.isJsonContainer(ret)){
                    PageList<SysLog> pageList = JsonUtil.parsePageList(ret,SysLog.class);
                    // Page 1 comes from a refresh, a search or the first load, so old rows are
                    // dropped before merging.
                    if(pageNo == 1){
                        logs.clear();
                    }

                    //合并结果
                    logs.addAll(pageList.getData());
                    // Updated on every page so the load-more check in onCreate uses the latest
                    // count.
                    logAdapter.setTotal(pageList.getTotalRecord());

                    //修改总数
                    setToolbarTitle("日志（"+pageList.getTotalRecord()+"）");

                    //更新显示区域
                    logAdapter.notifyDataSetChanged();

                    //关闭刷新
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    onError();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from outliving the activity.
        if(searchDialog != null){
            searchDialog.dismiss();
        }
    }
}
