// Backend stand-in (stubs/server): stands in for the backend's workflow engine (api.md 4.3): the processes of seed.json,
// their instances and tasks, and the paths /mytask/*, /taskWatch/*, /diagram/getActInstances, /processDefinition/*.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.Api.blank;
import static stub.server.Api.obj;
import static stub.server.Api.same;

/**
 * A process (seed "processes") names the entity of its business rows, a default task form and its steps; the first
 * step is entered on start. A step has a key (the task's taskDfKey and the row's actId), desc (task name, actName),
 * sortnum (actSort), optional form, who handles it (role: any user with that role claims it; who: "starter", "users"
 * (the users given at start: one task each, or one claimable task with queue) or a user field of the row such as
 * "providerUser") and next: the step entered for each value of the result variable `var` ("*" for any value);
 * "end:label" ends the process (actId "end", actName label, plus the process's `ends` fields for that label). A step
 * with neither role nor who is a waiting stage without a task (e.g. fwz), left by jump().
 */
public class Flow {
    /** Told after each move of a process: the business row, the step entered (or "end:label"), the variables. */
    public interface Listener {
        void moved(JSONObject row, String target, Map<String, String> vars, JSONObject user);
    }

    private final Store store;
    private final JSONObject processes;
    private final Map<String, List<Listener>> listeners = new HashMap<>();

    Flow(Store store) {
        this.store = store;
        this.processes = store.seed.getJSONObject("processes");
        for (String k : processes.keySet()) processes.getJSONObject(k).put("key", k);
    }

    public JSONObject def(String key) {
        if (processes.getJSONObject(key) == null) throw new IllegalArgumentException("No process " + key);
        return processes.getJSONObject(key);
    }

    public JSONObject step(JSONObject def, String key) {
        for (Object s : def.getJSONArray("steps")) if (key.equals(((JSONObject) s).getString("key"))) return (JSONObject) s;
        throw new IllegalArgumentException("No step " + key + " in " + def.getString("key"));
    }

    /** The process that the generic save starts when it creates a row of the entity, or null. */
    JSONObject autoStart(String entity) {
        for (String k : processes.keySet()) {
            JSONObject d = processes.getJSONObject(k);
            if (entity.equals(d.getString("entity")) && d.getBooleanValue("autoStart")) return d;
        }
        return null;
    }

    public void listen(String key, Listener l) {
        listeners.computeIfAbsent(key, k -> new ArrayList<>()).add(l);
    }

    public JSONObject start(String key, Object businessId, JSONObject starter) {
        return start(key, businessId, starter, new JSONObject());
    }

    /**
     * Starts process `key` for the business row (its open tasks are cancelled) at the first step. opts: users
     * (JSONArray of user ids for who=users), queue (Boolean), description (the tasks' description text).
     */
    public JSONObject start(String key, Object businessId, JSONObject starter, JSONObject opts) {
        JSONObject def = def(key), pi = instance(def, businessId, starter, opts);
        drop(def.getString("entity"), businessId);
        enter(pi, def.getJSONArray("steps").getJSONObject(0).getString("key"), new HashMap<>(), starter);
        return pi;
    }

    /** Moves the row's latest instance of `key` (a new one if none) to `target` (a step or "end:label"), cancelling open tasks. */
    public JSONObject jump(String key, Object businessId, String target, JSONObject user) {
        JSONObject def = def(key), pi = null;
        for (JSONObject p : store.table("processInstance")) {
            if (key.equals(p.getString("key")) && same(businessId, p.get("businessId"))) pi = p;
        }
        if (pi == null) pi = instance(def, businessId, user, new JSONObject());
        drop(def.getString("entity"), businessId);
        pi.put("ended", false);
        JSONObject row = store.find(def.getString("entity"), businessId);
        if (row != null) row.put("processInstanceId", String.valueOf(pi.get("id")));
        enter(pi, target, new HashMap<>(), user);
        return pi;
    }

    private JSONObject instance(JSONObject def, Object businessId, JSONObject starter, JSONObject opts) {
        JSONObject pi = obj("key", def.getString("key"), "entity", def.getString("entity"), "businessId", Api.typed(String.valueOf(businessId)),
                "starter", starter.get("id"), "startTime", Store.now(), "ended", false, "queue", opts.getBooleanValue("queue"),
                "users", opts.getJSONArray("users") == null ? new JSONArray() : opts.getJSONArray("users"), "description", opts.getString("description"));
        store.insert("processInstance", pi);
        JSONObject row = store.find(def.getString("entity"), businessId);
        if (row != null) row.put("processInstanceId", String.valueOf(pi.get("id")));
        return pi;
    }

    private void enter(JSONObject pi, String target, Map<String, String> vars, JSONObject user) {
        JSONObject def = def(pi.getString("key")), row = store.find(def.getString("entity"), pi.get("businessId"));
        if (target.startsWith("end")) {
            String label = target.contains(":") ? target.substring(target.indexOf(':') + 1) : "已结束";
            pi.fluentPut("ended", true).fluentPut("endTime", Store.now()).fluentPut("endLabel", label);
            if (row != null) {
                row.fluentPut("actId", "end").fluentPut("actName", label).fluentPut("actSort", 999);
                JSONObject ends = def.getJSONObject("ends");
                if (ends != null && ends.getJSONObject(label) != null) row.putAll(ends.getJSONObject(label));
            }
        } else {
            JSONObject st = step(def, target);
            if (row != null) row.fluentPut("actId", target).fluentPut("actName", st.getString("desc")).fluentPut("actSort", st.getInteger("sortnum"));
            if (st.getString("role") != null || st.getString("who") != null) createTasks(pi, st, row);
        }
        for (Listener l : listeners.getOrDefault(pi.getString("key"), Collections.emptyList())) l.moved(row, target, vars, user);
    }

    private void createTasks(JSONObject pi, JSONObject st, JSONObject row) {
        JSONObject t = obj("piId", pi.get("id"), "key", pi.getString("key"), "step", st.getString("key"), "entity", pi.getString("entity"),
                "businessId", pi.get("businessId"), "createTime", Store.now(), "state", "open", "role", st.getString("role"));
        List<Object> users = new ArrayList<>();
        String who = st.getString("who");
        if ("starter".equals(who)) users.add(pi.get("starter"));
        else if ("users".equals(who) && pi.getBooleanValue("queue")) t.put("candidates", pi.getJSONArray("users"));
        else if ("users".equals(who)) users.addAll(pi.getJSONArray("users"));
        else if (who != null && row != null && row.get(who) instanceof JSONObject) users.add(row.getJSONObject(who).get("id"));
        List<String> assignees = new ArrayList<>();
        for (Object id : users) if (store.find("user", id) != null) assignees.add(store.find("user", id).getString("username"));
        if (assignees.isEmpty()) store.insert("task", t);
        for (String a : assignees) store.insert("task", obj().fluentPutAll(t).fluentPut("assignee", a));
    }

    /**
     * Completes an open task with its result variables (named without the p_B_/p_S_ prefix: "result", "htqrresult")
     * and moves the process on once no other task of that step is open. Returns null, or why it cannot complete.
     */
    public String complete(JSONObject task, Map<String, String> vars, JSONObject user) {
        JSONObject st = step(def(task.getString("key")), task.getString("step")), next = st.getJSONObject("next");
        String var = st.getString("var"), value = var == null ? null : vars.get(var);
        String target = next == null ? null : next.getString(value != null && next.containsKey(value) ? value : "*");
        if (target == null) return "缺少处理结果（" + var + "），不能提交！";
        task.fluentPut("state", "done").fluentPut("endTime", Store.now()).fluentPut("doneBy", user.getString("username")).fluentPut("vars", vars);
        for (JSONObject t : store.table("task")) {
            if ("open".equals(t.getString("state")) && same(t.get("piId"), task.get("piId")) && t.getString("step").equals(task.getString("step"))) return null;
        }
        enter(store.find("processInstance", task.get("piId")), target, vars, user);
        return null;
    }

    public JSONObject task(Object id) {
        return store.find("task", id);
    }

    /** The open task of a business row (at `step` unless null), or null. */
    public JSONObject openTask(String entity, Object businessId, String step) {
        for (JSONObject t : store.table("task")) {
            if ("open".equals(t.getString("state")) && entity.equals(t.getString("entity")) && same(businessId, t.get("businessId"))
                    && (step == null || step.equals(t.getString("step")))) return t;
        }
        return null;
    }

    /** Cancels the open tasks of a business row (deleted, or its process restarted or moved). */
    public void drop(String entity, Object businessId) {
        for (JSONObject t = openTask(entity, businessId, null); t != null; t = openTask(entity, businessId, null)) {
            t.fluentPut("state", "cancelled").fluentPut("endTime", Store.now());
        }
    }

    /** Whether the user may see, claim and open the task: its assignee, or (unclaimed) a candidate user or role holder. */
    public boolean canSee(JSONObject task, JSONObject user) {
        if (task == null || user == null || !"open".equals(task.getString("state"))) return false;
        if (!blank(task.getString("assignee"))) return task.getString("assignee").equals(user.getString("username"));
        JSONArray c = task.getJSONArray("candidates");
        if (c != null && c.stream().anyMatch(id -> same(id, user.get("id")))) return true;
        for (String role : String.valueOf(task.getString("role")).split(",")) if (Store.hasRole(user, role.trim())) return true;
        return false;
    }

    /** The user's open tasks (assigned or claimable), newest first. */
    public List<JSONObject> tasks(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : store.table("task")) if (canSee(t, user)) out.add(0, t);
        return out;
    }

    /** The task as the app's MyTask. */
    public JSONObject myTask(JSONObject t) {
        JSONObject def = def(t.getString("key")), st = step(def, t.getString("step"));
        String desc = describe(store.find("processInstance", t.get("piId")));
        return obj("id", String.valueOf(t.get("id")), "dfKey", def.getString("key"), "dfName", def.getString("name"),
                "processInstancId", String.valueOf(t.get("piId")), "taskName", st.getString("desc"), "taskDfKey", st.getString("key"),
                "businessObject", obj("id", Api.typed(String.valueOf(t.get("businessId"))), "description", desc),
                "createTime", t.getString("createTime"), "desc", desc, "assignee", blank(t.getString("assignee")) ? "" : t.getString("assignee"),
                "identityLinks", candidates(t), "form", st.getString("form") != null ? st.getString("form") : def.getString("form"),
                "sortnum", st.getInteger("sortnum"), "needApprove", st.getBooleanValue("needApprove"));
    }

    /** The task description: the given one, else the row's number and title/content/customer, and the starter. */
    private String describe(JSONObject pi) {
        if (pi.getString("description") != null) return pi.getString("description");
        JSONObject row = store.find(pi.getString("entity"), pi.get("businessId")), starter = store.find("user", pi.get("starter"));
        StringBuilder sb = new StringBuilder();
        if (row != null) {
            row = store.expand(row);
            String what = row.getString("title") != null ? row.getString("title") : row.getString("content");
            if (what == null && row.get("customer") instanceof JSONObject) what = row.getJSONObject("customer").getString("name");
            for (String s : new String[]{row.getString("num"), what}) if (!blank(s)) sb.append(s.length() > 30 ? s.substring(0, 30) + "…" : s).append(' ');
        }
        return sb.append("申请人：").append(starter == null ? "" : starter.getString("name")).toString();
    }

    /** Who may claim the task, as text: role names and candidate user names. */
    private String candidates(JSONObject t) {
        List<String> names = new ArrayList<>();
        for (String role : String.valueOf(t.getString("role")).split(",")) {
            for (JSONObject r : store.table("role")) if (role.trim().equals(r.getString("ename"))) names.add(r.getString("name"));
        }
        JSONArray c = t.getJSONArray("candidates");
        for (Object id : c == null ? new JSONArray() : c) if (store.find("user", id) != null) names.add(store.find("user", id).getString("name"));
        return String.join(",", names);
    }

    /** The history of a process instance as ActInstance rows, newest first. */
    public JSONArray history(Object piId) {
        JSONArray out = new JSONArray();
        JSONObject pi = store.find("processInstance", piId);
        if (pi == null) return out;
        out.add(act("开始", store.find("user", pi.get("starter")), "", pi.getString("startTime"), pi.getString("startTime")));
        for (JSONObject t : store.table("task")) {
            if (!same(piId, t.get("piId"))) continue;
            String name = step(def(t.getString("key")), t.getString("step")).getString("desc");
            out.add(act("cancelled".equals(t.getString("state")) ? name + "（已取消）" : name,
                    store.userByName(t.getString(t.containsKey("doneBy") ? "doneBy" : "assignee")), candidates(t), t.getString("createTime"), t.getString("endTime")));
        }
        if (pi.getBooleanValue("ended")) out.add(act(pi.getString("endLabel"), null, "", pi.getString("endTime"), pi.getString("endTime")));
        Collections.reverse(out);
        return out;
    }

    private JSONObject act(String name, JSONObject user, String candidate, String start, String end) {
        JSONObject a = obj("activityName", name, "assignee", user == null ? null : store.expand(user), "candidate", candidate, "startTime", start);
        if (end != null) {
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            Duration d = Duration.between(LocalDateTime.parse(start, f), LocalDateTime.parse(end, f));
            a.fluentPut("endTime", end).fluentPut("durationInMillis", d.toMillis()).fluentPut("durationTimeStr", (d.toDays() > 0 ? d.toDays() + "天" : "")
                    + (d.toHours() > 0 ? d.toHoursPart() + "小时" : "") + (d.toMinutes() > 0 ? d.toMinutesPart() + "分" : "") + d.toSecondsPart() + "秒");
        }
        return a;
    }

    /** The stages of an entity (the steps of its processes by sortnum, then "end") as a ListView of ActImpDocs. */
    public JSONObject acts(String entity) {
        Map<String, JSONObject> acts = new LinkedHashMap<>();
        for (String k : processes.keySet()) {
            JSONObject d = processes.getJSONObject(k);
            if (!entity.equals(d.getString("entity"))) continue;
            for (Object o : d.getJSONArray("steps")) {
                JSONObject s = (JSONObject) o;
                acts.putIfAbsent(s.getString("key"), obj("name", s.getString("key"), "desc", s.getString("desc"), "sortnum", s.getInteger("sortnum"),
                        "needApprove", s.getBooleanValue("needApprove"), "form", s.getString("form") != null ? s.getString("form") : d.getString("form")));
            }
        }
        List<JSONObject> list = new ArrayList<>(acts.values());
        list.sort((a, b) -> a.getInteger("sortnum") - b.getInteger("sortnum"));
        list.add(obj("name", "end", "desc", "已结束", "sortnum", 999, "needApprove", false));
        // The contract and repair-order search dialogs offer this list as it is: its first entry is "any stage".
        if (entity.endsWith("BaseForm")) list.add(0, obj("name", "", "desc", "", "sortnum", 0, "needApprove", false));
        return Api.page(list);
    }

    /** The result variables of a request: p_B_result=true → result, p_S_htqrresult=ok → htqrresult. */
    public static Map<String, String> vars(Req r) {
        Map<String, String> vars = new LinkedHashMap<>();
        r.params.forEach((k, v) -> {
            if (k.matches("p_[A-Z]_.+")) vars.put(k.substring(4), v);
        });
        return vars;
    }

    private static List<JSONObject> myTasks(Req r, List<JSONObject> tasks) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : tasks) out.add(r.flow().myTask(t));
        return out;
    }

    static void register(Backend b) {
        b.handle("/mytask/getList", r -> Api.page(myTasks(r, r.flow().tasks(r.me())), r));
        b.handle("/mytask/getTaskCount", r -> String.valueOf(r.flow().tasks(r.me()).size()));
        b.handle("/mytask/claim", r -> {
            JSONObject me = r.me(), t = r.flow().task(r.p("id"));
            if (t == null || !"open".equals(t.getString("state"))) return Api.fail("该任务已被处理或不存在！");
            if (!blank(t.getString("assignee")) && !t.getString("assignee").equals(me.getString("username"))) return Api.fail("该任务已被他人签收！");
            if (!r.flow().canSee(t, me)) return Api.fail("您没有签收该任务的权限！");
            t.put("assignee", me.getString("username"));
            return Api.ok("签收成功！", r.flow().myTask(t));
        });
        b.handle("/mytask/check", r -> {
            JSONObject t = r.flow().task(r.p("id"));
            return r.flow().canSee(t, r.me()) ? Api.ok("", r.flow().myTask(t)) : Api.fail("该任务已被处理或不存在！");
        });
        b.handle("/mytask/complete", r -> {
            JSONObject me = r.me(), t = r.flow().task(r.p("id"));
            if (t == null || !"open".equals(t.getString("state"))) return Api.fail("该任务已被处理或不存在！");
            if (!me.getString("username").equals(t.getString("assignee"))) return Api.fail(blank(t.getString("assignee")) ? "请先签收该任务！" : "该任务已由他人办理！");
            if (r.given("taskDfKey") && !r.p("taskDfKey").equals(t.getString("step"))) return Api.fail("任务环节已变化，请刷新后重试！");
            String err = r.flow().complete(t, vars(r), me);
            return err == null ? Api.ok("提交成功！") : Api.fail(err);
        });
        b.handle("/mytask/unclaim", r -> {
            JSONObject t = r.flow().task(r.p("taskId")), to = r.store().userByName(r.p("username"));
            if (!r.flow().canSee(t, r.me())) return Api.fail("该任务已被处理或不存在！");
            if (to == null) return Api.fail("请选择转办人员！");
            t.put("assignee", to.getString("username"));
            return Api.ok("任务已转办给" + to.getString("name") + "！");
        });
        b.handle("/user/getUnclaimUserQueueByRole", r -> {
            String role = r.p("roleCode", "");
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : r.store().table("user")) {
                if (u.getBooleanValue("inServiceFlag") && (role.isEmpty() ? !Store.hasRole(u, "gonghuoshang") : Store.hasRole(u, role))) {
                    users.add(Api.pick(u, "id", "username", "name", "mphone"));
                }
            }
            return Api.page(users);
        });
        b.handle("/diagram/getActInstances", r -> r.flow().history(r.p("piId")));
        b.handle("/taskWatch/getList", r -> {
            r.me();
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject t : r.store().table("task")) {
                if ("open".equals(t.getString("state")) && (blank(r.p("userName")) || r.p("userName").equals(t.getString("assignee")))) open.add(0, t);
            }
            return Api.page(myTasks(r, open), r);
        });
        b.handle("/taskWatch/checkExist", r -> {
            JSONObject t = r.flow().task(r.p("taskId"));
            return t != null && "open".equals(t.getString("state")) ? Api.ok("") : Api.fail("该任务已经不存在！");
        });
        b.handle("/processDefinition/getLeaseExtinguisherActIds", r -> r.flow().acts("leaseExtinguisherBaseForm"));
        b.handle("/processDefinition/getRepairExtinguisherActIds", r -> r.flow().acts("repairExtinguisherBaseForm"));
        b.handle("/processDefinition/getCustomizeTaskActIds", r -> r.flow().acts("customizeTask"));
    }
}
