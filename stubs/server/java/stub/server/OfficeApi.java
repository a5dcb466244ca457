// Backend stand-in (stubs/server): the paths of custom tasks, daily reports and office documents (api.md 2: customizeTask,
// dailyReport, dailyReportComment, officeDocument; 4.3, 4.6). /user/getList, which their screens filter, is in CustomerApi.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static stub.server.Api.blank;
import static stub.server.Api.fail;
import static stub.server.Api.obj;
import static stub.server.Api.ok;
import static stub.server.Api.same;

class OfficeApi {
    static void register(Backend b) {
        // ---- custom tasks: process customizeTask, steps rwbl (the assignees) and rwsh (the applicant) ----
        b.handle("/customizeTask/save", r -> {
            JSONObject me = r.me();
            if (blank(r.p("content")) || r.p("content").trim().isEmpty()) return fail("任务内容不能为空！");
            boolean queue = "true".equals(r.p("param_queueFlag"));
            JSONArray users = new JSONArray();
            for (Object id : Api.idList(r.p("param_assigneeUserIds"))) if (r.store().find("user", id) != null) users.add(id);
            if (queue && users.isEmpty()) {
                // The group: the applicant's department, in service, without suppliers (as the edit screen lists them).
                for (JSONObject u : r.store().table("user")) {
                    if (same(dep(u), dep(me)) && u.getBooleanValue("inServiceFlag") && !Store.hasRole(u, "gonghuoshang")) users.add(u.get("id"));
                }
            }
            if (users.isEmpty()) return fail("请选择任务执行人员！");
            List<String> names = new ArrayList<>();
            for (Object id : users) names.add(r.store().find("user", id).getString("name"));
            JSONObject d = r.store().find("department", dep(me));
            JSONObject row = obj("content", r.p("content"), "expectTime", blank(r.p("param_expectTime")) ? null : r.p("param_expectTime") + " 00:00:00",
                    "department", r.store().ref("department", dep(me)), "departmentName", d == null ? "" : d.getString("name"),
                    "assigneeUserNames", String.join(",", names), "queueFlag", queue);
            r.store().insert("customizeTask", row);
            Api.stamp(r.store(), "customizeTask", row, me, true);
            r.flow().start("customizeTask", row.get("id"), me, obj("users", users, "queue", queue));
            return ok("保存成功！");
        });
        b.handle("/customizeTask/update", r -> {
            JSONObject me = r.me(), row = r.store().find("customizeTask", r.p("id"));
            if (row == null) return fail("记录不存在！");
            // The caller's own open task of the row (assigned, or a group task he may claim): each chosen member has one.
            JSONObject t = null;
            for (JSONObject o : r.flow().tasks(me)) if ("customizeTask".equals(o.getString("entity")) && same(row.get("id"), o.get("businessId"))) t = o;
            if (t == null) return fail("该任务已被处理或不存在！");
            if ("rwbl".equals(t.getString("step"))) {
                boolean done = "true".equals(r.p("completed"));
                if (!done && blank(r.p("failReason"))) return fail("请输入任务失败的原因！");
                row.fluentPut("completed", done).fluentPut("completeTime", Store.now()).fluentPut("failReason", done ? null : r.p("failReason"));
                row.remove("refuseReason");
            } else if (r.given("refuseReason")) {
                row.put("refuseReason", r.p("refuseReason"));
            }
            return ok("保存成功！");
        });
        b.handle("/customizeTask/delete", r -> {
            JSONObject me = r.me(), row = r.store().find("customizeTask", r.p("id"));
            if (row != null && !Store.hasRole(me, "admin") && !same(row.get("applyUserId"), me.get("id"))) return fail("只能删除自己发起的任务！");
            return Api.delete(r, "customizeTask");
        });

        // ---- daily reports: one a user a day; the owner edits or deletes it on its day, an admin deletes any ----
        b.handle("/dailyReport/getList", r -> {
            r.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : Api.rows(r, "dailyReport")) {
                JSONObject u = d.getJSONObject("user");
                if (r.given("param_dep_id") && !same(dep(u), r.p("param_dep_id"))) continue;
                if (r.given("param_month") && !month(d.getString("releaseDate")).equals(r.p("param_month"))) continue;
                rows.add(withComments(r, d));
            }
            return Api.page(rows, r);
        });
        b.handle("/dailyReport/getMy", r -> {
            JSONObject mine = today(r, r.me());
            return mine == null ? "" : withComments(r, r.store().expand(mine));
        });
        b.handle("/dailyReport/save", r -> {
            JSONObject me = r.me();
            if (blank(r.p("content")) || r.p("content").trim().isEmpty()) return fail("日报内容不能为空！");
            JSONObject row = r.given("id") ? r.store().find("dailyReport", r.p("id")) : today(r, me);
            if (r.given("id") && row == null) return fail("记录不存在！");
            if (row != null && !(owner(row, me) && Store.today().equals(row.getString("releaseDate")))) return fail("只能修改自己当天的日报！");
            if (row == null) {
                row = r.store().insert("dailyReport", obj("content", r.p("content")));
                Api.stamp(r.store(), "dailyReport", row, me, true);
            } else {
                row.put("content", r.p("content"));
                Api.stamp(r.store(), "dailyReport", row, me, false);
            }
            return ok("保存成功！");
        });
        b.handle("/dailyReport/delete", r -> {
            JSONObject me = r.me();
            for (Object id : Api.idList(r.p("ids"))) {
                JSONObject row = r.store().find("dailyReport", id);
                if (row != null && !Store.hasRole(me, "admin") && !(owner(row, me) && Store.today().equals(row.getString("releaseDate")))) {
                    return fail("只能删除自己当天的日报！");
                }
                r.store().table("dailyReportComment").removeIf(c -> same(id, c.getJSONObject("dailyReport").get("id")));
            }
            return Api.delete(r, "dailyReport");
        });
        // Per user (daily-report users in service, of the department unless -1) and month: days with a report, and days
        // of the month up to today without one (calendar days; the stand-in knows no holidays).
        b.handle("/dailyReport/getReport", r -> {
            r.me();
            JSONArray out = new JSONArray();
            if (!r.given("param_month")) return out;
            String[] ym = r.p("param_month").split("-");
            YearMonth m = YearMonth.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
            LocalDate end = m.atEndOfMonth().isAfter(LocalDate.now()) ? LocalDate.now() : m.atEndOfMonth();
            int days = end.isBefore(m.atDay(1)) ? 0 : end.getDayOfMonth();
            for (JSONObject u : r.store().table("user")) {
                if (!u.getBooleanValue("dailyReportFlag") || !u.getBooleanValue("inServiceFlag")) continue;
                if (r.given("param_dep_id") && !same(dep(u), r.p("param_dep_id"))) continue;
                long normal = r.store().table("dailyReport").stream().filter(d -> owner(d, u) && month(d.getString("releaseDate")).equals(r.p("param_month")))
                        .map(d -> d.getString("releaseDate")).distinct().count();
                out.add(obj("total_normal", normal, "total_blank", Math.max(0, days - normal), "user", r.store().expand(u)));
            }
            return out;
        });
        b.handle("/dailyReportComment/save", r -> {
            JSONObject me = r.me();
            if (r.store().find("dailyReport", r.p("dailyReport.id")) == null) return fail("日报不存在！");
            if (blank(r.p("content")) || r.p("content").trim().isEmpty()) return fail("回复内容不能为空！");
            JSONObject c = r.store().insert("dailyReportComment", obj("dailyReport", obj("id", Api.typed(r.p("dailyReport.id"))), "content", r.p("content")));
            Api.stamp(r.store(), "dailyReportComment", c, me, true);
            return ok("回复成功！", comment(r, c));
        });
        b.handle("/dailyReportComment/delete", r -> {
            JSONObject me = r.me();
            for (Object id : Api.idList(r.p("ids"))) {
                JSONObject c = r.store().find("dailyReportComment", id);
                if (c != null && !owner(c, me)) return fail("只能删除自己的回复！");
            }
            return Api.delete(r, "dailyReportComment");
        });

        // ---- office documents: draft (actName blank) → submit → gwsh (admin) → 已发布, or gwtz (the publisher) ----
        b.handle("/officeDocument/getList", r -> {
            JSONObject me = r.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : Api.rows(r, "officeDocument")) {
                JSONObject u = d.getJSONObject("releaseUser");
                String day = d.getString("releaseTime").substring(0, 10);
                if (!published(d) && !same(u.get("id"), me.get("id")) && !Store.hasRole(me, "admin")) continue;
                if (r.given("param_dep_id") && !same(dep(u), r.p("param_dep_id"))) continue;
                if (r.given("param_release_user_name") && !u.getString("name").contains(r.p("param_release_user_name").trim())) continue;
                if (r.given("param_release_date_start") && day.compareTo(r.p("param_release_date_start")) < 0) continue;
                if (r.given("param_release_date_end") && day.compareTo(r.p("param_release_date_end")) > 0) continue;
                rows.add(d);
            }
            return Api.page(rows, r);
        });
        b.handle("/officeDocument/view", r -> {
            JSONObject me = r.me(), row = r.store().find("officeDocument", r.p("id"));
            if (row == null) return fail("记录不存在！");
            if (published(row) && Api.idList(row.getString("viewers")).stream().noneMatch(v -> same(v, me.get("id")))) {
                row.put("viewers", blank(row.getString("viewers")) ? String.valueOf(me.get("id")) : row.getString("viewers") + "," + me.get("id"));
            }
            return r.store().expand(row);
        });
        b.handle("/officeDocument/save", r -> {
            JSONObject me = r.me(), row = r.given("id") ? r.store().find("officeDocument", r.p("id")) : null;
            if (r.given("id") && row == null) return fail("记录不存在！");
            String err = editable(row, me, r);
            if (err != null) return fail(err);
            if (row == null) row = r.store().insert("officeDocument", obj("actName", ""));
            row.fluentPut("title", r.p("title").trim()).fluentPut("content", r.p("content").trim());
            Api.stamp(r.store(), "officeDocument", row, me, !row.containsKey("releaseUser"));
            return ok("保存成功！", String.valueOf(row.get("id")));
        });
        b.handle("/officeDocument/submit", r -> {
            JSONObject me = r.me(), row = r.store().find("officeDocument", r.p("id"));
            if (row == null) return fail("记录不存在！");
            if (!blank(row.getString("actName"))) return fail("该公文已提交，不能重复提交！");
            if (r.given("title") || r.given("content")) {
                String err = editable(row, me, r);
                if (err != null) return fail(err);
                row.fluentPut("title", r.p("title").trim()).fluentPut("content", r.p("content").trim());
            } else if (!same(row.getJSONObject("releaseUser").get("id"), me.get("id"))) {
                return fail("只能提交自己的公文！");
            }
            row.put("lastModifiedTime", Store.now());
            r.flow().start("officeDocument", row.get("id"), me);
            return ok("提交成功！");
        });
        b.handle("/officeDocument/review", r -> {
            JSONObject me = r.me(), row = r.store().find("officeDocument", r.p("id"));
            if (row == null) return fail("记录不存在！");
            JSONObject t = r.flow().openTask("officeDocument", row.get("id"), "gwsh");
            if (t == null || !r.flow().canSee(t, me)) return fail("该公文不在您的审核环节！");
            row.fluentPut("reviewer", r.store().ref("user", r.given("reviewer.id") ? Api.typed(r.p("reviewer.id")) : me.get("id"))).fluentPut("reviewTime", Store.now());
            if (r.given("refuseReason")) row.put("refuseReason", r.p("refuseReason"));
            else row.remove("refuseReason");
            return ok("审核成功！");
        });
        b.handle("/officeDocument/delete", r -> {
            JSONObject me = r.me(), row = r.store().find("officeDocument", r.p("id"));
            if (row != null && !Store.hasRole(me, "admin") && !(same(row.getJSONObject("releaseUser").get("id"), me.get("id")) && blank(row.getString("actName")))) {
                return fail("只能删除自己未提交的公文！");
            }
            return Api.delete(r, "officeDocument");
        });
    }

    /** Why the user may not save the document with the posted title and content (null: may). */
    private static String editable(JSONObject row, JSONObject me, Req r) {
        if (blank(r.p("title")) || r.p("title").trim().isEmpty()) return "公文标题不能为空！";
        if (blank(r.p("content")) || r.p("content").trim().isEmpty()) return "公文内容不能为空！";
        if (row == null) return null;
        if (!same(row.getJSONObject("releaseUser").get("id"), me.get("id"))) return "只能修改自己的公文！";
        return blank(row.getString("actName")) || "gwtz".equals(row.getString("actId")) ? null : "公文审核中或已发布，不能修改！";
    }

    private static boolean published(JSONObject doc) {
        return "已发布".equals(doc.getString("actName"));
    }

    private static Object dep(JSONObject user) {
        return user == null || user.getJSONObject("department") == null ? null : user.getJSONObject("department").get("id");
    }

    private static boolean owner(JSONObject row, JSONObject user) {
        return row.get("user") instanceof JSONObject && same(row.getJSONObject("user").get("id"), user.get("id"));
    }

    /** "2024-05-07" → "2024-5", as the search dialog sends a month. */
    private static String month(String date) {
        return blank(date) ? "" : Integer.parseInt(date.substring(0, 4)) + "-" + Integer.parseInt(date.substring(5, 7));
    }

    private static JSONObject today(Req r, JSONObject me) {
        for (JSONObject d : r.store().table("dailyReport")) if (owner(d, me) && Store.today().equals(d.getString("releaseDate"))) return d;
        return null;
    }

    private static JSONObject comment(Req r, JSONObject c) {
        return obj("id", c.get("id"), "content", c.get("content"), "releaseTime", c.get("releaseTime"), "user", r.store().expand(r.store().ref("user", c.getJSONObject("user").get("id"))));
    }

    /** The report with its comments, oldest first. */
    private static JSONObject withComments(Req r, JSONObject report) {
        JSONArray cs = new JSONArray();
        for (JSONObject c : r.store().table("dailyReportComment")) if (same(report.get("id"), c.getJSONObject("dailyReport").get("id"))) cs.add(comment(r, c));
        return report.fluentPut("dailyReportComments", cs);
    }
}
