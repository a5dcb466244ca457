// Backend stand-in (stubs/server): the paths of service contracts (lease), api.md sections leaseExtinguisher*,
// businessRecord, contractAttachment, extinguisherFuyi/Diushi, weixin/wxHetong and 4.4. A contract is a base form
// (leaseExtinguisherBaseForm) whose current sub form (leaseExtinguisherSubForm) holds the period, address, contacts
// and lines (leaseExtinguisherItem / leaseExtinguisherboxItem, linked by formId = sub form id). A business change or
// a renewal makes a new sub form. Business records bill the lines: a new contract or a renewal its lines over the
// period, a business change the changed quantities over the rest of the period, manual records the sprayed (refill
// price), lost (normal price) and found (minus normal price) extinguishers. Extinguishers in service on a contract
// are rows of table extinguisher with leaseExtinguisherSubFormId set; each move is a row of extinguisherInoutLog.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stub.server.Api.blank;
import static stub.server.Api.fail;
import static stub.server.Api.obj;
import static stub.server.Api.ok;
import static stub.server.Api.page;
import static stub.server.Api.same;

class ContractApi {
    static final String BASE = "leaseExtinguisherBaseForm", SUB = "leaseExtinguisherSubForm", LEI = "leaseExtinguisherItem",
            LEB = "leaseExtinguisherboxItem", LOG = "leaseExtinguisherHuifangLog", ABN = "leaseExtinguisherAbnormalItem",
            REC = "businessRecord", RECI = "businessRecordItem", EXT = "extinguisher", INOUT = "extinguisherInoutLog";
    static final String IN_SERVICE = "服役", LOST = "丢失";
    static final String[] ABNORMAL = {"", "喷嘴阻塞或喷嘴老化", "压力表指针未在绿色区域", "压力表损坏", "灭火器锈蚀、损坏，商标脱落", "灭火器瓶身变形",
            "灭火器已喷射", "灭火器丢失", "灭火器丢失找回"};

    static void register(Backend b) {
        // Entering the follow-up (hf) or patrol handover (cxjj) step adds the log that the step's handler completes.
        b.flow().listen("leaseExtinguisher", (row, target, vars, user) -> {
            if (row != null && (target.equals("hf") || target.equals("cxjj"))) {
                JSONObject sub = b.store().find(SUB, sub(row));
                addLog(b.store(), sub, target.equals("hf") ? 1 : 4, null, true);
            }
        });
        // A refused business change goes back to the sub form before it.
        b.flow().listen("leaseExtinguisherChange", (row, target, vars, user) -> {
            if (row != null && "cancel".equals(vars.get("htqrresult"))) revertChange(b.store(), row);
        });

        b.handle("/leaseExtinguisherBaseForm/getList", r -> {
            r.me();
            List<JSONObject> rows = views(r.store(), f -> matches(r, f));
            return Api.page(rows, r);
        });
        b.handle("/leaseExtinguisherBaseForm/get", r -> {
            JSONObject base = r.store().find(BASE, r.p("id"));
            return base == null ? fail("合同不存在！") : view(r.store(), base);
        });
        b.handle("/leaseExtinguisherBaseForm/getCustomerUserIds", r -> {
            JSONObject sub = subOf(r, r.p("id"));
            return sub.getString("customerUserIds") == null ? "" : sub.getString("customerUserIds");
        });
        b.handle("/leaseExtinguisherBaseForm/save", ContractApi::create);
        b.handle("/leaseExtinguisherBaseForm/delete", r -> {
            r.me();
            int n = 0;
            for (Object id : Api.idList(r.given("ids") ? r.p("ids") : r.p("id"))) {
                JSONObject base = r.store().find(BASE, id);
                if (base == null) continue;
                for (JSONObject sub : new ArrayList<>(r.store().table(SUB))) {
                    if (!same(id, sub.get("baseFormId"))) continue;
                    r.store().table(LEI).removeIf(i -> same(sub.get("id"), i.get("formId")));
                    r.store().table(LEB).removeIf(i -> same(sub.get("id"), i.get("formId")));
                    r.store().table(SUB).remove(sub);
                }
                r.store().table(REC).removeIf(x -> same(id, x.get("baseFormId")));
                r.store().table(BASE).remove(base);
                r.flow().drop(BASE, id);
                n++;
            }
            return n > 0 ? ok("删除成功！") : fail("删除失败，合同不存在！");
        });
        b.handle("/leaseExtinguisherBaseForm/archive", r -> {
            JSONObject me = r.me(), sub = subOf(r, r.p("id"));
            if (sub.getString("archiveTime") != null) return fail("该合同已归档！");
            String month = Store.today().substring(0, 4) + "年" + Store.today().substring(5, 7) + "月";
            int index = 1;
            for (JSONObject s : r.store().table(SUB)) {
                if (month.equals(s.getString("archiveMonth")) && same(id(s, "department"), id(sub, "department"))) index++;
            }
            sub.fluentPut("archiveTime", Store.now()).fluentPut("archiveUser", obj("id", me.get("id"))).fluentPut("archiveMonth", month).fluentPut("archiveIndex", index);
            return ok("归档成功！");
        });
        b.handle("/leaseExtinguisherBaseForm/cancelArchive", r -> {
            r.me();
            JSONObject sub = subOf(r, r.p("id"));
            if (sub.getString("archiveTime") == null) return fail("该合同尚未归档！");
            for (String k : new String[]{"archiveTime", "archiveUser", "archiveMonth", "archiveIndex"}) sub.remove(k);
            return ok("已取消归档！");
        });
        b.handle("/leaseExtinguisherBaseForm/viewArchivePosition", r -> {
            r.me();
            JSONObject sub = subOf(r, r.p("id"));
            if (sub.getString("archiveTime") == null) return fail("该合同尚未归档！");
            JSONObject dep = r.store().find("department", id(sub, "department"));
            return ok("").fluentPut("num", sub.getString("num")).fluentPut("departmentName", dep == null ? "" : dep.getString("name"))
                    .fluentPut("archiveMonth", sub.getString("archiveMonth")).fluentPut("index", sub.get("archiveIndex"));
        });
        b.handle("/leaseExtinguisherBaseForm/gotondjx", r -> move(r, "ndjx", "fwz"));
        b.handle("/leaseExtinguisherBaseForm/terminate", r -> move(r, "end:已终止", "fwz"));
        // Manual renewal (手动续费): the renewal reminder step starts now instead of at the end of the period.
        b.handle("/leaseExtinguisherBaseForm/sdxf", r -> move(r, "xztx", "fwz", "ndjx", "ckjj"));
        b.handle("/leaseExtinguisherBaseForm/businessChange", ContractApi::businessChange);
        b.handle("/leaseExtinguisherBaseForm/contractConfirm", r -> {
            JSONObject me = r.me(), base = base(r, r.p("id")), sub = r.store().find(SUB, sub(base));
            JSONObject task = task(r, me, "htqr");
            String err = saveLines(r, sub, "leaseExtinguisherSubForm.param_modifiedData_", true);
            if (err != null) return fail(err);
            bill(r.store(), base, sub, me);
            return complete(r, task, me, "htqrresult", r.p("htqrresult", "ok"));
        });
        b.handle("/leaseExtinguisherBaseForm/renew", ContractApi::renew);
        b.handle("/leaseExtinguisherBaseForm/xfts", ContractApi::renew);
        b.handle("/leaseExtinguisherBaseForm/getListByRoot", r -> {
            r.me();
            JSONObject root = base(r, r.p("id"));
            List<JSONObject> rows = views(r.store(), f -> !same(f.get("id"), root.get("id")) && same(id(f, "customer"), id(root, "customer"))
                    && "fwz".equals(f.getString("actId")));
            rows.add(0, view(r.store(), root));
            for (JSONObject f : rows) {
                JSONObject sub = f.getJSONObject("leaseExtinguisherSubForm");
                sub.put("leaseExtinguisherItems", expandAll(r.store(), lines(r.store(), LEI, sub.get("id"))));
            }
            return page(rows);
        });
        b.handle("/leaseExtinguisherBaseForm/merge", r -> {
            JSONObject me = r.me();
            List<Object> ids = Api.idList(r.p("ids"));
            if (ids.size() < 2) return fail("至少需要选择2个以上的合同才能进行合并操作！");
            JSONObject target = base(r, ids.get(0)), into = r.store().find(SUB, sub(target));
            for (Object id : ids.subList(1, ids.size())) {
                JSONObject other = base(r, id);
                if (!same(id(other, "customer"), id(target, "customer"))) return fail("只能合并同一客户的合同！");
            }
            for (Object id : ids.subList(1, ids.size())) {
                JSONObject other = r.store().find(BASE, id), from = r.store().find(SUB, sub(other));
                for (String table : new String[]{LEI, LEB}) {
                    for (JSONObject line : lines(r.store(), table, from.get("id"))) {
                        JSONObject same = null;
                        for (JSONObject l : lines(r.store(), table, into.get("id"))) if (same(typeId(l), typeId(line))) same = l;
                        if (same == null) r.store().insert(table, obj().fluentPutAll(line).fluentPut("id", null).fluentPut("formId", into.get("id")));
                        else setQuantity(same, same.getIntValue("quantity") + line.getIntValue("quantity"));
                    }
                }
                for (JSONObject e : inService(r.store(), from.get("id"))) bindTo(r.store(), e, into);
                r.flow().jump("leaseExtinguisher", id, "end:已合并", me);
            }
            return ok("合并成功！");
        });
        b.handle("/leaseExtinguisherBaseForm/tongjiByWx", r -> {
            r.me();
            List<String> cond = new ArrayList<>();
            for (String[] f : new String[][]{{"param_dep_id", "department", "网点"}, {"param_dep_region_id", "departmentRegion", "片区"}}) {
                JSONObject row = r.given(f[0]) ? r.store().find(f[1], r.p(f[0])) : null;
                if (row != null) cond.add(f[2] + "：" + row.getString("name"));
            }
            if (r.given("param_settlement_type")) cond.add("结算方式：" + new String[]{"", "普通", "年度结算", "试用", "公益"}[r.i("param_settlement_type", 1) % 5]);
            int count = 0, settled = 0;
            double total = 0, paid = 0;
            for (JSONObject f : views(r.store(), f -> matches(r, f))) {
                count++;
                total += f.getDoubleValue("priceTotalAllBusiness");
                paid += f.getDoubleValue("priceTotalAllBusinessPaid");
                if (f.getBooleanValue("businessJiesuanFlag")) settled++;
            }
            return obj("searchCondition", String.join("；", cond), "hetong_count_jiesuan", settled, "hetong_count", count,
                    "priceTotalAll_jiesuan", Math.round(paid), "priceTotalAll", Math.round(total));
        });

        b.handle("/leaseExtinguisherSubForm/update", ContractApi::update);
        b.handle("/leaseExtinguisherSubForm/signExtinguisherLose", r -> {
            JSONObject me = r.me(), e = r.store().find(EXT, r.p("extinguisherId"));
            if (e == null || !same(r.p("subFormId"), e.get("leaseExtinguisherSubFormId"))) return fail("该灭火器不在本合同中！");
            lose(r.store(), e, me);
            return ok("已标记为丢失！");
        });
        b.handle("/leaseExtinguisherSubForm/signHuikuLose", r -> {
            JSONObject me = r.me(), base = base(r, r.p("baseFormId"));
            List<JSONObject> all = inService(r.store(), sub(base));
            for (JSONObject e : all) lose(r.store(), e, me);
            return ok("已将" + all.size() + "具灭火器标记为丢失！");
        });
        b.handle("/leaseExtinguisherSubForm/chukuSyncByClient", ContractApi::chukuSync);
        b.handle("/leaseExtinguisherSubForm/querySyncByClient", r -> {
            r.me();
            String num = firstGiven(r, "serialNumber", "serviceNumber", "cylinderNumber");
            JSONObject e = findExtinguisher(r.store(), r.p("serialNumber"), r.p("serviceNumber"), r.p("cylinderNumber"));
            JSONObject sub = r.store().find(SUB, r.p("leaseExtinguisherSubFormId"));
            String message;
            if (e == null) message = "警告：系统中没有灭火器 " + num + "！";
            else if (sub != null && same(sub.get("id"), e.get("leaseExtinguisherSubFormId"))) message = "灭火器 " + num + " 在本合同中服役。";
            else if (e.get("leaseExtinguisherSubFormId") != null) message = "警告：灭火器 " + num + " 在合同 " + e.getString("contractNum") + " 中服役，不属于本合同！";
            else message = "警告：灭火器 " + num + " 不属于本合同（" + (e.get("storeHouse") instanceof JSONObject ? "在库：" + storeName(r.store(), e) : e.getString("statusName")) + "）！";
            return ok(message).fluentPut("data", obj("message", message));
        });
        b.handle("/leaseExtinguisherSubForm/jianxiuSyncByMini", r -> {
            r.me();
            String newNum = r.p("newServiceNumber", "").trim();
            JSONObject e = findExtinguisher(r.store(), r.p("serialNumber"), r.p("oldServiceNumber"), null);
            if (e == null) return fail("没有找到该灭火器！");
            if (newNum.isEmpty()) return fail("新维修编号不能为空！");
            JSONObject other = findExtinguisher(r.store(), null, newNum, null);
            if (other != null && other != e) return fail("维修编号 " + newNum + " 已被其他灭火器使用！");
            String old = e.getString("serviceNumber");
            e.put("serviceNumber", newNum);
            return ok("灭火器 " + (blank(e.getString("serialNumber")) ? old : e.getString("serialNumber")) + " 的维修编号已由 " + (old == null ? "无" : old) + " 置换为 " + newNum + "。");
        });

        b.handle("/leaseExtinguisherItem/getList", r -> page(expandAll(r.store(), lines(r.store(), LEI, r.p("param_formId")))));
        b.handle("/leaseExtinguisherboxItem/getList", r -> page(expandAll(r.store(), lines(r.store(), LEB, r.p("param_formId")))));
        b.handle("/leaseExtinguisherItem/getMixList", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (String table : new String[]{LEI, LEB}) {
                for (JSONObject l : lines(r.store(), table, r.p("param_formId"))) {
                    int now = l.getIntValue("quantity");
                    if (table.equals(LEI)) {
                        now = 0;
                        for (JSONObject e : inService(r.store(), l.get("formId"))) if (same(id(e, "extinguisherType"), typeId(l))) now++;
                    }
                    out.add(obj("extinguisherTypeName", l.getString("extinguisherTypeName"), "quantityNow", now, "quantity", l.get("quantity")));
                }
            }
            return page(out);
        });
        b.handle("/leaseExtinguisherItem/delete", r -> deleteLines(r, LEI));
        b.handle("/leaseExtinguisherboxItem/delete", r -> deleteLines(r, LEB));
        // The meter-reading models of a contract: how many extinguishers of each type are in service on it.
        b.handle("/chaobiaoModel/getList", r -> {
            Map<String, Integer> count = new LinkedHashMap<>();
            for (JSONObject e : inService(r.store(), r.p("param_formId"))) {
                count.merge(r.store().expand(e).getJSONObject("extinguisherType").getString("name"), 1, Integer::sum);
            }
            List<JSONObject> out = new ArrayList<>();
            count.forEach((k, v) -> out.add(obj("extinguisherTypeName", k, "quantity", v)));
            return page(out);
        });

        b.handle("/extinguisherFuyi/getListBySubFormId", r -> page(expandAll(r.store(), inService(r.store(), r.p("param_formId"))), r));
        b.handle("/extinguisherDiushi/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : r.store().table(EXT)) if (same(r.p("param_base_form_id"), e.get("lostBaseFormId"))) rows.add(0, e);
            return page(expandAll(r.store(), rows), r);
        });
        b.handle("/weixin/wxHetong/getExtinguisherCrkList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : r.store().table(INOUT)) if (same(r.p("param_base_form_id"), l.get("leaseBaseFormId"))) rows.add(0, l);
            return page(rows, r);
        });
        b.handle("/weixin/wxHetong/getLeaseExtinguisherHuifangLogList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : r.store().table(LOG)) if (same(r.p("param_formId"), l.get("leaseExtinguisherSubFormId"))) rows.add(0, logView(r.store(), l));
            return page(rows);
        });

        b.handle("/leaseExtinguisherHuifangLog/get", r -> {
            JSONObject log = r.store().find(LOG, r.p("id"));
            return log == null ? fail("记录不存在！") : logView(r.store(), log);
        });
        b.handle("/leaseExtinguisherHuifangLog/save", ContractApi::saveLog);
        b.handle("/leaseExtinguisherAbnormalItem/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : r.store().table(ABN)) if (same(r.p("param_huifang_log_id"), a.get("formId"))) rows.add(abnormalView(r.store(), a));
            return page(rows);
        });

        b.handle("/businessRecord/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject x : r.store().table(REC)) if (same(r.p("param_base_form_id"), x.get("baseFormId"))) rows.add(0, recordView(r.store(), x));
            return page(rows, r);
        });
        b.handle("/businessRecord/delete", r -> {
            JSONObject me = r.me(), x = r.store().find(REC, r.p("id"));
            if (x == null) return fail("业务记录不存在！");
            if (x.getBooleanValue("jiesuanFlag")) return fail("已结算的业务记录不能删除！");
            if (!Store.hasRole(me, "admin") && !(x.getBooleanValue("manualFlag") && same(id(x, "applyUser"), me.get("id")))) return fail("没有删除该业务记录的权限！");
            r.store().table(RECI).removeIf(i -> same(x.get("id"), i.get("formId")));
            r.store().table(REC).remove(x);
            return ok("删除成功！");
        });
        b.handle("/businessRecord/jiesuan", r -> settle(r, true));
        b.handle("/businessRecord/cancelJiesuan", r -> settle(r, false));
        b.handle("/businessRecord/manualSubmit", ContractApi::manualRecord);

        b.handle("/contractAttachment/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : r.store().table("contractAttachment")) if (same(r.p("param_baseform_id"), a.get("baseFormId"))) rows.add(0, r.store().expand(a));
            return page(rows, r);
        });
        b.handle("/contractAttachment/upload", r -> {
            JSONObject me = r.me();
            Req.Upload file = r.files.get("file");
            if (file == null || file.data.length == 0) return fail("没有上传文件！");
            base(r, r.p("leaseExtinguisherBaseForm.id"));
            JSONObject a = r.store().insert("contractAttachment", obj("url", r.store().putFile(file), "baseFormId", Api.typed(r.p("leaseExtinguisherBaseForm.id")),
                    "subFormId", Api.typed(r.p("leaseExtinguisherSubForm.id")), "releaseTime", Store.now(), "user", obj("id", me.get("id"))));
            return ok("上传成功！", String.valueOf(a.get("id")));
        });
        b.handle("/contractAttachment/delete", r -> {
            JSONObject me = r.me(), a = r.store().find("contractAttachment", r.p("id"));
            if (a == null) return fail("附件不存在！");
            boolean own = same(id(a, "user"), me.get("id")) && a.getString("releaseTime").startsWith(Store.today());
            if (!own && !Store.hasRole(me, "admin")) return fail("只能删除自己当天上传的附件！");
            r.store().table("contractAttachment").remove(a);
            return ok("删除成功！");
        });
    }

    // ---- contracts ----

    private static Object create(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        if (!r.given("customer.id") || s.find("customer", r.p("customer.id")) == null) return fail("请选择客户！");
        if (!r.given("department.id") || !r.given("departmentRegion.id")) return fail("请选择部门和区域！");
        String start = r.p("leaseExtinguisherSubForm.param_start_date", ""), end = r.p("leaseExtinguisherSubForm.param_end_date", "");
        if (!start.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}") || start.compareTo(end) > 0) return fail("合同起止日期不正确！");
        if (blank(r.p("param_customerUserIds"))) return fail("请选择负责人！");
        JSONArray lei = JSON.parseArray(r.p("leaseExtinguisherSubForm.param_modifiedData_extinguisher", "[]"));
        if (lei.isEmpty()) return fail("请添加灭火器条目！");
        JSONObject base = s.insert(BASE, obj("customer", obj("id", Api.typed(r.p("customer.id"))), "formType", Api.typed(r.p("leaseExtinguisherSubForm.formType"))));
        Api.stamp(s, BASE, base, me, true);
        JSONObject sub = s.insert(SUB, obj("baseFormId", base.get("id"), "customer", obj("id", base.getJSONObject("customer").get("id")),
                "leaseYear", r.i("leaseExtinguisherSubForm.leaseYear", 1), "startDate", start, "endDate", end,
                "startResult", "true".equals(r.p("leaseExtinguisherSubForm.param_start_result")), "ywbgFlag", false, "xufeiFlag", false,
                "bindServiceNumberFlag", "true".equals(r.p("leaseExtinguisherSubForm.bindServiceNumberFlag")), "applyTime", Store.now()));
        base.put("leaseExtinguisherSubForm", obj("id", sub.get("id")));
        for (String k : new String[]{"formType", "settlementType", "memo", "latitude", "longitude"}) {
            Object v = Api.typed(r.p("leaseExtinguisherSubForm." + k));
            if (v != null && !"".equals(v)) sub.put(k, v);
        }
        if (!blank(sub.getString("memo"))) sub.fluentPut("memoTime", Store.now()).fluentPut("memoUser", obj("id", me.get("id")));
        place(r, base, sub, "");
        contacts(s, sub, r.p("param_customerUserIds"));
        JSONObject dep = s.find("department", id(sub, "department"));
        String num = (dep == null ? "HT" : dep.getString("prefix")) + start.replace("-", "") + String.format("%03d", sub.getIntValue("id"));
        base.put("num", num);
        sub.put("num", num);
        String err = saveLines(r, sub, "leaseExtinguisherSubForm.param_modifiedData_", true);
        if (err != null) {
            s.table(SUB).remove(sub);
            s.table(BASE).remove(base);
            return fail(err);
        }
        bill(s, base, sub, me);
        r.flow().start("leaseExtinguisher", base.get("id"), me);
        // 立即启动: the contract starts without the confirmation step.
        if (sub.getBooleanValue("startResult")) r.flow().jump("leaseExtinguisher", base.get("id"), "ck", me);
        return ok("保存成功！", String.valueOf(base.get("id"))).fluentPut("id", base.get("id"));
    }

    /** Sets department, region, address, alias (and coordinates when posted) from params named prefix + field. */
    private static void place(Req r, JSONObject base, JSONObject sub, String prefix) {
        for (String k : new String[]{"department", "departmentRegion"}) {
            if (r.given(k + ".id")) {
                base.put(k, obj("id", Api.typed(r.p(k + ".id"))));
                sub.put(k, obj("id", Api.typed(r.p(k + ".id"))));
            }
        }
        for (String k : new String[]{"address", "addressAlias"}) {
            String v = r.p(prefix + k, r.p(k));
            if (v != null) {
                base.put(k, v);
                sub.put(k, v);
            }
        }
        for (String k : new String[]{"latitude", "longitude"}) {
            String v = r.p(prefix + k);
            if (!blank(v)) sub.put(k, Double.valueOf(v));
        }
    }

    /** Links the sub form to its contacts (customerUser ids "3,7") and keeps their display text "name(phone),…". */
    private static void contacts(Store s, JSONObject sub, String ids) {
        if (ids == null) return;
        List<String> names = new ArrayList<>();
        for (Object id : Api.idList(ids)) {
            JSONObject u = s.find("customerUser", id);
            if (u != null) names.add(u.getString("name") + "(" + u.getString("mphone") + ")");
        }
        sub.put("customerUserIds", ids);
        sub.put("customerUserNames", String.join(",", names));
    }

    private static Object update(Req r) {
        JSONObject me = r.me();
        JSONObject sub = r.store().find(SUB, r.p("id"));
        if (sub == null) return fail("合同不存在！");
        JSONObject base = r.store().find(BASE, sub.get("baseFormId"));
        String start = r.p("param_start_date", sub.getString("startDate")), end = r.p("param_end_date", sub.getString("endDate"));
        if (start.compareTo(end) > 0) return fail("开始日期不能晚于结束日期！");
        if (r.params.containsKey("param_customerUserIds") && blank(r.p("param_customerUserIds"))) return fail("请选择负责人！");
        place(r, base, sub, "");
        if (r.given("customer.id")) {
            base.put("customer", obj("id", Api.typed(r.p("customer.id"))));
            sub.put("customer", obj("id", Api.typed(r.p("customer.id"))));
        }
        for (String k : new String[]{"formType", "settlementType"}) if (r.given(k)) sub.put(k, Api.typed(r.p(k)));
        base.put("formType", sub.get("formType"));
        sub.fluentPut("startDate", start).fluentPut("endDate", end);
        for (String[] k : new String[][]{{"param_service_date_actual", "serviceDateActual"}, {"param_service_date_projected", "serviceDateProjected"}}) {
            if (r.params.containsKey(k[0])) {
                if (blank(r.p(k[0]))) sub.remove(k[1]);
                else sub.put(k[1], r.p(k[0]));
            }
        }
        if (r.params.containsKey("memo") && !r.p("memo").equals(sub.getString("memo") == null ? "" : sub.getString("memo"))) {
            sub.fluentPut("memo", r.p("memo")).fluentPut("memoTime", Store.now()).fluentPut("memoUser", obj("id", me.get("id")));
        }
        contacts(r.store(), sub, r.p("param_customerUserIds"));
        // The confirmation steps post only the lines added there: they are added to the stored ones.
        String err = saveLines(r, sub, "param_modifiedData_", false);
        if (err != null) return fail(err);
        bill(r.store(), base, sub, me);
        return ok("保存成功！");
    }

    private static Object businessChange(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        JSONObject base = base(r, r.p("id"));
        if (!"fwz".equals(base.getString("actId"))) return fail("只有服务中的合同才能进行业务变更！");
        JSONObject old = s.find(SUB, sub(base));
        JSONObject sub = s.insert(SUB, obj().fluentPutAll(old).fluentPut("id", null));
        for (String k : new String[]{"archiveTime", "archiveUser", "archiveMonth", "archiveIndex"}) sub.remove(k);
        sub.fluentPut("ywbgFlag", true).fluentPut("applyTime", Store.now()).fluentPut("num", old.getString("num").replaceAll("-\\d+$", "") + "-" + sub.get("id"));
        String err = saveLines(r, sub, "leaseExtinguisherSubForm.param_modifiedData_", true);
        if (err != null || lines(s, LEI, sub.get("id")).isEmpty()) {
            s.table(LEI).removeIf(l -> same(sub.get("id"), l.get("formId")));
            s.table(LEB).removeIf(l -> same(sub.get("id"), l.get("formId")));
            s.table(SUB).remove(sub);
            return fail(err != null ? err : "请添加灭火器条目！");
        }
        base.fluentPut("leaseExtinguisherSubForm", obj("id", sub.get("id"))).fluentPut("previousLeaseExtinguisherSubFormId", old.get("id"));
        for (JSONObject e : inService(s, old.get("id"))) bindTo(s, e, sub);
        bill(s, base, sub, me);
        r.flow().start("leaseExtinguisherChange", base.get("id"), me);
        return ok("业务变更已提交！");
    }

    /** A refused business change: the lines, extinguishers and billing go back to the sub form before it. */
    private static void revertChange(Store s, JSONObject base) {
        JSONObject sub = s.find(SUB, sub(base)), old = s.find(SUB, base.get("previousLeaseExtinguisherSubFormId"));
        if (sub == null || old == null || !sub.getBooleanValue("ywbgFlag")) return;
        for (JSONObject e : inService(s, sub.get("id"))) bindTo(s, e, old);
        s.table(REC).removeIf(x -> same(sub.get("id"), x.get("leaseExtinguisherSubFormId")) && !x.getBooleanValue("manualFlag"));
        s.table(LEI).removeIf(l -> same(sub.get("id"), l.get("formId")));
        s.table(LEB).removeIf(l -> same(sub.get("id"), l.get("formId")));
        s.table(SUB).remove(sub);
        base.put("leaseExtinguisherSubForm", obj("id", old.get("id")));
        base.remove("previousLeaseExtinguisherSubFormId");
    }

    /** renew / xfts of the renewal reminder (xztx): xuzu starts the next period with the current lines and the posted ones added. */
    private static Object renew(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        JSONObject base = base(r, r.p("id"));
        JSONObject task = task(r, me, "xztx");
        String result = r.p("xztxresult", "");
        if (!result.matches("xuzu|buxuzu|bnlxdkh")) return fail("续租结果不正确！");
        if (result.equals("xuzu")) {
            JSONObject old = s.find(SUB, sub(base));
            LocalDate start = LocalDate.parse(old.getString("endDate"));
            JSONObject sub = s.insert(SUB, obj().fluentPutAll(old).fluentPut("id", null));
            for (String k : new String[]{"archiveTime", "archiveUser", "archiveMonth", "archiveIndex", "serviceDateActual", "serviceDateProjected"}) sub.remove(k);
            sub.fluentPut("startDate", start.toString()).fluentPut("endDate", start.plusYears(1).toString()).fluentPut("xufeiFlag", true)
                    .fluentPut("ywbgFlag", false).fluentPut("applyTime", Store.now()).fluentPut("num", old.getString("num").replaceAll("-\\d+$", "") + "-" + sub.get("id"));
            place(r, base, sub, "leaseExtinguisherSubForm.");
            contacts(s, sub, r.p("param_customerUserIds"));
            // The renewal screen posts only the lines added there: they are added to a copy of the current ones.
            for (String table : new String[]{LEI, LEB}) {
                for (JSONObject l : lines(s, table, old.get("id"))) s.insert(table, obj().fluentPutAll(l).fluentPut("id", null).fluentPut("formId", sub.get("id")));
            }
            String err = saveLines(r, sub, "leaseExtinguisherSubForm.param_modifiedData_", false);
            if (err != null) {
                for (String table : new String[]{LEI, LEB}) s.table(table).removeIf(l -> same(sub.get("id"), l.get("formId")));
                s.table(SUB).remove(sub);
                return fail(err);
            }
            base.fluentPut("leaseExtinguisherSubForm", obj("id", sub.get("id"))).fluentPut("previousLeaseExtinguisherSubFormId", old.get("id"));
            for (JSONObject e : inService(s, old.get("id"))) bindTo(s, e, sub);
            bill(s, base, sub, me);
        }
        return complete(r, task, me, "xztxresult", result);
    }

    /** Moves the contract's process to `target` when its stage is one of `from`. */
    private static Object move(Req r, String target, String... from) {
        JSONObject me = r.me(), base = base(r, r.p("id"));
        if (!java.util.Arrays.asList(from).contains(base.getString("actId"))) return fail("合同当前环节（" + base.getString("actName") + "）不能进行该操作！");
        r.flow().jump("leaseExtinguisher", base.get("id"), target, me);
        return ok("提交成功！");
    }

    private static JSONObject task(Req r, JSONObject me, String step) {
        JSONObject t = r.flow().task(r.p("taskId"));
        if (t == null || !"open".equals(t.getString("state")) || !step.equals(t.getString("step"))) throw new Api.Halt(fail("该任务已被处理或不存在！"));
        if (!me.getString("username").equals(t.getString("assignee"))) throw new Api.Halt(fail("请先签收该任务！"));
        return t;
    }

    private static Object complete(Req r, JSONObject task, JSONObject me, String var, String value) {
        Map<String, String> vars = new LinkedHashMap<>();
        vars.put("result", "true");
        vars.put(var, value);
        String err = r.flow().complete(task, vars, me);
        return err == null ? ok("提交成功！") : fail(err);
    }

    // ---- lines and billing ----

    /**
     * Saves the posted lines (prefix + "extinguisher" / "extinguisherbox", JSON lists of LeilebItem) of a sub form:
     * rows with an id of the sub form change their quantity, others are added; with `replace` the sub form's lines
     * not posted go, without it an added line of a type the sub form has adds to that line. Returns why it cannot, or null.
     */
    private static String saveLines(Req r, JSONObject sub, String prefix, boolean replace) {
        Store s = r.store();
        for (String[] k : new String[][]{{"extinguisher", LEI, "extinguisherType"}, {"extinguisherbox", LEB, "extinguisherboxType"}}) {
            String json = r.p(prefix + k[0]);
            if (json == null) continue;
            List<JSONObject> kept = new ArrayList<>();
            for (Object o : JSON.parseArray(json)) {
                JSONObject item = (JSONObject) o;
                Object typeId = item.get(k[2]) instanceof JSONObject ? item.getJSONObject(k[2]).get("id") : item.get(k[2] + "Id");
                JSONObject type = s.find(k[2], typeId);
                if (type == null) return "条目的类型不正确！";
                if (item.getIntValue("quantity") <= 0) return type.getString("name") + "数量必须>0！";
                JSONObject row = s.find(k[1], item.get("id"));
                if (row != null && !same(row.get("formId"), sub.get("id"))) row = null;
                if (row == null && !replace) {
                    for (JSONObject l : lines(s, k[1], sub.get("id"))) {
                        if (same(typeId(l), type.get("id"))) {
                            setQuantity(l, l.getIntValue("quantity") + item.getIntValue("quantity"));
                            row = l;
                        }
                    }
                    if (row != null) continue;
                }
                if (row == null) {
                    row = s.insert(k[1], obj("formId", sub.get("id"), k[2], obj("id", type.get("id")), k[2] + "Id", type.get("id"),
                            "extinguisherTypeName", type.getString("name"), "itemType", k[1].equals(LEI) ? 1 : 2, "applyTime", Store.now(),
                            "price", item.get("price") != null ? item.getDouble("price") : type.getDouble("priceNormal")));
                }
                setQuantity(row, item.getIntValue("quantity"));
                kept.add(row);
            }
            if (replace) s.table(k[1]).removeIf(l -> same(sub.get("id"), l.get("formId")) && !kept.contains(l));
        }
        return null;
    }

    private static void setQuantity(JSONObject line, int q) {
        line.fluentPut("quantity", q).fluentPut("priceTotal", round(line.getDoubleValue("price") * q));
    }

    private static Object deleteLines(Req r, String table) {
        r.me();
        int n = 0;
        for (Object id : Api.idList(r.p("ids"))) {
            JSONObject line = r.store().find(table, id);
            if (line == null) continue;
            r.store().table(table).remove(line);
            JSONObject sub = r.store().find(SUB, line.get("formId"));
            if (sub != null) bill(r.store(), r.store().find(BASE, sub.get("baseFormId")), sub, r.user());
            n++;
        }
        return n > 0 ? ok("删除成功！") : fail("删除失败，条目不存在！");
    }

    /**
     * (Re)writes the sub form's own business record from its lines: a new contract or a renewal bills its lines over
     * its period, a business change the changed quantities against the sub form before it over the rest of the
     * period. A settled record stays as it is.
     */
    private static void bill(Store s, JSONObject base, JSONObject sub, JSONObject user) {
        JSONObject rec = null;
        for (JSONObject x : s.table(REC)) if (same(sub.get("id"), x.get("leaseExtinguisherSubFormId")) && !x.getBooleanValue("manualFlag")) rec = x;
        if (rec != null && rec.getBooleanValue("jiesuanFlag")) return;
        boolean change = sub.getBooleanValue("ywbgFlag");
        String start = change ? max(Store.today(), sub.getString("startDate")) : sub.getString("startDate");
        if (change && rec != null) start = rec.getString("startDate");
        List<JSONObject> items = new ArrayList<>();
        for (String table : new String[]{LEI, LEB}) {
            Map<String, JSONObject> byType = new LinkedHashMap<>();
            for (JSONObject l : lines(s, table, sub.get("id"))) byType.put(String.valueOf(typeId(l)), obj().fluentPutAll(l));
            if (change) {
                for (JSONObject l : lines(s, table, base.get("previousLeaseExtinguisherSubFormId"))) {
                    JSONObject now = byType.computeIfAbsent(String.valueOf(typeId(l)), k -> obj().fluentPutAll(l).fluentPut("quantity", 0));
                    now.put("quantity", now.getIntValue("quantity") - l.getIntValue("quantity"));
                }
            }
            for (JSONObject l : byType.values()) {
                if (l.getIntValue("quantity") == 0) continue;
                String key = table.equals(LEI) ? "extinguisherType" : "extinguisherboxType";
                items.add(obj(key, obj("id", typeId(l)), key + "Id", typeId(l), "extinguisherTypeName", l.getString("extinguisherTypeName"),
                        "quantity", l.getIntValue("quantity"), "price", l.getDoubleValue("price")));
            }
        }
        if (rec == null) {
            rec = s.insert(REC, obj("baseFormId", base.get("id"), "manualFlag", false, "jiesuanFlag", false, "needDistribution", true));
            Api.stamp(s, REC, rec, user, true);
        }
        writeRecord(s, rec, sub, start, sub.getString("endDate"), items, false);
        sub.put("priceTotalAll", lineTotal(s, sub));
    }

    /** Fills a record's period, items and total: each item's priceTotal is price × quantity × years unless given. */
    private static void writeRecord(Store s, JSONObject rec, JSONObject sub, String start, String end, List<JSONObject> items, boolean priced) {
        long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(start), LocalDate.parse(end)));
        double years = Math.round(days / 365.0 * 100) / 100.0;
        rec.fluentPut("leaseExtinguisherSubFormId", sub.get("id")).fluentPut("leaseExtinguisherSubFormNum", sub.getString("num"))
                .fluentPut("startDate", start).fluentPut("endDate", end).fluentPut("useDays", days).fluentPut("useYear", years);
        s.table(RECI).removeIf(i -> same(rec.get("id"), i.get("formId")));
        double total = 0;
        for (JSONObject i : items) {
            if (!priced) i.put("priceTotal", round(i.getDoubleValue("price") * i.getIntValue("quantity") * years));
            i.fluentPut("formId", rec.get("id")).fluentPut("startDate", start).fluentPut("endDate", end);
            s.insert(RECI, i);
            total += i.getDoubleValue("priceTotal");
        }
        rec.put("priceTotalAll", round(total));
    }

    private static Object manualRecord(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        JSONObject sub = s.find(SUB, r.p("param_sub_form_id"));
        if (sub == null) return fail("合同不存在！");
        JSONArray posted = JSON.parseArray(r.p("param_modifiedData_business_record_item", "[]"));
        if (posted.isEmpty()) return fail("没有添加业务条目，不能进行提交！");
        List<JSONObject> items = new ArrayList<>();
        for (Object o : posted) {
            JSONObject i = (JSONObject) o;
            JSONObject type = s.find("extinguisherType", i.get("extinguisherType") instanceof JSONObject ? i.getJSONObject("extinguisherType").get("id") : i.get("extinguisherTypeId"));
            int kind = i.getIntValue("abnormalTypeId"), q = i.getIntValue("quantity");
            if (type == null || kind < 6 || kind > 8 || q <= 0) return fail("业务条目不正确！");
            double price = kind == 6 ? type.getDoubleValue("priceRepair") : type.getDoubleValue("priceNormal");
            items.add(obj("extinguisherType", obj("id", type.get("id")), "extinguisherTypeId", type.get("id"), "extinguisherTypeName", type.getString("name"),
                    "abnormalTypeId", kind, "abnormalTypeName", ABNORMAL[kind], "quantity", q, "priceTotal", round((kind == 8 ? -1 : 1) * price * q)));
        }
        JSONObject rec = s.insert(REC, obj("baseFormId", sub.get("baseFormId"), "manualFlag", true, "jiesuanFlag", false, "needDistribution", false, "memo", r.p("memo")));
        Api.stamp(s, REC, rec, me, true);
        writeRecord(s, rec, sub, Store.today(), Store.today(), items, true);
        return ok("提交成功！");
    }

    private static Object settle(Req r, boolean flag) {
        JSONObject me = r.me(), x = r.store().find(REC, r.p("id"));
        if (x == null) return fail("业务记录不存在！");
        if (!Store.hasRole(me, "diqucaiwu")) return fail("只有地区财务可以结算！");
        if (x.getBooleanValue("jiesuanFlag") == flag) return fail(flag ? "该业务记录已结算！" : "该业务记录尚未结算！");
        if (flag) x.fluentPut("jiesuanFlag", true).fluentPut("jiesuanTime", Store.now()).fluentPut("jiesuanUser", obj("id", me.get("id")));
        else x.fluentPut("jiesuanFlag", false).fluentPut("jiesuanTime", null).fluentPut("jiesuanUser", null);
        return ok(flag ? "结算成功！" : "已取消结算！");
    }

    // ---- extinguishers ----

    private static Object chukuSync(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        boolean out = "chuku".equals(r.p("chukuType"));
        boolean byCylinder = "2".equals(r.p("primaryIdType"));
        String num = byCylinder ? r.p("cylindernum", "") : firstGiven(r, "serialNumber", "serviceNumber");
        JSONObject sub = s.find(SUB, r.p("leaseExtinguisherSubFormId")), store = s.find("storeHouse", r.p("storeHouseId"));
        String message;
        JSONObject e = byCylinder ? findExtinguisher(s, null, null, num) : findExtinguisher(s, r.p("serialNumber"), r.p("serviceNumber"), null);
        if (sub == null || store == null) message = "合同或库房不存在！";
        else if (e == null) message = "没有找到该灭火器！";
        else if (out) message = shipOut(r, me, e, sub, store);
        else if (!same(sub.get("id"), e.get("leaseExtinguisherSubFormId"))) message = "该灭火器不在本合同中，不能回库！";
        else {
            log(s, e, 1, "客户：" + customerName(s, sub), store.getString("num"), me, sub.get("baseFormId"));
            for (String k : new String[]{"leaseExtinguisherSubFormId", "contractNum", "customer", "address", "customerUserNames"}) e.remove(k);
            e.fluentPut("storeHouse", obj("id", store.get("id"))).fluentPut("statusName", store.getIntValue("type") == 2 ? "检修中" : "在库");
            message = "回库已完成。";
        }
        return ok(message, obj("extinguisherNum", num, "message", message));
    }

    private static String shipOut(Req r, JSONObject me, JSONObject e, JSONObject sub, JSONObject store) {
        Store s = r.store();
        if (e.get("leaseExtinguisherSubFormId") != null) return "该灭火器已在合同 " + e.getString("contractNum") + " 中服役，不能出库！";
        if (!(e.get("storeHouse") instanceof JSONObject) || !same(id(e, "storeHouse"), store.get("id"))) return "该灭火器不在 " + store.getString("num") + " 中！";
        JSONObject line = null;
        for (JSONObject l : lines(s, LEI, sub.get("id"))) if (same(typeId(l), id(e, "extinguisherType"))) line = l;
        if (line == null) return "合同中没有该型号的灭火器条目！";
        int now = 0;
        for (JSONObject x : inService(s, sub.get("id"))) if (same(id(x, "extinguisherType"), typeId(line))) now++;
        if (now >= line.getIntValue("quantity")) return "合同中该型号的灭火器已全部出库！";
        String service = r.p("newservicenum", "").trim(), cylinder = r.p("cylindernum", "").trim();
        if (!service.isEmpty()) {
            JSONObject other = findExtinguisher(s, null, service, null);
            if (other != null && other != e) return "维修编号 " + service + " 已被其他灭火器使用！";
            e.put("serviceNumber", service);
        }
        if (!cylinder.isEmpty() && !"2".equals(r.p("primaryIdType"))) {
            JSONObject other = findExtinguisher(s, null, null, cylinder);
            if (other != null && other != e) return "钢瓶号 " + cylinder + " 已被其他灭火器使用！";
            e.put("cylinderNum", cylinder);
        }
        log(s, e, 2, store.getString("num"), "客户：" + customerName(s, sub), me, sub.get("baseFormId"));
        e.remove("storeHouse");
        bindTo(s, e, sub);
        return "出库已完成。";
    }

    /** Puts an extinguisher in service on a sub form (its contract number, customer and address with it). */
    private static void bindTo(Store s, JSONObject e, JSONObject sub) {
        e.fluentPut("leaseExtinguisherSubFormId", sub.get("id")).fluentPut("statusName", IN_SERVICE).fluentPut("contractNum", sub.getString("num"))
                .fluentPut("customer", obj("id", id(sub, "customer"))).fluentPut("address", sub.getString("address"))
                .fluentPut("customerUserNames", sub.getString("customerUserNames"));
        e.remove("lostBaseFormId");
    }

    private static void lose(Store s, JSONObject e, JSONObject me) {
        JSONObject sub = s.find(SUB, e.get("leaseExtinguisherSubFormId"));
        log(s, e, 3, "客户：" + customerName(s, sub), "丢失", me, sub.get("baseFormId"));
        e.remove("leaseExtinguisherSubFormId");
        e.fluentPut("statusName", LOST).fluentPut("lostBaseFormId", sub.get("baseFormId"));
    }

    private static void log(Store s, JSONObject e, int type, String from, String to, JSONObject me, Object baseFormId) {
        JSONObject t = s.find("extinguisherType", id(e, "extinguisherType"));
        s.insert(INOUT, obj("extinguisherId", String.valueOf(e.get("id")), "serialNumber", e.getString("serialNumber"), "serviceNumber", e.getString("serviceNumber"),
                "cylinderNumber", e.getString("cylinderNum"), "extinguisherTypeName", t == null ? "" : t.getString("name"), "sourceStoreHouseNum", from,
                "targetStoreHouseNum", to, "actionUserName", me.getString("name"), "inOutDate", Store.now(), "type", type, "leaseBaseFormId", baseFormId));
    }

    static JSONObject findExtinguisher(Store s, String serial, String service, String cylinder) {
        for (JSONObject e : s.table(EXT)) {
            if (!blank(serial) && serial.equals(e.getString("serialNumber")) || !blank(service) && service.equals(e.getString("serviceNumber"))
                    || !blank(cylinder) && cylinder.equals(e.getString("cylinderNum"))) return e;
        }
        return null;
    }

    private static List<JSONObject> inService(Store s, Object subId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : s.table(EXT)) if (subId != null && same(subId, e.get("leaseExtinguisherSubFormId"))) out.add(0, e);
        return out;
    }

    // ---- logs ----

    private static JSONObject addLog(Store s, JSONObject sub, int type, String memo, boolean auto) {
        return s.insert(LOG, obj("leaseExtinguisherSubFormId", sub.get("id"), "huifangType", type, "applyTime", Store.now(), "autoInsert", auto,
                "phoneNumber", sub.getString("customerUserNames"), "memo", memo));
    }

    private static Object saveLog(Req r) {
        JSONObject me = r.me();
        Store s = r.store();
        JSONObject log;
        if ("true".equals(r.p("param_baozhang_flag"))) {
            JSONObject sub = s.find(SUB, r.p("leaseExtinguisherSubFormId"));
            if (sub == null) return fail("合同不存在！");
            JSONObject base = s.find(BASE, sub.get("baseFormId"));
            if (!"fwz".equals(base.getString("actId"))) return fail("只有服务中的合同才能报障！");
            if (JSON.parseArray(r.p("param_modifiedData_abnormal_item", "[]")).isEmpty()) return fail("请添加异常条目！");
            log = addLog(s, sub, 3, r.p("memo"), false);
            log.fluentPut("result", 2).fluentPut("reportUser", obj("id", me.get("id")));
            Api.saveChildren(r, ABN, LOG, log.get("id"), r.p("param_modifiedData_abnormal_item"));
            r.flow().jump("leaseExtinguisher", base.get("id"), "bz", me);
        } else {
            log = s.find(LOG, r.p("id"));
            if (log == null) return fail("记录不存在！");
            int result = r.i("result", -1);
            if (result != 1 && result != 2) return fail("请选择处理结果！");
            for (String k : new String[]{"situationPushMsg", "situationLogistics", "situationServiceAttitude"}) if (r.given(k)) log.put(k, r.i(k, 0));
            log.fluentPut("questionsAndResults", r.p("questionsAndResults")).fluentPut("commentsAndSuggestions", r.p("commentsAndSuggestions"))
                    .fluentPut("result", result).fluentPut("completeTime", Store.now()).fluentPut("strFuzeren", me.getString("name"))
                    .fluentPut("strFuzerenUsername", me.getString("username"));
            Api.saveChildren(r, ABN, LOG, log.get("id"), result == 2 ? r.p("param_modifiedData_abnormal_item", "[]") : "[]");
        }
        int q = 0;
        for (JSONObject a : s.table(ABN)) if (same(log.get("id"), a.get("formId"))) q += a.getIntValue("quantity");
        log.put("abnormalQuantity", q);
        return ok("提交成功！");
    }

    private static JSONObject logView(Store s, JSONObject log) {
        JSONObject o = s.expand(log);
        List<String> items = new ArrayList<>();
        for (JSONObject a : s.table(ABN)) {
            if (same(log.get("id"), a.get("formId"))) {
                JSONObject v = abnormalView(s, a);
                items.add(v.getString("extinguisherTypeName") + "：" + v.getString("abnormalTypeName") + " × " + v.get("quantity"));
            }
        }
        return o.fluentPut("str_leaseExtinguisherAbnormalItems", String.join("；", items));
    }

    private static JSONObject abnormalView(Store s, JSONObject a) {
        JSONObject o = s.expand(a);
        JSONObject t = o.getJSONObject("extinguisherType");
        int kind = o.getIntValue("abnormalTypeId");
        return o.fluentPut("extinguisherTypeName", t == null ? "" : t.getString("name")).fluentPut("abnormalTypeName", kind > 0 && kind < ABNORMAL.length ? ABNORMAL[kind] : "");
    }

    // ---- views ----

    /** The contracts as the app's LeaseExtinguisherBaseForm (newest first) that pass `filter`. */
    private static List<JSONObject> views(Store s, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject base : s.table(BASE)) {
            JSONObject v = view(s, base);
            if (filter.test(v)) out.add(0, v);
        }
        return out;
    }

    /** A contract with its current sub form, quantities and billing totals. */
    static JSONObject view(Store s, JSONObject base) {
        JSONObject o = s.expand(base), sub = o.getJSONObject("leaseExtinguisherSubForm");
        double total = 0, paid = 0;
        int records = 0, settled = 0;
        for (JSONObject x : s.table(REC)) {
            if (!same(base.get("id"), x.get("baseFormId"))) continue;
            records++;
            total += x.getDoubleValue("priceTotalAll");
            if (x.getBooleanValue("jiesuanFlag")) {
                settled++;
                paid += x.getDoubleValue("priceTotalAll");
            }
        }
        int lei = 0, leb = 0;
        for (JSONObject l : lines(s, LEI, sub.get("id"))) lei += l.getIntValue("quantity");
        for (JSONObject l : lines(s, LEB, sub.get("id"))) leb += l.getIntValue("quantity");
        for (JSONObject f : new JSONObject[]{o, sub}) {
            f.fluentPut("priceTotalAllBusiness", round(total)).fluentPut("priceTotalAllBusinessPaid", round(paid)).fluentPut("businessJiesuanFlag", records > 0 && settled == records);
        }
        sub.fluentPut("totalQuantity", lei).fluentPut("boxTotalQuantity", leb);
        o.fluentPut("departmentId", id(o, "department")).fluentPut("departmentRegionId", id(o, "departmentRegion"));
        return o;
    }

    /** The list filters of ContractListActivity and the statistics (param_dep_id … param_mphone). */
    private static boolean matches(Req r, JSONObject f) {
        JSONObject sub = f.getJSONObject("leaseExtinguisherSubForm"), customer = f.getJSONObject("customer");
        if (r.given("param_dep_id") && !same(r.p("param_dep_id"), id(f, "department"))) return false;
        if (r.given("param_dep_region_id") && !same(r.p("param_dep_region_id"), id(f, "departmentRegion"))) return false;
        if (r.given("param_act_id") && !r.p("param_act_id").equals(f.getString("actId"))) return false;
        if (r.given("param_settlement_type") && !same(r.p("param_settlement_type"), sub.get("settlementType"))) return false;
        if (r.given("param_jiesuan_flag") && !r.p("param_jiesuan_flag").equals(String.valueOf(f.getBooleanValue("businessJiesuanFlag")))) return false;
        if (r.given("param_num") && !String.valueOf(sub.getString("num")).contains(r.p("param_num").trim())) return false;
        if (r.given("param_customerName") && !String.valueOf(customer.getString("name")).contains(r.p("param_customerName").trim())) return false;
        if (r.given("param_address") && !String.valueOf(sub.getString("address")).contains(r.p("param_address").trim())) return false;
        String phone = r.p("param_mphone", "").trim();
        return phone.isEmpty() || String.valueOf(customer.getString("mphone")).contains(phone) || String.valueOf(sub.getString("customerUserNames")).contains(phone);
    }

    private static JSONObject recordView(Store s, JSONObject x) {
        JSONObject o = s.expand(x);
        JSONArray items = new JSONArray();
        for (JSONObject i : s.table(RECI)) if (same(x.get("id"), i.get("formId"))) items.add(s.expand(i));
        return o.fluentPut("businessRecordItems", items);
    }

    // ---- helpers ----

    private static JSONObject base(Req r, Object id) {
        JSONObject base = r.store().find(BASE, id);
        if (base == null) throw new Api.Halt(fail("合同不存在！"));
        return base;
    }

    private static JSONObject subOf(Req r, Object baseId) {
        JSONObject sub = r.store().find(SUB, sub(base(r, baseId)));
        if (sub == null) throw new Api.Halt(fail("合同不存在！"));
        return sub;
    }

    private static Object sub(JSONObject base) {
        return id(base, "leaseExtinguisherSubForm");
    }

    private static Object id(JSONObject row, String key) {
        return row != null && row.get(key) instanceof JSONObject ? row.getJSONObject(key).get("id") : null;
    }

    private static Object typeId(JSONObject line) {
        return line.get("extinguisherTypeId") != null ? line.get("extinguisherTypeId") : line.get("extinguisherboxTypeId");
    }

    private static List<JSONObject> lines(Store s, String table, Object subId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : s.table(table)) if (subId != null && same(subId, l.get("formId"))) out.add(l);
        return out;
    }

    private static List<JSONObject> expandAll(Store s, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) out.add(s.expand(row));
        return out;
    }

    private static double lineTotal(Store s, JSONObject sub) {
        double t = 0;
        for (String table : new String[]{LEI, LEB}) for (JSONObject l : lines(s, table, sub.get("id"))) t += l.getDoubleValue("priceTotal");
        return round(t);
    }

    private static String customerName(Store s, JSONObject sub) {
        JSONObject c = sub == null ? null : s.find("customer", id(sub, "customer"));
        return c == null ? "" : c.getString("name");
    }

    private static String storeName(Store s, JSONObject e) {
        JSONObject h = s.find("storeHouse", id(e, "storeHouse"));
        return h == null ? "" : h.getString("num");
    }

    private static String firstGiven(Req r, String... names) {
        for (String n : names) if (!blank(r.p(n))) return r.p(n).trim();
        return "";
    }

    private static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
