/*
 * Runs custom tasks through the my-tasks list, claiming, handling, read-only viewing, transfer,
 * process history and the supervisor's watch list, all against the backend flow. customTask
 * inserts a row and starts its flow as admin for the listed users, and the queue flag decides
 * whether they share one task to claim. myTasks, row and title then read the screens that result.
 * Several tests change a task directly in the flow after the list has loaded, to check how the app
 * reacts when data has moved underneath it.
 */
package com.melvoza.home;

import static com.melvoza.home.AccountTest.alert;
import static com.melvoza.home.AccountTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.MyTaskActivity;
import com.melvoza.activity.TaskWatchListActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.TaskWatchSearchDialog;
import com.melvoza.model.SelectItem;
import com.melvoza.taskActivity.customizeTask.CustomizeTaskInProcessPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.server.Api;

/** C1–C7: my tasks, claim, handle, view, transfer, process history and task supervision, on custom tasks (自定义任务). */
public class TaskFlowTest extends AppTestSupport {

    /** A custom task started by admin for the users of the given phones (one claimable task when queue). */
    JSONObject customTask(String content, boolean queue, String... phones) {
        JSONArray users = new JSONArray();
        // Each phone is turned into a user id through the store, so every phone passed in must
        // belong to a seeded user.
        for (String p : phones) users.add(backend.store().userByPhone(p).get("id"));
        // assigneeUserNames starts empty, and applyUserName is the name the list rows print after
        // 申请人：.
        JSONObject row = backend.store().insert("customizeTask", Api.obj("content", content, "applyUserName", "系统管理员", "assigneeUserNames", ""));
        // The flow starts as admin with the users and the queue flag as variables; the row is
        // returned so tests can reach the same task later by its id.
        backend.flow().start("customizeTask", row.get("id"), backend.store().userByName("admin"), Api.obj("users", users, "queue", queue));
        return row;
    }

    static MyTaskActivity myTasks(MainPageActivity home) {
        home.taskImage.performClick();
        return next(home);
    }

    static View row(MyTaskActivity tasks, int i) {
        // Builds row i with no recycled view, so it reflects the adapter's current data rather
        // than a view on screen.
        return tasks.taskAdapter.getView(i, null, tasks.taskListView);
    }

    static String title(android.app.Activity a) {
        // The title is taken as the window's second text and carries the count in brackets; this
        // relies on the order of text views in the layout.
        return texts(a.getWindow().getDecorView()).get(1);
    }

    @Test
    public void myTasksListTheUsersTasksAndSendTheCountHome() {
        // With queue set, the two users share one task, and it offers 签收 and 查看.
        customTask("清点东城网点灭火器", true, "13800000003", "13800000009");
        MainPageActivity home = login("13800000003");
        MyTaskActivity tasks = myTasks(home);
        assertEquals("我的任务(1)", title(tasks));
        List<String> shown = texts(row(tasks, 0));
        assertTrue(shown.toString(), shown.contains("自定义任务 - 任务办理") && shown.contains("签收") && shown.contains("查看"));
        // The row's third text starts with the content, then the applicant name.
        assertTrue(shown.toString(), shown.get(2).startsWith("清点东城网点灭火器 申请人：系统管理员"));
        customTask("更换总部灭火器箱", false, "13800000003");
        // autoRefresh(0) reloads without delay, and settle() lets the new list arrive before the
        // title is read.
        tasks.refreshLayout.autoRefresh(0);
        settle();
        assertEquals("我的任务(2)", title(tasks));
        // The new task, which has no queue, is listed first and offers 办理 directly.
        assertTrue(texts(row(tasks, 0)).contains("办理"));
        tasks.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts home with a new intent, and after onNewIntent the badge shows the two tasks.
        home.onNewIntent(shadowOf(tasks).getNextStartedActivity());
        assertEquals(2, home.taskBadge.getBadgeNumber());
    }

    @Test
    public void claimedTaskOpensItsFormAndIsGoneForTheOtherCandidate() {
        customTask("清点东城网点灭火器", true, "13800000003", "13800000009");
        MyTaskActivity tasks = myTasks(login("13800000003"));
        row(tasks, 0).findViewById(R.id.btn_claimTask).performClick();
        assertEquals("确定签收该任务吗？", alert());
        ok();
        CustomizeTaskInProcessPanel panel = next(tasks);
        // Claiming opens the form with the action extra set to task.
        assertEquals("task", panel.getIntent().getStringExtra("action"));
        assertTrue(texts(panel.getWindow().getDecorView()).contains("清点东城网点灭火器"));
        // Once one candidate has claimed the shared task, the other candidate's list is empty.
        assertEquals("我的任务(0)", title(myTasks(login("13800000009"))));
    }

    @Test
    public void claimTakenMeanwhileShowsWhyAndReloads() {
        JSONObject row = customTask("清点东城网点灭火器", true, "13800000003", "13800000009");
        MyTaskActivity tasks = myTasks(login("13800000003"));
        // An assignee is written onto the open task after the list has loaded, so the claim finds
        // it already taken.
        backend.flow().openTask("customizeTask", row.get("id"), null).put("assignee", "peisongyuan");
        row(tasks, 0).findViewById(R.id.btn_claimTask).performClick();
        ok();
        assertEquals("该任务已被他人签收！", alert());
        // The refusal also reloads the list, so the count falls to 0.
        assertEquals("我的任务(0)", title(tasks));
    }

    @Test
    public void handledTaskMovesToTheNextStepAndLeavesTheList() {
        customTask("清点东城网点灭火器", false, "13800000003");
        MyTaskActivity tasks = myTasks(login("13800000003"));
        // 办理 opens the form directly, with no confirm dialog in between.
        row(tasks, 0).findViewById(R.id.btn_transactTask).performClick();
        settle();
        CustomizeTaskInProcessPanel panel = next(tasks);
        click(panel, "提交");
        // Submitting without a result is stopped by an alert before any confirm appears.
        assertEquals("本任务需要选择任务结果！", alert());
        click(panel, "已完成");
        click(panel, "提交");
        ok();
        assertEquals("提交成功！", alert());
        ok();
        // The panel's result is handed back to my tasks by the test, and that triggers the reload
        // checked next.
        shadowOf(tasks).receiveResult(panel.getIntent(), shadowOf(panel).getResultCode(), null);
        settle();
        assertEquals("我的任务(0)", title(tasks));
        MyTaskActivity starter = myTasks(login("13800000001"));
        // The starter now holds the review step of the same task.
        assertTrue(texts(row(starter, 0)).contains("自定义任务 - 任务审核"));
    }

    @Test
    public void viewedTaskOpensItsFormReadOnly() {
        customTask("清点东城网点灭火器", true, "13800000003", "13800000009");
        MyTaskActivity tasks = myTasks(login("13800000009"));
        row(tasks, 0).findViewById(R.id.btn_viewTask).performClick();
        settle();
        CustomizeTaskInProcessPanel panel = next(tasks);
        assertEquals("viewTask", panel.getIntent().getStringExtra("action"));
        List<String> shown = texts(panel.getWindow().getDecorView());
        // The read-only form shows the content but neither 提交 nor 转办.
        assertTrue(shown.toString(), shown.contains("清点东城网点灭火器") && !shown.contains("提交") && !shown.contains("转办"));
    }

    @Test
    public void taskHandedOverLeavesMyListForTheColleaguesAndHistoryShowsIt() {
        customTask("清点东城网点灭火器", false, "13800000003");
        MyTaskActivity tasks = myTasks(login("13800000003"));
        row(tasks, 0).findViewById(R.id.btn_transactTask).performClick();
        settle();
        CustomizeTaskInProcessPanel panel = next(tasks);
        click(panel, "转办");
        // The transfer dialog's spinner is scanned by ename until peisongyuan is found.
        Spinner users = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_task_transfer_user);
        int at = 0;
        while (!((SelectItem) users.getItemAtPosition(at)).getEname().equals("peisongyuan")) at++;
        users.setSelection(at);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The confirm text names the chosen user, and alert() doubles as the failure message.
        assertTrue(alert(), alert().contains("转让给：黄磊(13800000009)"));
        ok();
        assertEquals("任务转发成功！", alert());
        ok();
        assertTrue(panel.isFinishing());
        MyTaskActivity colleague = myTasks(login("13800000009"));
        assertTrue(texts(row(colleague, 0)).contains("办理"));
        row(colleague, 0).findViewById(R.id.btn_transactTask).performClick();
        settle();
        CustomizeTaskInProcessPanel again = next(colleague);
        click(again, "流程记录");
        ViewPiActivity history = next(again);
        ListView list = history.findViewById(R.id.lv_pi);
        // History holds two entries, newest first: the handling step, then the start.
        assertEquals(2, list.getAdapter().getCount());
        List<String> first = texts(list.getAdapter().getView(0, null, list)), last = texts(list.getAdapter().getView(1, null, list));
        assertTrue(first.toString(), first.contains("2.任务办理") && first.contains("黄磊"));
        assertTrue(last.toString(), last.contains("1.开始") && last.contains("系统管理员"));
    }

    @Test
    public void supervisorFiltersTasksByAssigneeAndOpensThemReadOnly() {
        JSONObject row = customTask("清点东城网点灭火器", false, "13800000003");
        customTask("回访城东商场", false, "13800000010");
        // The expected count covers every task row whose state is open.
        long open = backend.store().table("task").stream().filter(t -> "open".equals(t.getString("state"))).count();
        MainPageActivity home = login("13800000001");
        home.menuGrid.performItemClick(null, HomeTest.position(home, "任务监管"), 0);
        TaskWatchListActivity watch = next(home);
        assertEquals("任务(" + open + ")", title(watch));
        watch.findViewById(R.id.btn_search).performClick();
        TaskWatchSearchDialog search = watch.searchDialog;
        // settle() lets the search dialog load its spinners before the assignee list is read.
        settle();
        Spinner assignee = search.getAssigneeSpinner();
        int at = 0;
        while (!"kuguan".equals(((SelectItem) assignee.getItemAtPosition(at)).getEname())) at++;
        assignee.setSelection(at);
        search.findViewById(R.id.btn_ok).performClick();
        settle();
        // Filtering by kuguan leaves only the first task.
        assertEquals("任务(1)", title(watch));
        ListView list = watch.listView;
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("清点东城网点灭火器 申请人：系统管理员"));
        list.performItemClick(null, 0, 0);
        settle();
        CustomizeTaskInProcessPanel panel = next(watch);
        assertEquals("viewTask", panel.getIntent().getStringExtra("action"));
        // A task finished meanwhile: the check says so and the list reloads.
        backend.flow().openTask("customizeTask", row.get("id"), null).put("state", "done");
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals("该任务已经不存在！", alert());
        assertEquals("任务(0)", title(watch));
    }
}
