/*
 * Exercises the daily report screens end to end under Robolectric. Each test seeds rows into the
 * backend store, either through report or by a direct insert. It then logs in by phone number,
 * opens the 日报 menu entry and drives buttons, popup menus and dialogs. Row actions go through
 * rowButton followed by offers or pick. Each confirmation alert is answered with ok, which checks
 * its text. settle runs pending work after every click so that adapters show the result. Tests
 * check the visible rows, the store, and reopened screens to confirm that changes persist.
 */
package com.melvoza.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.DailyReportListActivity;
import com.melvoza.activity.DailyReportReportActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.dialog.DailyReportCommentDialog;
import com.melvoza.dialog.DailyReportSearchDialog;
import com.melvoza.model.MenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** M1–M5: daily reports, their comments and the monthly statistics. */
public class DailyReportTest extends OfficeSupport {

    /** A report of the user `daysAgo` days ago, as the stand-in keeps it. */
    void report(int userId, int daysAgo, String content) {
        // The date is counted back from today, so rules tied to "today", such as editing only
        // today's report, hold on whatever day the test runs; releaseTime reuses that day with a
        // fixed evening time.
        String day = LocalDate.now().minusDays(daysAgo).toString();
        // The user is nested as an object carrying only its id, the same reference shape the
        // comment rows use for their report and user.
        backend.store().insert("dailyReport", new JSONObject().fluentPut("user", new JSONObject().fluentPut("id", userId))
                .fluentPut("content", content).fluentPut("releaseDate", day).fluentPut("releaseTime", day + " 18:00:00"));
    }

    /**
     * Reads the red dot of the 日报 menu item. If the menu has no such item it throws
     * AssertionError, so a missing entry fails the test instead of reading as false.
     */
    static boolean dot(MainPageActivity home) {
        for (Object m : home.menuItems) if (((MenuItem) m).getName().equals("日报")) return ((MenuItem) m).getDot();
        throw new AssertionError();
    }

    /** Writes `text` in the report dialog that + or 编辑 opened, and sends it. */
    static void send(DailyReportListActivity list, String text) {
        // Acts on the dialog the list holds at the time, so the dialog must already be open.
        list.editDialog.getContentInput().setText(text);
        // settle afterwards lets the confirmation alert or the list refresh appear before the
        // caller checks it.
        list.editDialog.findViewById(R.id.btn_send).performClick();
        settle();
    }

    /**
     * User 3 has only yesterday's report, so the dot shows at login; once today's report is
     * written and the list returns home, the dot clears.
     */
    @Test
    public void writeAndEditTodaysReport() {
        report(3, 1, "昨天的盘点");
        MainPageActivity home = login("13800000003");
        assertTrue(dot(home));
        DailyReportListActivity list = menu(home, "日报");
        list.findViewById(R.id.btn_add).performClick();
        settle();
        // Today has no report yet, so the editor opens empty.
        assertEquals("", list.editDialog.getContentInput().getText().toString());
        // Counting shown dialogs before sending whitespace proves that no confirmation opens:
        // blank text is rejected before any prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        send(list, "   ");
        assertEquals("blank text is not sent", shown, ShadowDialog.getShownDialogs().size());
        send(list, "上午盘点库房，下午送货三家");
        ok("确定提交吗？");
        ListView rows = list.findViewById(R.id.list_lv);
        // Two rows, newest first: today's new report on top and yesterday's below.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("上午盘点库房，下午送货三家"));
        rowButton(rows, 0, R.id.btn_action);
        pick(R.id.act_edit);
        assertEquals("上午盘点库房，下午送货三家", list.editDialog.getContentInput().getText().toString());
        // Sending from the prefilled editor updates today's row instead of adding one, as the
        // count of 2 after reopening confirms.
        send(list, "上午盘点库房，下午送货四家");
        ok("确定提交吗？");
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("下午送货四家"));
        // Row 1 is yesterday's report, whose menu does not offer 编辑.
        rowButton(rows, 1, R.id.btn_action);
        assertFalse("yesterday's report is not edited", offers(R.id.act_edit));
        list.finish();
        // returnResult hands the finished list's result to the home page, which then recomputes
        // the dot.
        returnResult(home, list);
        assertFalse(dot(home));
        rows = ((DailyReportListActivity) menu(home, "日报")).findViewById(R.id.list_lv);
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("下午送货四家"));
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void searchReportsAndCountTheMonth() {
        report(8, 0, "东城网点巡检");
        report(9, 0, "送货五家，回访一家");
        // Forty days back always falls in an earlier month, so the current-month filter drops this
        // report even though its text matches the keyword.
        report(9, 40, "上月送货");
        report(2, 0, "股东会议纪要");
        MainPageActivity home = login("13800000001");
        DailyReportListActivity list = menu(home, "日报");
        ListView rows = list.findViewById(R.id.list_lv);
        // The admin sees reports of every user, so all four seeded rows appear unfiltered.
        assertEquals(4, rows.getAdapter().getCount());
        rowButton(rows, 0, R.id.btn_action);
        assertTrue("an admin deletes any report", offers(R.id.act_delete) && !offers(R.id.act_edit));
        list.findViewById(R.id.btn_search).performClick();
        DailyReportSearchDialog search = list.searchDialog;
        choose(search.getDepartmentSpinner(), "东城网点");
        choose(search.getUserSpinner(), "黄磊");
        choose(search.getMonthSpinner(), LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月");
        // Department, user, month and keyword combine, and only user 9's report of today matches
        // all four.
        search.getKeywordEdit().setText("送货");
        search.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("送货五家，回访一家"));

        list.findViewById(R.id.btn_search).performClick();
        // Selection 0 counts as no month chosen, and counting refuses without a month.
        search.getMonthSpinner().setSelection(0);
        search.findViewById(R.id.btn_count).performClick();
        assertEquals("统计时需要选择月份！", lastAlertText());
        search.getMonthSpinner().setSelection(1);
        search.findViewById(R.id.btn_count).performClick();
        DailyReportReportActivity report = next(list);
        ListView users = report.findViewById(R.id.list_lv);
        assertEquals(6, users.getAdapter().getCount());
        // A user who wrote only today has every earlier day of the month unwritten. For example,
        // on the 15th such a user shows 1 written and 14 unwritten, while a user with no report
        // shows 0 and 15.
        int blank = LocalDate.now().getDayOfMonth() - 1;
        String all = "";
        // The rows are joined so that the check does not depend on the order of users.
        for (int i = 0; i < 6; i++) all += rowText(users, i);
        assertTrue(all, all.contains("[黄磊, 已写：, 1, 未写：, " + blank + "]") && all.contains("[孙伟, 已写：, 0, 未写：, " + (blank + 1) + "]"));
    }

    /**
     * User 3 may delete only their own report of today; the rows of another user and of yesterday
     * do not offer 删除.
     */
    @Test
    public void deleteOwnReportOfToday() {
        report(3, 1, "昨天的盘点");
        report(2, 0, "股东会议纪要");
        report(3, 0, "今天的盘点");
        DailyReportListActivity list = menu(login("13800000003"), "日报");
        ListView rows = list.findViewById(R.id.list_lv);
        rowButton(rows, 1, R.id.btn_action);
        assertFalse("another's report", offers(R.id.act_delete));
        rowButton(rows, 2, R.id.btn_action);
        assertFalse("an older report", offers(R.id.act_delete));
        rowButton(rows, 0, R.id.btn_action);
        pick(R.id.act_delete);
        ok("确定要删除吗？");
        ok("删除成功！");
        // After the deletion, the other user's report moves up to row 0.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("股东会议纪要"));
    }

    @Test
    public void commentOnAReportAndDeleteOwnComment() {
        report(2, 0, "股东会议纪要");
        // The seeded comment by user 8 points at report id 1, the report inserted just above, so
        // its row shows one reply.
        backend.store().insert("dailyReportComment", new JSONObject().fluentPut("dailyReport", new JSONObject().fluentPut("id", 1))
                .fluentPut("user", new JSONObject().fluentPut("id", 8)).fluentPut("content", "已阅").fluentPut("releaseTime", "2024-01-01 09:00:00"));
        MainPageActivity home = login("13800000003");
        DailyReportListActivity list = menu(home, "日报");
        ListView rows = list.findViewById(R.id.list_lv);
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("1条回复 >"));
        rowButton(rows, 0, R.id.btn_action);
        // User 3 cannot edit another user's report but may reply to it.
        assertFalse(offers(R.id.act_edit));
        pick(R.id.act_reply);
        DailyReportCommentDialog dialog = list.replyDialog;
        ListView comments = dialog.findViewById(R.id.lv_comments);
        assertEquals("回复(1)", ((TextView) dialog.findViewById(R.id.val_comment_count_title)).getText().toString());
        // The seeded comment belongs to another user, so its delete button is hidden.
        assertFalse("another's comment", rowView(comments, 0).findViewById(R.id.btn_delete).isShown());
        int shown = ShadowDialog.getShownDialogs().size();
        // Sending with the field still empty opens no alert.
        dialog.sendComment();
        assertEquals("blank comment is not sent", shown, ShadowDialog.getShownDialogs().size());
        for (String c : new String[]{"收到", "明天跟进"}) {
            ((TextView) dialog.findViewById(R.id.edt_comment)).setText(c);
            dialog.findViewById(R.id.btn_send).performClick();
            ok("确认提交？");
        }
        assertEquals("回复(3)", ((TextView) dialog.findViewById(R.id.val_comment_count_title)).getText().toString());
        // Comments read seeded, 收到, 明天跟进; deleting row 1 removes 收到, and 明天跟进 moves up to row 1.
        rowButton(comments, 1, R.id.btn_delete);
        ok("确认删除？");
        assertEquals("回复(2)", ((TextView) dialog.findViewById(R.id.val_comment_count_title)).getText().toString());
        assertTrue(rowText(comments, 1), rowText(comments, 1).contains("明天跟进"));
        // The list row behind the dialog updates its count at once, and reopening the menu shows
        // that the count was stored.
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("2条回复 >"));
        rows = ((DailyReportListActivity) menu(home, "日报")).findViewById(R.id.list_lv);
        assertTrue(rowText(rows, 0), rowText(rows, 0).contains("2条回复 >"));
    }

    @Test
    public void addOpensTodaysReportFromTheServerWhenNotListed() {
        report(3, 0, "上午盘点库房");
        report(8, 0, "东城网点巡检");
        DailyReportListActivity list = menu(login("13800000003"), "日报");
        list.findViewById(R.id.btn_search).performClick();
        settle();
        // The keyword matches only user 8's report, so user 3's report of today drops out of the
        // list.
        list.searchDialog.getKeywordEdit().setText("巡检");
        list.searchDialog.findViewById(R.id.btn_ok).performClick();
        settle();
        // Even with today's report hidden, + loads it from the server and prefills the editor
        // instead of opening it empty.
        list.findViewById(R.id.btn_add).performClick();
        settle();
        assertEquals("上午盘点库房", list.editDialog.getContentInput().getText().toString());
        send(list, "上午盘点库房，下午送货");
        ok("确定提交吗？");
        // Sending updates the existing report in place: the table still holds two rows, and report
        // 1 carries the new text.
        assertEquals(2, backend.store().table("dailyReport").size());
        assertEquals("上午盘点库房，下午送货", backend.store().find("dailyReport", 1).getString("content"));
    }
}
