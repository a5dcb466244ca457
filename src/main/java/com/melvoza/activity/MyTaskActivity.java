/*
 * Lists the user's tasks and lets each row be viewed, claimed or handled. loadTasks fetches up to
 * 1000 tasks in one request and refills the list shared with TaskListAdapter2. It also puts the
 * total in the title, in taskCount and in the activity result. Viewing and handling both ask the
 * server to check the task first, then start the form activity whose class name is built from the
 * task's form field. Claiming passes through a confirm dialog, ClaimTaskCallback and
 * ClaimResultCallback, which call back into openTaskForm or loadTasks. A refused check or claim,
 * or a handled form returning RESULT_CHANGED, reloads the list.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.TaskListAdapter2;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * 我的任务
 *
 */
public class MyTaskActivity extends BaseToolbarActivity {
    //任务数
    public int taskCount = 0;
    //任务列表
    public ListView taskListView;
    //任务列表
    public List taskList;
    //下拉刷新的组件
    public SmartRefreshLayout refreshLayout;
    //任务适配器
    public TaskListAdapter2 taskAdapter;

    //返回主页，并带上任务数
    private void navigateToMainPage() {
        Intent intent = new Intent(this, MainPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Sends the latest total from loadTasks, or 0 if no list has loaded yet.
        intent.putExtra("taskCount",taskCount);
        startActivity(intent);
    }

    /**
     * 确认签收任务
     */
    public final void confirmClaimTask(MyTask myTask) {
        // Nothing is sent until the user confirms. Confirming runs ClaimTaskCallback.onConfirm,
        // and its reply either opens the form or reloads the list.
        showAskDialogRes(R.string.WARN_CONFIRM_CLAIM_TASK, new ClaimTaskCallback(this, myTask));
    }

    /**
     * 下载任务列表
     */
    public void loadTasks() {
        Map<String, String> params = new HashMap<>();
        // One request with start 0 and limit 1000 is the whole fetch. Load-more only closes its
        // indicator, so no second page is ever requested.
        params.put("start","0");
        params.put("limit","1000");
        // Called from onCreate, from pull-to-refresh, from onActivityResult and after refused
        // checks or claims. Each call replaces the whole list.
        showLoading();
        HttpUtil.enqueueRequest(getHttpClient(), "https://app.example/mytask/getList", params,this,new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                dismissLoading();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A reply that is not JSON only dismisses the loading view and the refresh
                // indicators. The list stays as it was.
                if (TextUtil.isJsonContainer(json)){
                    PageList<MyTask> myTasks = JsonUtil.parsePageList(json, MyTask.class);
                    // Clearing and then adding keeps the same list object the adapter holds, so
                    // notifyDataSetChanged shows the new rows.
                    taskList.clear();
                    taskList.addAll(myTasks.getData());
                    taskAdapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // For example, a total of 7 gives the title 我的任务(7) and sets taskCount to 7.
                    setToolbarTitle("我的任务("+myTasks.getTotalRecord()+")");
                    Intent intent=new Intent();
                    intent.putExtra("taskCount",myTasks.getTotalRecord());
                    taskCount=myTasks.getTotalRecord().intValue();
                    // Returns the task total to the caller under "taskCount", with the same
                    // RESULT_CHANGED result.
                    setResult(ResultCode.RESULT_CHANGED,intent);
                }
            }
            @Override
            public void onError() {
                // Errors leave the list, the title and taskCount unchanged.
                dismissLoading();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showSystemError();
            }
        });
    }

    /**
     * 打开任务的表单进行处理，先判断是否能打开，然后在打开
     */
    public final void openTaskForm(MyTask myTask){
        // The check request runs before every open, and only a success reply starts the form.
        showLoadingRes(R.string.MSG_CHECK_TASK);
        Map<String, String> params = new HashMap<>();
        params.put("id", myTask.getId());
        HttpUtil.enqueueRequest(getHttpClient(), "https://app.example/mytask/check", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                dismissLoading();
                JsonResult jsonResult = TextUtil.parseResult(json);
                if (jsonResult.getSuccess()) {
                    // For example, form "X" resolves to "com.melvoza.taskActivity.X". A missing
                    // class shows the not-installed alert.
                    String formName="com.melvoza.taskActivity."+myTask.getForm();
                    System.out.println(formName);
                    try {
                        // Class.forName confirms the form class exists in the app before the
                        // intent targets it by name.
                        Class<?> cls = Class.forName(formName);
                        Intent intent = new Intent();
                        intent.setClassName(MyTaskActivity.this, cls.getName());
                        // "task" opens the form for handling, while openTaskViewer sends
                        // "viewTask". The task travels as the "myTask" extra, so MyTask must be a
                        // type that putExtra accepts.
                        intent.putExtra("action", "task");
                        intent.putExtra("myTask", myTask);
                        // Request code REQUEST_CHILD lets onActivityResult reload the list when the form
                        // returns RESULT_CHANGED.
                        startActivityForResult(intent,ResultCode.REQUEST_CHILD);
                    } catch (ClassNotFoundException e) {
                        showErrorAlertRes(R.string.ERROR_ACTIVITY_NOT_INSTALLED);
                    }
                } else {
                    // A refused check shows the server's message and then reloads the list.
                    showErrorAlert(jsonResult.getMessage());
                    loadTasks();
                }
            }
        });
    }

    /**
     * 查看任务的表单，先判断是否能打开，然后在打开
     */
    public final void openTaskViewer(MyTask myTask) {
        // Performs the same check as openTaskForm, but a network failure shows the submit-failure
        // alert instead of the system error.
        showLoadingRes(R.string.MSG_CHECK_TASK);
        Map<String, String> params = new HashMap<>();
        params.put("id", myTask.getId());
        HttpUtil.enqueueRequest(getHttpClient(), "https://app.example/mytask/check", params, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
            }

            @Override
            public void onSuccess(String json) {
                dismissLoading();
                JsonResult jsonResult = TextUtil.parseResult(json);
                if (jsonResult.getSuccess()) {
                   String formName="com.melvoza.taskActivity."+myTask.getForm();
                    try {
                        Class<?> cls = Class.forName(formName);
                        Intent intent = new Intent();
                        intent.setClassName(MyTaskActivity.this, cls.getName());
                        intent.putExtra("action", "viewTask");
                        intent.putExtra("myTask", myTask);
                        // The form starts without a request code, so returning from a view never
                        // reloads the list.
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        showErrorAlertRes(R.string.ERROR_ACTIVITY_NOT_INSTALLED);
                    }
                } else {
                    showErrorAlert(jsonResult.getMessage());
                    loadTasks();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //是否刷新任务列表
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
            // Only a handled form (REQUEST_CHILD) that returns RESULT_CHANGED triggers a reload.
            loadTasks();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task);
        setToolbarTitle("我的任务");

        // The adapter receives this same list object, and loadTasks changes it in place rather
        // than replacing it.
        taskList = new ArrayList();
        taskListView = findViewById(R.id.lv_tasks);
        refreshLayout = findViewById(R.id.refresh_layout);
        taskAdapter = new TaskListAdapter2(taskList, this, new TaskListAdapter2.TaskClickListener() {
            @Override
            public void itemClick(View view) {
                // Each button's tag holds its row position, which indexes taskList. The button id
                // picks view, claim or handle, and any other id does nothing.
                int position = (int)view.getTag();
                MyTask myTask = (MyTask)taskList.get(position);
                int id = view.getId();
                if (id == R.id.btn_viewTask) {
                    openTaskViewer(myTask);
                } else if (id == R.id.btn_claimTask) {
                    confirmClaimTask(myTask);
                } else if (id == R.id.btn_transactTask) {
                    openTaskForm(myTask);
                }
            }
        });
        taskListView.setAdapter(taskAdapter);

        //下拉刷新
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        //上提加载
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadTasks();
            }
        });
        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more has nothing further to fetch, so it only closes the footer indicator.
                MyTaskActivity.this.refreshLayout.finishLoadMore();
            }
        });
        System.out.println("onCreate!----------------------------------------------");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToMainPage();
            }
        });
        // The first load, which shows the loading view and sets the title with the total.
        loadTasks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK) {
            // The back key takes the same route as the toolbar button and is consumed by returning
            // true.
            navigateToMainPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs a message. The new intent is not read.
        System.out.println("onNewIntent!----------------------------------------------");
    }
}
