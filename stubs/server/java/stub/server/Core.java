// Backend stand-in (stubs/server): stands in for the backend's login/session, start-up and home-screen paths (api.md
// 1.3, 4.2; sections user, api, version): SMS-code login, tokens, the system cache, the version check and apk, the
// home screen's counters and the static files.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.Api.fail;
import static stub.server.Api.ok;
import static stub.server.Api.page;
import static stub.server.Api.same;

/**
 * Registers request handlers on a Backend for SMS-code login and logout, token renewal, the
 * start-up system cache, the version check and a text-only apk download, QR-code authorization of
 * another device, avatar and phone-number changes, home-screen counters and stored-file serving.
 * Most handlers read request parameters through r.p, resolve the caller with r.me, and read or
 * change rows of the Store's tables, answering through Api.ok and Api.fail. A code passes from
 * issueCode to lastCode on the same Backend, so getCode or getcodeByChangeMphone has to run before
 * phoneLogin or changeMphone.
 */
class Core {
    static void register(Backend b) {
        b.handle("/user/getCode", r -> {
            JSONObject u = r.store().userByPhone(r.p("mphone"));
            if (u == null) return fail("该手机号未注册！");
            if (!u.getBooleanValue("inServiceFlag")) return fail("该账号已停用！");
            b.issueCode(r.p("mphone"));
            ReportApi.log(r.store(), "Sms", "向" + u.getString("name") + "(" + r.p("mphone") + ")发送登录验证码");
            return ok("验证码已发送！");
        });
        b.handle("/user/phoneLogin", r -> {
            JSONObject u = r.store().userByPhone(r.p("mphone"));
            String code = b.lastCode(r.p("mphone"));
            if (u == null) return fail("该手机号未注册！");
            if (code == null || !code.equals(r.p("code", "").trim())) return fail("验证码错误！");
            ReportApi.log(r.store(), "Login", u.getString("name") + "(" + r.p("mphone") + ")登录系统");
            return ok("登录成功！", b.login(u));
        });
        b.handle("/user/getJsonUser", r -> r.user() == null ? Api.obj("errCode", 401) : r.store().expand(r.user()));
        b.handle("/user/updateNewAuthToken", r -> {
            JSONObject u = r.me();
            b.logout(r.token());
            return b.login(u);
        });
        b.handle("/user/loginout", r -> {
            b.logout(r.token());
            return ok("已退出登录！");
        });
        b.handle("/user/getSystemCache", r -> {
            r.me();
            Store s = r.store();
            JSONObject config = s.seed.getJSONObject("config");
            List<JSONObject> providers = new ArrayList<>();
            for (JSONObject u : s.table("user")) if (Store.hasRole(u, "gonghuoshang")) providers.add(s.expand(u));
            boolean memo = false;
            for (JSONObject v : s.table("version")) memo |= v.getString("name").equals(r.p("versionName")) && !Api.blank(v.getString("memo"));
            return Api.obj("allSubDepartment", s.table("department"),
                    "attendance_limit_distance", config.getInteger("attendance_limit_distance"),
                    "contract_time_quantum", config.getInteger("contract_time_quantum"),
                    "extinguisherTypes", page(s.table("extinguisherType")), "extinguisherboxTypes", page(s.table("extinguisherboxType")),
                    "leaseExtinguisherActIds", r.flow().acts("leaseExtinguisherBaseForm"),
                    "repairExtinguisherActIds", r.flow().acts("repairExtinguisherBaseForm"),
                    "customizeTaskActIds", r.flow().acts("customizeTask"), "providers", page(providers),
                    "menus", String.join(",", s.seed.getJSONArray("menus").toJavaList(String.class)), "versionMemoExist", memo);
        });

        b.handle("/api/getAndroidOaVersion", r -> latestVersion(r.store()) == null ? fail("没有版本信息！") : ok(latestVersion(r.store()).getString("name")));
        b.handle("/download/zgDataCenter.apk", r -> new Api.Bin(200, "application/vnd.android.package-archive",
                ("Stand-in apk, version " + latestVersion(r.store()).getString("name") + "\n").getBytes(UTF_8)));
        b.handle("/api/getSysConfig", r -> r.store().seed.getJSONObject("config"));
        b.handle("/api/getAllSubDepartment", r -> {
            List<JSONObject> deps = new ArrayList<>();
            for (JSONObject d : r.store().table("department")) deps.add(Api.pick(d, "id", "name"));
            return deps;
        });
        b.handle("/api/getExtinguisherTypes", r -> page(r.store().table("extinguisherType")));
        b.handle("/api/getExtinguisherboxTypes", r -> page(r.store().table("extinguisherboxType")));
        // QR login of another device: that device's pending codes are rows of table "qrLogin" {code, address, ip, state}.
        b.handle("/api/getQRCodeLoginInfo", r -> qr(r) == null ? "" : Api.pick(qr(r), "address", "ip"));
        b.handle("/user/qrCodeLogin", r -> {
            JSONObject me = r.me(), q = qr(r);
            if (q == null) return fail("二维码无效或已过期！");
            boolean accept = "true".equals(r.p("accept"));
            q.fluentPut("state", accept ? "accepted" : "refused").fluentPut("user", r.store().ref("user", me.get("id")));
            return ok(accept ? "授权成功！" : "已拒绝授权！");
        });

        // Account: the avatar (multipart `file`, kept and served by /static/uploadFile) and the phone number (a code
        // issued to the new number, printed like the login codes since the SMS gateway is outside).
        b.handle("/user/updateHeader", r -> {
            JSONObject me = r.me();
            Req.Upload file = r.files.get("file");
            if (file == null || file.data.length == 0) return fail("请选择头像图片！");
            me.put("headUrl", r.store().putFile(file));
            return ok(me.getString("headUrl"));
        });
        b.handle("/user/getcodeByChangeMphone", r -> {
            JSONObject me = r.me(), other = r.store().userByPhone(r.p("mphone"));
            if (!r.p("mphone", "").matches("1\\d{10}")) return fail("手机号格式不正确！");
            if (other != null) return fail(other == me ? "新手机号与当前手机号相同！" : "该手机号已被其他账号使用！");
            b.issueCode(r.p("mphone"));
            return ok("验证码已发送！");
        });
        b.handle("/user/changeMphone", r -> {
            JSONObject me = r.me();
            String code = b.lastCode(r.p("mphone"));
            if (code == null || !code.equals(r.p("vcode", "").trim())) return fail("验证码错误！");
            if (r.store().userByPhone(r.p("mphone")) != null) return fail("该手机号已被其他账号使用！");
            me.put("mphone", r.p("mphone"));
            return ok("手机号已修改！");
        });

        // The attendance dot asks signin in query mode (param_query_flag=true). The sign-in itself belongs to the
        // attendance area, which registers this path again and answers the query mode with Core.attendanceQuery.
        b.handle("/attendanceModule/attendance/signin", r -> "true".equals(r.p("param_query_flag")) ? attendanceQuery(r)
                : new Api.Bin(404, "text/plain", "No handler for the sign-in itself".getBytes(UTF_8)));
        b.handle("/dailyReport/needRelaseDailyReport", r -> {
            JSONObject me = r.me();
            for (JSONObject d : r.store().table("dailyReport")) {
                if (Store.today().equals(d.getString("releaseDate")) && d.get("user") instanceof JSONObject && same(me.get("id"), d.getJSONObject("user").get("id"))) return "false";
            }
            return "true";
        });
        b.handle("/officeDocument/getUnreadCount", r -> {
            Object me = r.me().get("id");
            return String.valueOf(r.store().table("officeDocument").stream()
                    .filter(d -> "已发布".equals(d.getString("actName")) && Api.idList(d.getString("viewers")).stream().noneMatch(v -> same(v, me))).count());
        });
        b.handle("/static/uploadFile", r -> {
            String path = r.p("filePath", "");
            byte[] data = r.store().files.get(path);
            String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
            return data == null ? new Api.Bin(404, "text/plain", "Not found".getBytes(UTF_8))
                    : new Api.Bin(200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream", data);
        });
    }

    /** signin's query mode: success when the user takes attendance and has no record yet for this half day. */
    static JSONObject attendanceQuery(Req r) {
        JSONObject me = r.me();
        if (!me.getBooleanValue("attendanceModuleFlag")) return fail("无需考勤");
        int half = LocalTime.now().getHour() < 12 ? 1 : 2;
        for (JSONObject a : r.store().table("attendanceModule_Attendance")) {
            if (String.valueOf(a.getString("attendanceDate")).startsWith(Store.today()) && a.getIntValue("timeType") == half
                    && a.get("user") instanceof JSONObject && same(me.get("id"), a.getJSONObject("user").get("id"))) return fail("已签到");
        }
        return ok(half == 1 ? "上午尚未签到" : "下午尚未签到");
    }

    private static JSONObject latestVersion(Store s) {
        return s.table("version").stream().max((x, y) -> x.getIntValue("id") - y.getIntValue("id")).orElse(null);
    }

    private static JSONObject qr(Req r) {
        for (JSONObject q : r.store().table("qrLogin")) {
            if (same(q.get("code"), r.p("code")) && "pending".equals(q.getString("state"))) return q;
        }
        return null;
    }
}
