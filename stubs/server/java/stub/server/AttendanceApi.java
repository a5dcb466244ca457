// Backend stand-in (stubs/server): the paths of attendance (api.md attendanceModule, userStateTimequantum; 4.6):
// sign-in by place and the rule's time windows, correction requests and leave-type periods with their review process,
// and the monthly report counted from the records. Lists, get and delete are the generic ones.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stub.server.Api.fail;
import static stub.server.Api.obj;
import static stub.server.Api.ok;
import static stub.server.Api.same;

public class AttendanceApi {
    static final String RECORD = "attendanceModule_Attendance", PERIOD = "userStateTimequantum";
    /** The clock that sign-in goes by; a test may set a fixed one (and put back the system clock after). */
    public static Clock clock = Clock.systemDefaultZone();

    static void register(Backend b) {
        b.handle("/attendanceModule/attendance/signin", r -> "true".equals(r.p("param_query_flag")) ? Core.attendanceQuery(r) : signin(r));
        b.handle("/attendanceModule/attendance/changeApply", r -> {
            JSONObject me = r.me(), a = r.store().find(RECORD, r.p("id"));
            int wanted = r.i("stateNeedChange", 0);
            if (a == null) return fail("记录不存在！");
            if (!same(me.get("id"), a.getJSONObject("user").get("id"))) return fail("只能申请变更自己的考勤！");
            if (a.get("changeApplyTime") != null) return fail("该考勤已申请过变更！");
            if (!Arrays.asList(1, 4, 5, 6).contains(wanted)) return fail("请选择需要变更的考勤状态！");
            if (wanted == a.getIntValue("state")) return fail("考勤状态没有变化！");
            if (Api.blank(r.p("memo"))) return fail("原因描述不能为空！");
            a.fluentPut("stateOld", a.get("state")).fluentPut("stateNeedChange", wanted).fluentPut("memo", r.p("memo").trim())
                    .fluentPut("changeApplyTime", Store.now());
            Api.stamp(r.store(), RECORD, a, me, false);
            r.flow().start("attendanceStateChange", a.get("id"), me);
            return ok("提交成功！");
        });
        b.handle("/attendanceModule/attendance/review", r -> review(r, RECORD));
        // An accepted correction gives the record the state asked for.
        b.flow().listen("attendanceStateChange", (row, target, vars, user) -> {
            if (row != null && target.equals("end:已通过")) row.put("state", row.get("stateNeedChange"));
        });
        b.handle("/attendanceModule/attendance/getReport", AttendanceApi::report);

        b.handle("/userStateTimequantum/submit", r -> {
            JSONObject me = r.me();
            LocalDate start, end;
            try {
                start = LocalDate.parse(r.p("param_date_start", "").trim());
                end = LocalDate.parse(r.p("param_date_end", "").trim());
            } catch (RuntimeException e) {
                return fail("请选择开始和结束日期！");
            }
            int startType = r.i("dateStartType", 0), endType = r.i("dateEndType", 0), state = r.i("state", 0);
            if (!Arrays.asList(1, 2).contains(startType) || !Arrays.asList(1, 2).contains(endType)) return fail("请选择日期类型！");
            if (half(start.toString(), startType) > half(end.toString(), endType)) return fail("起始日期不能大于结束日期！");
            if (!Arrays.asList(1, 4, 5, 6).contains(state)) return fail("请选择考勤状态！");
            if (Api.blank(r.p("memo"))) return fail("请填写原因！");
            for (JSONObject p : r.store().table(PERIOD)) {
                if (same(me.get("id"), p.get("userId")) && !"未通过".equals(p.getString("actName"))
                        && half(p.getString("dateStart"), p.getIntValue("dateStartType")) <= half(end.toString(), endType)
                        && half(start.toString(), startType) <= half(p.getString("dateEnd"), p.getIntValue("dateEndType"))) {
                    return fail("该时间段与已申请的时间段重叠！");
                }
            }
            JSONObject p = obj("state", state, "dateStart", start.toString(), "dateStartType", startType, "dateEnd", end.toString(),
                    "dateEndType", endType, "memo", r.p("memo").trim(), "effective", false);
            r.store().insert(PERIOD, p);
            Api.stamp(r.store(), PERIOD, p, me, true);
            r.flow().start("userStateTimequantum", p.get("id"), me);
            return ok("提交成功！");
        });
        b.handle("/userStateTimequantum/review", r -> review(r, PERIOD));
    }

    /**
     * Sign-in at (latitude, longitude): within attendance_limit_distance metres of the user's department or its store,
     * inside one of the rule's windows of the season (summer May to September, winter the rest: inferred from the sm/wt
     * names), on no holiday period, once a half day. From the window's start to its normal end the state is 1 正常,
     * then up to the late end 2 迟到; before the start and after the late end no sign-in (the rule screen's legend).
     */
    static Object signin(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        if (!me.getBooleanValue("attendanceModuleFlag")) return fail("您无需考勤！");
        JSONObject rule = s.find("attendanceModule_Rule", me.get("attendanceModule_Rule_id"));
        if (rule == null) return fail("您还没有考勤规则，请联系管理员！");
        double lat, lng;
        try {
            lat = Double.parseDouble(r.p("latitude"));
            lng = Double.parseDouble(r.p("longitude"));
        } catch (RuntimeException e) {
            return fail("没有获取到您的位置！");
        }
        JSONObject dep = s.find("department", me.getJSONObject("department").get("id"));
        int limit = s.seed.getJSONObject("config").getIntValue("attendance_limit_distance");
        if (dep == null || !(near(dep.getDouble("latitude"), dep.getDouble("longitude"), lat, lng, limit)
                || near(dep.getDouble("latitude_store"), dep.getDouble("longitude_store"), lat, lng, limit))) {
            return fail("您不在考勤范围内（" + limit + "米），不能签到！");
        }
        LocalDateTime now = LocalDateTime.now(clock);
        LocalTime t = now.toLocalTime();
        String season = now.getMonthValue() >= 5 && now.getMonthValue() <= 9 ? "sm" : "wt", today = now.toLocalDate().toString();
        int timeType = 0, state = 0;
        for (int h = 1; h <= 2 && timeType == 0; h++) {
            String k = season + (h == 1 ? "_am" : "_pm");
            if (!rule.getBooleanValue(k + "_flag")) continue;
            LocalTime start = LocalTime.parse(rule.getString(k + "_state_normal_time_start")), normalEnd = LocalTime.parse(rule.getString(k + "_state_normal_time_end")),
                    lateEnd = LocalTime.parse(rule.getString(k + "_state_late_time_end"));
            if (t.isBefore(start) || t.isAfter(lateEnd)) continue;
            timeType = h;
            state = t.isAfter(normalEnd) ? 2 : 1;
        }
        if (timeType == 0) return fail("现在不是签到时间！");
        for (JSONObject q : s.table("attendanceModule_DateTimeQuantum")) {
            if (q.getIntValue("state") == 2 && half(q.getString("dateStart"), q.getIntValue("dateStartType")) <= half(today, timeType)
                    && half(today, timeType) <= half(q.getString("dateEnd"), q.getIntValue("dateEndType"))) return fail("放假期间无需签到！");
        }
        for (JSONObject a : s.table(RECORD)) {
            if (String.valueOf(a.getString("attendanceDate")).startsWith(today) && a.getIntValue("timeType") == timeType && same(me.get("id"), a.getJSONObject("user").get("id"))) {
                return fail((timeType == 1 ? "上午" : "下午") + "已签到，不能重复签到！");
            }
        }
        JSONObject a = obj("user", s.ref("user", me.get("id")), "attendanceDate", today, "timeType", timeType,
                "attendanceTime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "state", state, "latitude", lat, "longitude", lng);
        s.insert(RECORD, a);
        Api.stamp(s, RECORD, a, me, true);
        return ok((timeType == 1 ? "上午" : "下午") + "签到成功，考勤状态：" + (state == 1 ? "正常" : "迟到"));
    }

    /** review {id}: the reviewer of the row's open review task records who reviews and when; the task's complete decides. */
    static Object review(Req r, String entity) {
        JSONObject me = r.me(), row = r.store().find(entity, r.p("id"));
        if (row == null) return fail("记录不存在！");
        if (!r.flow().canSee(r.flow().openTask(entity, row.get("id"), null), me)) return fail("该申请不在您的待审核任务中！");
        row.fluentPut("reviewer", r.store().ref("user", me.get("id"))).fluentPut("reviewTime", Store.now());
        return ok("审核成功！");
    }

    /**
     * getReport {param_dep_id, param_month "2024-3"}: one row per user who takes attendance in the department (none
     * given: all for a user of the base department, else the user's own), counting that month's records by state.
     */
    static Object report(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        Object depId = r.given("param_dep_id") ? r.p("param_dep_id") : null;
        JSONObject myDep = s.find("department", me.getJSONObject("department").get("id"));
        if (depId == null && (myDep == null || !myDep.getBooleanValue("base"))) depId = me.getJSONObject("department").get("id");
        String[] ym = r.p("param_month", "").trim().split("-");
        if (ym.length != 2) return new ArrayList<>();
        String month = String.format("%s-%02d", ym[0], Integer.parseInt(ym[1]));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.table("user")) {
            if (!u.getBooleanValue("attendanceModuleFlag") || depId != null && !same(depId, u.getJSONObject("department").get("id"))) continue;
            int[] n = new int[8];
            for (JSONObject a : s.table(RECORD)) {
                if (same(u.get("id"), a.getJSONObject("user").get("id")) && String.valueOf(a.getString("attendanceDate")).startsWith(month)
                        && a.getIntValue("state") >= 1 && a.getIntValue("state") <= 7) n[a.getIntValue("state")]++;
            }
            out.add(obj("user", s.expand(u), "total_normal", n[1], "total_late", n[2], "total_notattend", n[3], "total_qingjia", String.valueOf(n[4]),
                    "total_xiujia", String.valueOf(n[5]), "total_chuchai", String.valueOf(n[6]), "total_diaodong", String.valueOf(n[7])));
        }
        return out;
    }

    /** A half day as a number that orders them: the date's day number twice, plus 1 for the afternoon (type 2). */
    static long half(String date, int type) {
        return LocalDate.parse(date.substring(0, 10)).toEpochDay() * 2 + (type == 2 ? 1 : 0);
    }

    /** Whether (lat, lng) lies within `metres` of the point (great-circle distance); false for a missing point. */
    static boolean near(Double pLat, Double pLng, double lat, double lng, int metres) {
        if (pLat == null || pLng == null) return false;
        double dLat = Math.toRadians(lat - pLat), dLng = Math.toRadians(lng - pLng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(pLat)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= metres;
    }
}
