// Backend stand-in (stubs/server): the paths of invoices, commissions, data reports, messages, logs and versions
// (api.md sections invoice, expressCompany, percentage, extinguisherAbnormalReport, sysMsg, syslog, version; 4.6).
//
// Invoice requests (table invoice) are made on the customers' side, which the app does not show: a request is a row
// whose process "invoice" has been started (seed rows start theirs when the stand-in starts). Its one step, fpxxsh,
// is handled in IssueInvoiceDetailPanel: updateOther records the delivery, complete moves on by p_B_result; the end
// fills endTime, and a refusal drops the delivery. (The panel hides its pass/fail choice at a step ykfh and then
// cannot submit, so the process has no such step.) Commissions (table percentage) are settled (jiesuanFlag) and
// dispatched (dispatchTime, dispatchUser) in the office; the owner marks them received here. A data report (table
// extinguisherAbnormalReport) names a lease or repair sub form and the kinds of abnormal extinguishers found
// (extinguisherAbnormalReportItems: extinguisherType, provider, quantity); its extinguishers are those in service on
// that sub form (extinguisher.leaseExtinguisherSubFormId / repairOrderId, see ContractApi and StockApi) of those kinds.
// Messages (table sysMsg, user {id}) are written when a process ends, to the user who started it. Log lines (table
// syslog: module, content) are written by the login paths of Core through log(). The release notes of a version are
// the page /versions/{name}, made from the version's memo.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.Api.blank;
import static stub.server.Api.fail;
import static stub.server.Api.obj;
import static stub.server.Api.ok;
import static stub.server.Api.page;
import static stub.server.Api.same;

class ReportApi {
    static final String INVOICE = "invoice", PERCENTAGE = "percentage", REPORT = "extinguisherAbnormalReport", MSG = "sysMsg", LOG = "syslog";

    static void register(Backend b) {
        Store s = b.store();
        // ---- invoices ----
        b.flow().listen("invoice", (row, target, vars, user) -> {
            if (row == null || !target.startsWith("end")) return;
            row.put("endTime", Store.now());
            if ("false".equals(vars.get("result"))) {
                for (String f : new String[]{"expressType", "expressCompany", "expressNum"}) row.remove(f);
            } else {
                row.remove("errorMsg");
            }
        });
        for (JSONObject inv : s.table(INVOICE)) {
            JSONObject applicant = s.find("user", inv.get("applyUser") instanceof JSONObject ? inv.getJSONObject("applyUser").get("id") : null);
            if (inv.get("actId") == null && applicant != null) b.flow().start("invoice", inv.get("id"), applicant);
        }
        b.handle("/invoice/updateOther", r -> {
            r.me();
            JSONObject inv = s.find(INVOICE, r.p("id"));
            if (inv == null) return fail("发票申请不存在！");
            if (r.flow().openTask(INVOICE, inv.get("id"), null) == null) return fail("该发票申请已办结或不在开票环节！");
            JSONObject company = r.given("expressCompany.id") ? s.find("expressCompany", r.p("expressCompany.id")) : null;
            if (r.given("expressCompany.id") && company == null) return fail("快递公司不存在！");
            // A courier delivery is kept only with its courier company; pick-up (1) needs none.
            boolean courier = "2".equals(r.p("expressType")) && company != null;
            if (courier || "1".equals(r.p("expressType"))) inv.put("expressType", Api.typed(r.p("expressType")));
            else inv.remove("expressType");
            if (courier) inv.fluentPut("expressCompany", Api.pick(company, "id", "name")).fluentPut("expressNum", r.p("expressNum", ""));
            else inv.fluentRemove("expressCompany").fluentRemove("expressNum");
            inv.put("errorMsg", r.p("errorMsg", ""));
            return ok("保存成功！");
        });

        // ---- commissions ----
        b.handle("/percentage/getList", r -> {
            String dispatched = r.params.remove("param_dispatch_flag"), received = r.params.remove("param_receive_flag");
            List<JSONObject> rows = Api.rows(r, PERCENTAGE);
            rows.removeIf(p -> !flag(dispatched, p.getString("dispatchTime")) || !flag(received, p.getString("receiveTime")));
            return page(rows, r);
        });
        b.handle("/percentage/signReceive", r -> {
            JSONObject me = r.me();
            List<JSONObject> rows = new ArrayList<>();
            for (Object id : Api.idList(r.p("ids"))) {
                JSONObject p = s.find(PERCENTAGE, id);
                if (p == null) return fail("提成记录不存在！");
                String num = p.getString("num");
                if (!p.getBooleanValue("jiesuanFlag")) return fail("提成 " + num + " 未经过结算，不能标记领取！");
                if (blank(p.getString("dispatchTime"))) return fail("提成 " + num + " 尚未发放，不能标记领取！");
                if (!blank(p.getString("receiveTime"))) return fail("提成 " + num + " 已标记领取，不能重复标记！");
                if (!(p.get("owner") instanceof JSONObject) || !same(p.getJSONObject("owner").get("id"), me.get("id"))) {
                    return fail("提成 " + num + " 不属于你，不能标记领取！");
                }
                rows.add(p);
            }
            if (rows.isEmpty()) return fail("请选择需要标记的提成记录！");
            for (JSONObject p : rows) p.fluentPut("receiveTime", Store.now()).fluentPut("receiver", s.ref("user", me.get("id")));
            return ok("已标记领取 " + rows.size() + " 条提成记录！");
        });
        b.handle("/user/getUsersByDepartmentAndRole", r -> {
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : s.table("user")) {
                Object dep = u.get("department") instanceof JSONObject ? u.getJSONObject("department").get("id") : null;
                if (u.getBooleanValue("inServiceFlag") && (!r.given("roleCode") || Store.hasRole(u, r.p("roleCode")))
                        && (!r.given("param_depId") || same(dep, r.p("param_depId")))) {
                    users.add(Api.pick(u, "id", "username", "name", "mphone"));
                }
            }
            return page(users);
        });

        // ---- data reports ----
        b.handle("/extinguisherAbnormalReport/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject x : s.table(REPORT)) {
                JSONObject v = s.expand(x), sub = sub(v);
                JSONObject customer = sub != null && sub.get("customer") instanceof JSONObject ? sub.getJSONObject("customer") : v.getJSONObject("customer");
                if (sub != null && idIs(r, "param_dep_id", sub, "department") && idIs(r, "param_dep_region_id", sub, "departmentRegion")
                        && has(r, "param_customer_name", customer == null ? null : customer.getString("name"))
                        && (has(r, "param_num", v.getString("num")) || has(r, "param_num", sub.getString("num")))
                        && has(r, "param_address", sub.getString("address")) && has(r, "param_mphone", sub.getString("customerUserNames"))) {
                    rows.add(0, v);
                }
            }
            return page(rows, r);
        });
        b.handle("/extinguisher/getListByReportId", r -> {
            JSONObject rep = s.find(REPORT, r.p("param_report_id"));
            List<JSONObject> rows = new ArrayList<>();
            if (rep == null) return page(rows, r);
            boolean lease = rep.get("leaseExtinguisherSubForm") instanceof JSONObject;
            Object subId = sub(rep) == null ? null : sub(rep).get("id");
            JSONArray items = rep.getJSONArray("extinguisherAbnormalReportItems");
            for (JSONObject e : s.table("extinguisher")) {
                if (!same(subId, e.get(lease ? "leaseExtinguisherSubFormId" : "repairOrderId"))) continue;
                boolean kind = items == null || items.isEmpty();
                for (Object o : items == null ? new JSONArray() : items) {
                    JSONObject i = (JSONObject) o;
                    kind |= same(id(i, "extinguisherType"), id(e, "extinguisherType")) && same(id(i, "provider"), id(e, "providerUser"));
                }
                if (kind) rows.add(s.expand(e));
            }
            return page(rows, r);
        });

        // ---- messages ----
        for (String key : s.seed.getJSONObject("processes").keySet()) {
            b.flow().listen(key, (row, target, vars, user) -> {
                JSONObject pi = row == null ? null : s.find("processInstance", row.get("processInstanceId"));
                if (pi == null || !target.startsWith("end")) return;
                String name = b.flow().def(key).getString("name"), label = row.getString("actName");
                s.insert(MSG, obj("user", obj("id", pi.get("starter")), "isread", false, "typeName", "流程消息", "applyTime", Store.now(),
                        "title", name + "：" + label, "content", "您发起的" + name + (blank(row.getString("num")) ? "" : "（" + row.getString("num") + "）") + "已结束，结果：" + label + "。"));
            });
        }
        b.handle("/sysMsg/getMyList", r -> {
            JSONObject me = r.me();
            List<JSONObject> rows = Api.rows(r, MSG);
            rows.removeIf(m -> !same(id(m, "user"), me.get("id")));
            return page(rows, r);
        });
        b.handle("/sysMsg/updateReadState", r -> {
            JSONObject m = mine(r);
            if (m == null) return fail("消息不存在！");
            m.put("isread", true);
            return ok("");
        });
        b.handle("/sysMsg/delete", r -> {
            JSONObject m = mine(r);
            if (m == null) return fail("删除失败，消息不存在！");
            s.remove(MSG, m.get("id"));
            return ok("删除成功！");
        });
        b.handle("/sysMsg/clearMsgs", r -> {
            JSONObject me = r.me();
            s.table(MSG).removeIf(m -> same(id(m, "user"), me.get("id")));
            return ok("已清空！");
        });

        // ---- logs and versions ----
        b.handle("/syslog/getList", r -> {
            r.me();
            String module = r.params.remove("param_module");
            List<JSONObject> rows = Api.rows(r, LOG);
            rows.removeIf(l -> !blank(module) && !module.equals(l.getString("module")));
            return page(rows, r);
        });
        for (JSONObject v : s.table("version")) {
            String name = v.getString("name");
            b.handle("/versions/" + name, r -> {
                JSONObject ver = null;
                for (JSONObject x : s.table("version")) if (name.equals(x.getString("name"))) ver = x;
                if (ver == null) return new Api.Bin(404, "text/plain", "Not found".getBytes(UTF_8));
                String html = "<html><head><meta charset=\"utf-8\"><title>版本 " + name + "</title></head><body><h3>版本 " + name + "</h3><p>发布时间："
                        + ver.getString("releaseTime") + "</p><p>" + (blank(ver.getString("memo")) ? "" : ver.getString("memo").replace("<", "&lt;").replace("\n", "<br>")) + "</p></body></html>";
                return new Api.Bin(200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
            });
        }
    }

    /** Adds a log line of a module (Login, Sms, …): the time and what happened. */
    static void log(Store s, String module, String content) {
        s.insert(LOG, obj("module", module, "content", Store.now() + " " + content, "createTime", Store.now()));
    }

    /** A flag filter on a time field: "" any, "true" set, "false" blank. */
    private static boolean flag(String want, String time) {
        return blank(want) || Boolean.parseBoolean(want) == !blank(time);
    }

    /** The lease or repair sub form a data report is about. */
    private static JSONObject sub(JSONObject report) {
        JSONObject sub = report.getJSONObject("leaseExtinguisherSubForm");
        return sub != null ? sub : report.getJSONObject("repairExtinguisherSubForm");
    }

    private static Object id(JSONObject row, String key) {
        return row.get(key) instanceof JSONObject ? row.getJSONObject(key).get("id") : null;
    }

    private static boolean idIs(Req r, String param, JSONObject row, String key) {
        return !r.given(param) || same(id(row, key), r.p(param));
    }

    private static boolean has(Req r, String param, String text) {
        return blank(r.p(param)) || text != null && text.contains(r.p(param).trim());
    }

    /** The logged-in user's message `id`, or null. */
    private static JSONObject mine(Req r) {
        JSONObject me = r.me(), m = r.store().find(MSG, r.p("id"));
        return m != null && same(id(m, "user"), me.get("id")) ? m : null;
    }
}
