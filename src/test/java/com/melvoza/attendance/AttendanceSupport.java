package com.melvoza.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.AppTestSupport;
import com.melvoza.R;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import stub.server.AttendanceApi;

/** Helpers of the attendance tests: confirming dialogs, row results, the device location and the stand-in's clock. */
public abstract class AttendanceSupport extends AppTestSupport {
    static final String HR = "13800000014", ADMIN = "13800000001", YEWUYUAN = "13800000013";

    @After
    public void systemClock() {
        AttendanceApi.clock = Clock.systemDefaultZone();
    }

    /** Presses the positive button (确定) of the latest dialog. */
    static void ok() {
        lastAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Hands the finished child's result back to the activity that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** The device reports this place (GPS) and the location client's next report is run. */
    static void at(Activity a, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static void clock(LocalDateTime t) {
        AttendanceApi.clock = Clock.fixed(t.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    /** A stored attendance record of a user. */
    JSONObject record(int userId, String date, int timeType, int state) {
        JSONObject a = new JSONObject().fluentPut("user", backend.store().ref("user", userId)).fluentPut("attendanceDate", date)
                .fluentPut("timeType", timeType).fluentPut("attendanceTime", date + (timeType == 1 ? " 07:40:00" : " 12:20:00")).fluentPut("state", state);
        return backend.store().insert("attendanceModule_Attendance", a);
    }

    /** The record with a correction to `state` under review, as changeApply leaves it. */
    JSONObject pendingChange(JSONObject a, int state, String memo) {
        a.fluentPut("stateOld", a.get("state")).fluentPut("stateNeedChange", state).fluentPut("memo", memo).fluentPut("changeApplyTime", a.get("attendanceTime"));
        backend.flow().start("attendanceStateChange", a.get("id"), backend.store().find("user", a.getJSONObject("user").get("id")));
        return a;
    }

    /** A period of today under review, as submit leaves it. */
    JSONObject period(int userId, int state, String memo) {
        String today = LocalDate.now().toString();
        JSONObject p = backend.store().insert("userStateTimequantum", new JSONObject().fluentPut("user", backend.store().ref("user", userId)).fluentPut("userId", userId)
                .fluentPut("state", state).fluentPut("dateStart", today).fluentPut("dateStartType", 1).fluentPut("dateEnd", today).fluentPut("dateEndType", 2)
                .fluentPut("memo", memo).fluentPut("releaseTime", today + " 08:00:00").fluentPut("effective", false));
        backend.flow().start("userStateTimequantum", p.get("id"), backend.store().find("user", userId));
        return p;
    }

    /** Picks the date in the date picker that a tap on the field opens. */
    static void pick(EditText field, LocalDate d) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** How many users take attendance (in the department). */
    long staff(Integer dep) {
        return backend.store().table("user").stream().filter(u -> u.getBooleanValue("attendanceModuleFlag")
                && (dep == null || dep.equals(u.getJSONObject("department").getInteger("id")))).count();
    }

    /** The resource of a period row's review icon. */
    static int icon(View row) {
        ImageView v = row.findViewById(R.id.img_accept);
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    /** A report row's 正常, 迟到, 未签, 请假 of the person. */
    static List<String> totals(ListView report, String name) {
        for (int i = 0; i < report.getAdapter().getCount(); i++) {
            View r = rowView(report, i);
            if (((TextView) r.findViewById(R.id.val_name)).getText().toString().equals(name)) {
                List<String> out = new ArrayList<>();
                for (int id : new int[]{R.id.val_total_normal, R.id.val_total_late, R.id.val_total_notattend, R.id.val_total_qingjia}) out.add(((TextView) r.findViewById(id)).getText().toString());
                return out;
            }
        }
        throw new AssertionError("no row of " + name);
    }

    static Intent none() {
        return new Intent();
    }
}
