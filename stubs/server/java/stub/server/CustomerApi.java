// Backend stand-in (stubs/server): the paths of customers, their responsible persons (customerUser) and the system
// users (api.md sections customer, customerUser, user, role, weixin). /customer/getList, /customerUser/getList,
// /customerUser/delete and /attendanceModule/rule/getList are the generic ones (Api).
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

import static stub.server.Api.fail;
import static stub.server.Api.ok;
import static stub.server.Api.same;

class CustomerApi {
    static void register(Backend b) {
        // A customer is saved by the app through the WeChat side's path; the new id goes back in the envelope's `id`.
        b.handle("/weixin/wxCustomer/saveBySysUser", r -> {
            r.me();
            JSONObject c = Api.save(r, "customer");
            if (c.get("department") instanceof JSONObject) c.put("departmentId", c.getJSONObject("department").get("id"));
            for (JSONObject u : r.store().table("customerUser")) if (same(u.get("customerId"), c.get("id"))) u.put("customerName", c.get("name"));
            return ok("保存成功！", String.valueOf(c.get("id"))).fluentPut("id", c.get("id"));
        });
        // A customer with contracts or repair orders stays; its responsible persons go with it.
        b.handle("/customer/delete", r -> {
            r.me();
            List<Object> ids = Api.idList(r.p("ids"));
            for (String form : new String[]{"leaseExtinguisherBaseForm", "repairExtinguisherBaseForm"}) {
                for (JSONObject f : r.store().table(form)) {
                    Object c = f.get("customer") instanceof JSONObject ? f.getJSONObject("customer").get("id") : null;
                    if (ids.stream().anyMatch(id -> same(id, c))) return fail("该客户已有合同或维修订单，不能删除！");
                }
            }
            r.store().table("customerUser").removeIf(u -> ids.stream().anyMatch(id -> same(id, u.get("customerId"))));
            return Api.delete(r, "customer");
        });
        // Multipart: id 0 creates; an ID-card image in `file` is kept and becomes certificateImage.
        b.handle("/customerUser/saveOrUpdate", r -> {
            r.me();
            JSONObject c = r.store().find("customer", r.p("customerId"));
            if (c == null) return fail("客户不存在！");
            if (r.files.get("file") != null) r.params.put("certificateImage", r.store().putFile(r.files.get("file")));
            Api.save(r, "customerUser").put("customerName", c.get("name"));
            return ok("保存成功！");
        });
        // The ID-card reader (OCR) is an outside service that is not here, so the stand-in reads only what a picture
        // carries in machine-readable form (see idCardStrip); any other picture is answered as unreadable, saying so.
        b.handle("/customerUser/uploadIdCardImage", r -> {
            r.me();
            String text = r.files.get("file") == null ? null : idCardStrip(r.files.get("file").data);
            if (text == null || !text.contains(",")) return fail("未能识别身份证信息（此处没有身份证识别服务，只读取图片下沿的数据条）！");
            return ok("识别成功！", Api.obj("idnum", text.split(",", 2)[0], "name", text.split(",", 2)[1]));
        });

        b.handle("/user/getList", r -> {
            r.me();
            List<JSONObject> rows = Api.rows(r, "user");
            if ("true".equals(r.p("param_withoutGhsFlag"))) rows.removeIf(u -> Store.hasRole(u, "gonghuoshang"));
            return Api.page(rows, r);
        });
        // The raw user; an unknown name answers plain text, which the caller takes for a failure.
        b.handle("/user/getByUserName", r -> {
            r.me();
            JSONObject u = r.store().userByName(r.p("username"));
            return u == null ? "用户不存在" : r.store().expand(u);
        });
        // role_ids ("3,7") become the role codes and names; no attendanceModule_Rule.id means no rule.
        b.handle("/user/save", r -> {
            JSONObject me = r.me();
            if (!Store.hasRole(me, "admin") && !Store.hasRole(me, "hr")) return fail("没有权限！");
            for (JSONObject u : r.store().table("user")) {
                if (same(u.get("id"), r.p("id"))) continue;
                if (same(u.get("username"), r.p("username"))) return fail("用户名已存在！");
                if (same(u.get("mphone"), r.p("mphone"))) return fail("该手机号已被其他用户使用！");
            }
            List<Object> roleIds = Api.idList(r.params.remove("role_ids"));
            JSONObject rule = r.store().find("attendanceModule_Rule", r.params.remove("attendanceModule_Rule.id"));
            JSONObject u = Api.save(r, "user");
            JSONArray codes = new JSONArray(), names = new JSONArray();
            for (Object id : roleIds) {
                JSONObject role = r.store().find("role", id);
                if (role != null) {
                    codes.add(role.getString("ename"));
                    names.add(role.getString("name"));
                }
            }
            u.fluentPut("str_roles", codes).fluentPut("str_roles_name", names).put("str_role_names", String.join(",", names.toJavaList(String.class)));
            u.fluentPut("attendanceModule_Rule_id", rule == null ? null : rule.get("id")).put("attendanceModule_Rule_name", rule == null ? null : rule.get("name"));
            return ok("保存成功！");
        });
        b.handle("/user/delete", r -> {
            JSONObject me = r.me();
            if (!Store.hasRole(me, "admin") && !Store.hasRole(me, "hr")) return fail("没有权限！");
            if (Api.idList(r.p("ids")).stream().anyMatch(id -> same(id, me.get("id")))) return fail("不能删除当前登录的用户！");
            return Api.delete(r, "user");
        });
        b.handle("/role/getAllSubRole", r -> {
            r.me();
            JSONArray roles = new JSONArray();
            for (JSONObject role : r.store().table("role")) roles.add(Api.pick(role, "id", "name", "ename"));
            return roles;
        });
    }

    /**
     * The text of the data strip along a picture's lower edge, or null: square black/white cells, 32 a row across the
     * width, read from the bottom row up, each row left to right, 8 cells a byte (high bit first); a byte count, then
     * that many bytes of UTF-8 "ID number,name".
     */
    static String idCardStrip(byte[] data) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) return null;
        double cell = img.getWidth() / 32.0;
        byte[] bytes = new byte[(int) (img.getHeight() / cell) * 4];
        for (int i = 0; i < bytes.length * 8; i++) {
            int rgb = img.getRGB((int) ((i % 32 + 0.5) * cell), (int) (img.getHeight() - (i / 32 + 0.5) * cell));
            if ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255) < 384) bytes[i / 8] |= 0x80 >> (i % 8);
        }
        int n = bytes.length == 0 ? 0 : bytes[0] & 255;
        String text = n == 0 || n >= bytes.length ? null : new String(bytes, 1, n, UTF_8);
        return text == null || text.contains("\uFFFD") ? null : text;
    }
}
