package com.melvoza.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.AttendanceListActivity;
import com.melvoza.activity.AttendanceReportActivity;
import com.melvoza.activity.AttendanceSigninActivity;
import com.melvoza.activity.AttendanceUserStateTimeQuantumActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.MyTaskActivity;
import com.melvoza.activity.UserStateTimequantumEditPanel;
import com.melvoza.model.MenuItem;
import com.melvoza.taskActivity.attendanceStateChange.AttendanceStateChangeInProcessPanel;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

/** One test a job of attendance (L1–L12), each run from the home screen of a seeded user. */
public class AttendanceJobsTest extends AttendanceSupport {
    /**
     * LAST_MONTH is the 3rd of the previous month, so its records fall outside the current month
     * for the report test; run on the 15th of a month, it is the 3rd of the month before.
     */
    static final String TODAY = LocalDate.now().toString(), LAST_MONTH = LocalDate.now().minusMonths(1).withDayOfMonth(3).toString();

    /** L2 (and B1's dot): outside both circles the button stays off, inside the store's it signs the half day in. */
    @Test
    public void signInInsideTheCircleRecordsTheHalfDay() {
        // The clock is pinned to 07:30 or 12:30 of today, in the half day the test runs in, so the
        // expected message and row name that half.
        boolean am = LocalTime.now().getHour() < 12;
        clock(LocalDate.now().atTime(am ? 7 : 12, 30));
        MainPageActivity home = login(HR);
        MenuItem item = (MenuItem) home.menuItems.stream().filter(m -> ((MenuItem) m).getName().equals("考勤")).findFirst().get();
        // The attendance entry carries a dot before signing in; the last line checks that it
        // clears once the record exists.
        assertTrue(item.getDot());
        AttendanceListActivity list = menu(home, "考勤");
        click(list, "签到");
        AttendanceSigninActivity sign = next(list);
        at(sign, 39.95, 116.3975);
        // The first point lies outside both circles, so the button must stay disabled.
        assertFalse(sign.signinButton.isEnabled());
        at(sign, 39.915, 116.404);
        assertTrue(sign.signinButton.isEnabled());
        sign.signinButton.performClick();
        // The first dialog after the click is confirmed; the next one holds the result text
        // checked below.
        ok();
        assertEquals((am ? "上午" : "下午") + "签到成功，考勤状态：正常", lastAlertText());
        ok();
        // Returning the sign-in's result makes the list reload, so row 0 is the new record.
        back(list, sign);
        List<String> shown = texts(rowView(list.listView, 0));
        assertTrue(shown.toString(), shown.containsAll(List.of("马丽", "正常", am ? "上午" : "下午", am ? "07:30" : "12:30")));
        back(home, list);
        assertFalse(item.getDot());
    }

    /** L1: the list pages ten records at a time with their state labels. */
    @Test
    public void listPagesTheRecordsWithTheirStates() {
        // Twelve records alternate the time type (i % 2 + 1 gives 2, 1, 2, …) and put every third
        // one on user 13, giving two more than one page of ten.
        for (int i = 1; i <= 12; i++) record(i % 3 == 0 ? 13 : 14, TODAY, i % 2 + 1, i % 7 + 1);
        AttendanceListActivity list = menu(login(HR), "考勤");
        assertEquals(10, list.listView.getAdapter().getCount());
        assertTrue(texts(rowView(list.listView, 0)).toString(), texts(rowView(list.listView, 0)).containsAll(List.of("孙伟", "出差", "上午")));
        assertTrue(texts(rowView(list.listView, 1)).containsAll(List.of("马丽", "休假", "下午")));
        // autoLoadMore requests the next page, and settle runs the pending work, so the two
        // remaining records bring the count to 12.
        list.refreshLayout.autoLoadMore();
        settle();
        assertEquals(12, list.listView.getAdapter().getCount());
    }

    /** L3: the admin deletes a record; it is gone after the reload and on reopening. */
    @Test
    public void adminDeletesARecord() {
        record(13, TODAY, 1, 1);
        record(14, TODAY, 1, 2);
        MainPageActivity home = login(ADMIN);
        AttendanceListActivity list = menu(home, "考勤");
        // The first row's delete button asks for confirmation and then reports success.
        press(rowView(list.listView, 0), R.id.btn_delete);
        assertEquals("确认删除？", lastAlertText());
        ok();
        assertEquals("删除成功！", lastAlertText());
        ok();
        assertEquals(1, list.listView.getAdapter().getCount());
        AttendanceListActivity again = menu(home, "考勤");
        assertEquals(1, again.listView.getAdapter().getCount());
        assertTrue(texts(rowView(again.listView, 0)).contains("孙伟"));
    }

    /** L4: on my own late record I ask for 请假; the row then shows the request and no change button. */
    @Test
    public void askToCorrectMyOwnRecord() {
        record(13, TODAY, 1, 2);
        record(14, TODAY, 2, 1);
        MainPageActivity home = login(YEWUYUAN);
        AttendanceListActivity list = menu(home, "考勤");
        // Row 0 has no change button; row 1, this user's record shown as late, has one.
        assertEquals(View.GONE, rowView(list.listView, 0).findViewById(R.id.btn_change_apply).getVisibility());
        press(rowView(list.listView, 1), R.id.btn_change_apply);
        AttendanceStateChangeInProcessPanel panel = next(list);
        assertTrue(texts(panel.getWindow().getDecorView()).containsAll(List.of("孙伟", "迟到", "上午")));
        // Spinner index 2 picks 请假, as the memo checked below confirms.
        panel.stateSpinner.setSelection(2);
        click(panel, "提交");
        // An empty reason is refused before anything is sent.
        assertEquals("原因描述不能为空！", lastAlertText());
        ok();
        type(panel, R.id.edt_memo, "在客户处巡检");
        click(panel, "提交");
        // Two dialogs follow the submit: the first is confirmed, and the second reports success.
        ok();
        assertEquals("提交成功！", lastAlertText());
        ok();
        back(list, panel);
        String memo = "申请变更考勤状态：迟到 → 请假，描述：在客户处巡检";
        assertTrue(texts(rowView(list.listView, 1)).stream().anyMatch(t -> t.contains(memo)));
        // Once a request is pending, the row no longer offers the change button.
        assertEquals(View.GONE, rowView(list.listView, 1).findViewById(R.id.btn_change_apply).getVisibility());
        AttendanceListActivity again = menu(home, "考勤");
        assertTrue(texts(rowView(again.listView, 1)).stream().anyMatch(t -> t.contains(memo)));
    }

    /** L4: asking for the state the record already has is refused with the reason. */
    @Test
    public void askingForTheSameStateIsRefused() {
        record(13, TODAY, 1, 1);
        AttendanceListActivity list = menu(login(YEWUYUAN), "考勤");
        press(rowView(list.listView, 0), R.id.btn_change_apply);
        AttendanceStateChangeInProcessPanel panel = next(list);
        // Index 1 asks for the state the record already holds (state 1), which is refused.
        panel.stateSpinner.setSelection(1);
        type(panel, R.id.edt_memo, "在客户处巡检");
        click(panel, "提交");
        ok();
        assertEquals("考勤状态没有变化！", lastAlertText());
    }

    /** L5: HR claims the correction task and accepts it; the record takes the state asked for. */
    @Test
    public void hrAcceptsACorrection() {
        // The correction from state 2 to state 4 is put under review, and the panel shows it as 迟到
        // → 请假.
        pendingChange(record(13, TODAY, 1, 2), 4, "在客户处巡检");
        MainPageActivity home = login(HR);
        home.taskImage.performClick();
        MyTaskActivity tasks = next(home);
        // The first task row is the correction started above; claiming it opens the review panel.
        press(rowView(tasks.taskListView, 0), R.id.btn_claimTask);
        ok();
        AttendanceStateChangeInProcessPanel panel = next(tasks);
        assertTrue(texts(panel.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("迟到 → 请假，描述：在客户处巡检")));
        click(panel, "同意");
        ok();
        assertEquals("提交成功！", lastAlertText());
        ok();
        // The panel closes itself after the decision.
        assertTrue(panel.isFinishing());
        List<String> shown = texts(rowView(((AttendanceListActivity) menu(home, "考勤")).listView, 0));
        // The reopened list shows the new state and an approval note that names the reviewer.
        assertTrue(shown.toString(), shown.contains("请假") && shown.stream().anyMatch(t -> t.contains("马丽 在 ") && t.endsWith(" 通过审核")));
    }

    /** L6: the rule list shows each rule's windows, only those its flags switch on. */
    @Test
    public void ruleListShowsTheWindowsOfEachRule() {
        AttendanceListActivity list = menu(login(YEWUYUAN), "考勤");
        click(list, "签到规则");
        ListView rules = next(list).findViewById(R.id.list_lv);
        // The two rules differ: only the first shows an afternoon window, because each rule's
        // flags decide which windows appear.
        assertEquals(2, rules.getAdapter().getCount());
        View second = rowView(rules, 1);
        assertTrue(texts(second).containsAll(List.of("门店单班", "夏季上午", "07:30", "冬季上午", "09:00", "11:00")));
        assertEquals(View.GONE, second.findViewById(R.id.view_wt_pm).getVisibility());
        assertEquals(View.VISIBLE, rowView(rules, 0).findViewById(R.id.view_wt_pm).getVisibility());
    }

    /** L7: my profile opens my rule with its four windows and the legend. */
    @Test
    public void myRuleShowsItsWindows() {
        MainPageActivity home = login(HR);
        home.headerImage.performClick();
        Activity info = next(home);
        click(info, "标准考勤");
        List<String> shown = texts(next(info).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("标准考勤", "冬季上午", "08:30", "夏季下午", "14:00", "15:00")));
        assertTrue(shown.stream().anyMatch(t -> t.contains("红色时间之后不允许签到")));
    }

    /** L8: the special dates with their half days and 上班/放假. */
    @Test
    public void specialDatesAreListed() {
        AttendanceListActivity list = menu(login(HR), "考勤");
        click(list, "特殊日期");
        ListView dates = next(list).findViewById(R.id.list_lv);
        // Three special dates are listed; the first two rows are checked in the order given.
        assertEquals(3, dates.getAdapter().getCount());
        assertEquals(List.of("2025年1月28日 下午", "~", "2025年2月4日 下午", "放假"), texts(rowView(dates, 0)));
        assertEquals(List.of("2025年1月26日 上午", "~", "2025年1月26日 下午", "上班"), texts(rowView(dates, 1)));
    }

    /** L9: the admin sees the periods under review and deletes one; its review task goes with it. */
    @Test
    public void adminDeletesAPeriod() {
        // The first period is kept so that its review task can be looked up after the deletion.
        JSONObject first = period(13, 6, "去天津送货");
        period(14, 5, "年假");
        MainPageActivity home = login(ADMIN);
        AttendanceListActivity list = menu(home, "考勤");
        click(list, "状态时间段");
        AttendanceUserStateTimeQuantumActivity periods = next(list);
        assertEquals(R.mipmap.icon_review_128, icon(rowView(periods.listView, 0)));
        // Row 1 is the period made first, and the survivor is the other user's, so newer periods
        // come first. openTask returning null shows that the review task went with the period.
        press(rowView(periods.listView, 1), R.id.btn_delete);
        ok();
        assertEquals("删除成功！", lastAlertText());
        ok();
        assertEquals(1, periods.listView.getAdapter().getCount());
        assertTrue(texts(rowView(periods.listView, 0)).contains("马丽"));
        assertEquals(null, backend.flow().openTask("userStateTimequantum", first.get("id"), null));
        click(list, "状态时间段");
        assertEquals(1, ((AttendanceUserStateTimeQuantumActivity) next(list)).listView.getAdapter().getCount());
    }

    /** L10: I apply for leave from one afternoon to a later morning; it is listed under review. */
    @Test
    public void applyForLeave() {
        // The leave starts three days ahead and ends two days after that.
        LocalDate from = LocalDate.now().plusDays(3), to = from.plusDays(2);
        AttendanceListActivity list = menu(login(HR), "考勤");
        click(list, "状态时间段");
        AttendanceUserStateTimeQuantumActivity periods = next(list);
        periods.addButton.performClick();
        UserStateTimequantumEditPanel edit = next(periods);
        pick(edit.dateStartInput, from);
        // Start type index 2 is the afternoon half, matching the "下午" expected in the start text;
        // end type index 1 is the morning.
        edit.dateStartTypeSpinner.setSelection(2);
        pick(edit.dateEndInput, to);
        edit.dateEndTypeSpinner.setSelection(1);
        edit.stateSpinner.setSelection(2);
        click(edit, "提交");
        // The reason is required before submitting.
        assertEquals("请填写原因！", lastAlertText());
        ok();
        type(edit, R.id.edt_memo, "家中有事");
        click(edit, "提交");
        ok();
        assertEquals("提交成功！", lastAlertText());
        ok();
        back(periods, edit);
        String start = from.getYear() + "年" + from.getMonthValue() + "月" + from.getDayOfMonth() + "日 下午";
        // Both the list returned to and a freshly opened one must show the period, so it is stored
        // as well as displayed.
        for (AttendanceUserStateTimeQuantumActivity a : List.of(periods, (AttendanceUserStateTimeQuantumActivity) open(AttendanceUserStateTimeQuantumActivity.class, none()))) {
            View r = rowView(a.listView, 0);
            assertTrue(texts(r).toString(), texts(r).containsAll(List.of("马丽", "请假", start, "描述：家中有事")));
            assertEquals(R.mipmap.icon_review_128, icon(r));
        }
    }

    /** L11: HR refuses a leave period; it shows refused with the reviewer. */
    @Test
    public void hrRefusesAPeriod() {
        JSONObject p = period(13, 6, "去天津送货");
        MainPageActivity home = login(HR);
        home.taskImage.performClick();
        MyTaskActivity tasks = next(home);
        press(rowView(tasks.taskListView, 0), R.id.btn_claimTask);
        ok();
        Activity panel = next(tasks);
        assertTrue(texts(panel.getWindow().getDecorView()).containsAll(List.of("孙伟", "出差", "去天津送货")));
        click(panel, "拒绝");
        ok();
        assertEquals("提交成功！", lastAlertText());
        ok();
        // p is read without any reload, so the refusal must have changed this stored object
        // itself.
        assertEquals("未通过", p.getString("actName"));
        AttendanceListActivity list = menu(home, "考勤");
        click(list, "状态时间段");
        View r = rowView(((AttendanceUserStateTimeQuantumActivity) next(list)).listView, 0);
        assertEquals(R.mipmap.icon_refuse_128, icon(r));
        // The refused row names the reviewer.
        assertTrue(texts(r).stream().anyMatch(t -> t.startsWith("审核：马丽(")));
    }

    /** L12: the month's counts per person, then another department and month from the search dialog. */
    @Test
    public void monthlyReportCountsTheRecords() {
        // User 13 gets two normal records and one late one this month, and user 14 gets one normal
        // one. User 13's state-4 record and user 8's record fall in LAST_MONTH.
        record(13, TODAY, 1, 1);
        record(13, TODAY, 2, 1);
        record(13, TODAY, 1, 2);
        record(14, TODAY, 1, 1);
        record(13, LAST_MONTH, 1, 4);
        record(8, LAST_MONTH, 2, 1);
        AttendanceListActivity list = menu(login(ADMIN), "考勤");
        click(list, "考勤报表");
        AttendanceReportActivity report = next(list);
        // By default the report covers all departments this month, one row per user with the
        // attendance flag.
        assertEquals(staff(null), report.listView.getAdapter().getCount());
        assertEquals(List.of("2", "1", "0", "0"), totals(report.listView, "孙伟"));
        assertEquals(List.of("1", "0", "0", "0"), totals(report.listView, "马丽"));
        report.searchButton.performClick();
        // Department index 2 and month index 1 switch to department 2 and last month, so only the
        // LAST_MONTH records count.
        report.queryDialog.getDepartmentSpinner().setSelection(2);
        report.queryDialog.getMonthSpinner().setSelection(1);
        report.queryDialog.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(staff(2), report.listView.getAdapter().getCount());
        // Last month user 13 has only the state-4 record, which lands in the fourth (请假) column.
        assertEquals(List.of("0", "0", "0", "1"), totals(report.listView, "孙伟"));
        assertEquals(List.of("1", "0", "0", "0"), totals(report.listView, "杨帆"));
    }
}
