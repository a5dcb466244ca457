// Backend stand-in (stubs/server): helpers of the stand-in's handlers: the JsonResult envelope, PageList paging, and
// the backend's generic getList/get/save/delete of any entity (api.md 1.2, 1.4, 4.1).
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Api {
    /** Page size when a list request sends no `limit`: such callers expect the whole list. */
    public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;
    /** Fields filled on create, by entity, as the models show them: times with now, user fields, a number. */
    static final Map<String, String> STAMPS = new HashMap<>();
    /** The child table of each parent's `param_modifiedData*` list. */
    static final Map<String, String> CHILDREN = new LinkedHashMap<>();

    static {
        for (String line : new String[]{
                "allotExtinguisherForm allotExtinguisherboxForm orderExtinguisherForm orderExtinguisherboxForm repairExtinguisherBaseForm leaseExtinguisherBaseForm businessRecord: applyTime applyUser num",
                "allotExtinguisherItem allotExtinguisherboxItem orderExtinguisherItem orderExtinguisherboxItem: applyTime applyUser",
                "leaseExtinguisherItem leaseExtinguisherboxItem repairExtinguisherItem leaseExtinguisherHuifangLog repairExtinguisherBaozhangForm maintenanceItem extinguisherAbnormalReport sysMsg: applyTime",
                "leaseExtinguisherSubForm repairExtinguisherSubForm percentage: applyTime num",
                "customizeTask: applyTime applyUser applyUserId applyUserName num",
                "officeDocument: releaseTime releaseUser lastModifiedTime num",
                "dailyReport: releaseTime releaseDate user lastModifiedTime",
                "dailyReportComment contractAttachment: releaseTime user",
                "customer: addTime lastModifyTime applyUserId",
                "customerUser: addTime lastModifyTime",
                "userStateTimequantum: releaseTime user userId num",
                "attendanceModule_Attendance: user num lastModifiedTime",
                "attendanceModule_Rule: releaseTime releaseUserName",
                "invoice: num", "version: releaseTime"}) {
            String[] p = line.split(": ");
            for (String e : p[0].split(" ")) STAMPS.put(e, p[1]);
        }
        for (String line : new String[]{
                "allotExtinguisherForm.param_modifiedData allotExtinguisherItem",
                "allotExtinguisherboxForm.param_modifiedData allotExtinguisherboxItem",
                "orderExtinguisherForm.param_modifiedData orderExtinguisherItem",
                "orderExtinguisherboxForm.param_modifiedData orderExtinguisherboxItem",
                "leaseExtinguisherSubForm.param_modifiedData_extinguisher leaseExtinguisherItem",
                "leaseExtinguisherSubForm.param_modifiedData_extinguisherbox leaseExtinguisherboxItem",
                "repairExtinguisherSubForm.param_modifiedData_extinguisher repairExtinguisherItem",
                "leaseExtinguisherHuifangLog.param_modifiedData_abnormal_item leaseExtinguisherAbnormalItem",
                "repairExtinguisherBaozhangForm.param_modifiedData_abnormal_item repairExtinguisherBaozhangItem",
                "businessRecord.param_modifiedData_business_record_item businessRecordItem"}) {
            CHILDREN.put(line.split(" ")[0], line.split(" ")[1]);
        }
    }

    private Api() {
    }

    /** Thrown by a handler to answer with `body` at once. */
    public static class Halt extends RuntimeException {
        final Object body;

        public Halt(Object body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    /** A raw response: status, content type, bytes. */
    public static class Bin {
        final int status;
        final String type;
        final byte[] data;

        public Bin(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    // ---- envelope, paging, values ----

    public static JSONObject ok(String message) {
        return obj("success", true, "message", message);
    }

    /** Success with `data`, JSON-encoded into a string unless it is one. */
    public static JSONObject ok(String message, Object data) {
        return ok(message).fluentPut("data", data instanceof String ? data : json(data));
    }

    public static JSONObject fail(String message) {
        return obj("success", false, "message", message);
    }

    /** An ordered object of key/value pairs. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A PageList (or ListView) of all rows: {"totalRecord":n,"data":[...]}. */
    public static JSONObject page(List<?> rows) {
        return obj("totalRecord", rows.size(), "data", new JSONArray(new ArrayList<>(rows)));
    }

    /** The PageList of the page `start`/`limit` (defaults 0 / DEFAULT_LIMIT); totalRecord counts all rows. */
    public static JSONObject page(List<?> rows, Req r) {
        int start = Math.min(Math.max(0, r.i("start", 0)), rows.size()), limit = Math.max(0, r.i("limit", DEFAULT_LIMIT));
        return page(rows.subList(start, Math.min(rows.size(), start + limit))).fluentPut("totalRecord", rows.size());
    }

    public static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static boolean isJson(String s) {
        return s.trim().startsWith("{") || s.trim().startsWith("[");
    }

    /** The callers' "no value": null, empty, "-1", "null". */
    public static boolean blank(String v) {
        return v == null || v.trim().isEmpty() || v.equals("-1") || v.equals("null");
    }

    /** Whether two ids are the same (compared as text). */
    public static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** A posted string as stored: true/false as Boolean, plain integers and decimals as numbers, else the text. */
    public static Object typed(String v) {
        if (v == null) return null;
        if (v.equals("true") || v.equals("false")) return Boolean.valueOf(v);
        if (v.matches("-?(0|[1-9]\\d{0,8})")) return Integer.valueOf(v);
        if (v.matches("-?(0|[1-9]\\d{0,12})\\.\\d+")) return Double.valueOf(v);
        return v;
    }

    /** The ids of a comma list, e.g. "3,7" → [3, 7]. */
    public static List<Object> idList(String s) {
        List<Object> out = new ArrayList<>();
        for (String x : blank(s) ? new String[0] : s.split(",")) if (!x.trim().isEmpty()) out.add(typed(x.trim()));
        return out;
    }

    /** Only the named fields of a row, e.g. pick(user, "id", "name"). */
    public static JSONObject pick(JSONObject row, String... fields) {
        JSONObject out = obj();
        for (String f : fields) if (row.get(f) != null) out.put(f, row.get(f));
        return out;
    }

    // ---- generic getList / get / save / delete ----

    /**
     * The entity's rows (expanded) that pass the request's `param_*` filters, ordered by `sort` (default newest first;
     * a form's child rows in the order entered). A filter names a field ("param_act_id" → actId), x.id for "xId"/"xIds"
     * (dep → department, depRegion → departmentRegion; on child rows the parent link formId), or x.y ("customerName"
     * → customer.name); ids match one of a comma list, booleans and numbers by value, text by substring,
     * param_keyword any text. A filter that no row has a field for is not applied.
     */
    public static List<JSONObject> rows(Req r, String entity) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : r.store().table(entity)) rows.add(r.store().expand(row));
        for (Map.Entry<String, String> f : r.params.entrySet()) {
            String k = f.getKey(), v = f.getValue().trim();
            if (!k.startsWith("param_") || k.startsWith("param_modifiedData") || blank(v)) continue;
            String name = camel(k.substring(6));
            if (name.equals("keyword")) {
                rows.removeIf(row -> !hasText(row, v, 2));
                continue;
            }
            Function<JSONObject, Object> field = resolve(rows, name);
            boolean id = name.endsWith("Id") || name.endsWith("Ids");
            if (field != null) rows.removeIf(row -> !matches(field.apply(row), v, id));
        }
        String prop = "id";
        boolean asc = CHILDREN.containsValue(entity);
        if (r.p("sort", "").trim().startsWith("[")) {
            JSONObject s = JSON.parseArray(r.p("sort")).getJSONObject(0);
            prop = s.getString("property");
            asc = "ASC".equalsIgnoreCase(s.getString("direction"));
        }
        String p = prop;
        Comparator<JSONObject> c = Comparator.comparing(row -> row.get(p), Api::compare);
        rows.sort(asc ? c : c.reversed());
        return rows;
    }

    public static JSONObject list(Req r, String entity) {
        return page(rows(r, entity), r);
    }

    /** The row of `id`, expanded, at top level. */
    public static Object get(Req r, String entity) {
        JSONObject row = r.store().find(entity, r.p("id"));
        return row == null ? fail("记录不存在！") : r.store().expand(row);
    }

    /** The generic save answered with the envelope; `id` and `data` carry the row's id. */
    public static Object saved(Req r, String entity) {
        JSONObject row = save(r, entity);
        return ok("保存成功！", String.valueOf(row.get("id"))).fluentPut("id", row.get("id"));
    }

    /**
     * Generic save: `id` -1/0/absent creates, else only the posted fields change; dotted params set nested objects
     * (`department.id=3` refers to department 3, `-1` clears it); top-level `param_modifiedData*` lists replace the
     * child rows; an autoStart process starts on create. Returns the stored row.
     */
    public static JSONObject save(Req r, String entity) {
        Store store = r.store();
        String id = r.p("id");
        boolean created = blank(id) || id.equals("0");
        JSONObject row = created ? obj() : store.find(entity, id);
        if (row == null) throw new Halt(fail("记录不存在！"));
        List<String> keys = new ArrayList<>(r.params.keySet());
        keys.sort(Comparator.comparing((String k) -> !k.endsWith(".id")).thenComparing(k -> k.split("\\.").length));
        for (String k : keys) {
            if (!Arrays.asList("id", "authToken", "sort", "start", "limit").contains(k) && !k.substring(k.lastIndexOf('.') + 1).startsWith("param_")) {
                set(store, row, k.split("\\."), r.p(k));
            }
        }
        if (created) store.insert(entity, row);
        stamp(store, entity, row, r.user(), created);
        for (String k : r.params.keySet()) {
            if (k.startsWith("param_modifiedData")) {
                saveChildren(r, CHILDREN.getOrDefault(entity + "." + k, entity.replaceAll("Form$", "Item")), entity, row.get("id"), r.p(k));
            }
        }
        JSONObject def = r.flow().autoStart(entity);
        if (created && def != null && r.user() != null) r.flow().start(def.getString("key"), row.get("id"), r.user());
        return row;
    }

    /** Sets row.a.b.c = v; a nested `x.id` refers to row x of its table. */
    private static void set(Store store, JSONObject row, String[] path, String v) {
        JSONObject o = row;
        for (int i = 0; i < path.length - 1; i++) {
            if (path[i + 1].equals("id") && i + 2 == path.length) {
                if (blank(v)) o.remove(path[i]);
                else o.put(path[i], store.ref(store.tableFor(path[i]), typed(v)));
                return;
            }
            if (o.getJSONObject(path[i]) == null) o.put(path[i], obj());
            o = o.getJSONObject(path[i]);
        }
        o.put(path[path.length - 1], typed(v));
    }

    /** Fills the entity's STAMPS fields of a row on create (lastModif* also on update); num is the date and the id. */
    public static void stamp(Store store, String entity, JSONObject row, JSONObject user, boolean created) {
        for (String f : STAMPS.getOrDefault(entity, "").split(" ")) {
            if (f.isEmpty() || !(created ? row.get(f) == null : f.startsWith("lastModif"))) continue;
            Object v = f.endsWith("Time") ? Store.now() : f.equals("releaseDate") ? Store.today()
                    : f.equals("num") ? Store.today().replace("-", "") + String.format("%03d", row.getIntValue("id"))
                    : user == null ? null : f.endsWith("serId") ? user.get("id") : f.endsWith("serName") ? user.getString("name")
                    : store.ref("user", user.get("id"));
            if (v != null) row.put(f, v);
        }
    }

    /**
     * Saves a posted JSON list as the children of a parent: id -1 rows are added, the others updated, the parent's
     * former children not in the list removed. Each keeps the link `formId` (and `parentEntity: {id}` where the child
     * model names its parent, e.g. allotExtinguisherItem.allotExtinguisherForm).
     */
    public static List<JSONObject> saveChildren(Req r, String child, String parentEntity, Object parentId, String json) {
        Store store = r.store();
        List<JSONObject> kept = new ArrayList<>();
        for (Object o : blank(json) ? new JSONArray() : JSON.parseArray(json)) {
            JSONObject item = (JSONObject) o, row = store.find(child, item.get("id"));
            boolean created = row == null;
            if (created) {
                item.remove("id");
                row = obj();
            } else {
                // A row that exists keeps the stamps written here, whatever the app posts for them.
                for (String f : STAMPS.getOrDefault(child, "").split(" ")) item.remove(f);
            }
            row.putAll(item);
            row.put("formId", parentId);
            if (child.equals(parentEntity.replaceAll("Form$", "Item"))) row.put(parentEntity, obj("id", parentId));
            if (created) store.insert(child, row);
            stamp(store, child, row, r.user(), created);
            kept.add(row);
        }
        store.table(child).removeIf(row -> same(parentId, row.get("formId")) && kept.stream().noneMatch(k -> k == row));
        return kept;
    }

    /** Generic delete by `ids` (comma list) or `id`; the rows' children and open tasks go too. */
    public static Object delete(Req r, String entity) {
        int n = 0;
        for (Object id : idList(r.given("ids") ? r.p("ids") : r.p("id"))) {
            if (!r.store().remove(entity, id)) continue;
            n++;
            for (Map.Entry<String, String> c : CHILDREN.entrySet()) {
                if (c.getKey().startsWith(entity + ".")) r.store().table(c.getValue()).removeIf(row -> same(id, row.get("formId")));
            }
            r.flow().drop(entity, id);
        }
        return n > 0 ? ok("删除成功！") : fail("删除失败，记录不存在！");
    }

    // ---- filters ----

    /** "dep_region_id" → "depRegionId". */
    static String camel(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '_' && i + 1 < s.length()) sb.append(Character.toUpperCase(s.charAt(++i)));
            else sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /** How a filter name reads a row (see rows()); null when no row has such a field. */
    static Function<JSONObject, Object> resolve(List<JSONObject> rows, String name) {
        List<Function<JSONObject, Object>> ways = new ArrayList<>();
        ways.add(row -> row.get(name));
        String base = name.replaceAll("Ids?$", "");
        boolean id = !base.equals(name);
        if (id) {
            String obj = base.equals("dep") ? "department" : base.equals("depRegion") ? "departmentRegion" : base;
            ways.add(row -> row.get(obj + "Id"));
            ways.add(row -> row.get(obj) instanceof JSONObject ? row.getJSONObject(obj).get("id") : null);
        }
        for (int i = 1; i < name.length(); i++) {
            if (Character.isUpperCase(name.charAt(i))) {
                String obj = name.substring(0, i), field = Character.toLowerCase(name.charAt(i)) + name.substring(i + 1);
                ways.add(row -> row.get(obj) instanceof JSONObject ? row.getJSONObject(obj).get(field) : null);
            }
        }
        if (id) ways.add(row -> row.get("formId"));
        for (Function<JSONObject, Object> way : ways) {
            for (JSONObject row : rows) if (way.apply(row) != null) return way;
        }
        return null;
    }

    static boolean matches(Object actual, String v, boolean id) {
        if (actual == null) return false;
        String a = String.valueOf(actual);
        if (id) return Arrays.asList(v.split("\\s*,\\s*")).contains(a);
        if (actual instanceof Boolean) return a.equalsIgnoreCase(v);
        if (actual instanceof Number) return v.matches("-?[\\d.]+") && new BigDecimal(a).compareTo(new BigDecimal(v)) == 0;
        return a.contains(v);
    }

    private static boolean hasText(Object o, String v, int depth) {
        if (o instanceof String) return ((String) o).contains(v);
        if (depth > 0 && o instanceof Map) {
            for (Object x : ((Map<?, ?>) o).values()) if (hasText(x, v, depth - 1)) return true;
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
}
