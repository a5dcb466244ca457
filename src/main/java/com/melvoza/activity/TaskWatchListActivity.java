/*
 * Lists tasks for supervision in a paged, pull-to-refresh list that can be filtered by an assignee
 * chosen in a search dialog. loadTasks fetches the page named by pageNo with the current userName
 * filter. The refresh header, the search dialog and a failed task check all reset pageNo to 1
 * before calling it. Pulling up advances pageNo while the shown count is below the server's total.
 * Tapping a row first asks the server whether the task still exists, then opens an activity found
 * by reflection from the task's form name.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.dialog.TaskWatchSearchDialog;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TaskListAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class TaskWatchListActivity extends BaseToolbarActivity {
    public ListView listView;
    public TaskListAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    /**
     * Raw list shared with TaskListAdapter. A page-1 load replaces its contents and later pages
     * append to it.
     */
    public List taskList;
    /**
     * 1-based page number; loadTasks lowers it by one if a later page fails.
     */
    public Integer pageNo = 1;
    /**
     * Assignee filter sent with every list request. It starts empty and changes only when the
     * search dialog is confirmed.
     */
    public String userName = "";
    public TaskWatchSearchDialog searchDialog;

    /**
     * Asks the server to confirm the task still exists before opening it. Success leads to the
     * task's form activity; failure shows the server's message and reloads the list.
     */
    private void checkAndOpenTask(final MyTask myTask) {
        showLoadingRes(R.string.MSG_CHECK_TASK);
        Map params = new HashMap();
        params.put("taskId", myTask.getId());
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-backend.example/taskWatch/checkExist", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
            }

            @Override
            public void onSuccess(String responseText) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(responseText);
                if (result.getSuccess()) {
                    // The task's form name selects the activity class that shows it
                    String className = "com.melvoza.taskActivity." + myTask.getForm();
                    try {
                        // A form with no matching class in com.melvoza.taskActivity throws
                        // ClassNotFoundException, which is shown as an error alert.
                        Class activityClass = Class.forName(className);
                        Intent intent = new Intent();
                        // The launched activity receives the action viewTask and the task itself
                        // as the myTask extra.
                        intent.setClassName(TaskWatchListActivity.this, activityClass.getName());
                        intent.putExtra("action", "viewTask");
                        intent.putExtra("myTask", myTask);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        showErrorAlertRes(R.string.ERROR_ACTIVITY_NOT_INSTALLED);
                    }
                } else {
                    showErrorAlert(result.getMessage());
                    // When the check fails, the list is reloaded from page 1.
                    pageNo = 1;
                    loadTasks();
                }
            }
        });
    }

    /**
     * Fetches the page named by pageNo using the current userName filter and merges it into
     * taskList.
     */
    public void loadTasks() {
        showLoading();
        Map params = new HashMap();
        // The offset is (pageNo - 1) × ResultCode.PAGE_SIZE, so page 2 starts at one page
        // size.
        params.put("start", (pageNo - 1) * ResultCode.PAGE_SIZE + "");
        params.put("limit", ResultCode.PAGE_SIZE + "");
        params.put("userName", userName);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-backend.example/taskWatch/getList", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
                // Undoes the load-more increment so the next pull-up retries the same page.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                // Stops whichever of the two animations started this request, since the callback
                // cannot tell which one it was.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String responseText) {
                dismissLoading();
                if (TextUtil.isJsonContainer(responseText)) {
                    PageList<MyTask> pagelist = JsonUtil.parsePageList(responseText, MyTask.class);
                    // Page 1 replaces the list, so a refresh or a new filter does not mix old rows
                    // with new ones.
                    if (pageNo == 1) {
                        taskList.clear();
                    }
                    taskList.addAll(pagelist.getData());
                    adapter.setTotalCount(pagelist.getTotalRecord());
                    setToolbarTitle("任务(" + pagelist.getTotalRecord() + ")");
                    // Page 1 calls notifyDataSetInvalidated, so the list rebuilds from the
                    // replaced data. Later pages only report the added rows with
                    // notifyDataSetChanged.
                    if (pageNo == 1) {
                        adapter.notifyDataSetInvalidated();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                } else {
                    onError();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_watch_list);
        setToolbarTitle("任务监管");
        searchDialog = new TaskWatchSearchDialog(this);
        searchDialog.setListener(new TaskWatchSearchDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The filter value is the ename of the SelectItem chosen in the assignee spinner.
                // The list then restarts at page 1 under the new filter.
                userName = ((SelectItem) searchDialog.getAssigneeSpinner().getSelectedItem()).getEname();
                searchDialog.hide();
                pageNo = 1;
                loadTasks();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.showDialog();
            }
        });
        taskList = new ArrayList();
        listView = (ListView) findViewById(R.id.list_task_watch);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        adapter = new TaskListAdapter(taskList, this, new TaskListAdapter.ItemClickListener() {
            @Override
            public void itemClick(View v) {
                Integer position = (Integer) v.getTag();
                MyTask myTask = (MyTask) taskList.get(position);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyTask myTask = (MyTask) taskList.get(position);
                checkAndOpenTask(myTask);
            }
        });
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                pageNo = 1;
                loadTasks();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Pull-up fetches another page only while fewer rows are shown than the server's
                // total. Otherwise the footer is stopped here, because no request will stop it.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    pageNo += 1;
                    loadTasks();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });
        // Initial load with page 1 and an empty userName.
        loadTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the search dialog when the activity is destroyed, so its window does not
        // outlive the activity.
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
    }
}
