// Backend stand-in (stubs/server): the paths of extinguishers, stock and repair orders (api.md sections api,
// extinguisher*, maintenanceItem, repairExtinguisher*, weixin/wxExtinguisher; 4.5). Store houses, the repair items'
// delete and the fault items' list/delete are generic; the contracts' in/out paths are in ContractApi.
//
// Table "extinguisher", one row per extinguisher: serialNumber (AB label), serviceNumber, cylinderNum,
// extinguisherType {id}, providerUser {id}, manufactureDate, discardDate (+ the type's scrapYears), storeHouse {id}
// while in a store, statusName (在库, 检修中, 服役, 丢失, 已报废), repairOrderId (the repair sub-form it came in for),
// repairFlag (in service under that repair order), leaseExtinguisherSubFormId (in service on a contract, ContractApi),
// customer {id}, address, customerUserNames, orderNum / contractNum, serviceDate, scanTime, maintenanceRecord. Its stock
// tab (classType) follows: ExtinguisherXuni in a shipping or finished-goods store, ExtinguisherJianxiu in a workshop
// store (type 2), ExtinguisherFuyi in service, ExtinguisherDiushi lost, ExtinguisherBaofei scrapped.
// Every movement adds a row to "extinguisherInoutLog" (type 1 入库, 2 出库, 3 转移) with the order or contract it was for.
// A repair order is a repairExtinguisherBaseForm pointing at its current repairExtinguisherSubForm; its items are
// repairExtinguisherItem rows (formId = sub-form id). Renewal reminders (xfts) are the backend's timer: here an order
// entering or listed at fwz within contract_time_quantum days of its end date is moved to xfts.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.Api.blank;
import static stub.server.Api.fail;
import static stub.server.Api.obj;
import static stub.server.Api.ok;
import static stub.server.Api.page;
import static stub.server.Api.same;

class StockApi {
    static final String XUNI = "ExtinguisherXuni", JIANXIU = "ExtinguisherJianxiu", FUYI = "ExtinguisherFuyi",
            DIUSHI = "ExtinguisherDiushi", BAOFEI = "ExtinguisherBaofei";
    static final Map<String, String> STATUS = Map.of(XUNI, "在库", JIANXIU, "检修中", FUYI, "服役", DIUSHI, "丢失", BAOFEI, "已报废");
    static final String REPAIR = "repairExtinguisher", BASE = "repairExtinguisherBaseForm", SUB = "repairExtinguisherSubForm";

    static void register(Backend b) {
        extinguishers(b);
        movements(b);
        repairOrders(b);
        repairStock(b);
        b.flow().listen(REPAIR, (row, target, vars, user) -> {
            if ("fwz".equals(target)) remind(b.store(), b.flow(), row, user);
        });
    }

    // ---- extinguishers, stock statistics, suppliers, maintenance items ----

    static void extinguishers(Backend b) {
        b.handle("/api/scanExtinguisher", r -> {
            r.me();
            JSONObject e = find(r.store(), r.p("serialNumber"), r.p("serviceNumber"), r.p("cylinderNum"));
            return e == null ? "未找到该灭火器" : view(r.store(), e);
        });
        b.handle("/extinguisher/baofei", r -> {
            r.me();
            JSONObject e = r.store().find("extinguisher", r.p("id"));
            if (e == null) return fail("灭火器不存在！");
            if (BAOFEI.equals(kind(r.store(), e))) return fail("该灭火器已报废！");
            if (FUYI.equals(kind(r.store(), e))) return fail("该灭火器正在服役，请先回库再报废！");
            state(r, e, BAOFEI, 2, "报废");
            return ok("报废成功！");
        });
        b.handle("/extinguisher/getTongjiList", r -> {
            Map<Object, Integer> counts = new LinkedHashMap<>();
            for (JSONObject t : r.store().table("extinguisherType")) counts.put(t.get("id"), 0);
            for (JSONObject e : r.store().table("extinguisher")) {
                if (!r.p("param_classType", "").equals(kind(r.store(), e))) continue;
                if (r.given("param_depId") && !same(r.p("param_depId"), department(r.store(), e))) continue;
                if (r.given("param_storeHouseId") && !same(r.p("param_storeHouseId"), idOf(e, "storeHouse"))) continue;
                if (r.given("param_provider_id") && !same(r.p("param_provider_id"), idOf(e, "providerUser"))) continue;
                if (!blank(r.p("param_repair_flag")) && Boolean.parseBoolean(r.p("param_repair_flag")) != e.getBooleanValue("repairFlag")) continue;
                counts.merge(idOf(e, "extinguisherType"), 1, Integer::sum);
            }
            List<JSONObject> rows = new ArrayList<>();
            counts.forEach((type, n) -> {
                if (n > 0) rows.add(obj("extinguisherTypeName", r.store().find("extinguisherType", type).getString("name"), "quantity", n));
            });
            return page(rows);
        });
        b.handle("/user/saveProvider", r -> {
            JSONObject me = r.me();
            String name = r.p("providerName", "").trim();
            if (name.isEmpty()) return fail("供货商名称不能为空！");
            for (JSONObject u : r.store().table("user")) {
                if (Store.hasRole(u, "gonghuoshang") && name.equals(u.getString("name"))) return fail("供货商 " + name + " 已存在！");
            }
            JSONObject u = r.store().insert("user", obj("name", name, "sex", 1, "department", obj("id", idOf(me, "department")),
                    "str_roles", new JSONArray(List.of("gonghuoshang")), "str_roles_name", new JSONArray(List.of("供货商")),
                    "inServiceFlag", true, "dailyReportFlag", false, "attendanceModuleFlag", false));
            u.put("username", "gonghuoshang" + u.get("id"));
            return ok("保存成功！", obj("id", u.get("id"), "name", name));
        });
        b.handle("/user/getUsersByDepartmentAndRole", r -> {
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : r.store().table("user")) {
                if (Store.hasRole(u, r.p("roleCode", "")) && u.getBooleanValue("inServiceFlag")
                        && (!r.given("param_depId") || same(r.p("param_depId"), idOf(u, "department")))) users.add(Api.pick(u, "id", "name", "mphone"));
            }
            return page(users);
        });
        b.handle("/maintenanceItem/save", r -> {
            JSONObject me = r.me(), row = Api.save(r, "maintenanceItem");
            row.fluentPut("maintenanceDate", r.p("param_maintenanceDate")).fluentPut("applyUserName", me.getString("name"));
            for (String k : new String[]{"provider", "extinguisherType", "weixiuyuan", "jianyanyuan"}) {
                row.put(k + "Name", row.getJSONObject(k) == null ? "" : row.getJSONObject(k).getString("name"));
            }
            return ok("保存成功！", String.valueOf(row.get("id")));
        });
        b.handle("/maintenanceItem/getList", r -> {
            String form = r.given("param_repair_form_id") ? SUB : "leaseExtinguisherSubForm";
            Object id = r.p(r.given("param_repair_form_id") ? "param_repair_form_id" : "param_lease_form_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : r.store().table("maintenanceItem")) if (same(id, idOf(m, form))) rows.add(0, m);
            return page(rows);
        });
    }

    // ---- loose stock-in, numbers, contract in/out and checks ----

    static void movements(Backend b) {
        b.handle("/weixin/wxExtinguisher/manualRuku", r -> {
            r.me();
            Store s = r.store();
            JSONObject house = s.find("storeHouse", r.p("storeHouseId"));
            String serial = r.p("serialNumber", "").trim(), cyl = cyl(r.p("cylinderNumber")), name = blank(serial) ? cyl : serial;
            if (house == null) return fail("请选择仓库！");
            if (blank(serial) && blank(cyl)) return fail("序列号和钢瓶号不能同时为空！");
            JSONObject e = find(s, serial, null, cyl);
            if (e != null && FUYI.equals(kind(s, e))) return fail("灭火器 " + name + " 正在服役，不能入库！");
            if (e != null && BAOFEI.equals(kind(s, e))) return fail("灭火器 " + name + " 已报废，不能入库！");
            if (e != null && same(house.get("id"), idOf(e, "storeHouse"))) return fail("灭火器 " + name + " 已在 " + house.getString("num") + " 中！");
            if (e == null) e = r.given("extinguisherTypeId") ? obj() : purchased(s, serial);
            if (e == null) return fail("未找到序列号 " + serial + " 的采购记录，请使用手动模式入库！");
            String err = bind(s, e, serial, null, cyl);
            if (err != null) return fail(err);
            if (r.given("extinguisherTypeId")) describe(s, e, r.p("extinguisherTypeId"), r.p("providerUserId"), r.p("strManufactureDate"));
            toStore(r, e, house, null);
            return ok("灭火器 " + name + " 已入库：" + house.getString("num"));
        });
        b.handle("/weixin/wxExtinguisher/bindCylinderNum", r -> {
            r.me();
            Store s = r.store();
            String serial = r.p("serialNumber", ""), service = r.p("serviceNumber", ""), cyl = cyl(r.p("cylinderNum"));
            String name = blank(serial) ? service : serial;
            JSONObject byNumber = find(s, serial, service, null), byCylinder = find(s, null, null, cyl);
            if (!"true".equals(r.p("reverseBindFlag"))) {
                if (byNumber == null) return fail("未找到灭火器 " + name + "！");
                if (byCylinder != null && byCylinder != byNumber) return fail("钢瓶号 " + cyl + " 已绑定灭火器 " + label(byCylinder) + "！");
                byNumber.put("cylinderNum", cyl);
                return ok("灭火器 " + name + " 已绑定钢瓶号：" + cyl);
            }
            // Reverse binding: the cylinder number finds the extinguisher, which takes the serial or service number.
            if (byCylinder == null) return fail("未找到钢瓶号为 " + cyl + " 的灭火器！");
            if (byNumber != null && byNumber != byCylinder) return fail((blank(serial) ? "维修编号 " : "序列号 ") + name + " 已被其他灭火器使用！");
            byCylinder.put(blank(serial) ? "serviceNumber" : "serialNumber", name);
            return ok("钢瓶号 " + cyl + " 的灭火器已绑定" + (blank(serial) ? "维修编号：" : "序列号：") + name);
        });
        b.handle("/repairExtinguisherSubForm/querySync", r -> {
            r.me();
            JSONObject e = find(r.store(), r.p("serialNumber"), r.p("serviceNumber"), r.p("cylinderNumber"));
            String name = first(r.p("serialNumber"), r.p("serviceNumber"), r.p("cylinderNumber"));
            if (e == null) return fail("未找到灭火器 " + name + "！");
            boolean mine = same(r.p("repairOrderId"), e.get("repairOrderId")) && (JIANXIU.equals(kind(r.store(), e)) || FUYI.equals(kind(r.store(), e)));
            return ok((mine ? "灭火器 " + name + "（" + typeName(r.store(), e) + "）属于本订单，" : "警告：灭火器 " + name + " 不属于本订单，") + "状态：" + e.getString("statusName"));
        });
    }

    // ---- repair orders ----

    static void repairOrders(Backend b) {
        b.handle("/repairExtinguisherBaseForm/getList", r -> {
            r.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject base : new ArrayList<>(r.store().table(BASE))) remind(r.store(), r.flow(), base, r.user());
            for (JSONObject base : r.store().table(BASE)) {
                JSONObject o = r.store().expand(base), sub = o.getJSONObject(SUB);
                if (sub == null || !matches(r, o, sub)) continue;
                rows.add(0, o);
            }
            return Api.page(rows, r);
        });
        b.handle("/repairExtinguisherBaseForm/getListByMap", r -> {
            r.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject base : r.store().table(BASE)) {
                JSONObject o = r.store().expand(base), sub = o.getJSONObject(SUB);
                if (sub == null || !matches(r, o, sub) || sub.get("latitude") == null || sub.get("longitude") == null) continue;
                double lat = sub.getDoubleValue("latitude"), lng = sub.getDoubleValue("longitude");
                // The visible bounds, when given, limit the orders to the area.
                if (r.given("param_lat_start") && !(within(lat, r.p("param_lat_start"), r.p("param_lat_end")) && within(lng, r.p("param_lng_start"), r.p("param_lng_end")))) continue;
                JSONObject customer = sub.getJSONObject("customer");
                rows.add(0, obj("id", base.get("id"), "customerName", customer == null ? "" : customer.getString("name"),
                        "totalQuantity", sub.getIntValue("totalQuantity"), "latitude", lat, "longitude", lng));
            }
            return page(rows);
        });
        b.handle("/repairExtinguisherBaseForm/get", r -> {
            JSONObject base = r.store().find(BASE, r.p("id"));
            return base == null ? fail("记录不存在！") : r.store().expand(base);
        });
        b.handle("/repairExtinguisherBaseForm/getCustomerUserIds", r -> {
            JSONObject sub = subOf(r.store(), r.store().find(BASE, r.p("id")));
            return sub == null ? "" : sub.getString("customerUserIds");
        });
        b.handle("/repairExtinguisherBaseForm/save", r -> {
            JSONObject me = r.me();
            Store s = r.store();
            if (s.find("customer", r.p("customer.id")) == null) return fail("请选择客户！");
            JSONObject sub = s.insert(SUB, obj("customer", s.ref("customer", Api.typed(r.p("customer.id"))), "jiesuanFlag", false,
                    "netApplyFlag", false, "rebuildRepairItemFlag", false, "startFlag", "true".equals(r.p(SUB + ".param_start_result"))));
            Api.stamp(s, SUB, sub, me, true);
            String err = fill(r, sub, SUB + ".", r.p(SUB + ".param_start_date"));
            if (err != null) {
                s.remove(SUB, sub.get("id"));
                return fail(err);
            }
            JSONObject base = s.insert(BASE, obj("customer", s.ref("customer", Api.typed(r.p("customer.id"))), SUB, obj("id", sub.get("id"))));
            Api.stamp(s, BASE, base, me, true);
            sync(s, base, sub);
            r.flow().start(REPAIR, base.get("id"), me);
            return ok("保存成功！", String.valueOf(base.get("id"))).fluentPut("id", base.get("id"));
        });
        b.handle("/repairExtinguisherSubForm/update", r -> {
            r.me();
            JSONObject sub = r.store().find(SUB, r.p("id"));
            if (sub == null) return fail("记录不存在！");
            String err = fill(r, sub, "", r.p("param_start_date"));
            if (err != null) return fail(err);
            for (JSONObject base : r.store().table(BASE)) if (same(sub.get("id"), idOf(base, SUB))) sync(r.store(), base, sub);
            return ok("保存成功！");
        });
        b.handle("/repairExtinguisherBaseForm/delete", r -> {
            r.me();
            int n = 0;
            for (Object id : Api.idList(r.given("ids") ? r.p("ids") : r.p("id"))) {
                JSONObject base = r.store().find(BASE, id);
                if (base == null) continue;
                for (Object subId : new Object[]{idOf(base, SUB), base.get("previousRepairExtinguisherSubFormId")}) {
                    r.store().remove(SUB, subId);
                    r.store().table("repairExtinguisherItem").removeIf(i -> same(subId, i.get("formId")));
                }
                r.store().remove(BASE, id);
                r.flow().drop(BASE, id);
                n++;
            }
            return n > 0 ? ok("删除成功！") : fail("删除失败，记录不存在！");
        });
        b.handle("/repairExtinguisherBaseForm/jiesuan", r -> {
            JSONObject me = r.me(), sub = subOf(r.store(), r.store().find(BASE, r.p("id")));
            if (sub == null) return fail("记录不存在！");
            if (sub.getBooleanValue("jiesuanFlag")) return fail("该订单已结算！");
            sub.fluentPut("jiesuanFlag", true).fluentPut("jiesuanUser", r.store().ref("user", me.get("id"))).fluentPut("jiesuanTime", Store.now());
            return ok("结算成功！");
        });
        b.handle("/repairExtinguisherBaseForm/cancelJiesuan", r -> {
            r.me();
            JSONObject sub = subOf(r.store(), r.store().find(BASE, r.p("id")));
            if (sub == null) return fail("记录不存在！");
            if (!sub.getBooleanValue("jiesuanFlag")) return fail("该订单尚未结算！");
            sub.put("jiesuanFlag", false);
            sub.remove("jiesuanUser");
            sub.remove("jiesuanTime");
            return ok("已取消结算！");
        });
        b.handle("/repairExtinguisherBaseForm/tongjiByWx", r -> {
            r.me();
            int count = 0, settled = 0;
            double total = 0, totalSettled = 0;
            for (JSONObject base : r.store().table(BASE)) {
                JSONObject sub = subOf(r.store(), base);
                if (sub == null || r.given("param_dep_id") && !same(r.p("param_dep_id"), idOf(sub, "department"))
                        || r.given("param_dep_region_id") && !same(r.p("param_dep_region_id"), idOf(sub, "departmentRegion"))) continue;
                count++;
                total += sub.getDoubleValue("priceTotalAll");
                if (sub.getBooleanValue("jiesuanFlag")) {
                    settled++;
                    totalSettled += sub.getDoubleValue("priceTotalAll");
                }
            }
            List<String> cond = new ArrayList<>();
            if (r.given("param_dep_id")) cond.add("网点：" + r.store().find("department", r.p("param_dep_id")).getString("name"));
            if (r.given("param_dep_region_id")) cond.add("区块：" + r.store().find("departmentRegion", r.p("param_dep_region_id")).getString("name"));
            return obj("searchCondition", String.join("，", cond), "hetong_count_jiesuan", settled, "hetong_count", count,
                    "priceTotalAll_jiesuan", totalSettled, "priceTotalAll", total);
        });
        b.handle("/repairExtinguisherBaseForm/renew", r -> {
            JSONObject me = r.me(), base = r.store().find(BASE, r.p("id")), task = r.flow().task(r.p("taskId"));
            if (base == null) return fail("记录不存在！");
            if (task == null || !"open".equals(task.getString("state")) || !"xfts".equals(task.getString("step")) || !same(base.get("id"), task.get("businessId"))) {
                return fail("该任务已被处理或不存在！");
            }
            if (!me.getString("username").equals(task.getString("assignee"))) return fail("请先签收该任务！");
            String result = r.p("xftsresult", "");
            if ("xufei".equals(result)) {
                JSONObject old = subOf(r.store(), base);
                if (!old.getBooleanValue("jiesuanFlag")) return fail("该订单尚未结算，不能续费！");
                JSONObject sub = obj();
                for (String k : new String[]{"customer", "department", "departmentRegion", "formType", "address", "addressAlias", "latitude",
                        "longitude", "customerUserIds", "customerUserNames", "priceTotalAll"}) if (old.get(k) != null) sub.put(k, old.get(k));
                sub.fluentPut("jiesuanFlag", false).fluentPut("netApplyFlag", false).fluentPut("rebuildRepairItemFlag", false);
                r.store().insert(SUB, sub);
                Api.stamp(r.store(), SUB, sub, me, true);
                // The renewal's items are new rows: the posted ones (even those sent with the old rows' ids), else the old items.
                JSONArray items = new JSONArray();
                String key = SUB + ".param_modifiedData_extinguisher";
                for (Object i : r.given(key) ? JSON.parseArray(r.p(key)) : new JSONArray(new ArrayList<>(r.store().table("repairExtinguisherItem")))) {
                    if (r.given(key) || same(old.get("id"), ((JSONObject) i).get("formId"))) items.add(obj().fluentPutAll((JSONObject) i).fluentPut("id", -1));
                }
                r.params.put(key, items.toJSONString());
                fill(r, sub, SUB + ".", old.getString("endDate"));
                base.fluentPut("previousRepairExtinguisherSubFormId", old.get("id")).fluentPut(SUB, obj("id", sub.get("id")));
                sync(r.store(), base, sub);
            } else if (!"buxufei".equals(result) && !"bnlxdkh".equals(result)) {
                return fail("请选择续费结果！");
            }
            r.flow().complete(task, Map.of("xftsresult", result), me);
            return ok("提交成功！");
        });
        b.handle("/repairExtinguisherSubForm/signHuikuLose", r -> {
            JSONObject sub = subOf(r.store(), r.store().find(BASE, r.p("baseFormId")));
            if (sub == null) return fail("记录不存在！");
            int n = 0;
            for (JSONObject e : new ArrayList<>(r.store().table("extinguisher"))) {
                if (FUYI.equals(kind(r.store(), e)) && same(sub.get("id"), e.get("repairOrderId"))) {
                    state(r, e, DIUSHI, 3, "丢失");
                    n++;
                }
            }
            return ok("已将 " + n + " 个灭火器标记为丢失！");
        });
        b.handle("/repairExtinguisherBaozhangForm/save", r -> {
            JSONObject me = r.me();
            Store s = r.store();
            JSONObject row;
            if (blank(r.p("id"))) {
                JSONObject sub = s.find(SUB, r.p("repairExtinguisherSubFormId")), base = null;
                for (JSONObject x : s.table(BASE)) if (sub != null && same(sub.get("id"), idOf(x, SUB))) base = x;
                if (base == null) return fail("维修订单不存在！");
                if (!"fwz".equals(base.getString("actId"))) return fail("只有服务中的订单才能报障！");
                row = s.insert("repairExtinguisherBaozhangForm", obj("repairExtinguisherSubFormId", sub.get("id"), "phoneNumber", r.p("phoneNumber"),
                        "baozhangDate", Store.now(), "strBaozhangDate", Store.today(), "needPay", false));
                Api.stamp(s, "repairExtinguisherBaozhangForm", row, me, true);
                r.flow().jump(REPAIR, base.get("id"), "bz", me);
            } else {
                row = s.find("repairExtinguisherBaozhangForm", r.p("id"));
                if (row == null) return fail("记录不存在！");
                row.fluentPut("strFuzeren", me.getString("name")).fluentPut("strFuzerenUsername", me.getString("username"));
            }
            row.fluentPut("memo", r.p("memo", "")).fluentPut("result", r.i("result", 0));
            int quantity = 0;
            List<String> desc = new ArrayList<>();
            for (JSONObject i : Api.saveChildren(r, "repairExtinguisherBaozhangItem", "repairExtinguisherBaozhangForm", row.get("id"), r.p("param_modifiedData_abnormal_item"))) {
                JSONObject type = s.find("extinguisherType", i.get("extinguisherTypeId"));
                i.put("extinguisherTypeName", type == null ? "" : type.getString("name"));
                quantity += i.getIntValue("quantity");
                desc.add(i.getString("extinguisherTypeName") + "-" + i.getString("abnormalTypeName") + "×" + i.getIntValue("quantity"));
            }
            row.fluentPut("abnormalQuantity", quantity).fluentPut("str_repairExtinguisherBaozhangItems", String.join("；", desc));
            return ok("提交成功！");
        });
        b.handle("/repairExtinguisherBaozhangForm/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : r.store().table("repairExtinguisherBaozhangForm")) if (same(r.p("param_formId"), f.get("repairExtinguisherSubFormId"))) rows.add(0, f);
            return page(rows);
        });
        b.handle("/repairExtinguisherBaozhangForm/updateCompleteTime", r -> {
            r.me();
            JSONObject f = r.store().find("repairExtinguisherBaozhangForm", r.p("id"));
            if (f == null) return fail("记录不存在！");
            if (f.getIntValue("result") != 1 && f.getIntValue("result") != 2) return fail("请先完成报障的状态更新！");
            f.put("completeTime", Store.now());
            return ok("提交成功！");
        });
    }

    // ---- a repair order's items, workshop stock and checks ----

    static void repairStock(Backend b) {
        b.handle("/repairExtinguisherItem/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject i : r.store().table("repairExtinguisherItem")) {
                if (!same(r.p("param_formId"), i.get("formId"))) continue;
                Object type = idOf(i, "extinguisherType");
                rows.add(r.store().expand(i).fluentPut("quantityIn", moved(r.store(), i.get("formId"), type, 1)).fluentPut("quantityOut", moved(r.store(), i.get("formId"), type, 2)));
            }
            return page(rows);
        });
        b.handle("/repairExtinguisherItemUnreal/getList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONObject base = null;
            for (JSONObject x : r.store().table(BASE)) if (same(r.p("param_formId"), idOf(x, SUB))) base = x;
            for (JSONObject i : r.store().table("repairExtinguisherItem")) {
                int missing = i.getIntValue("quantity") - moved(r.store(), i.get("formId"), idOf(i, "extinguisherType"), 1);
                if (same(r.p("param_formId"), i.get("formId")) && base != null && base.getIntValue("actSort") > 30 && missing > 0) {
                    rows.add(obj("extinguisherTypeName", i.getString("extinguisherTypeName"), "quantity", missing));
                }
            }
            return page(rows);
        });
        b.handle("/repairExtinguisherItemWithProvider/getList", r -> {
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject e : r.store().table("extinguisher")) {
                if (!same(r.p("param_formId"), e.get("repairOrderId"))) continue;
                JSONObject x = r.store().expand(e);
                groups.computeIfAbsent(idOf(e, "extinguisherType") + "/" + idOf(e, "providerUser"), k -> obj("extinguisherType", x.get("extinguisherType"),
                        "extinguisherTypeId", idOf(e, "extinguisherType"), "provider", x.get("providerUser"), "quantity", 0)).merge("quantity", 1, (a, c) -> (Integer) a + 1);
            }
            return page(new ArrayList<>(groups.values()));
        });
        b.handle("/extinguisherJianxiu/getListBySubFormId", r -> Api.page(extinguishers(r, JIANXIU, "repairOrderId", r.p("param_formId")), r));
        // The in-service list of a repair order (param_repairOrderId) or, as ContractApi answers it, of a contract (param_formId).
        b.handle("/extinguisherFuyi/getListBySubFormId", r -> Api.page(r.given("param_repairOrderId")
                ? extinguishers(r, FUYI, "repairOrderId", r.p("param_repairOrderId")) : extinguishers(r, FUYI, "leaseExtinguisherSubFormId", r.p("param_formId")), r));
        b.handle("/repairExtinguisherSubForm/getExtinguisherCrkList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : r.store().table("extinguisherInoutLog")) if (same(r.p("param_repairOrderId"), l.get("repairOrderId"))) rows.add(0, l);
            return Api.page(rows, r);
        });
        b.handle("/repairExtinguisherSubForm/rukuSync", r -> {
            r.me();
            Store s = r.store();
            JSONObject sub = s.find(SUB, r.p("repairOrderId")), house = s.find("storeHouse", r.p("storeHouseId"));
            String cyl = cyl(r.p("cylinderNumber")), name = first(r.p("serialNumber"), r.p("serviceNumber"), cyl);
            if (sub == null || house == null) return fail("订单或仓库不存在！");
            JSONObject e = find(s, r.p("serialNumber"), r.p("serviceNumber"), null);
            if (e == null) e = find(s, null, null, cyl);
            if (e == null) return fail("未找到灭火器 " + name + "，请开启数据采集后入库！");
            if (JIANXIU.equals(kind(s, e)) && same(sub.get("id"), e.get("repairOrderId"))) return fail("灭火器 " + name + " 已在本订单的检修库中！");
            if (BAOFEI.equals(kind(s, e))) return fail("灭火器 " + name + " 已报废，不能入库！");
            if (!blank(cyl) && !blank(e.getString("cylinderNum")) && !cyl.equals(e.getString("cylinderNum"))) return fail("钢瓶号 " + cyl + " 与灭火器 " + name + " 的记录不符！");
            String err = bind(s, e, null, null, cyl);
            if (err != null) return fail(err);
            toStore(r, e, house, sub);
            return ok("灭火器 " + name + " 已入库：" + house.getString("num") + ordered(s, sub, e));
        });
        b.handle("/repairExtinguisherSubForm/dataCollect", r -> {
            r.me();
            Store s = r.store();
            JSONObject sub = s.find(SUB, r.p("repairOrderId")), house = s.find("storeHouse", r.p("storeHouseId"));
            String serial = r.p("serialNumber", "").trim(), cyl = cyl(r.p("cylinderNumber"));
            if (sub == null || house == null) return fail("订单或仓库不存在！");
            if (blank(cyl)) return fail("钢瓶号不能为空！");
            JSONObject e = find(s, serial, null, cyl);
            if (e != null && BAOFEI.equals(kind(s, e))) return fail("灭火器 " + cyl + " 已报废，不能入库！");
            if (e == null) e = r.given("extinguisherTypeId") ? obj() : purchased(s, serial);
            if (e == null) return fail("未找到序列号 " + serial + " 的采购记录，请选择规格型号、生产厂家和生产日期！");
            String err = bind(s, e, serial, null, cyl);
            if (err != null) return fail(err);
            if (r.given("extinguisherTypeId")) describe(s, e, r.p("extinguisherTypeId"), r.p("providerUserId"), r.p("strManufactureDate"));
            toStore(r, e, house, sub);
            return ok("灭火器 " + cyl + " 数据采集完成，已入库：" + house.getString("num") + ordered(s, sub, e));
        });
        b.handle("/repairExtinguisherSubForm/chukuSync", r -> {
            r.me();
            Store s = r.store();
            JSONObject sub = s.find(SUB, r.p("repairOrderId"));
            String cyl = cyl(r.p("cylinderNumber")), neu = r.p("newServiceNumber", ""), name = first(r.p("serialNumber"), r.p("serviceNumber"), cyl);
            JSONObject e = find(s, r.p("serialNumber"), r.p("serviceNumber"), null);
            if (e == null) e = find(s, null, null, cyl);
            if (sub == null || e == null || !JIANXIU.equals(kind(s, e)) || !same(sub.get("id"), e.get("repairOrderId"))) {
                return fail("灭火器 " + name + " 不在本订单的检修库中！");
            }
            JSONObject other = find(s, null, neu, null);
            if (other != null && other != e) return fail("维修编号 " + neu + " 已被其他灭火器使用！");
            e.put("serviceNumber", neu);
            for (JSONObject m : s.table("maintenanceItem")) {
                if (same(sub.get("id"), idOf(m, SUB)) && same(idOf(e, "extinguisherType"), idOf(m, "extinguisherType"))) {
                    e.put("maintenanceRecord", obj("id", m.get("id"), "jianyanyuanName", m.get("jianyanyuanName"), "weixiuyuanName", m.get("weixiuyuanName"),
                            "extinguisherTypeName", m.get("extinguisherTypeName"), "providerName", m.get("providerName"), "weight", m.get("weight"),
                            "pressure", m.get("pressure"), "maintenanceOrganization", m.get("maintenanceOrganization"), "maintenancePlace", m.get("maintenancePlace"),
                            "tel", m.get("tel"), "maintenanceDate", m.getString("maintenanceDate") + " 00:00:00"));
                }
            }
            toService(r, e, sub);
            return ok("灭火器 " + name + " 已出库，维修编号：" + neu);
        });
        for (String kind : new String[]{"Lose", "Baofei", "Cancel"}) {
            b.handle("/repairExtinguisherSubForm/signExtinguisher" + kind, r -> {
                r.me();
                JSONObject e = r.store().find("extinguisher", r.p("extinguisherId"));
                if (e == null || !same(r.p("subFormId"), e.get("repairOrderId")) || !JIANXIU.equals(kind(r.store(), e)) && !FUYI.equals(kind(r.store(), e))) {
                    return fail("该灭火器不属于本订单！");
                }
                if (kind.equals("Lose")) state(r, e, DIUSHI, 3, "丢失");
                else if (kind.equals("Baofei")) state(r, e, BAOFEI, 2, "报废");
                else {
                    r.store().remove("extinguisher", e.get("id"));
                    r.store().table("extinguisherInoutLog").removeIf(l -> same(e.get("id"), l.get("extinguisherId")));
                }
                return ok("提交成功！");
            });
        }
        b.handle("/repairExtinguisherSubForm/checkRepairItems", r -> {
            List<String> wrong = new ArrayList<>();
            Set<Object> types = new LinkedHashSet<>();
            for (JSONObject i : r.store().table("repairExtinguisherItem")) {
                if (!same(r.p("subFormId"), i.get("formId"))) continue;
                types.add(idOf(i, "extinguisherType"));
                int in = moved(r.store(), i.get("formId"), idOf(i, "extinguisherType"), 1);
                if (in != i.getIntValue("quantity")) wrong.add(i.getString("extinguisherTypeName") + " 订单数量" + i.getIntValue("quantity") + "，入库数量" + in);
            }
            for (JSONObject e : r.store().table("extinguisher")) {
                if (same(r.p("subFormId"), e.get("repairOrderId")) && types.add(idOf(e, "extinguisherType"))) wrong.add(typeName(r.store(), e) + " 不在订单条目中");
            }
            return wrong.isEmpty() ? ok("条目核对无误！") : fail("条目与入库数据不一致：" + String.join("；", wrong) + "。确定继续提交吗？");
        });
        b.handle("/repairExtinguisherSubForm/checkJianxiu", r -> {
            long n = extinguishers(r, JIANXIU, "repairOrderId", r.p("subFormId")).size();
            return n == 0 ? ok("") : fail("检修库内还有 " + n + " 个灭火器未出库，不能提交！");
        });
        b.handle("/repairExtinguisherSubForm/uploadLocation", r -> {
            JSONObject me = r.me(), sub = r.store().find(SUB, r.p("subFormId"));
            Object lat = Api.typed(r.p("latitude")), lng = Api.typed(r.p("longitude"));
            if (sub == null) return fail("记录不存在！");
            if (!(lat instanceof Number) || !(lng instanceof Number)) return fail("位置信息不正确！");
            JSONObject base = null;
            for (JSONObject x : r.store().table(BASE)) if (same(sub.get("id"), idOf(x, SUB))) base = x;
            r.store().insert("repairExtinguisherLocation", obj("subFormId", sub.get("id"), "actId", base == null ? null : base.getString("actId"),
                    "locationType", r.p("locationType"), "latitude", lat, "longitude", lng, "userName", me.getString("name"), "uploadTime", Store.now()));
            if (sub.get("latitude") == null) sub.fluentPut("latitude", lat).fluentPut("longitude", lng);
            return ok("位置上传成功！");
        });
    }

    // ---- helpers ----

    /** The first stored extinguisher matching the serial, the service or the cylinder number (first given wins). */
    static JSONObject find(Store s, String serial, String service, String cylinder) {
        String[][] keys = {{"serialNumber", serial}, {"serviceNumber", service}, {"cylinderNum", blank(cylinder) ? null : cyl(cylinder)}};
        for (String[] k : keys) {
            if (blank(k[1])) continue;
            for (JSONObject e : s.table("extinguisher")) if (k[1].trim().equals(e.getString(k[0]))) return e;
            return null;
        }
        return null;
    }

    /** A cylinder number as stored: upper case, left-padded with zeros to 6. */
    static String cyl(String c) {
        if (blank(c)) return "";
        StringBuilder sb = new StringBuilder(c.trim().toUpperCase());
        while (sb.length() < 6) sb.insert(0, '0');
        return sb.toString();
    }

    static String first(String... v) {
        for (String x : v) if (!blank(x)) return x;
        return "";
    }

    static Object idOf(JSONObject row, String key) {
        return row.get(key) instanceof JSONObject ? row.getJSONObject(key).get("id") : null;
    }

    /** An extinguisher's name in messages: serial, else service, else cylinder number. */
    static String label(JSONObject e) {
        return first(e.getString("serialNumber"), e.getString("serviceNumber"), e.getString("cylinderNum"));
    }

    static String typeName(Store s, JSONObject e) {
        JSONObject t = s.find("extinguisherType", idOf(e, "extinguisherType"));
        return t == null ? "" : t.getString("name");
    }

    /** Sets type, maker and manufacture date (discard date = manufacture date + the type's scrap years). */
    static void describe(Store s, JSONObject e, String typeId, String providerId, String manufactureDate) {
        JSONObject type = s.find("extinguisherType", typeId);
        e.fluentPut("extinguisherType", obj("id", type.get("id"))).fluentPut("providerUser", obj("id", Api.typed(providerId)));
        if (!blank(manufactureDate)) {
            e.put("manufactureDate", manufactureDate);
            e.put("discardDate", LocalDate.parse(manufactureDate.substring(0, 10)).plusYears(type.getIntValue("scrapYears")).toString());
        }
    }

    /** A new extinguisher for a serial number inside a purchased serial range (its type, supplier, order date), or null. */
    static JSONObject purchased(Store s, String serial) {
        Matcher m = Pattern.compile("(\\d+)AA(\\d+)AA\\d*").matcher(blank(serial) ? "" : serial);
        if (!m.matches()) return null;
        for (JSONObject item : s.table("orderExtinguisherItem")) {
            for (int k = 1; k <= 3; k++) {
                Matcher a = Pattern.compile("(\\d+)AA(\\d+)AA\\d*").matcher(item.getString("serialStart_" + k) == null ? "" : item.getString("serialStart_" + k));
                Matcher z = Pattern.compile("(\\d+)AA(\\d+)AA\\d*").matcher(item.getString("serialEnd_" + k) == null ? "" : item.getString("serialEnd_" + k));
                if (!a.matches() || !z.matches() || !a.group(1).equals(m.group(1))) continue;
                long n = Long.parseLong(m.group(2));
                if (n < Long.parseLong(a.group(2)) || n > Long.parseLong(z.group(2))) continue;
                JSONObject form = s.find("orderExtinguisherForm", item.get("formId")), e = obj();
                if (form == null) continue;
                describe(s, e, String.valueOf(idOf(item, "extinguisherType")), String.valueOf(idOf(form, "providerUser")),
                        form.getString("applyTime") == null ? Store.today() : form.getString("applyTime").substring(0, 10));
                e.put("orderNum", form.getString("num"));
                return e;
            }
        }
        return null;
    }

    /** Gives the extinguisher the serial, service and cylinder numbers given, unless another one has them; returns why not. */
    static String bind(Store s, JSONObject e, String serial, String service, String cylinder) {
        String[][] keys = {{"serialNumber", serial, "序列号"}, {"serviceNumber", service, "维修编号"}, {"cylinderNum", cylinder, "钢瓶号"}};
        for (String[] k : keys) {
            if (blank(k[1])) continue;
            JSONObject other = k[0].equals("serialNumber") ? find(s, k[1], null, null) : k[0].equals("serviceNumber") ? find(s, null, k[1], null) : find(s, null, null, k[1]);
            if (other != null && other != e) return k[2] + " " + k[1] + " 已被其他灭火器使用！";
        }
        for (String[] k : keys) if (!blank(k[1])) e.put(k[0], k[1].trim());
        return null;
    }

    /** Which stock tab the extinguisher counts in (see the top). */
    static String kind(Store s, JSONObject e) {
        JSONObject house = s.find("storeHouse", idOf(e, "storeHouse"));
        if (house != null) return house.getIntValue("type") == 2 ? JIANXIU : XUNI;
        for (Map.Entry<String, String> k : STATUS.entrySet()) if (k.getValue().equals(e.getString("statusName"))) return k.getKey();
        return "";
    }

    /** The department the extinguisher counts for: its store's, else its contract's or repair order's. */
    static Object department(Store s, JSONObject e) {
        JSONObject house = s.find("storeHouse", idOf(e, "storeHouse")), lease = s.find("leaseExtinguisherSubForm", e.get("leaseExtinguisherSubFormId"));
        JSONObject lost = s.find("leaseExtinguisherBaseForm", e.get("lostBaseFormId")), repair = s.find(SUB, e.get("repairOrderId"));
        if (lease == null && lost != null) lease = s.find("leaseExtinguisherSubForm", idOf(lost, "leaseExtinguisherSubForm"));
        return idOf(house != null ? house : lease != null ? lease : repair != null ? repair : obj(), "department");
    }

    /** Puts the extinguisher into a store house, for a repair order (its workshop) or not. */
    static void toStore(Req r, JSONObject e, JSONObject house, JSONObject repairSub) {
        String from = where(r.store(), e);
        if (e.get("id") == null) r.store().insert("extinguisher", e);
        for (String k : new String[]{"customer", "address", "customerUserNames", "orderNum", "repairOrderId", "lostBaseFormId"}) e.remove(k);
        e.fluentPut("storeHouse", obj("id", house.get("id"))).fluentPut("repairFlag", false).fluentPut("scanTime", Store.now());
        if (repairSub != null) e.put("repairOrderId", repairSub.get("id"));
        e.put("statusName", STATUS.get(kind(r.store(), e)));
        log(r, e, 1, from, house.getString("num"), repairSub);
    }

    /** Puts a repaired extinguisher into service at the repair order's customer. */
    static void toService(Req r, JSONObject e, JSONObject sub) {
        String from = where(r.store(), e);
        e.remove("storeHouse");
        e.fluentPut("statusName", STATUS.get(FUYI)).fluentPut("repairFlag", true).fluentPut("repairOrderId", sub.get("id"))
                .fluentPut("customer", obj("id", idOf(sub, "customer"))).fluentPut("address", sub.getString("address"))
                .fluentPut("customerUserNames", sub.getString("customerUserNames")).fluentPut("orderNum", sub.getString("num"))
                .fluentPut("serviceDate", Store.today()).fluentPut("scanTime", Store.now());
        log(r, e, 2, from, where(r.store(), e), sub);
    }

    /** Marks a repair order's extinguisher lost or scrapped where it is, logging the movement. */
    static void state(Req r, JSONObject e, String kind, int logType, String target) {
        String from = where(r.store(), e);
        e.remove("storeHouse");
        e.fluentPut("statusName", STATUS.get(kind)).fluentPut("repairFlag", false).fluentPut("scanTime", Store.now());
        log(r, e, logType, from, target, r.store().find(SUB, e.get("repairOrderId")));
    }

    /** Where the extinguisher is, as the in/out log names it. */
    static String where(Store s, JSONObject e) {
        JSONObject house = s.find("storeHouse", idOf(e, "storeHouse")), customer = s.find("customer", idOf(e, "customer"));
        return house != null ? house.getString("num") : FUYI.equals(kind(s, e)) && customer != null ? "客户：" + customer.getString("name") : "";
    }

    static void log(Req r, JSONObject e, int type, String from, String to, JSONObject repairSub) {
        JSONObject me = r.user(), l = obj("serialNumber", e.getString("serialNumber"), "extinguisherId", String.valueOf(e.get("id")),
                "serviceNumber", e.getString("serviceNumber"), "cylinderNumber", e.getString("cylinderNum"), "extinguisherTypeId", idOf(e, "extinguisherType"),
                "extinguisherTypeName", typeName(r.store(), e), "sourceStoreHouseNum", from, "targetStoreHouseNum", to,
                "actionUserName", me == null ? "" : me.getString("name"), "inOutDate", Store.now(), "type", type);
        if (repairSub != null) l.put("repairOrderId", repairSub.get("id"));
        r.store().insert("extinguisherInoutLog", l);
    }

    /** The extinguisher as the app reads it (the customer's contact point for the map when in service). */
    static JSONObject view(Store s, JSONObject e) {
        JSONObject out = s.expand(e), sub = s.find(SUB, e.get("repairOrderId"));
        if (sub == null) sub = s.find("leaseExtinguisherSubForm", e.get("leaseExtinguisherSubFormId"));
        if (sub != null && FUYI.equals(kind(s, e))) out.fluentPut("latitude", sub.get("latitude")).fluentPut("longitude", sub.get("longitude"));
        return out;
    }

    /** The extinguishers in a state, linked to an order or contract, filtered by param_cylinderNumber; newest first. */
    static List<JSONObject> extinguishers(Req r, String classType, String link, String id) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : r.store().table("extinguisher")) {
            if (classType.equals(kind(r.store(), e)) && same(id, e.get(link))
                    && (blank(r.p("param_cylinderNumber")) || String.valueOf(e.getString("cylinderNum")).contains(r.p("param_cylinderNumber")))) rows.add(0, view(r.store(), e));
        }
        return rows;
    }

    /** How many extinguishers of a type went into (1) or out of (2) the workshop for a repair order, by the in/out log. */
    static int moved(Store s, Object subId, Object typeId, int type) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject l : s.table("extinguisherInoutLog")) {
            if (same(subId, l.get("repairOrderId")) && same(typeId, l.get("extinguisherTypeId")) && l.getIntValue("type") == type
                    && !"报废".equals(l.getString("targetStoreHouseNum"))) ids.add(l.getString("extinguisherId"));
        }
        return ids.size();
    }

    /** A warning for an extinguisher whose type the repair order's items do not hold. */
    static String ordered(Store s, JSONObject sub, JSONObject e) {
        for (JSONObject i : s.table("repairExtinguisherItem")) if (same(sub.get("id"), i.get("formId")) && same(idOf(i, "extinguisherType"), idOf(e, "extinguisherType"))) return "";
        return "（警告：订单条目中没有" + typeName(s, e) + "）";
    }

    static JSONObject subOf(Store s, JSONObject base) {
        return base == null ? null : s.find(SUB, idOf(base, SUB));
    }

    /**
     * Fills a repair sub-form from the posted fields (prefix "" or "repairExtinguisherSubForm."): department, region, type,
     * address, point, contacts, total, its items; the service year starts at `start`. Returns why not, or null.
     */
    static String fill(Req r, JSONObject sub, String pre, String start) {
        Store s = r.store();
        if (r.params.containsKey(pre + "department.id") && s.find("department", r.p(pre + "department.id")) == null) return "请选择网点！";
        if (r.params.containsKey(pre + "departmentRegion.id") && s.find("departmentRegion", r.p(pre + "departmentRegion.id")) == null) return "请选择区块！";
        if (r.params.containsKey(pre + "address") && blank(r.p(pre + "address"))) return "地址不能为空！";
        for (String k : new String[]{"department", "departmentRegion"}) if (r.params.containsKey(pre + k + ".id")) sub.put(k, s.ref(k, Api.typed(r.p(pre + k + ".id"))));
        for (String k : new String[]{"formType", "address", "addressAlias", "latitude", "longitude", "priceTotalAll"}) {
            if (r.params.containsKey(pre + k)) {
                if (blank(r.p(pre + k))) sub.remove(k);
                else sub.put(k, Api.typed(r.p(pre + k)));
            }
        }
        if (sub.get("priceTotalAll") instanceof Integer) sub.put("priceTotalAll", sub.getDoubleValue("priceTotalAll"));
        if (!blank(start)) {
            LocalDate d = LocalDate.parse(start.substring(0, 10));
            sub.fluentPut("startDate", d.toString()).fluentPut("endDate", d.plusYears(1).toString());
        }
        if (r.params.containsKey("param_customerUserIds")) {
            List<String> names = new ArrayList<>();
            for (Object id : Api.idList(r.p("param_customerUserIds"))) {
                JSONObject cu = s.find("customerUser", id);
                if (cu != null) names.add(cu.getString("name") + "(" + cu.getString("mphone") + ")");
            }
            sub.fluentPut("customerUserIds", r.p("param_customerUserIds")).fluentPut("customerUserNames", String.join(",", names));
        }
        if (r.params.containsKey(pre + "param_modifiedData_extinguisher")) {
            int quantity = 0;
            for (JSONObject i : Api.saveChildren(r, "repairExtinguisherItem", SUB, sub.get("id"), r.p(pre + "param_modifiedData_extinguisher"))) {
                JSONObject type = s.ref("extinguisherType", i.get("extinguisherTypeId") != null ? i.get("extinguisherTypeId") : idOf(i, "extinguisherType"));
                i.fluentPut("extinguisherType", type).fluentPut("extinguisherTypeId", type.get("id")).fluentPut("extinguisherTypeName", type.getString("name"));
                if (!String.valueOf(i.get("applyTime")).matches("\\d{4}-.*")) i.put("applyTime", Store.now());
                quantity += i.getIntValue("quantity");
            }
            sub.put("totalQuantity", quantity);
        }
        return null;
    }

    /** The base form's copies of its current sub-form's fields. */
    static void sync(Store s, JSONObject base, JSONObject sub) {
        for (String k : new String[]{"department", "departmentRegion", "address", "addressAlias", "priceTotalAll", "formType"}) {
            if (sub.get(k) == null) base.remove(k);
            else base.put(k, sub.get(k));
        }
        base.put("customer", s.ref("customer", idOf(sub, "customer")));
    }

    /** Whether a repair order passes the list's filters (stage, settlement, department, region, texts). */
    static boolean matches(Req r, JSONObject base, JSONObject sub) {
        JSONObject customer = sub.getJSONObject("customer");
        String[][] text = {{"param_num", base.getString("num") + " " + sub.getString("num")}, {"param_customerName", customer == null ? "" : customer.getString("name")},
                {"param_address", sub.getString("address") + " " + sub.getString("addressAlias")},
                {"param_mphone", (customer == null ? "" : customer.getString("mphone")) + " " + sub.getString("customerUserNames")}};
        for (String[] t : text) if (!blank(r.p(t[0])) && !String.valueOf(t[1]).contains(r.p(t[0]).trim())) return false;
        return (!r.given("param_dep_id") || same(r.p("param_dep_id"), idOf(sub, "department")))
                && (!r.given("param_dep_region_id") || same(r.p("param_dep_region_id"), idOf(sub, "departmentRegion")))
                && (!r.given("param_act_id") || r.p("param_act_id").equals(base.getString("actId")))
                && (!r.given("param_jiesuan_flag") || Boolean.parseBoolean(r.p("param_jiesuan_flag")) == sub.getBooleanValue("jiesuanFlag"));
    }

    static boolean within(double v, String a, String b) {
        double x = Double.parseDouble(a), y = Double.parseDouble(b);
        return Math.min(x, y) <= v && v <= Math.max(x, y);
    }

    /** The renewal reminder: an order in service (fwz) within contract_time_quantum days of its end date moves to xfts. */
    static void remind(Store s, Flow flow, JSONObject base, JSONObject user) {
        JSONObject sub = subOf(s, base);
        if (base == null || sub == null || !"fwz".equals(base.getString("actId")) || blank(sub.getString("endDate"))) return;
        int days = s.seed.getJSONObject("config").getIntValue("contract_time_quantum");
        if (!LocalDate.parse(sub.getString("endDate")).isAfter(LocalDate.now().plusDays(days))) {
            flow.jump(REPAIR, base.get("id"), "xfts", user != null ? user : s.find("user", 1));
        }
    }
}
