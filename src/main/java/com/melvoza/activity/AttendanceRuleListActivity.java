/*
 * Pages through attendance rules in a pull-to-refresh list. loadRules requests the page held in
 * the field page, sorted by ascending id. Its success callback replaces the shared list on page 1
 * or appends to it otherwise, stores the server's total in the adapter and switches between the
 * empty image and the list. Refresh resets page to 1. Load-more advances page only while the
 * adapter holds fewer rows than that total, and a failed load steps page back. The callbacks read
 * page when the reply arrives, so page must be set before each loadRules call.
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
import com.melvoza.model.AttendanceModule_Rule;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AttendanceRuleAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class AttendanceRuleListActivity extends BaseToolbarActivity {
    public ImageView emptyImage;
    public ListView listView;
    public AttendanceRuleAdapter adapter;
    public SmartRefreshLayout refreshLayout;

    /**
     * The same list instance is handed to the adapter in onCreate and mutated by the callbacks, so
     * it must be cleared and refilled, never replaced.
     */
    public List rules;
    /**
     * 1-based number of the page most recently requested; the reply handling uses it to decide
     * between replacing and appending.
     */
    public Integer page = 1;

    private void loadRules() {
        showLoadingMessage("正在加载…");

        Map<String, String> mapParam = new HashMap<>();
        // The offset is (page - 1) × page size, with ResultCode.PAGE_SIZE as the page size.
        // For example, page 3 starts at twice that size.
        mapParam.put("start", "" + (page - 1) * ResultCode.PAGE_SIZE);
        mapParam.put("limit", "" + ResultCode.PAGE_SIZE);
        // The sort order is a fixed string, so pages stay in a stable id order and appended pages
        // continue where the previous one stopped.
        mapParam.put("sort", "[{property:\"id\",direction:\"ASC\"}]");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/attendanceModule/rule/getList", mapParam, this, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                dismissLoading();
                if (TextUtil.isJsonContainer(json)) {
                    PageList<AttendanceModule_Rule> pageList = JsonUtil.parsePageList(json, AttendanceModule_Rule.class);
                    // Page 1 clears the list before adding the reply, so a pull-to-refresh or a
                    // reload after sign-in does not duplicate rows.
                    if (page == 1) {
                        rules.clear();
                    }
                    rules.addAll(pageList.getData());
                    // This total is what onLoadMore compares the adapter count against to decide
                    // whether another page exists.
                    adapter.setTotalCount(pageList.getTotalRecord());
                    if (page == 1) {
                        // A full replacement invalidates the data set, while an appended page only
                        // reports a change.
                        adapter.notifyDataSetInvalidated();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Both finish calls run because the same callback serves refresh and
                    // load-more, and whichever animation is not running is simply ended again.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // The empty image and the list swap visibility, so exactly one of them shows;
                    // an empty first page shows only the image.
                    emptyImage.setVisibility(rules.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    listView.setVisibility(rules.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                } else {
                    // A reply that is not JSON is treated like a network failure, including the
                    // page rollback.
                    onError();
                }
            }

            @Override
            public void onError() {
                dismissLoading();
                // The rollback lets the next load-more ask for the same page again. For example, a
                // failed load of page 3 sets page back to 2, so the next swipe requests page 3
                // again, while page 1 never drops to 0.
                if (page > 1) {
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showSystemError();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only for request REQUEST_CHILD answered with RESULT_CHANGED, the same result
        // the sign-in screen sets after a successful sign-in.
        if (requestCode == ResultCode.REQUEST_CHILD.intValue() && resultCode == ResultCode.RESULT_CHANGED.intValue()) {
            page = 1;
            loadRules();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_rule_list);
        setToolbarTitle("签到规则");

        emptyImage = findViewById(R.id.img_nodata);
        listView = findViewById(R.id.list_lv);
        refreshLayout = findViewById(R.id.refresh_layout);
        rules = new ArrayList();
        adapter = new AttendanceRuleAdapter(rules, this);
        listView.setAdapter(adapter);

        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                page = 1;
                loadRules();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // For example, 20 rows against a total of 45 requests the next page. At 45 of 45 a
                // toast appears instead, and the footer animation has to be ended here because no
                // request will end it.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    page++;
                    loadRules();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();

                }
            }
        });

        // The first load runs with page still at its initial value of 1, so it takes the replace
        // path.
        loadRules();
    }

}
