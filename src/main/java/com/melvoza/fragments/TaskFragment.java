/*
 * Shows tasks fetched from the server in a pull-to-refresh list and routes each row's buttons.
 * View checks the task and opens its form with action viewTask. Claim asks for confirmation
 * through ClaimTaskListener. Transact checks the task and opens its form for a result. The tasks
 * list is shared with the adapter, so every reload clears and refills it in place and then
 * notifies the adapter. reloadTasks runs after a refused check or claim, a changed form result, a
 * pull to refresh and the first view creation, and reports the server's total to the host.
 */
package com.melvoza.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.PageList;

import app.adapter.TaskListAdapter2;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFragment extends AlertFragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach. Reload callbacks check it for
     * null because a reply can arrive after detach.
     */
    public OnFragmentInteractionListener listener;
    /**
     * Created in onCreateView and handed to the adapter. It must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    public List tasks;
    public TaskListAdapter2 adapter;

    public ListView listView;
    /**
     * The reload callbacks finish its animations. A network error and a non-JSON reply finish only
     * the refresh.
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * A static bridge that lets ClaimTaskResultCallback reach the private startTaskActivity after
     * a successful claim.
     */
    public static void callStartTaskActivity(TaskFragment fragment, MyTask task) {
        fragment.startTaskActivity(task);
    }

    /**
     * Only shows the confirmation. Nothing is sent until the user confirms and
     * ClaimTaskListener.onConfirm runs.
     */
    private void claimTask(MyTask task) {
        showAskDialogRes(R.string.WARN_CONFIRM_CLAIM_TASK, new ClaimTaskListener(this, task));
    }

    /**
     * Checks the task with the server before opening its form activity. The result comes back to
     * onActivityResult under request code ResultCode.REQUEST_CHILD.
     */
    private void startTaskActivity(final MyTask task) {
        // The progress message stays up until one of the callbacks below dismisses it.
        showProgressRes(R.string.MSG_CHECK_TASK);
        Map params = new HashMap();
        params.put("id", task.getId());
        HttpUtil.enqueueRequest(
                getHttpClient(),
                "https://www.taskhost.example/mytask/check",
                params,
                (BaseActivity) getActivity(),
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        // A network failure shows the generic system error. Unlike a refused
                        // check, it does not reload.
                        dismissProgress();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        dismissProgress();
                        JsonResult result = TextUtil.parseResult(responseText);
                        if (result.getSuccess()) {
                            // 按任务表单名查找对应的界面
                            String activityName = "com.melvoza.taskActivity." + task.getForm();
                            System.out.println(activityName);
                            try {
                                // The form name must match a class name under
                                // com.melvoza.taskActivity exactly. An unmatched name shows the
                                // not-installed error and opens nothing.
                                Class<?> taskClass = Class.forName(activityName);
                                Intent intent = new Intent();
                                // setClassName pairs the class name with the package of
                                // getContext(). Class.forName above serves only to confirm that
                                // the class exists.
                                intent.setClassName(getContext(), taskClass.getName());
                                // The "action" extra is the only difference from the intent built
                                // by viewTaskActivity, which sends "viewTask".
                                intent.putExtra("action", "task");
                                intent.putExtra("myTask", task);
                                // ResultCode.REQUEST_CHILD is used as the request code, and
                                // onActivityResult matches on it.
                                startActivityForResult(intent, ResultCode.REQUEST_CHILD);
                            } catch (ClassNotFoundException e) {
                                showErrorDialogRes(R.string.ERROR_ACTIVITY_NOT_INSTALLED);
                                return;
                            }
                        } else {
                            showErrorDialog(result.getMessage());
                            reloadTasks();
                        }
                    }
                }
        );
    }

    /**
     * Runs the same server check as startTaskActivity. It opens the form with startActivity, so no
     * result comes back and onActivityResult never reloads for it. A network failure here shows
     * the submit-failure message, not the system error.
     */
    private void viewTaskActivity(final MyTask task) {
        showProgressRes(R.string.MSG_CHECK_TASK);
        Map params = new HashMap();
        params.put("id", task.getId());
        HttpUtil.enqueueRequest(
                getHttpClient(),
                "https://www.taskhost.example/mytask/check",
                params,
                (BaseActivity) getActivity(),
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissProgress();
                        showErrorDialogRes(R.string.ERROR_SUBMIT_FAILURE);
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        dismissProgress();
                        JsonResult result = TextUtil.parseResult(responseText);
                        if (result.getSuccess()) {
                            String activityName = "com.melvoza.taskActivity." + task.getForm();
                            try {
                                Class<?> taskClass = Class.forName(activityName);
                                Intent intent = new Intent();
                                intent.setClassName(getContext(), taskClass.getName());
                                intent.putExtra("action", "viewTask");
                                intent.putExtra("myTask", task);
                                startActivity(intent);
                            } catch (ClassNotFoundException e) {
                                showErrorDialogRes(R.string.ERROR_ACTIVITY_NOT_INSTALLED);
                                return;
                            }
                        } else {
                            showErrorDialog(result.getMessage());
                            reloadTasks();
                        }
                    }
                }
        );
    }

    /**
     * Asks for one page of up to 1000 tasks from offset 0, so load-more has nothing to add. For
     * example, with 1500 tasks on the server, 1000 rows are shown while the host is sent the total
     * from pageList.getTotalRecord().
     */
    public void reloadTasks() {
        Map params = new HashMap();
        params.put("start","0");
        params.put("limit","1000");
        HttpUtil.enqueueRequest(
            getHttpClient(),
            "https://www.taskhost.example/mytask/getList",
            params,
            (BaseActivity) getActivity(),
            new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    // Dismisses any progress message still showing, then ends the pull animation
                    // so the list does not stay in refreshing state.
                    dismissProgress();
                    refreshLayout.finishRefresh();
                    showSystemError();
                }

                @Override
                public void onSuccess(String responseText) {
                    // A response that is not JSON leaves the list and the adapter untouched; the
                    // refresh layout is finished and an error shown.
                    if (TextUtil.isJsonContainer(responseText)) {
                        PageList pageList = JsonUtil.parsePageList(
                                responseText,
                                MyTask.class);
                        // The list is replaced wholesale, so a task removed on the server
                        // disappears here too.
                        tasks.clear();
                        tasks.addAll(pageList.getData());
                        adapter.notifyDataSetChanged();
                        // 通知宿主更新任务数
                        if (listener != null) {
                            listener.onTaskCountChanged(Uri.parse("setTaskCount://" + pageList.getTotalRecord()));
                        }
                        // Both animations are finished because a reload can start from a pull, a
                        // button flow or code.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishRefresh();
                        showSystemError();
                    }
                }
            }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the form activity started by startTaskActivity returns
        // ResultCode.RESULT_CHANGED. Any other result leaves the list as it is.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
            reloadTasks();
        }
    }

    /**
     * An empty public constructor, which Android needs in order to re-create the fragment.
     */
    public TaskFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the interface. So listener is set for the whole
        // time the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        // A new list is made on each view creation. The adapter, click handler and layouts below
        // are bound to it before the first reload at the end.
        tasks = new ArrayList();
        listView = (ListView)view.findViewById(R.id.lv_tasks);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        adapter = new TaskListAdapter2(
                tasks,
                getContext(),
                new TaskListAdapter2.TaskClickListener() {
                    @Override
                    public void itemClick(View v) {
                        // The button's tag is read as the row's index into tasks, and its view id
                        // picks the action. Any other id does nothing.
                        Integer position = (Integer) v.getTag();
                        MyTask task = (MyTask) tasks.get(position);
                        int id = v.getId();
                        if (id == R.id.btn_viewTask) {
                            viewTaskActivity(task);
                        } else if (id == R.id.btn_claimTask) {
                            claimTask(task);
                        } else if (id == R.id.btn_transactTask) {
                            startTaskActivity(task);
                        }
                    }
                }
        );
        listView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getContext()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                reloadTasks();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Ends the load-more animation at once, because reloadTasks already fetches
                // everything in one page.
                refreshLayout.finishLoadMore();
            }
        });
        // The first load. The view is returned before the reply arrives, so the list starts out
        // empty.
        reloadTasks();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late reload callbacks skip the task-count report.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onTaskCountChanged(Uri uri);
    }
}
