// Backend stand-in (stubs/server): one request to the stand-in of the app's backend, as its handlers see it.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** A request: its path, its parameters (query, form or multipart fields, all strings), its uploaded files and its user. */
public class Req {
    public final Backend backend;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, Upload> files;
    final String cookieToken;

    /** An uploaded multipart file part. */
    public static class Upload {
        public final String field, filename, contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    Req(Backend backend, String path, Map<String, String> params, Map<String, Upload> files, String cookieToken) {
        this.backend = backend;
        this.path = path;
        this.params = params;
        this.files = files;
        this.cookieToken = cookieToken;
    }

    /** The parameter, or null when absent. */
    public String p(String name) {
        return params.get(name);
    }

    public String p(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    /** True when the parameter carries a value: not absent, empty, "-1" or "null" (the callers' "no value"). */
    public boolean given(String name) {
        return !Api.blank(params.get(name));
    }

    public int i(String name, int def) {
        String v = params.get(name);
        try {
            return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Store store() {
        return backend.store();
    }

    public Flow flow() {
        return backend.flow();
    }

    /** The auth token: the `authToken` parameter (form field or query), else the cookie of that name. */
    public String token() {
        String t = params.get("authToken");
        return t == null || t.isEmpty() ? cookieToken : t;
    }

    /** The logged-in user's stored row, or null. */
    public JSONObject user() {
        return backend.userFor(token());
    }

    /** The logged-in user's stored row; answers errCode 401 when there is none. */
    public JSONObject me() {
        JSONObject u = user();
        if (u == null) throw new Api.Halt(Api.fail("登录已失效，请重新登录！").fluentPut("errCode", 401));
        return u;
    }
}
