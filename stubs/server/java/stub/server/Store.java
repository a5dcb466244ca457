// Backend stand-in (stubs/server): the in-memory store standing in for the backend's database: one table of fastjson
// rows per entity, seeded from stubs/server/seed.json, plus uploaded files.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {
    /** Nested-object keys that name a user without a table of their own name. */
    private static final Map<String, String> ALIAS = Map.of("owner", "user", "receiver", "user", "reviewer", "user",
            "provider", "user", "weixiuyuan", "user", "jianyanyuan", "user", "assignee", "user");

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** The seed file: config, menus, tables, processes. */
    public final JSONObject seed;
    /** Stored files by path, served at /static/uploadFile?filePath=path. */
    public final Map<String, byte[]> files = new HashMap<>();

    public Store(JSONObject seed) {
        this.seed = seed;
        JSONObject t = seed.getJSONObject("tables");
        for (String name : t.keySet()) for (Object row : t.getJSONArray(name)) insert(name, (JSONObject) row);
        for (JSONObject d : table("department")) if (!Api.blank(d.getString("sealImage"))) files.put(d.getString("sealImage"), seal());
    }

    /** A fresh store from -Dserver.seed, else stubs/server/seed.json relative to the working directory. */
    public static Store load() {
        try {
            String path = System.getProperty("server.seed", "stubs/server/seed.json");
            return new Store(JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows of an entity's table (created empty when new); "user", "department", "allotExtinguisherForm"... */
    public List<JSONObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public boolean hasTable(String entity) {
        return entity != null && tables.containsKey(entity);
    }

    /** The stored row with this id (compared as text), or null. */
    public JSONObject find(String entity, Object id) {
        if (entity == null || id == null || !tables.containsKey(entity)) return null;
        String s = String.valueOf(id);
        for (JSONObject row : tables.get(entity)) if (s.equals(String.valueOf(row.get("id")))) return row;
        return null;
    }

    /** Adds a row; a missing id or one below 1 gets the entity's next id. */
    public JSONObject insert(String entity, JSONObject row) {
        String id = String.valueOf(row.get("id"));
        if (id.matches("-?\\d{1,9}") && Integer.parseInt(id) > 0) {
            lastIds.merge(entity, Integer.parseInt(id), Math::max);
        } else if (row.get("id") == null || id.matches("-?\\d+|")) {
            row.put("id", nextId(entity));
        }
        table(entity).add(row);
        return row;
    }

    public int nextId(String entity) {
        return lastIds.merge(entity, 1, Integer::sum);
    }

    public boolean remove(String entity, Object id) {
        JSONObject row = find(entity, id);
        return row != null && table(entity).remove(row);
    }

    /** Table name of a path's entity part: "customer" → customer, "attendanceModule/rule" → attendanceModule_Rule. */
    public static String entityOf(String path) {
        String[] parts = path.split("/");
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) sb.append('_').append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
        return sb.toString();
    }

    /** The table a nested key refers to: its own name, an alias, or its last words ("targetStoreHouse" → storeHouse). */
    public String tableFor(String key) {
        if (hasTable(key)) return key;
        if (ALIAS.containsKey(key)) return ALIAS.get(key);
        for (int i = 1; i < key.length(); i++) {
            if (Character.isUpperCase(key.charAt(i))) {
                String s = Character.toLowerCase(key.charAt(i)) + key.substring(i + 1);
                if (hasTable(s)) return s;
            }
        }
        return null;
    }

    /** A copy of the row whose nested objects with an id are filled from their tables (three levels deep). */
    public JSONObject expand(JSONObject row) {
        return expand(row, 3);
    }

    private JSONObject expand(JSONObject row, int depth) {
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONObject && depth > 0) {
                JSONObject m = new JSONObject(new LinkedHashMap<>((JSONObject) v));
                JSONObject ref = find(tableFor(e.getKey()), m.get("id"));
                if (ref != null && ref != row) m.putAll(ref);
                v = expand(m, depth - 1);
            } else if (v instanceof JSONArray && depth > 0) {
                JSONArray a = new JSONArray();
                for (Object x : (JSONArray) v) a.add(x instanceof JSONObject ? expand((JSONObject) x, depth - 1) : x);
                v = a;
            }
            out.put(e.getKey(), v);
        }
        return out;
    }

    /** A reference to a stored row for nesting: a copy of it (or just the id when the row is unknown). */
    public JSONObject ref(String entity, Object id) {
        JSONObject row = find(entity, id);
        return row != null ? new JSONObject(new LinkedHashMap<>(row)) : new JSONObject().fluentPut("id", id);
    }

    public JSONObject userByPhone(String mphone) {
        for (JSONObject u : table("user")) if (mphone != null && mphone.equals(u.getString("mphone"))) return u;
        return null;
    }

    public JSONObject userByName(String username) {
        for (JSONObject u : table("user")) if (username != null && username.equals(u.getString("username"))) return u;
        return null;
    }

    /** Whether the user has the role code (one of its str_roles). */
    public static boolean hasRole(JSONObject user, String code) {
        JSONArray roles = user == null ? null : user.getJSONArray("str_roles");
        return roles != null && roles.contains(code);
    }

    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static String today() {
        return now().substring(0, 10);
    }

    /** Keeps an uploaded file and gives the path under which /static/uploadFile serves it. */
    public String putFile(Req.Upload up) {
        String name = up.filename == null || up.filename.isEmpty() ? "file" : up.filename.replaceAll("[^\\w.\\-]", "_");
        String path = "upload/" + today().replace("-", "") + "/" + (files.size() + 1) + "_" + name;
        files.put(path, up.data);
        return path;
    }

    /** A red round seal image (PNG) for the departments' sealImage paths. */
    private static byte[] seal() {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xD0, 0x10, 0x10));
        g.setStroke(new BasicStroke(8));
        g.drawOval(8, 8, 144, 144);
        g.fillPolygon(new int[]{80, 90, 113, 94, 101, 80, 59, 66, 47, 70}, new int[]{52, 72, 74, 88, 110, 98, 110, 88, 74, 72}, 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
