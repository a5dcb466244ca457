/*
 * Drives custom tasks from the menu list: creating, searching, viewing and deleting them, and
 * carrying them through the assignees' handling and the applicant's review. create fills the edit
 * screen, confirms its two dialogs and hands the edit result back to the list. search sets stage
 * and content in the list's search dialog and returns the number of rows listed afterwards. The
 * later tests check that a task moves between users' queues after each submission.
 */
package com.melvoza.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.activity.CustomizeTaskEditActivity;
import com.melvoza.activity.CustomizeTaskListActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.dialog.CustomizeTaskSearchDialog;
import com.melvoza.taskActivity.customizeTask.CustomizeTaskInProcessPanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** D1–D6: custom tasks from the list, through the assignees' and the applicant's tasks. */
public class CustomizeTaskTest extends OfficeSupport {

    /** Creates a task from the list's + for the members at the given rows of the assignee list. */
    static CustomizeTaskListActivity create(CustomizeTaskListActivity list, String content, String date, int... members) {
        list.findViewById(R.id.btn_add).performClick();
        CustomizeTaskEditActivity edit = next(list);
        type(edit, R.id.edt_content, content);
        type(edit, R.id.dp_expect_time, date);
        ((RadioButton) edit.findViewById(members.length == 0 ? R.id.rb_group : R.id.rb_member)).setChecked(true);
        ListView users = edit.findViewById(R.id.lv_assignee);
        // Each index is passed as both position and id, along with the row view built for it.
        for (int m : members) users.performItemClick(rowView(users, m), m, m);
        click(edit, "提交");
        ok("确定提交吗？");
        ok("提交成功！");
        // The edit screen's result is fed back so the list reloads before the caller reads it.
        returnResult(list, edit);
        return list;
    }

    /** Searches by stage and content in the list's search dialog; the rows found. */
    static int search(CustomizeTaskListActivity list, String stage, String content) {
        list.findViewById(R.id.btn_search).performClick();
        CustomizeTaskSearchDialog dialog = (CustomizeTaskSearchDialog) ShadowDialog.getLatestDialog();
        assertFalse("a branch user searches his own department", dialog.getDepartmentSpinner().isEnabled());
        choose(dialog.getProcessStageSpinner(), stage);
        dialog.contentInput.setText(content);
        dialog.okButton.performClick();
        settle();
        // The count is read after settle() so it reflects the filtered reload.
        return ((ListView) list.findViewById(R.id.list_customize_task)).getAdapter().getCount();
    }

    @Test
    public void createFindViewAndDelete() {
        MainPageActivity home = login("13800000008");
        CustomizeTaskListActivity list = menu(home, "自定义任务");
        list.findViewById(R.id.btn_add).performClick();
        CustomizeTaskEditActivity edit = next(list);
        click(edit, "提交");
        // Empty content is refused first; after that, member mode with no member picked is refused
        // with its own alert.
        assertEquals("内容不能为空！", lastAlertText());
        type(edit, R.id.edt_content, "检查东城网点库房的灭火器");
        ((RadioButton) edit.findViewById(R.id.rb_member)).setChecked(true);
        click(edit, "提交");
        assertEquals("请选择转发人员！", lastAlertText());
        create(list, "检查东城网点库房的灭火器", "2030-06-01", 2, 3);
        // An empty date and no members produce a group task.
        create(list, "整理客户回访记录", "", new int[0]);
        ListView rows = list.findViewById(R.id.list_customize_task);
        assertEquals("自定义任务(2)", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // Row 1 is the first task created, so the newest task is at row 0.
        String first = rowText(rows, 1);
        assertTrue(first, first.contains("检查东城网点库房的灭火器") && first.contains("吴刚,黄磊") && first.contains("2030-06-01 ") && first.contains("任务办理"));
        // The group task lists every member of the department as an assignee.
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("陈静,杨帆,黄磊,吴刚,徐丽,孙伟"));

        // Stage and content both filter: 1 row for handling with 灭火器, 0 for ended, and 2 when both
        // filters are empty.
        assertEquals(1, search(list, "任务办理", "灭火器"));
        assertEquals(0, search(list, "已结束", ""));
        assertEquals(2, search(list, "", ""));
        tapRow(rows, 1);
        CustomizeTaskInProcessPanel view = next(list);
        assertTrue(texts(view.getWindow().getDecorView()).toString(), texts(view.getWindow().getDecorView()).contains("检查东城网点库房的灭火器"));

        rowButton(rows, 0, R.id.btn_delete);
        ok("确定要删除吗？");
        ok("删除成功！");
        // The list is reopened from the menu so the count comes from a fresh load.
        list = menu(home, "自定义任务");
        rows = list.findViewById(R.id.list_customize_task);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rowText(rows, 0).contains("检查东城网点库房的灭火器"));
    }

    @Test
    public void assigneeCarriesOutAndApplicantReviews() {
        create(menu(login("13800000008"), "自定义任务"), "盘点东城网点库存", "2030-06-01", 2, 3);
        // The member listed second (黄磊) finishes first; the review waits for the other.
        CustomizeTaskInProcessPanel task = openTask(login("13800000009"));
        ((RadioButton) task.findViewById(R.id.rb_success)).setChecked(true);
        click(task, "提交");
        ok("确认要提交任务：“任务办理”？");
        ok("提交成功！");
        assertTrue(backend.flow().tasks(backend.store().find("user", 8)).isEmpty());
        task = openTask(login("13800000011"));
        click(task, "提交");
        // A result must be chosen, and choosing failure then also requires a reason.
        assertEquals("本任务需要选择任务结果！", lastAlertText());
        ((RadioButton) task.findViewById(R.id.rb_fail)).setChecked(true);
        click(task, "提交");
        assertEquals("请输入任务失败的原因！", lastAlertText());
        type(task, R.id.edt_fail_reason, "库房钥匙不在");
        click(task, "提交");
        ok("确认要提交任务：“任务办理”？");
        ok("提交成功！");
        assertTrue(task.isFinishing());

        MainPageActivity home = login("13800000008");
        task = openTask(home);
        String shown = texts(task.getWindow().getDecorView()).toString();
        // The review screen shows the failure reason and an 未完成( count.
        assertTrue(shown, shown.contains("自定义任务 - 任务审核") && shown.contains("库房钥匙不在") && shown.contains("未完成("));
        ((RadioButton) task.findViewById(R.id.rb_refuse)).setChecked(true);
        click(task, "提交");
        assertEquals("请输入审核未通过的原因！", lastAlertText());
        ((RadioButton) task.findViewById(R.id.rb_agree)).setChecked(true);
        click(task, "提交");
        ok("确认要提交任务：“任务审核”？");
        ok("提交成功！");
        ListView rows = menu(home, "自定义任务").findViewById(R.id.list_customize_task);
        // After approval the row shows 已完成 together with the 未完成( count.
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("已完成") && rowText(rows, 0).contains("未完成("));
    }

    @Test
    public void groupTaskIsClaimedByOneMemberOfTheDepartment() {
        create(menu(login("13800000008"), "自定义任务"), "整理客户回访记录", "", new int[0]);
        MainPageActivity home = login("13800000013");
        ListView rows = ((CustomizeTaskListActivity) menu(home, "自定义任务")).findViewById(R.id.list_customize_task);
        assertFalse("only the applicant or an admin deletes", rowView(rows, 0).findViewById(R.id.btn_delete).isShown());
        CustomizeTaskInProcessPanel task = openTask(home);
        ((RadioButton) task.findViewById(R.id.rb_success)).setChecked(true);
        click(task, "提交");
        ok("确认要提交任务：“任务办理”？");
        ok("提交成功！");
        assertEquals(0, backend.flow().tasks(backend.store().find("user", 9)).size());
        // One member's submission empties that user's flow tasks, and the task that follows has
        // step rwsh.
        assertEquals("rwsh", backend.flow().tasks(backend.store().find("user", 8)).get(0).getString("step"));
    }
}
