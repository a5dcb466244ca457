// Backend stand-in (stubs/server): the paths of purchase orders and transfers (api.md sections orderExtinguisher*,
// allotExtinguisher*, storeHouse, user/getGonghuoshang). The forms' getList/get/delete, their items' getList/delete and
// the store houses' getList are the generic ones; saving a new form starts its process (seed "processes", autoStart).
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stub.server.Api.fail;
import static stub.server.Api.ok;
import static stub.server.Api.same;

class OrderApi {
    static void register(Backend b) {
        // A supplier sees the purchase orders addressed to him.
        b.handle("/orderExtinguisherForm/getListByProvider", r -> {
            Object me = r.me().get("id");
            List<JSONObject> rows = Api.rows(r, "orderExtinguisherForm");
            rows.removeIf(f -> !(f.get("providerUser") instanceof JSONObject) || !same(me, f.getJSONObject("providerUser").get("id")));
            return Api.page(rows, r);
        });
        b.handle("/user/getGonghuoshang", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : r.store().table("user")) if (Store.hasRole(u, "gonghuoshang")) out.add(Api.pick(u, "id", "name"));
            return Api.obj("data", out);
        });
        // The transfer goes to the department of its target store house.
        b.handle("/allotExtinguisherForm/save", r -> {
            JSONObject row = Api.save(r, "allotExtinguisherForm");
            JSONObject target = row.get("targetStoreHouse") instanceof JSONObject
                    ? r.store().find("storeHouse", row.getJSONObject("targetStoreHouse").get("id")) : null;
            if (target != null && target.get("department") instanceof JSONObject) row.put("targetDepartment", target.getJSONObject("department"));
            return ok("保存成功！", String.valueOf(row.get("id")));
        });
        // A box transfer is asked for the applicant's own department.
        b.handle("/allotExtinguisherboxForm/save", r -> {
            boolean created = Api.blank(r.p("id"));
            JSONObject row = Api.save(r, "allotExtinguisherboxForm"), me = r.user();
            if (created && me != null && me.get("department") instanceof JSONObject) row.put("targetDepartment", me.getJSONObject("department"));
            return ok("保存成功！", String.valueOf(row.get("id")));
        });
        // At the general manager's approval (zjlsp) the source is filled in; the client then completes the task itself.
        b.handle("/allotExtinguisherForm/updateSourceStoreHouse", r -> {
            JSONObject row = approving(r, "allotExtinguisherForm"), source = r.store().find("storeHouse", r.p("sourceStoreHouseId"));
            if (source == null) return fail("请选择源库！");
            row.put("sourceStoreHouse", Api.obj("id", source.get("id")));
            row.put("sourceDepartment", source.getJSONObject("department"));
            return ok("保存成功！");
        });
        // The box transfer is sent from the approving general manager's department.
        b.handle("/allotExtinguisherboxForm/updateSourceDepartment", r -> {
            JSONObject row = approving(r, "allotExtinguisherboxForm");
            row.put("sourceDepartment", r.me().getJSONObject("department"));
            return ok("保存成功！");
        });
    }

    /** The form of `id` whose open task `taskId` the user may handle at its zjlsp step; else answers a failure. */
    private static JSONObject approving(Req r, String entity) {
        JSONObject row = r.store().find(entity, r.p("id")), task = r.flow().task(r.p("taskId"));
        if (row == null) throw new Api.Halt(fail("记录不存在！"));
        if (task == null || !r.flow().canSee(task, r.me()) || !same(task.get("businessId"), row.get("id")) || !"zjlsp".equals(task.getString("step"))) {
            throw new Api.Halt(fail("该任务已被处理或不存在！"));
        }
        return row;
    }
}
