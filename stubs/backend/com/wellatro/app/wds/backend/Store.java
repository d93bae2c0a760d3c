// Backend stand-in for the app's HTTP API: the in-memory state it answers from (users, sessions, codes, projects, rewards, orders, ...), seeded from seed.json beside it.
package com.wellatro.app.wds.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * All state of the stand-in. Records are Gson JsonObjects whose keys are the app's field names
 * where the app reads them. Public so tests can read or change it (e.g. {@code update} to make the
 * update prompt appear); every answer is computed from it.
 */
public class Store {
    public static final String STATUS_GOING = "100";
    public static final String STATUS_ENDED = "101";
    public static final String STATUS_REFUNDING = "201";
    public static final String STATUS_WITHDRAWN = "301";

    public final String host;
    public final JsonObject seed;
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** token → user id */
    public final Map<String, String> sessions = new HashMap<>();
    /** phone → last verification code sent to it */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, JsonObject> projects = new LinkedHashMap<>();
    public final Map<String, JsonObject> topics = new LinkedHashMap<>();
    public final Map<String, JsonObject> rewards = new LinkedHashMap<>();
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public final List<JsonObject> comments = new ArrayList<>();
    public final List<JsonObject> updates = new ArrayList<>();
    public final List<JsonObject> references = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    /** messages to customer service */
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> withdraws = new ArrayList<>();
    /** "userId:projectId" */
    public final Set<String> favors = new LinkedHashSet<>();
    /** "userId>followedUserId" */
    public final Set<String> relations = new LinkedHashSet<>();
    /** project id → form record */
    public final Map<String, JsonObject> recipients = new HashMap<>();
    public final Map<String, JsonObject> fundUses = new HashMap<>();
    public final Map<String, JsonObject> withdrawAccounts = new HashMap<>();
    /** upload id (file name) → bytes, with its content type */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final Map<String, String> uploadTypes = new HashMap<>();
    /** WeChat oauth: each code used (→ its openid), access token → openid */
    public final Map<String, String> wechatCodes = new HashMap<>();
    public final Map<String, String> wechatTokens = new HashMap<>();
    /** Zhima authorisations handed out: sign → user id */
    public final Map<String, String> zhimaSigns = new HashMap<>();
    public final JsonObject advert, update, hiddenMode;
    /** every request received: path → list of its form fields */
    public final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Store(String seedText, String host) {
        this.host = host;
        this.seed = JsonParser.parseString(seedText.replace("@/", host)).getAsJsonObject();
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("ctime", fmt(now - 400L * 86400));
            if (!u.has("third")) u.add("third", new JsonObject());
            users.put(s(u, "id"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            long start = now - t.get("days_ago").getAsLong() * 86400;
            t.addProperty("start", start);
            t.addProperty("end", start + Long.parseLong(s(t, "effect_day")) * 86400);
            topics.put(s(t, "id"), t);
        }
        for (JsonElement e : seed.getAsJsonArray("projects")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            long start = now - p.get("days_ago").getAsLong() * 86400;
            p.addProperty("start", start);
            p.addProperty("end", start + p.get("days").getAsLong() * 86400);
            if (!p.has("status_code")) p.addProperty("status_code", STATUS_GOING);
            p.addProperty("if_show", "1");
            p.add("logo", arr(host + "img/p" + s(p, "id") + ".png", host + "img/p" + s(p, "id") + "b.png"));
            projects.put(s(p, "id"), p);
        }
        for (JsonElement e : seed.getAsJsonArray("rewards")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.add("rew_logo", arr(host + "img/r" + s(r, "id") + ".png"));
            rewards.put(s(r, "id"), r);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long t = now - o.get("days_ago").getAsLong() * 86400 - 3600;
            o.addProperty("ctime", t);
            if (o.get("paid").getAsBoolean()) o.addProperty("pay_time", t + 60);
            orders.put(s(o, "order_id"), o);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("id", newId());
            c.addProperty("ctime", now - c.get("hours_ago").getAsLong() * 3600);
            c.addProperty("parent", "0");
            comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("updates")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("id", newId());
            u.addProperty("ctime", now - u.get("hours_ago").getAsLong() * 3600);
            updates.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("realname")) users.get(s(u, "id")).get("realname").getAsJsonObject().addProperty("ctime", fmt(now - 100L * 86400));
        }
        advert = seed.getAsJsonObject("advert").deepCopy();
        advert.addProperty("start_time", String.valueOf(now - advert.get("start_days_ago").getAsLong() * 86400));
        advert.addProperty("end_time", String.valueOf(now + advert.get("end_days_ahead").getAsLong() * 86400));
        advert.remove("start_days_ago");
        advert.remove("end_days_ahead");
        update = seed.getAsJsonObject("update_info").deepCopy();
        update.addProperty("ctime", fmt(now - 86400));
        hiddenMode = seed.getAsJsonObject("hidden_mode").deepCopy();
    }

    // ---- small helpers ----

    /**
     * Unix seconds of the wall clock. Not System.currentTimeMillis(): under Robolectric that call
     * is redirected to its fake clock, while the app compares times with the JDK's own clock.
     */
    public static long now() {
        return Instant.now().getEpochSecond();
    }

    public static String fmt(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.replace(",", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The string value of key, "" when absent or null. */
    public static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    static JsonArray arr(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static JsonArray arr(List<? extends JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    /** Splits an app image list ("a;b;c") into a JSON array. */
    static JsonArray pics(String joined) {
        JsonArray a = new JsonArray();
        if (joined != null) for (String p : joined.split(";")) if (!p.trim().isEmpty()) a.add(p.trim());
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) o.add((String) kv[i], null);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    /** page_index is a row offset, page_rows a count (the app's paging). */
    static <T> List<T> page(List<T> all, Map<String, String> p, int defRows) {
        int from = (int) num(p.getOrDefault("page_index", "0"));
        int rows = p.containsKey("page_rows") ? (int) num(p.get("page_rows")) : defRows;
        if (from < 0) from = 0;
        if (rows <= 0) rows = defRows;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- users ----

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : users.values()) if (!mobile.isEmpty() && mobile.equals(s(u, "mobile"))) return u;
        return null;
    }

    /** platform: 1 weibo, 2 qq, 4 wechat (the app's login types). */
    static String platformKey(String platform) {
        switch (platform) {
            case "1": return "weibo";
            case "2": return "qq";
            case "4": return "weixin";
            default: return null;
        }
    }

    JsonObject userByOpenid(String key, String openid) {
        for (JsonObject u : users.values()) {
            JsonObject t = u.getAsJsonObject("third");
            if (t.has(key) && openid.equals(s(t.getAsJsonObject(key), "openid"))) return u;
        }
        return null;
    }

    JsonObject newUser(String mobile, String nickname, String icon) {
        String id = newId();
        JsonObject u = obj("id", id, "username", "wds_" + (mobile.isEmpty() ? id : mobile), "nickname", nickname,
                "mobile", mobile, "country_code", "86", "password", "", "icon", icon, "gender", "", "birthday", "",
                "user_content", "", "province", "", "city", "", "town", "", "status", "1", "ctime", fmt(now()));
        u.add("third", new JsonObject());
        users.put(id, u);
        return u;
    }

    String showName(JsonObject u) {
        return s(u, "nickname").isEmpty() ? s(u, "username") : s(u, "nickname");
    }

    String realnameStatus(JsonObject u) {
        return u.has("realname") ? s(u.getAsJsonObject("realname"), "if_show") : "-1";
    }

    static String statusDesc(String status) {
        switch (status) {
            case "1": return "已认证";
            case "0": return "审核中";
            case "2": return "未通过";
            default: return "未认证";
        }
    }

    /** The user as the login answers carry it (bean UserInfo), with the session token. */
    JsonObject userInfo(JsonObject u, String token) {
        JsonObject o = obj("id", s(u, "id"), "username", s(u, "username"), "nickname", s(u, "nickname"),
                "gender", s(u, "gender"), "birthday", s(u, "birthday"), "icon", s(u, "icon"),
                "user_content", s(u, "user_content"), "tel", s(u, "mobile"), "mobile", s(u, "mobile"),
                "email", "", "token", token, "platform", "android", "status", s(u, "status"), "ctime", s(u, "ctime"),
                "province", s(u, "province"), "city", s(u, "city"), "town", s(u, "town"),
                "country_code", s(u, "country_code"), "is_new_user", b(u, "is_new") ? "1" : "0",
                "realname", u.has("realname") ? s(u.getAsJsonObject("realname"), "realname") : "",
                "realname_status", realnameStatus(u),
                "realname_info_status", obj("status", realnameStatus(u), "desc", statusDesc(realnameStatus(u))),
                "zhima_auth_status", b(u, "zhima") ? "true" : "false",
                "back_num", String.valueOf(backedProjects(s(u, "id")).size()),
                "post_num", String.valueOf(projectsOf(s(u, "id"), false).size()));
        return o;
    }

    /** A user as lists show one (comment, backer, order rows). */
    JsonObject userBrief(String uid) {
        JsonObject u = users.get(uid);
        return obj("id", uid, "user_id", uid, "username", s(u, "username"), "nickname", showName(u),
                "icon", s(u, "icon"), "icon_src", s(u, "icon"), "gender", s(u, "gender"),
                "province", s(u, "province"), "city", s(u, "city"), "town", s(u, "town"));
    }

    // ---- projects ----

    List<JsonObject> paidOrders(Predicate<JsonObject> filter) {
        return orders.values().stream().filter(o -> b(o, "paid") && filter.test(o))
                .sorted(Comparator.comparingLong((JsonObject o) -> o.get("pay_time").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    double raised(String pid) {
        return paidOrders(o -> pid.equals(s(o, "pro_id"))).stream().mapToDouble(o -> num(s(o, "money"))).sum();
    }

    int backerCount(String pid) {
        return (int) paidOrders(o -> pid.equals(s(o, "pro_id"))).stream().map(o -> s(o, "user_id")).distinct().count();
    }

    List<JsonObject> projectsOf(String uid, boolean withOffline) {
        List<JsonObject> l = projects.values().stream()
                .filter(p -> uid.equals(s(p, "user_id")) && (withOffline || "1".equals(s(p, "if_show"))))
                .collect(Collectors.toList());
        newestFirst(l);
        return l;
    }

    List<JsonObject> backedProjects(String uid) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject o : paidOrders(o -> uid.equals(s(o, "user_id")))) ids.add(s(o, "pro_id"));
        return ids.stream().map(projects::get).filter(p -> p != null).collect(Collectors.toList());
    }

    static void newestFirst(List<JsonObject> l) {
        l.sort(Comparator.comparingLong((JsonObject p) -> p.get("start").getAsLong()).reversed()
                .thenComparing((JsonObject p) -> -num(s(p, "id"))));
    }

    /** The running state: a going project whose time is up counts as ended. */
    String statusCode(JsonObject p) {
        String code = s(p, "status_code");
        if (STATUS_GOING.equals(code) && p.get("end").getAsLong() <= now()) return STATUS_ENDED;
        return code;
    }

    String statusText(JsonObject p) {
        if (!"1".equals(s(p, "if_show"))) return "已下线";
        switch (statusCode(p)) {
            case STATUS_GOING: return "进行中";
            case STATUS_REFUNDING: return "退款中";
            case STATUS_WITHDRAWN: return "已提现";
            default: return "已结束";
        }
    }

    int commentCount(String pid, boolean all) {
        return (int) comments.stream().filter(c -> pid.equals(s(c, "pro_id")) && (all || "0".equals(s(c, "parent")))).count();
    }

    String fundUseText(JsonObject p) {
        for (JsonElement e : seed.getAsJsonArray("fund_use_list"))
            if (s(e.getAsJsonObject(), "key").equals(s(p, "fund_use"))) return s(e.getAsJsonObject(), "title");
        return "";
    }

    /** The project as list rows carry it (bean ResponseProjectList.ProjectItem, also BackProduct). */
    JsonObject projectItem(JsonObject p) {
        String pid = s(p, "id");
        JsonObject owner = users.get(s(p, "user_id"));
        String raised = money(raised(pid));
        String goal = money(num(s(p, "goal")));
        JsonArray logo = p.getAsJsonArray("logo");
        String first = logo.size() > 0 ? logo.get(0).getAsString() : "";
        long start = p.get("start").getAsLong(), end = p.get("end").getAsLong();
        return obj("id", pid, "category", s(p, "category"), "pro_type", s(p, "category"), "pro_tag", "",
                "ctime", fmt(start), "start_time", fmt(start), "end_time", fmt(end),
                "duration", String.valueOf((end - start) / 86400), "if_show", s(p, "if_show"),
                "nickname", showName(owner), "c_username", showName(owner), "user_id", s(p, "user_id"),
                "status", statusText(p), "status_code", statusCode(p), "all_amount", raised, "goal", goal,
                "format_all_amount", raised, "format_goal", goal, "pay_count", String.valueOf(backerCount(pid)),
                "name", s(p, "name"), "content", s(p, "content"), "des", s(p, "content"),
                "first_logo", first, "first_figure", first, "logo", logo.deepCopy(),
                "province", s(p, "province"), "city", s(p, "city"), "town", s(p, "town"),
                "type_id", s(p, "category"), "if_remit", "0", "if_withdraw", b(p, "withdrawn") ? "1" : "0",
                "if_refund", STATUS_REFUNDING.equals(statusCode(p)) ? "1" : "0",
                "fund_use", s(p, "fund_use"), "fund_use_text", fundUseText(p),
                "all_comment_count", String.valueOf(commentCount(pid, true)),
                "comment_count", String.valueOf(commentCount(pid, false)),
                "moxi_post_id", pid, "topic_id", s(p, "topic_id"), "flag", "0", "list_num", "0",
                "telephone", owner != null ? s(owner, "mobile") : "",
                "realname_info_status", obj("status", realnameStatus(owner), "desc", statusDesc(realnameStatus(owner))));
    }

    /** The owner's actions on a created project (ProjectManageDialog's buttons). */
    JsonArray buttons(JsonObject p) {
        JsonArray a = new JsonArray();
        String code = statusCode(p);
        a.add(obj("id", "share", "title", "分享"));
        if (STATUS_GOING.equals(code)) {
            a.add(obj("id", "update", "title", "发布动态"));
            a.add(obj("id", "reward", "title", "管理回报"));
            a.add(obj("id", "edit", "title", "编辑项目"));
            a.add(obj("id", "auth", "title", "完善认证"));
            a.add(obj("id", "withdraw", "title", "提现"));
            a.add(obj("id", "refund", "title", "结束并退款"));
        } else if (STATUS_ENDED.equals(code)) {
            a.add(obj("id", "withdraw", "title", "提现"));
        }
        return a;
    }

    JsonObject topicItem(JsonObject t) {
        String tid = s(t, "id");
        double raised = projects.values().stream().filter(p -> tid.equals(s(p, "topic_id")))
                .mapToDouble(p -> raised(s(p, "id"))).sum();
        long start = t.get("start").getAsLong(), end = t.get("end").getAsLong();
        boolean going = end > now();
        JsonObject owner = users.get(s(t, "user_id"));
        return obj("id", tid, "topic", s(t, "topic"), "des", s(t, "des"), "content", s(t, "des"), "intro", s(t, "intro"),
                "logo", s(t, "logo"), "first_logo", s(t, "logo"), "first_figure", s(t, "logo"),
                "category", s(t, "category"), "goal", s(t, "goal"), "all_amount", money(raised), "new_all_amount", money(raised),
                "active_nums", String.valueOf(topicProjects(tid).size()), "ctime", fmt(start), "effect_time", fmt(start),
                "effect_day", s(t, "effect_day"), "end_time", fmt(end), "has_started", "1",
                "remaining_hours", String.valueOf(Math.max(0, (end - now()) / 3600)),
                "if_recommend", b(t, "recommend") ? "1" : "0", "if_show", "1", "sort", tid, "tag", "", "type", "1",
                "status", going ? "进行中" : "已结束", "user_id", s(t, "user_id"), "user_name", showName(owner),
                "c_username", showName(owner), "pro_share_title", s(t, "topic"), "pro_share_des", s(t, "des"), "unit_key", "");
    }

    List<JsonObject> topicProjects(String tid) {
        List<JsonObject> l = projects.values().stream()
                .filter(p -> tid.equals(s(p, "topic_id")) && "1".equals(s(p, "if_show"))).collect(Collectors.toList());
        newestFirst(l);
        return l;
    }

    JsonObject rewardItem(JsonObject r) {
        String rid = s(r, "id");
        int back = paidOrders(o -> rid.equals(s(o, "rew_id"))).size();
        return obj("id", rid, "money", money(num(s(r, "money"))), "title", s(r, "title"), "content", s(r, "content"),
                "reward_day", s(r, "reward_day"), "tips", "", "rew_logo", r.getAsJsonArray("rew_logo").deepCopy(),
                "back_count", String.valueOf(back), "num", s(r, "num").isEmpty() ? "0" : s(r, "num"),
                "if_address", s(r, "if_address").isEmpty() ? "0" : s(r, "if_address"),
                "actual_fund", money(num(s(r, "money"))));
    }

    List<JsonObject> rewardsOf(String pid) {
        return rewards.values().stream().filter(r -> pid.equals(s(r, "pro_id")))
                .sorted(Comparator.comparingDouble(r -> num(s(r, "money")))).collect(Collectors.toList());
    }

    /** Backers of a project, one row per user (bean ResponseProductBackerList.ProductBacker). */
    List<JsonObject> backers(String pid) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        Map<String, Set<String>> days = new HashMap<>();
        for (JsonObject o : paidOrders(o -> pid.equals(s(o, "pro_id")))) {
            String uid = s(o, "user_id");
            JsonObject row = rows.computeIfAbsent(uid, k -> {
                JsonObject r = userBrief(k);
                r.addProperty("time", fmt(o.get("pay_time").getAsLong()));
                r.addProperty("back_money", "0");
                return r;
            });
            row.addProperty("back_money", money(num(s(row, "back_money")) + num(s(o, "money"))));
            days.computeIfAbsent(uid, k -> new TreeSet<>()).add(day(o.get("pay_time").getAsLong()));
        }
        for (Map.Entry<String, JsonObject> e : rows.entrySet()) {
            e.getValue().addProperty("total_back_amount", s(e.getValue(), "back_money"));
            e.getValue().addProperty("total_back_days", String.valueOf(days.get(e.getKey()).size()));
        }
        return new ArrayList<>(rows.values());
    }

    Set<String> backDays(String uid, String pid) {
        Set<String> days = new TreeSet<>();
        for (JsonObject o : paidOrders(o -> uid.equals(s(o, "user_id")) && pid.equals(s(o, "pro_id"))))
            days.add(day(o.get("pay_time").getAsLong()));
        return days;
    }

    /** An order row (beans ResponseUserOrderList.UserOrder and ResponseProductOrderList.ProductOrder). */
    JsonObject orderRow(JsonObject o) {
        JsonObject p = projects.get(s(o, "pro_id"));
        JsonObject row = p != null ? projectItem(p) : new JsonObject();
        JsonObject u = userBrief(s(o, "user_id"));
        String m = money(num(s(o, "money")));
        long t = o.has("pay_time") ? o.get("pay_time").getAsLong() : o.get("ctime").getAsLong();
        String logo = s(row, "first_logo");
        row.addProperty("logo", logo);
        row.addProperty("id", s(o, "pro_id"));
        row.addProperty("pro_id", s(o, "pro_id"));
        row.addProperty("order_id", s(o, "order_id"));
        row.addProperty("user_id", s(o, "user_id"));
        row.addProperty("username", s(u, "nickname"));
        row.addProperty("nickname", s(u, "nickname"));
        row.addProperty("icon", s(u, "icon"));
        row.addProperty("order_amount", m);
        row.addProperty("new_order_amount", m);
        row.addProperty("back_money", m);
        row.addProperty("new_back_money", m);
        row.addProperty("money", m);
        row.addProperty("order_time", fmt(t));
        row.addProperty("time", fmt(t));
        row.addProperty("new_pay_time", fmt(t));
        row.addProperty("pay_type", s(o, "pay"));
        row.addProperty("rew_id", s(o, "rew_id"));
        row.addProperty("order_status", b(o, "paid") ? "1" : "0");
        JsonObject r = rewards.get(s(o, "rew_id"));
        row.addProperty("reward_title", r != null ? s(r, "title") : "");
        row.addProperty("reward_content", r != null ? s(r, "content") : "");
        return row;
    }

    /** The state of a project's forms: -1 none, 0 in review, 1 approved, 2 rejected. */
    static String formStatus(JsonObject form) {
        return form == null ? "-1" : s(form, "if_show");
    }

    JsonObject shareInfo(String type, JsonObject p, JsonObject t, String viewerUid) {
        JsonObject sh = seed.getAsJsonObject("share");
        boolean topic = p == null;
        String id = topic ? s(t, "id") : s(p, "id");
        String name = topic ? s(t, "topic") : s(p, "name");
        String title = (topic ? s(sh, "topic_title") : s(sh, "title")).replace("{name}", name);
        String content = (topic ? s(sh, "topic_content") : s(sh, "content")).replace("{name}", name);
        String url = (topic ? s(sh, "topic_url") : s(sh, "url")).replace("{id}", id);
        if (!viewerUid.isEmpty()) url = url + "?from=" + viewerUid + "&type=" + type;
        String pay = s(sh, "pay_content").replace("{name}", name);
        String img = topic ? s(t, "logo") : p.getAsJsonArray("logo").get(0).getAsString();
        return obj("share_title", title, "content", content, "share_url", url, "share_img", img,
                "qr_code", host + "img/qr_" + (topic ? "t" : "p") + id + ".png",
                "qq_title", title, "qq_url", url, "qqzone_title", title, "qqzone_url", url, "qqzone_content", content,
                "wx_title", title, "wx_url", url, "wx_content", content, "weibo_content", content + " " + url,
                "weibo_name", name, "weibo_url", url, "sms_content", content + " " + url, "sms_url", url,
                "pay_qqzone_title", title, "pay_wx_title", title, "pay_qqzone_content", pay, "pay_qq_content", pay,
                "pay_sms_content", pay + " " + url, "pay_weibo_content", pay + " " + url, "pay_wx_content", pay,
                "shareType", type, "shareContentType", topic ? "topic" : "project", "shareContentId", id);
    }
}
