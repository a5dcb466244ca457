package com.melvoza.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melvoza.R;
import com.melvoza.activity.AttendanceListActivity;
import com.melvoza.activity.AttendanceReportActivity;
import com.melvoza.activity.AttendanceSigninActivity;
import com.melvoza.activity.UserStateTimequantumEditPanel;
import com.melvoza.model.SelectItem;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;

/** The rules that sign-in, leave periods and the report rest on. */
public class AttendanceRulesTest extends AttendanceSupport {

    String signAt(LocalDateTime t) {
        clock(t);
        AttendanceSigninActivity sign = open(AttendanceSigninActivity.class, none());
        at(sign, 39.9087, 116.3975);
        sign.signinButton.performClick();
        ok();
        String shown = lastAlertText();
        ok();
        return shown;
    }

    /** No sign-in on a holiday or outside the windows; the season picks the windows; once a half day. */
    @Test
    public void signInFollowsTheRuleWindows() {
        login(HR);
        // The cases cover a holiday, 11:00 in winter (outside the windows), a late summer morning,
        // a second try that half day, a normal winter morning and a late winter afternoon. Only
        // the three successes are stored, hence size 3.
        assertEquals("放假期间无需签到！", signAt(LocalDateTime.of(2025, 1, 1, 8, 0)));
        assertEquals("现在不是签到时间！", signAt(LocalDateTime.of(2025, 12, 1, 11, 0)));
        assertEquals("上午签到成功，考勤状态：迟到", signAt(LocalDateTime.of(2025, 7, 1, 8, 15)));
        assertEquals("上午已签到，不能重复签到！", signAt(LocalDateTime.of(2025, 7, 1, 9, 0)));
        assertEquals("上午签到成功，考勤状态：正常", signAt(LocalDateTime.of(2025, 12, 1, 8, 15)));
        assertEquals("下午签到成功，考勤状态：迟到", signAt(LocalDateTime.of(2025, 12, 1, 14, 0)));
        assertEquals(3, backend.store().table("attendanceModule_Attendance").size());
    }

    /** The form checks the order of the half days; the stand-in refuses a period overlapping one of mine. */
    @Test
    public void leavePeriodsMustBeOrderedAndNotOverlap() {
        String day = LocalDate.now().toString();
        // A period of today for user 14 already exists, which the final attempt overlaps.
        period(14, 4, "看病");
        login(HR);
        UserStateTimequantumEditPanel edit = open(UserStateTimequantumEditPanel.class, none());
        type(edit, R.id.dp_dateStart, day);
        // An end date the day before the start is refused by the form.
        type(edit, R.id.dp_dateEnd, LocalDate.now().minusDays(1).toString());
        edit.dateStartTypeSpinner.setSelection(1);
        edit.dateEndTypeSpinner.setSelection(2);
        edit.stateSpinner.setSelection(4);
        type(edit, R.id.edt_memo, "去上海");
        click(edit, "提交");
        assertEquals("起始日期不能大于结束日期！", lastAlertText());
        ok();
        type(edit, R.id.dp_dateEnd, day);
        // On the same day, an afternoon start with a morning end is an invalid half-day order.
        edit.dateStartTypeSpinner.setSelection(2);
        edit.dateEndTypeSpinner.setSelection(1);
        click(edit, "提交");
        assertEquals("日期类型不合法！", lastAlertText());
        ok();
        edit.dateEndTypeSpinner.setSelection(2);
        click(edit, "提交");
        ok();
        assertEquals("提交失败！", lastAlertText());
        assertEquals(1, backend.store().table("userStateTimequantum").size());
    }

    /** A user outside the base department sees the report of their own department only. */
    @Test
    public void reportOfABranchUserIsLockedToTheirDepartment() {
        AttendanceListActivity list = menu(login(YEWUYUAN), "考勤");
        click(list, "考勤报表");
        AttendanceReportActivity report = next(list);
        // A branch user gets only department 2's staff, and the department choice is fixed and
        // disabled.
        assertEquals(staff(2), report.listView.getAdapter().getCount());
        report.searchButton.performClick();
        assertEquals("东城网点", ((SelectItem) report.queryDialog.getDepartmentSpinner().getSelectedItem()).getName());
        assertFalse(report.queryDialog.getDepartmentSpinner().isEnabled());
    }
}
