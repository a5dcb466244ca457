/*
 * All loading goes through loadTasks. The first load, pull-to-refresh, load-more, search confirm,
 * a changed child result and a successful delete each set pageNo and call it. It reads pageNo,
 * depId, actCode and contentKeyword as shared state, so filters chosen in the search dialog stay
 * in force for later refreshes and pages. A response on page 1 replaces the tasks list and any
 * later page appends to it. The total stored on the adapter decides whether load-more fetches
 * another page or just ends its animation.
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
import com.melvoza.dialog.CustomizeTaskSearchDialog;
import com.melvoza.model.CustomizeTask;
import com.melvoza.model.JsonResult;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.taskActivity.customizeTask.CustomizeTaskInProcessPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CustomizeTaskAdapter;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Paged list of custom tasks with pull-to-refresh, load-more, search and delete. It reloads when a
 * child screen it started returns RESULT_CHANGED.
 */
public class CustomizeTaskListActivity extends BaseToolbarActivity implements CustomizeTaskAdapter.CustomizeTaskItemListener {
    private ListView taskList;
    /**
     * Shared by reference with taskAdapter; loadTasks changes it in place and then notifies the
     * adapter.
     */
    private List<CustomizeTask> tasks;
    private CustomizeTaskAdapter taskAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page. The request sends start = (pageNo - 1) * PAGE_SIZE; with a page size
     * of 10, page 3 sends start 20.
     */
    private Integer pageNo = 1;
    private ImageView noDataImage;
    private String searchTag = "tag";
    private CustomizeTaskSearchDialog searchDialog;

    /**
     * Stays -1 unless onCreate replaces it with a non-base user's department, or a search confirm
     * replaces it with the chosen department; it is sent as the department filter on every load.
     */
    private Integer depId = -1;
    private String actCode = "";
    private String contentKeyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customize_task_list);

        setToolbarTitle("自定义任务");

        this.noDataImage = (ImageView) findViewById(R.id.img_nodata);
        this.taskList = (ListView) findViewById(R.id.list_customize_task);

        this.tasks = new ArrayList<CustomizeTask>();
        this.taskAdapter = new CustomizeTaskAdapter(this.tasks, this, this);
        this.taskList.setAdapter(this.taskAdapter);

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);

        //给我们的ListView设置OnItemClick事件监听器
        this.taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes tasks directly. The panel is opened for a result, so a change
            // made there can trigger a reload here.
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                CustomizeTask item = tasks.get(position);

                Intent intent = new Intent(CustomizeTaskListActivity.this, CustomizeTaskInProcessPanel.class);
                intent.putExtra("id", item.getId());
                startActivityForResult(intent, ResultCode.REQUEST_CHILD);
            }
        });

        this.refreshLayout.setRefreshHeader(new MaterialHeader(this));
        this.refreshLayout.setRefreshFooter(new BallPulseFooter(this));

        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh keeps the current filters and only goes back to the first page.
                pageNo = 1;
                loadTasks();
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                //加载更多
                if (taskAdapter.getCount()<taskAdapter.getTotalCount()) {
                    pageNo++;
                    loadTasks();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });

        //设置"新建"按钮
        User user = AppUtils.getCurrentUser(getApplication());
        // Null for a base department, otherwise the user's own department id; the search dialog
        // receives this value.
        Integer parentDepartmentId = (user.getDepartment().isBase()) ? null : user.getDepartment().getId();
        ImageButton addButton = (ImageButton) findViewById(R.id.btn_add);
        // Users with role "ob" get no add button.
        if (!user.hasRole("ob")) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    action_add(v);
                }
            });
        }
        else {
            addButton.setVisibility(View.GONE);
        }

        //设置"搜索"对话框
        searchDialog = new CustomizeTaskSearchDialog(this, parentDepartmentId);
        searchDialog.setConfirmListener(new CustomizeTaskSearchDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                // The department id and the stage's getEname value become the new filters,
                // replacing the previous ones.
                depId = ((SelectItem)searchDialog.getDepartmentSpinner().getSelectedItem()).getId();
                actCode = ((SelectItem)searchDialog.getProcessStageSpinner().getSelectedItem()).getEname();
                contentKeyword = searchDialog.getContent();

                // Resetting the page makes the filtered result replace the list instead of
                // appending to it.
                pageNo = 1;
                searchDialog.hide();

                loadTasks();
            }
        });
        ((ImageButton)findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchDialog.open();
            }
        });

        //默认查询登录人所在部门
        if (!user.getDepartment().isBase()) {
            // The department default applies only to non-base users; a base user keeps -1.
            depId = user.getDepartment().getId();
        }
        loadTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchDialog!=null) {
            // Dismissing the dialog keeps it from outliving the activity's window.
            searchDialog.dismiss();
        }
    }

    /**
     * 加载任务列表
     */
    private void loadTasks() {

        showLoadingMessage("正在加载…");
        Map<String, String> params = new HashMap<String, String>();
        // Converts the 1-based page into a row offset and requests one page of
        // ResultCode.PAGE_SIZE rows.
        params.put("start", "" + ((pageNo - 1) * ResultCode.PAGE_SIZE));
        params.put("limit", "" + ResultCode.PAGE_SIZE);
        // Asks for descending id order, so the highest ids come first.
        params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        params.put("param_dep_id", "" + depId);
        params.put("param_act_id", "" + actCode);
        params.put("param_content", "" + contentKeyword);

        HttpUtil.enqueueRequest(
                getHttpClient(), "https://app.example/customizeTask/getList",
                params, this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        // This undoes the increment made by load-more, so the next attempt asks
                        // for the same page again; a failure on page 3 leaves pageNo at 2, and
                        // page 1 is never lowered.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        // Both finish calls are made because a load may come from refresh,
                        // load-more or neither; this ends whichever animation is running.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String content) {
                        dismissLoading();
                        if (TextUtil.isJsonContainer(content)) {

                            // 自动将json填充到list中
                            PageList<CustomizeTask> pageList = JsonUtil.parsePageList(content, CustomizeTask.class);

                            // Only page 1 clears the list; later pages append, which keeps rows in
                            // server order across pages.
                            if (pageNo==1) {
                                tasks.clear();
                            }
                            tasks.addAll(pageList.getData());
                            // This total is what the load-more check compares against the
                            // adapter's row count.
                            taskAdapter.setTotalCount(pageList.getTotalRecord());
                            setToolbarTitle("自定义任务(" + pageList.getTotalRecord() + ")");
                            taskAdapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();

                            //列表无数据时，显示默认背景图片
                            noDataImage.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                            taskList.setVisibility(tasks.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                        } else {
                            // A non-JSON body goes through the same path as a network error,
                            // including the page rollback.
                            onError();
                        }
                    }
                }
        );
    }

    /**
     * 子页面返回成功时重新加载列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only for this screen's child request code and only when the child reports a
        // change, such as a saved new task.
        if (requestCode==ResultCode.REQUEST_CHILD) {
            if (resultCode== ResultCode.RESULT_CHANGED) {
                pageNo = 1;
                loadTasks();
            }
        }
    }

    private void action_add(View btn) {

        CustomizeTask task = new CustomizeTask();
        // A new task carries id -1, the same value the edit screen sends when saving.
        task.setId(-1);
        Intent intent1 = new Intent(this, CustomizeTaskEditActivity.class);
        intent1.putExtra("customizeTask", task);
        startActivityForResult(intent1, ResultCode.REQUEST_CHILD);
    }

    private void confirmDelete(final CustomizeTask task) {

        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new BaseActivity.ConfirmCallback() {
            public void onConfirm() {

                showLoadingRes(R.string.MSG_SUBMIT);
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "" + task.getId());

                HttpUtil.enqueueRequest(
                        getHttpClient(), "https://app.example/customizeTask/delete",
                        params, CustomizeTaskListActivity.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String content) {

                                dismissLoading();
                                // After a successful delete the list reloads from page 1, so the
                                // row disappears and the title total updates.
                                JsonResult result = TextUtil.parseResult(content);

                                if (result.getSuccess()) {
                                    showAlertRes(R.string.MSG_DELETE_SUCCESS);

                                    pageNo = 1;
                                    loadTasks();
                                }
                                else {
                                    showErrorAlertRes(R.string.ERROR_DELETE_FAILURE);
                                }
                            }
                        }
                );
            }
        });
    }

    @Override
    public void itemClick(View view) {
        // Reads the row index from the view's tag and uses it to pick the task from tasks.
        Integer itemIndex = (Integer)view.getTag();
        final CustomizeTask task = tasks.get(itemIndex);

        // Only the delete button triggers an action; clicks from other views are ignored.
        if (view.getId() == R.id.btn_delete) {
            confirmDelete(task);
        }
    }

}
