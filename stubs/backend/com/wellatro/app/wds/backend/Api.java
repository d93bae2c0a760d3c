// Backend stand-in for the app's HTTP API: the handler of each path, computing its answer from the request and the Store.
package com.wellatro.app.wds.backend;

import static com.wellatro.app.wds.backend.Store.arr;
import static com.wellatro.app.wds.backend.Store.b;
import static com.wellatro.app.wds.backend.Store.fmt;
import static com.wellatro.app.wds.backend.Store.money;
import static com.wellatro.app.wds.backend.Store.now;
import static com.wellatro.app.wds.backend.Store.num;
import static com.wellatro.app.wds.backend.Store.obj;
import static com.wellatro.app.wds.backend.Store.page;
import static com.wellatro.app.wds.backend.Store.pics;
import static com.wellatro.app.wds.backend.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.wellatro.app.wds.backend.Backend.Fail;
import com.wellatro.app.wds.backend.Backend.Handler;
import com.wellatro.app.wds.backend.Backend.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The paths the app calls, each answered from the request and the Store. */
final class Api {
    /**
     * Access class of a path, applied by on: OPEN paths go into the backend's open set, LOGIN and
     * UPLOAD paths into its login set, and UPLOAD paths also into uploadPaths. OPTIONAL paths join
     * none of these sets, so their handlers check the caller themselves where they need one, as
     * zhima_score does.
     */
    private enum Level { OPEN, OPTIONAL, LOGIN, UPLOAD }

    /**
     * The backend whose route table and path sets on() fills.
     */
    private final Backend b;
    /**
     * The backend's store, taken once at construction; every handler below reads and changes this
     * one shared state.
     */
    private final Store st;

    private Api(Backend b) {
        this.b = b;
        this.st = b.store;
    }

    private void on(String path, Level level, Handler h) {
        b.routes.put(path, h);
        if (level == Level.OPEN) b.open.add(path);
        if (level == Level.LOGIN || level == Level.UPLOAD) b.login.add(path);
        if (level == Level.UPLOAD) b.uploadPaths.add(path);
    }

    /**
     * The constructor is private, so routes exist only through this call, which builds one Api
     * bound to b and registers each group of paths in turn.
     */
    static void register(Backend b) {
        Api a = new Api(b);
        a.start();
        a.account();
        a.user();
        a.lists();
        a.projects();
        a.manage();
        a.forms();
    }

    // ---- helpers ----

    private static String need(Req r, String key, String message) {
        // An empty value counts as missing: the handler stops with Fail carrying message, so
        // callers get a value back only when it is non-empty.
        String v = r.get(key);
        if (v.isEmpty()) throw new Fail(message);
        return v;
    }

    /**
     * An unknown or absent pro_id fails here, so handlers can use the result without a null check.
     */
    private JsonObject project(Req r) {
        JsonObject p = st.projects.get(r.get("pro_id"));
        if (p == null) throw new Fail("项目不存在");
        return p;
    }

    /** The project of pro_id, which the session's user must own. */
    private JsonObject own(Req r) {
        // Existence is checked first, so an unknown project reports that it does not exist rather
        // than failing the owner test; the owner test compares the session's uid with the
        // project's user_id.
        JsonObject p = project(r);
        if (!r.uid.equals(s(p, "user_id"))) throw new Fail("只有项目发起人可以操作");
        return p;
    }

    /**
     * Whole-string match of 5 to 15 ASCII digits: 13800000000 passes, while +8613800000000 and
     * 138-0000 fail.
     */
    private static boolean validPhone(String phone) {
        return phone.matches("\\d{5,15}");
    }

    /** Checks the code sent to the phone; a used code is gone. */
    private void checkCode(String phone, String verify, boolean consume) {
        // Only the latest code from send_vcode is held per phone. With consume false
        // (verify_user_exist) the code stays valid, so the app can check it first and then send it
        // again to a binding path, which consumes it.
        if (verify.isEmpty()) throw new Fail("请输入验证码");
        if (!verify.equals(st.codes.get(phone))) throw new Fail("验证码错误");
        if (consume) st.codes.remove(phone);
    }

    /** Opens a session for the user and answers its UserInfo. */
    private JsonObject login(JsonObject u) {
        // Each login makes a fresh token mapped to the user's id; this method removes no earlier
        // token of the same user from sessions.
        String token = st.newToken();
        st.sessions.put(token, s(u, "id"));
        return st.userInfo(u, token);
    }

    /**
     * Cuts all with page, using the request's parameters and rows as the page size, then renders
     * only the kept items, so render never runs on items outside the page.
     */
    private JsonArray rows(List<JsonObject> all, Req r, int rows, java.util.function.Function<JsonObject, JsonObject> render) {
        return arr(page(all, r.p, rows).stream().map(render).collect(Collectors.toList()));
    }

    /**
     * Reduces each seed entry of the list named key to its key and title, dropping any other
     * fields the seed holds.
     */
    private JsonArray selector(String key) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            a.add(obj("key", s(o, "key"), "title", s(o, "title")));
        }
        return a;
    }

    /**
     * Answers the title of the first seed entry whose key matches, or an empty string when none
     * matches.
     */
    private String selectorTitle(String list, String key) {
        for (JsonElement e : st.seed.getAsJsonArray(list))
            if (s(e.getAsJsonObject(), "key").equals(key)) return s(e.getAsJsonObject(), "title");
        return "";
    }

    /**
     * Null means the user has no binding under this platform key; the user object must already
     * hold a third object.
     */
    private JsonObject third(JsonObject u, String key) {
        JsonObject t = u.getAsJsonObject("third");
        return t.has(key) ? t.getAsJsonObject(key) : null;
    }

    /**
     * An unsupported platform fails before anything is written. An existing binding under the same
     * key is replaced whole, so binding_time restarts at each bind, not only last_auth_time.
     */
    private void bindThird(JsonObject u, Req r) {
        String key = Store.platformKey(r.get("platform"));
        if (key == null) throw new Fail("不支持的第三方平台");
        u.getAsJsonObject("third").add(key, obj("openid", r.get("openid"), "unionid", r.get("unionid"),
                "nickname", r.get("nickname"), "icon", r.get("icon"), "platform", r.get("platform"),
                "user_id", s(u, "id"), "binding_time", fmt(now()), "last_auth_time", fmt(now())));
    }

    // ---- start & navigation ----

    private void start() {
        // The advert is answered as a deep copy, so the store's own object is never handed out.
        on("main/advert", Level.OPEN, r -> st.advert.deepCopy());
        on("comm/statistics", Level.OPEN, r -> "");
        on("main/update_version_info", Level.OPTIONAL, r -> {
            JsonObject u = st.update.deepCopy();
            double mine = num(r.get("version_code"));
            // Order matters: a client at or above version_code gets -1 (no update) before the
            // minimum is checked; below min_version_code gives 1, anything between gives 0. With
            // version_code 20 and min 15, client 20 gives -1, 10 gives 1 and 17 gives 0.
            u.addProperty("update_state", mine >= num(s(u, "version_code")) ? "-1" : mine < num(s(u, "min_version_code")) ? "1" : "0");
            return u;
        });
        on("main/hidden_mode", Level.OPTIONAL, r -> st.hiddenMode.deepCopy());
        on("main/banner_list", Level.OPTIONAL, r -> {
            JsonArray a = new JsonArray();
            int i = 0;
            for (JsonElement e : st.seed.getAsJsonArray("banners")) {
                // Copied so the added fields stay out of the seed; sort numbers run 1, 2, 3 in
                // seed order and ctime is set one day (86400 seconds) before now.
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("recom_pic", s(o, "pic_url"));
                o.addProperty("if_recommend", "1");
                o.addProperty("if_show", "1");
                o.addProperty("sort", String.valueOf(++i));
                o.addProperty("ctime", fmt(now() - 86400));
                a.add(o);
            }
            return a;
        });
        on("main/share_info", Level.OPTIONAL, r -> {
            JsonObject p = st.projects.get(r.get("pro_id"));
            JsonObject t = st.topics.get(r.get("topic_id"));
            // A project takes precedence: the topic is passed on only when no project matches
            // pro_id, and the request fails only when neither id matches.
            if (p == null && t == null) throw new Fail("分享内容不存在");
            return st.shareInfo(r.get("type"), p, p == null ? t : null, r.uid);
        });
    }

    // ---- account ----

    private void account() {
        on("account/send_vcode", Level.OPEN, r -> {
            String phone = r.get("phone");
            if (!validPhone(phone)) throw new Fail("请输入正确的手机号");
            // Replaces any earlier code for this phone, so only the most recent code passes
            // checkCode.
            st.codes.put(phone, st.newCode());
            return "";
        });
        on("account/np_login", Level.OPEN, r -> {
            String phone = r.get("phone");
            if (!validPhone(phone)) throw new Fail("请输入正确的手机号");
            checkCode(phone, r.get("verify"), true);
            JsonObject u = st.userByMobile(phone);
            // Login and sign-up in one: an unknown phone gets a new user flagged is_new, which
            // update_person_info and the icon upload clear once nickname and icon are both set.
            if (u == null) {
                u = st.newUser(phone, "", "");
                u.addProperty("is_new", true);
            }
            return login(u);
        });
        on("account/login", Level.OPEN, r -> {
            String phone = need(r, "phone", "请输入手机号");
            JsonObject u = st.userByMobile(phone);
            if (u == null) throw new Fail("该手机号尚未注册");
            // A user whose stored password is empty cannot log in this way, even with an empty
            // password in the request.
            if (s(u, "password").isEmpty() || !s(u, "password").equals(r.get("password"))) throw new Fail("密码错误");
            return login(u);
        });
        on("account/binding_info", Level.OPEN, r -> {
            String key = Store.platformKey(r.get("platform"));
            // openid is checked before the platform, so an empty openid reports an authorization
            // failure even for an unsupported platform, and an unsupported platform then counts as
            // not bound.
            String openid = need(r, "openid", "授权失败");
            JsonObject u = key == null ? null : st.userByOpenid(key, openid);
            if (u == null) throw new Fail("该账号尚未绑定手机号");
            bindThird(u, r);
            return login(u);
        });
        on("account/verify_user_exist", Level.OPEN, r -> {
            String phone = r.get("account");
            if (!validPhone(phone)) throw new Fail("请输入正确的手机号");
            // The code is checked but kept, so the same code can follow into binding_exist_user or
            // binding_new_user; the answer is the string true or false, not a boolean.
            checkCode(phone, r.get("verify"), false);
            return st.userByMobile(phone) != null ? "true" : "false";
        });
        on("account/binding_exist_user", Level.OPEN, r -> {
            String phone = r.get("phone");
            // The code is consumed before the user and binding checks, so a request that fails
            // further down has still used up its code.
            checkCode(phone, r.get("verify"), true);
            JsonObject u = st.userByMobile(phone);
            if (u == null) throw new Fail("该手机号尚未注册");
            String key = Store.platformKey(r.get("platform"));
            JsonObject bound = key == null ? null : third(u, key);
            // Binding the same openid again is allowed and refreshes the binding; a different
            // openid already bound for this platform fails with code -301.
            if (bound != null && !s(bound, "openid").equals(r.get("openid"))) throw new Fail("该手机号已绑定其他账号", "-301");
            bindThird(u, r);
            return login(u);
        });
        on("account/binding_new_user", Level.OPEN, r -> {
            String phone = r.get("account");
            if (!validPhone(phone)) throw new Fail("请输入正确的手机号");
            checkCode(phone, r.get("verify"), true);
            // -301 marks a phone that is already registered; the openid check comes next, so one
            // third-party account cannot end up on two users.
            if (st.userByMobile(phone) != null) throw new Fail("该手机号已注册，请直接登录", "-301");
            String key = Store.platformKey(r.get("platform"));
            if (key != null && st.userByOpenid(key, r.get("openid")) != null) throw new Fail("该账号已绑定其他手机号");
            JsonObject u = st.newUser(phone, r.get("nickname"), r.get("icon"));
            u.addProperty("password", r.get("password"));
            bindThird(u, r);
            return login(u);
        });
        on("account/update_mobile", Level.LOGIN, r -> {
            String phone = r.get("phone");
            if (!validPhone(phone)) throw new Fail("请输入正确的手机号");
            checkCode(phone, r.get("verify"), true);
            JsonObject other = st.userByMobile(phone);
            // Comparing by reference lets users set their own current number again; any other
            // holder of the number blocks the change with -301.
            if (other != null && other != r.user) throw new Fail("该手机号已被其他账号绑定", "-301");
            r.user.addProperty("mobile", phone);
            // An empty country_code defaults to 86.
            r.user.addProperty("country_code", r.get("country_code").isEmpty() ? "86" : r.get("country_code"));
            return st.userInfo(r.user, r.token);
        });
        on("account/api_binding", Level.LOGIN, r -> {
            String key = Store.platformKey(r.get("platform"));
            if (key == null) throw new Fail("不支持的第三方平台");
            need(r, "openid", "授权失败");
            JsonObject other = st.userByOpenid(key, r.get("openid"));
            // Re-binding an account the caller already holds is allowed and overwrites the stored
            // binding.
            if (other != null && other != r.user) throw new Fail("该账号已绑定其他用户");
            bindThird(r.user, r);
            return "";
        });
        on("account/api_unbinding", Level.LOGIN, r -> {
            String key = Store.platformKey(r.get("platform"));
            // An unsupported platform and a missing binding give the same failure.
            if (key == null || third(r.user, key) == null) throw new Fail("尚未绑定该账号");
            r.user.getAsJsonObject("third").remove(key);
            return "";
        });
    }

    // ---- user ----

    private void user() {
        on("user/baseinfo", Level.OPTIONAL, r -> {
            // An empty to_user_id means the caller's own profile.
            String tid = r.get("to_user_id").isEmpty() ? r.uid : r.get("to_user_id");
            JsonObject u = st.users.get(tid);
            if (u == null) throw new Fail("用户不存在");
            // me decides what is private: mobile, tel and realname are filled only when users view
            // themselves.
            boolean me = tid.equals(r.uid);
            int orders = st.paidOrders(o -> tid.equals(s(o, "user_id"))).size();
            double backMoney = st.paidOrders(o -> tid.equals(s(o, "user_id"))).stream().mapToDouble(o -> num(s(o, "money"))).sum();
            int created = st.projectsOf(tid, me).size();
            // Favors are kept as user:project strings and follows as follower>followed strings;
            // the separator in the prefix or suffix keeps user 9 from matching 19:5 or 7>19.
            int favors = (int) st.favors.stream().filter(f -> f.startsWith(tid + ":")).count();
            int fans = (int) st.relations.stream().filter(x -> x.endsWith(">" + tid)).count();
            int idols = (int) st.relations.stream().filter(x -> x.startsWith(tid + ">")).count();
            // relation is 1 when the caller follows this user, 0 otherwise.
            String relation = st.relations.contains(r.uid + ">" + tid) ? "1" : "0";
            JsonObject base = obj("id", tid, "username", s(u, "username"), "nickname", st.showName(u),
                    "icon", s(u, "icon"), "gender", s(u, "gender"), "birthday", s(u, "birthday"),
                    "user_content", s(u, "user_content"), "province", s(u, "province"), "city", s(u, "city"),
                    "town", s(u, "town"), "status", s(u, "status"), "ctime", s(u, "ctime"), "country_code", s(u, "country_code"),
                    "mobile", me ? s(u, "mobile") : "", "tel", me ? s(u, "mobile") : "", "email", "",
                    "realname", me && u.has("realname") ? s(u.getAsJsonObject("realname"), "realname") : "",
                    "back_num", String.valueOf(st.backedProjects(tid).size()), "back_pro_count", String.valueOf(st.backedProjects(tid).size()),
                    "back_pro_money", money(backMoney), "build_project_num", String.valueOf(created), "post_num", String.valueOf(created),
                    "favor_project_num", String.valueOf(favors), "fans_number", String.valueOf(fans), "idol_number", String.valueOf(idols),
                    "relation", relation, "all_score", "0", "if_show", "1", "platform", "android");
            // Binding keys are qq, weixin and weibo; weixin is reported under uid_wechat, and an
            // unbound platform gives an empty value.
            for (String k : new String[]{"qq", "weixin", "weibo"}) {
                JsonObject t = third(u, k);
                base.addProperty("uid_" + (k.equals("weixin") ? "wechat" : k), t == null ? "" : s(t, "openid"));
            }
            JsonObject titles = st.seed.getAsJsonObject("user_center_titles");
            // Four counters titled from the seed: paid orders, created projects, favors and backed
            // projects, in that order.
            JsonArray mess = new JsonArray();
            mess.add(obj("title", s(titles, "order"), "count", String.valueOf(orders)));
            mess.add(obj("title", s(titles, "create"), "count", String.valueOf(created)));
            mess.add(obj("title", s(titles, "favor"), "count", String.valueOf(favors)));
            mess.add(obj("title", s(titles, "support"), "count", String.valueOf(st.backedProjects(tid).size())));
            String rn = st.realnameStatus(u);
            return obj("base_userinfo", base, "mess", mess, "relation", relation,
                    "realname_info_status", obj("status", rn, "desc", Store.statusDesc(rn)),
                    "zhima_auth_status", b(u, "zhima") ? "true" : "false");
        });
        on("user/update_person_info", Level.LOGIN, r -> {
            boolean any = false;
            for (String k : new String[]{"nickname", "gender", "birthday", "user_content", "icon", "province", "city", "town"}) {
                if (r.p.containsKey(k)) {
                    r.user.addProperty(k, r.get(k));
                    any = true;
                }
            }
            // At least one editable key must be present; a key present with an empty value still
            // counts and writes that empty value.
            if (!any) throw new Fail("请填写要修改的内容");
            if (r.p.containsKey("nickname") && r.get("nickname").isEmpty()) throw new Fail("昵称不能为空");
            // is_new is dropped only once both nickname and icon are non-empty.
            if (!s(r.user, "nickname").isEmpty() && !s(r.user, "icon").isEmpty()) r.user.remove("is_new");
            return st.userInfo(r.user, r.token);
        });
        on("user/favor_pro_list", Level.OPTIONAL, r -> {
            String tid = r.get("to_user_id").isEmpty() ? r.uid : r.get("to_user_id");
            List<JsonObject> l = new ArrayList<>();
            // A reversed copy of favors, so later-added favors come first when favors iterates in
            // insertion order; entries whose project no longer exists are skipped.
            List<String> favs = new ArrayList<>(st.favors);
            java.util.Collections.reverse(favs);
            for (String f : favs) if (f.startsWith(tid + ":")) {
                JsonObject p = st.projects.get(f.substring(tid.length() + 1));
                if (p != null) l.add(p);
            }
            return rows(l, r, 10, st::projectItem);
        });
        on("user/back_product_list", Level.OPTIONAL, r -> {
            String tid = r.get("to_user_id").isEmpty() ? r.uid : r.get("to_user_id");
            return rows(st.backedProjects(tid), r, 10, p -> {
                JsonObject row = st.projectItem(p);
                // For each backed project, sums this user's paid orders on it; pay_amount and
                // new_pay_amount carry the same total and order_count the number of those orders.
                List<JsonObject> mine = st.paidOrders(o -> tid.equals(s(o, "user_id")) && s(p, "id").equals(s(o, "pro_id")));
                String paid = money(mine.stream().mapToDouble(o -> num(s(o, "money"))).sum());
                row.addProperty("pay_amount", paid);
                row.addProperty("new_pay_amount", paid);
                row.addProperty("new_all_amount", s(row, "all_amount"));
                row.addProperty("new_goal", s(row, "goal"));
                row.addProperty("order_count", String.valueOf(mine.size()));
                row.addProperty("logo", s(row, "first_logo"));
                return row;
            });
        });
        on("user/order_list", Level.LOGIN, r -> {
            String pid = r.get("pro_id");
            // An empty pro_id or 0 lists the caller's paid orders on all projects.
            List<JsonObject> l = st.paidOrders(o -> r.uid.equals(s(o, "user_id")) && (pid.isEmpty() || "0".equals(pid) || pid.equals(s(o, "pro_id"))));
            return rows(l, r, 10, st::orderRow);
        });
        on("user/create_product_list", Level.OPTIONAL, r -> {
            String tid = r.get("to_user_id").isEmpty() ? r.uid : r.get("to_user_id");
            // me needs a non-empty id, so a request with no caller and no to_user_id is not
            // treated as the owner; only the owner's rows get button_list.
            boolean me = tid.equals(r.uid) && !tid.isEmpty();
            return rows(st.projectsOf(tid, me), r, 10, p -> {
                JsonObject row = st.projectItem(p);
                if (me) row.add("button_list", st.buttons(p));
                return row;
            });
        });
        on("user/realname_info", Level.LOGIN, r -> {
            // if_show -1 tells the app nothing has been submitted yet.
            if (!r.user.has("realname")) return obj("if_show", "-1");
            // A copy, so the added credential_desc is not stored on the user.
            JsonObject rn = r.user.getAsJsonObject("realname").deepCopy();
            rn.addProperty("credential_desc", selectorTitle("credential_list", s(rn, "type")));
            return rn;
        });
        on("user/platform_list", Level.LOGIN, r -> {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"qq", "weixin", "weibo"}) {
                JsonObject t = third(r.user, k);
                // An unbound platform is sent as JSON null rather than left out.
                o.add(k, t == null ? JsonNull.INSTANCE : t.deepCopy());
            }
            return o;
        });
        on("user/calendar", Level.OPTIONAL, r -> {
            String tid = r.get("to_user_id").isEmpty() ? r.uid : r.get("to_user_id");
            JsonObject u = st.users.get(tid);
            if (u == null) throw new Fail("用户不存在");
            JsonObject p = project(r);
            JsonArray days = new JsonArray();
            // total_back_days is simply the number of days backDays lists for this user and
            // project.
            st.backDays(tid, s(p, "id")).forEach(days::add);
            return obj("list", days, "project_start_time", ymd(p.get("start").getAsLong()),
                    "project_end_time", ymd(p.get("end").getAsLong()), "total_back_days", String.valueOf(days.size()),
                    "user_info", obj("icon", s(u, "icon"), "nickname", st.showName(u), "user_id", tid, "username", st.showName(u)));
        });
        on("user/zhima_auth", Level.LOGIN, r -> {
            // identityType 1 authorizes by the phone number, 2 by the name and ID number.
            boolean byPhone = "1".equals(r.get("identityType"));
            if (byPhone) need(r, "mobileNo", "请填写手机号");
            String name = byPhone ? r.get("truename") : need(r, "truename", "请填写真实姓名");
            String cert = byPhone ? r.get("certNo") : need(r, "certNo", "请填写身份证号");
            // params is the Base64 of a query string built from the request fields; its values are
            // joined as given, without URL encoding.
            String params = Base64.getEncoder().encodeToString(("identity_type=" + r.get("identityType") + "&name=" + name
                    + "&cert_no=" + cert + "&mobile=" + r.get("mobileNo") + "&user_id=" + r.uid).getBytes(StandardCharsets.UTF_8));
            // The sign ties params to the caller: zhima_score with type 1 accepts it only from the
            // uid stored for it in zhimaSigns. Nothing removes a sign after use.
            String sign = Backend.md5(params + "&zhima&" + r.uid);
            st.zhimaSigns.put(sign, r.uid);
            return obj("params", params, "sign", sign);
        });
        on("user/zhima_score", Level.OPTIONAL, r -> {
            // type 1 finishes an authorization and needs a session even though the path is
            // OPTIONAL; any other type only reads a user's state.
            if ("1".equals(r.get("type"))) {
                if (r.user == null) throw new Fail("请先登录", Backend.SESSION_EXPIRED);
                // A sign that is unknown or was issued to another user yields success false in the
                // data rather than a Fail.
                if (!r.uid.equals(st.zhimaSigns.get(r.get("sign"))))
                    return obj("success", "false", "error_code", "1", "error_message", "授权参数错误");
                r.user.addProperty("zhima", true);
                return obj("success", "true", "zm_score", zmScore(r.user), "biz_no", "ZM" + st.newId());
            }
            String tid = r.get("to_user_id").isEmpty() ? r.uid : r.get("to_user_id");
            JsonObject u = st.users.get(tid);
            if (u == null) throw new Fail("用户不存在");
            // A user who never authorized gets success false with error_code 0.
            if (!b(u, "zhima")) return obj("success", "false", "error_code", "0", "error_message", "尚未授权芝麻信用");
            return obj("success", "true", "zm_score", zmScore(u), "biz_no", "ZM" + st.newId());
        });
        on("main/update_relation", Level.LOGIN, r -> {
            String tid = need(r, "to_user_id", "用户不存在");
            if (!st.users.containsKey(tid)) throw new Fail("用户不存在");
            if (tid.equals(r.uid)) throw new Fail("不能关注自己");
            String key = r.uid + ">" + tid;
            // Toggle: an existing follow is removed and now is false; otherwise the key is added
            // and now is true, since add returns true for a new key.
            boolean now = st.relations.remove(key) ? false : st.relations.add(key);
            return new JsonPrimitive(now ? "1" : "0");
        });
        on("main/contact_service", Level.LOGIN, r -> {
            String content = need(r, "content", "请填写您的问题");
            st.messages.add(obj("id", st.newId(), "user_id", r.uid, "content", content, "ctime", fmt(now())));
            return "";
        });
        // Shared by three paths; only the first file and its type are kept. Any type containing jp
        // (jpg, jpeg) gives .jpg, one containing gif gives .gif, anything else .png.
        Handler upload = r -> {
            if (r.files.isEmpty()) throw new Fail("请选择图片");
            String type = r.fileTypes.get(0);
            String name = st.newId() + (type.contains("jp") ? ".jpg" : type.contains("gif") ? ".gif" : ".png");
            st.uploads.put(name, r.files.get(0));
            st.uploadTypes.put(name, type);
            String url = st.host + "upload/" + name;
            // Only the icon path changes the user; is_new is cleared here when a nickname already
            // exists.
            if ("main/update_user_icon".equals(r.path)) {
                r.user.addProperty("icon", url);
                if (!s(r.user, "nickname").isEmpty()) r.user.remove("is_new");
            }
            return new JsonPrimitive(url);
        };
        on("main/update_pic", Level.UPLOAD, upload);
        on("main/update_user_icon", Level.UPLOAD, upload);
        on("main/contact_service_pic", Level.UPLOAD, upload);
        on("main/deal_realname_info", Level.LOGIN, r -> {
            String name = need(r, "realname", "请填写真实姓名");
            String type = need(r, "type", "请选择证件类型");
            String cred = need(r, "credential", "请填写证件号码");
            String front = need(r, "front_side", "请上传证件正面照片");
            String back = need(r, "back_side", "请上传证件背面照片");
            // An approved identity (if_show 1) is locked; any other state is replaced by this
            // submission, which starts out pending with if_show 0.
            if (r.user.has("realname") && "1".equals(s(r.user.getAsJsonObject("realname"), "if_show")))
                throw new Fail("已通过实名认证，如需修改请联系客服");
            r.user.add("realname", obj("realname", name, "type", type, "credential", cred, "front_side", front,
                    "back_side", back, "if_show", "0", "ctime", fmt(now())));
            return "";
        });
    }

    /** {year, month (1-12), day} as numbers (bean SignInInfoNew.DayInfo). */
    private JsonObject ymd(long seconds) {
        // Uses the default time zone, so the date depends on where this runs; Calendar months are
        // 0-based, hence the +1. Example: 0 seconds in a UTC zone gives year 1970, month 1, day 1.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        JsonObject o = new JsonObject();
        o.addProperty("year", c.get(Calendar.YEAR));
        o.addProperty("month", c.get(Calendar.MONTH) + 1);
        o.addProperty("day", c.get(Calendar.DAY_OF_MONTH));
        return o;
    }

    private String zmScore(JsonObject u) {
        String seeded = s(u, "zhima_score");
        // A seeded zhima_score wins; otherwise the score is 600 plus the magnitude of the id's
        // hash modulo 150, the same on each call for one id. An id hashing to 1234 gives 600 + 34
        // = 634.
        return seeded.isEmpty() ? String.valueOf(600 + Math.abs(s(u, "id").hashCode()) % 150) : seeded;
    }

    // ---- lists and pickers ----

    private void lists() {
        on("main/category_list", Level.OPTIONAL, r -> st.seed.getAsJsonArray("categories").deepCopy());
        on("main/address_data", Level.OPTIONAL, r -> st.seed.getAsJsonArray("address").deepCopy());
        on("main/hospital_list", Level.OPTIONAL, r -> {
            String city = r.get("city_id");
            // city_id may carry a city name: it is looked up in every province's list and the last
            // matching city's id is used; when no name matches, the value is used as an id as
            // given. An empty value lists every hospital.
            String cityId = city;
            for (JsonElement pe : st.seed.getAsJsonArray("address"))
                for (JsonElement ce : pe.getAsJsonObject().getAsJsonArray("list"))
                    if (s(ce.getAsJsonObject(), "name").equals(city)) cityId = s(ce.getAsJsonObject(), "id");
            JsonArray a = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("hospitals"))
                if (city.isEmpty() || s(e.getAsJsonObject(), "city_id").equals(cityId)) a.add(e.deepCopy());
            return a;
        });
        // Each path gets its own lambda, capturing that iteration's key.
        for (String key : new String[]{"fund_use_list", "credential_list", "reference_relationship_list", "recipients_relationship_list"}) {
            on("main/" + key, Level.OPTIONAL, r -> selector(key));
        }
        on("product/withdraw_bank_list", Level.OPTIONAL, r -> obj("bank_type", st.seed.getAsJsonObject("banks").deepCopy()));
        on("main/report_faq_list", Level.OPTIONAL, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("report_reasons")) a.add(obj("title", e.getAsString()));
            return a;
        });
        on("main/faq_list", Level.OPTIONAL, r -> {
            List<JsonObject> l = new ArrayList<>();
            st.seed.getAsJsonArray("faq").forEach(e -> l.add(e.getAsJsonObject()));
            return obj("list", rows(l, r, 10, JsonObject::deepCopy));
        });
        on("main/report", Level.OPTIONAL, r -> {
            need(r, "reason", "请填写举报理由");
            // pro_id is optional, but when present it must name an existing project; all five
            // fields are then stored as the request gives them.
            if (r.p.containsKey("pro_id") && !st.projects.containsKey(r.get("pro_id"))) throw new Fail("项目不存在");
            JsonObject rep = obj("id", st.newId(), "user_id", r.uid, "ctime", fmt(now()));
            for (String k : new String[]{"pro_id", "reason", "moxi_id", "report_userid", "report_comid"}) rep.addProperty(k, r.get(k));
            st.reports.add(rep);
            return "";
        });
    }

    // ---- browsing and project detail ----

    private List<JsonObject> online() {
        // Only projects with if_show 1 are listed; newestFirst sorts this fresh list in place.
        List<JsonObject> l = st.projects.values().stream().filter(p -> "1".equals(s(p, "if_show"))).collect(Collectors.toList());
        Store.newestFirst(l);
        return l;
    }

    private JsonObject topicOf(Req r) {
        String tid = r.get("topic_id");
        // An empty or 0 topic_id picks the first recommended topic in the map's order, else the
        // first topic; the orElse argument is evaluated even when a recommended topic exists, so
        // this needs at least one topic.
        if (tid.isEmpty() || "0".equals(tid)) {
            return st.topics.values().stream().filter(t -> b(t, "recommend")).findFirst()
                    .orElse(st.topics.values().iterator().next());
        }
        JsonObject t = st.topics.get(tid);
        if (t == null) throw new Fail("话题不存在");
        return t;
    }

    private void projects() {
        on("product/lists", Level.OPTIONAL, r -> {
            String cat = r.get("category");
            List<JsonObject> l = online().stream().filter(p -> {
                // category 1 keeps recommended projects, 2 those whose status is going, 3 those of
                // project category 1; any other value keeps all online projects.
                switch (cat) {
                    case "1": return b(p, "recommend");
                    case "2": return Store.STATUS_GOING.equals(st.statusCode(p));
                    case "3": return "1".equals(s(p, "category"));
                    default: return true;
                }
            }).collect(Collectors.toList());
            return rows(l, r, 10, st::projectItem);
        });
        on("product/topic", Level.OPTIONAL, r -> {
            JsonObject t = topicOf(r);
            JsonObject item = st.topicItem(t);
            JsonObject share = st.shareInfo("1", null, t, r.uid);
            JsonObject mess = item.deepCopy();
            // The app's topic status: 200 while the item's status is the in-progress text, 300
            // otherwise.
            mess.addProperty("status", "进行中".equals(s(item, "status")) ? "200" : "300");
            return obj("topic_id", s(t, "id"), "topic_mess", mess, "logo", s(t, "logo"),
                    "all_topic_pro_count", String.valueOf(st.topicProjects(s(t, "id")).size()),
                    "all_count", s(item, "active_nums"), "all_num", s(item, "active_nums"), "has_started", "1",
                    "remaining_hours", s(item, "remaining_hours"), "short_url", s(share, "share_url"),
                    "share_title", s(share, "share_title"), "share_des", s(share, "content"), "share_img", s(share, "share_img"),
                    "share_url", s(share, "share_url"), "qq_url", s(share, "qq_url"), "qq_title", s(share, "qq_title"),
                    "qqzone_content", s(share, "qqzone_content"), "qqzone_url", s(share, "qqzone_url"), "qqzone_title", s(share, "qqzone_title"),
                    "wx_url", s(share, "wx_url"), "wx_title", s(share, "wx_title"), "wx_content", s(share, "wx_content"),
                    "weibo_url", s(share, "weibo_url"), "weibo_content", s(share, "weibo_content"),
                    "sms_url", s(share, "sms_url"), "sms_content", s(share, "sms_content"));
        });
        on("product/topic_pro_list", Level.OPTIONAL, r -> {
            List<JsonObject> l = st.topicProjects(s(topicOf(r), "id"));
            // Negated keys sort descending: category 2 by number of backers, 3 by amount raised.
            // List.sort is stable, so ties keep topicProjects order, and other values keep that
            // order unchanged.
            if ("2".equals(r.get("category"))) l.sort(Comparator.comparingInt((JsonObject p) -> -st.backerCount(s(p, "id"))));
            if ("3".equals(r.get("category"))) l.sort(Comparator.comparingDouble((JsonObject p) -> -st.raised(s(p, "id"))));
            return rows(l, r, 10, st::projectItem);
        });
        on("product/topic_list", Level.OPTIONAL, r -> {
            List<JsonObject> l = new ArrayList<>(st.topics.values());
            // Newest start first.
            l.sort(Comparator.comparingLong((JsonObject t) -> -t.get("start").getAsLong()));
            return rows(l, r, 10, st::topicItem);
        });
        on("product/search_content_list", Level.OPTIONAL, r -> {
            // Case-insensitive substring search: type 2 searches topics by topic and des, any
            // other type searches online projects by name and content.
            String kw = need(r, "keyword", "请输入搜索内容").toLowerCase();
            if ("2".equals(r.get("type"))) {
                List<JsonObject> l = st.topics.values().stream()
                        .filter(t -> (s(t, "topic") + " " + s(t, "des")).toLowerCase().contains(kw)).collect(Collectors.toList());
                return rows(l, r, 10, st::topicItem);
            }
            List<JsonObject> l = online().stream()
                    .filter(p -> (s(p, "name") + " " + s(p, "content")).toLowerCase().contains(kw)).collect(Collectors.toList());
            return rows(l, r, 10, st::projectItem);
        });
        on("product", Level.OPTIONAL, r -> detail(project(r), r));
        on("product/sync_data", Level.OPTIONAL, r -> {
            JsonObject p = project(r);
            String pid = s(p, "id");
            // all_amount and new_all_amount carry the same formatted total; back_day_count counts
            // the caller's days on this project.
            String raised = money(st.raised(pid));
            return obj("pay_count", String.valueOf(st.backerCount(pid)), "if_support", supported(r.uid, pid) ? "1" : "0",
                    "all_comment_count", String.valueOf(st.commentCount(pid, true)), "new_all_amount", raised,
                    "all_amount", raised, "back_day_count", String.valueOf(st.backDays(r.uid, pid).size()),
                    "backer_list", arr(st.backers(pid)));
        });
        on("product/backer_list", Level.OPTIONAL, r -> rows(st.backers(s(project(r), "id")), r, 10, JsonObject::deepCopy));
        on("product/backer_ranking_list", Level.OPTIONAL, r -> {
            List<JsonObject> l = st.backers(s(project(r), "id"));
            boolean byDay = "day".equals(r.get("type"));
            // Ranking by day sorts by total_back_days and breaks ties by amount; any other type
            // sorts by amount twice, so equal amounts keep the backers' order.
            l.sort(Comparator.comparingDouble((JsonObject x) -> -(byDay ? num(s(x, "total_back_days")) : num(s(x, "total_back_amount"))))
                    .thenComparingDouble(x -> -num(s(x, "total_back_amount"))));
            JsonObject mine = null;
            // Ranks are given over the whole list before paging, so the first row of the second
            // page of 20 shows rank 21; my_ranking_info appears only when the caller is among the
            // backers.
            for (int i = 0; i < l.size(); i++) {
                l.get(i).addProperty("rank", String.valueOf(i + 1));
                if (s(l.get(i), "user_id").equals(r.uid)) {
                    JsonObject x = l.get(i);
                    mine = obj("icon", s(x, "icon"), "nickname", s(x, "nickname"), "rank", String.valueOf(i + 1),
                            "total_back_amount", s(x, "total_back_amount"), "total_back_days", s(x, "total_back_days"));
                }
            }
            JsonObject o = obj("ranking_list", rows(l, r, 20, JsonObject::deepCopy));
            if (mine != null) o.add("my_ranking_info", mine);
            return o;
        });
        on("product/comment_list", Level.OPTIONAL, r -> {
            String pid = s(project(r), "id");
            // Top-level comments (parent 0) come newest first; each row carries all of its
            // replies, oldest first, and replies are not paged.
            List<JsonObject> top = st.comments.stream().filter(c -> pid.equals(s(c, "pro_id")) && "0".equals(s(c, "parent")))
                    .sorted(Comparator.comparingLong((JsonObject c) -> -c.get("ctime").getAsLong())).collect(Collectors.toList());
            return rows(top, r, 10, c -> {
                JsonObject row = comment(c);
                JsonArray replies = new JsonArray();
                st.comments.stream().filter(x -> s(c, "id").equals(s(x, "parent")))
                        .sorted(Comparator.comparingLong(x -> x.get("ctime").getAsLong())).forEach(x -> replies.add(comment(x)));
                row.add("reply_content_list", replies);
                row.addProperty("reply_all_num", String.valueOf(replies.size()));
                row.addProperty("reply_all_count", String.valueOf(replies.size()));
                return row;
            });
        });
        on("main/add_comment", Level.LOGIN, r -> {
            JsonObject p = project(r);
            String content = need(r, "comment", "评论内容不能为空");
            String parent = "0";
            JsonObject to = null;
            String toId = r.get("to_comid");
            // An empty or 0 to_comid makes a top-level comment. Replies stay two levels deep: A is
            // top-level, B replying to A gets parent A, and C replying to B also gets parent A.
            if (!toId.isEmpty() && !"0".equals(toId)) {
                to = st.comments.stream().filter(c -> toId.equals(s(c, "id"))).findFirst().orElseThrow(() -> new Fail("评论不存在"));
                parent = "0".equals(s(to, "parent")) ? s(to, "id") : s(to, "parent");
            }
            // When the request names no to_user, a reply addresses the author of the comment it
            // answers.
            JsonObject c = obj("id", st.newId(), "pro_id", s(p, "id"), "user_id", r.uid, "content", content,
                    "parent", parent, "to_user", r.get("to_user").isEmpty() && to != null ? s(to, "user_id") : r.get("to_user"),
                    "sub_rid", r.get("reply_sub_rid"));
            // ctime is stored as a number of seconds here, which comment_list and comment() read
            // with getAsLong.
            c.addProperty("ctime", now());
            st.comments.add(c);
            return obj("reply_id", s(c, "id"), "all_comment_count", String.valueOf(st.commentCount(s(p, "id"), true)));
        });
        on("main/deal_pro_favor", Level.LOGIN, r -> {
            String key = r.uid + ":" + s(project(r), "id");
            // Toggle as in update_relation: an existing favor is removed (result 0), a new one is
            // added (result 1).
            boolean favored = st.favors.remove(key) ? false : st.favors.add(key);
            return obj("result", favored ? "1" : "0", "desc", favored ? "关注成功" : "已取消关注");
        });
        on("product/update_list", Level.OPTIONAL, r -> {
            JsonObject p = project(r);
            return rows(updatesOf(s(p, "id")), r, 10, u -> update(p, u));
        });
        on("product/pay_reward_list", Level.OPTIONAL, r -> rows(st.rewardsOf(s(project(r), "id")), r, 10, st::rewardItem));
        on("product/reward_list", Level.OPTIONAL, r -> rows(st.rewardsOf(s(project(r), "id")), r, 10, st::rewardItem));
        on("product/my_reference", Level.LOGIN, r -> {
            String pid = s(project(r), "id");
            JsonObject ref = st.references.stream().filter(x -> pid.equals(s(x, "pro_id")) && r.uid.equals(s(x, "user_id")))
                    .findFirst().orElse(null);
            // no reference yet: empty data (the app reads my_reference whenever the data parses)
            return ref == null ? "" : obj("my_reference",
                    obj("content", s(ref, "content"), "relation_type", s(ref, "relation_type"), "relationship_text", s(ref, "relationship_text")));
        });
        on("product/add_reference_info", Level.LOGIN, r -> {
            JsonObject p = project(r);
            String type = need(r, "relation_type", "请选择与发起人的关系");
            String content = need(r, "content", "请填写证实内容");
            // The owner cannot confirm their own project, and each user confirms a given project
            // at most once.
            if (r.uid.equals(s(p, "user_id"))) throw new Fail("不能证实自己发起的项目");
            if (st.references.stream().anyMatch(x -> s(p, "id").equals(s(x, "pro_id")) && r.uid.equals(s(x, "user_id"))))
                throw new Fail("您已经证实过该项目");
            st.references.add(obj("id", st.newId(), "pro_id", s(p, "id"), "user_id", r.uid, "relation_type", type,
                    "relationship_text", selectorTitle("reference_relationship_list", type), "content", content,
                    "ctime", fmt(now()), "if_show", "1"));
            return "";
        });
        on("product/reference_list", Level.OPTIONAL, r -> {
            String pid = s(project(r), "id");
            List<JsonObject> l = st.references.stream().filter(x -> pid.equals(s(x, "pro_id"))).collect(Collectors.toList());
            // Reversed so later references come first; count is the project's total, not the size
            // of the page.
            java.util.Collections.reverse(l);
            return obj("count", String.valueOf(l.size()), "list", rows(l, r, 10, x -> {
                JsonObject row = x.deepCopy();
                JsonObject u = st.users.get(s(x, "user_id"));
                row.addProperty("nickname", st.showName(u));
                row.addProperty("icon", s(u, "icon"));
                return row;
            }));
        });
        on("pay", Level.LOGIN, r -> {
            JsonObject p = project(r);
            // Only an online project whose status is going can be backed.
            if (!"1".equals(s(p, "if_show")) || !Store.STATUS_GOING.equals(st.statusCode(p))) throw new Fail("项目已结束，不能支持");
            String rid = r.get("rew_id");
            JsonObject reward = null;
            // An empty rew_id, 0 or -3 means backing without a reward; any other id must name a
            // reward of this very project.
            if (!rid.isEmpty() && !"0".equals(rid) && !"-3".equals(rid)) {
                reward = st.rewards.get(rid);
                if (reward == null || !s(p, "id").equals(s(reward, "pro_id"))) throw new Fail("回报不存在");
                JsonObject item = st.rewardItem(reward);
                // num above 0 limits the reward: with num 5 and back_count 5 it is sold out, while
                // num 0 sets no limit.
                if (num(s(item, "num")) > 0 && num(s(item, "back_count")) >= num(s(item, "num"))) throw new Fail("该回报已售罄");
            }
            double m = num(r.get("money"));
            // A non-positive amount with a reward falls back to the reward's price; the result
            // must then be at least 0.1.
            if (m <= 0 && reward != null) m = num(s(reward, "money"));
            if (m < 0.1) throw new Fail("支持金额不能少于0.1元");
            String pay = r.get("pay");
            if (!"alipay".equals(pay) && !"weixin".equals(pay)) throw new Fail("不支持的支付方式");
            // Order ids are 2, a new id and the current seconds modulo 1000: id 57 at a second
            // count ending in 123 gives 257123.
            String id = "2" + st.newId() + (now() % 1000);
            JsonObject o = obj("order_id", id, "user_id", r.uid, "pro_id", s(p, "id"), "rew_id", reward == null ? "" : s(reward, "id"),
                    "money", money(m), "pay", pay);
            o.addProperty("paid", false);
            o.addProperty("ctime", now());
            st.orders.put(id, o);
            // The order is already in orders, unpaid, when orderMade receives its id; this handler
            // marks nothing as paid.
            b.orderMade(id);
            // Alipay gets one signed order string; the only other accepted method, weixin, gets an
            // object whose sign covers prepay id, nonce and timestamp.
            if ("alipay".equals(pay)) {
                String order = "partner=\"2088000000000000\"&seller_id=\"pay@wds.example\"&out_trade_no=\"" + id
                        + "\"&subject=\"" + s(p, "name") + "\"&body=\"" + s(p, "name") + "\"&total_fee=\"" + money(m)
                        + "\"&notify_url=\"" + st.host + "pay_notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                        + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
                return new JsonPrimitive(order + "&sign=\"" + Backend.md5(order) + "\"&sign_type=\"RSA\"");
            }
            // The nonce is the first 16 characters of a new token; ts is the current time in
            // seconds.
            String nonce = st.newToken().substring(0, 16), ts = String.valueOf(now()), prepay = "wx" + id;
            return obj("appid", "wx_stand_in_appid", "partnerid", "1900000109", "mch_id", "1900000109",
                    "prepayid", prepay, "prepay_id", prepay, "noncestr", nonce, "nonce_str", nonce,
                    "timestamp", ts, "package", "Sign=WXPay",
                    "sign", Backend.md5(prepay + nonce + ts).toUpperCase(), "order_id", id);
        });
    }

    private boolean supported(String uid, String pid) {
        // False for a caller with an empty uid; true once the user has any paid order on the
        // project.
        return !uid.isEmpty() && !st.paidOrders(o -> uid.equals(s(o, "user_id")) && pid.equals(s(o, "pro_id"))).isEmpty();
    }

    private List<JsonObject> updatesOf(String pid) {
        // Newest first by numeric ctime; update() relies on this order for its numbering.
        return st.updates.stream().filter(u -> pid.equals(s(u, "pro_id")))
                .sorted(Comparator.comparingLong((JsonObject u) -> -u.get("ctime").getAsLong())).collect(Collectors.toList());
    }

    /** An update row (bean ResponseUpdateList.UpdateItem); ctime in Unix seconds. */
    private JsonObject update(JsonObject p, JsonObject u) {
        List<JsonObject> all = updatesOf(s(p, "id"));
        JsonObject owner = st.users.get(s(p, "user_id"));
        // index counts from the oldest: with three updates the newest (position 0) gets 3 and the
        // oldest 1, and the title uses the same number; indexOf finds u by JsonObject equality.
        return obj("id", s(u, "id"), "ctime", String.valueOf(u.get("ctime").getAsLong()), "index", String.valueOf(all.size() - all.indexOf(u)),
                "title", "第" + (all.size() - all.indexOf(u)) + "次更新", "user_id", s(p, "user_id"), "nickname", st.showName(owner),
                "user_icon", s(owner, "icon"), "pro_id", s(p, "id"), "content", s(u, "content"), "if_show", "1",
                "img_list", u.getAsJsonArray("pics").deepCopy(), "logo", u.getAsJsonArray("pics").deepCopy());
    }

    /** A comment row (bean ResponseCommentList.CommentItem); ctime in Unix seconds. */
    private JsonObject comment(JsonObject c) {
        String pid = s(c, "pro_id"), uid = s(c, "user_id"), to = s(c, "to_user");
        // pay_amount is the commenter's paid total on this project, recomputed for each comment
        // row.
        double paid = st.paidOrders(o -> uid.equals(s(o, "user_id")) && pid.equals(s(o, "pro_id"))).stream().mapToDouble(o -> num(s(o, "money"))).sum();
        JsonObject cu = st.userBrief(uid);
        JsonObject o = obj("post_id", s(c, "id"), "reply_id", s(c, "id"), "content", s(c, "content"),
                "ctime", String.valueOf(c.get("ctime").getAsLong()), "first_ctime", String.valueOf(c.get("ctime").getAsLong()),
                "position", "", "isverified", "0", "isshow", "1", "reply_ruid", to, "reply_rid", s(c, "parent"),
                "reply_sub_rid", s(c, "sub_rid").isEmpty() ? "0" : s(c, "sub_rid"), "reply_fuid", uid, "reply_r_num", "0",
                "pay_amount", money(paid), "all_comment_count", String.valueOf(st.commentCount(pid, true)),
                "c_name", s(cu, "nickname"), "c_userinfo", cu);
        // r_name and r_userinfo appear only when the addressed user exists.
        if (!to.isEmpty() && st.users.containsKey(to)) {
            JsonObject ru = st.userBrief(to);
            o.addProperty("r_name", s(ru, "nickname"));
            o.add("r_userinfo", ru);
        }
        return o;
    }

    /** The project detail (bean ResponseProject) as the viewer sees it. */
    private JsonObject detail(JsonObject p, Req r) {
        String pid = s(p, "id"), owner = s(p, "user_id");
        // An offline project is visible only to its owner.
        if (!"1".equals(s(p, "if_show")) && !owner.equals(r.uid)) throw new Fail("项目已下线");
        JsonObject mess = st.projectItem(p);
        List<JsonObject> rw = st.rewardsOf(pid);
        // pay_amount, all_amount and new_all_amount carry the same raised total.
        String raised = s(mess, "all_amount");
        mess.addProperty("pay_amount", raised);
        mess.addProperty("new_all_amount", raised);
        mess.addProperty("new_goal", s(mess, "goal"));
        mess.addProperty("if_common_pay", "1");
        mess.addProperty("if_show_reward_list", rw.isEmpty() ? "0" : "1");
        mess.addProperty("sort", pid);
        // A project without rewards offers preset amounts (no reward id) in the pay dialog.
        mess.add("pay_money_list", arr(!rw.isEmpty() ? rw.stream().map(st::rewardItem).collect(Collectors.toList())
                : Stream.of("10", "20", "50", "100", "200", "500").map(m -> obj("id", "0", "money", m)).collect(Collectors.toList())));
        JsonObject fu = st.fundUses.get(pid), rec = st.recipients.get(pid), wa = st.withdrawAccounts.get(pid);
        // Each block's status is its form's if_show; the recipient name falls back to the
        // organization name, and the payee name from the bank to the Alipay account holder.
        if (fu != null) mess.add("fund_use_info", obj("disease", s(fu, "disease"), "hospital_name", s(fu, "hospital_name"),
                "pic", fu.getAsJsonArray("diagnose_pic").deepCopy(), "watermark_pic", fu.getAsJsonArray("diagnose_pic").deepCopy(),
                "status", s(fu, "if_show")));
        if (rec != null) mess.add("recipients_info", obj("recipients_name", s(rec, "recipients_name").isEmpty() ? s(rec, "org_name") : s(rec, "recipients_name"),
                "pic", rec.getAsJsonArray("credential_pic").deepCopy(), "watermark_pic", rec.getAsJsonArray("credential_pic").deepCopy(),
                "status", s(rec, "if_show")));
        if (wa != null) mess.add("payee_info", obj("account_name", s(wa, "bank_username").isEmpty() ? s(wa, "alipay_username") : s(wa, "bank_username"),
                "relation", rec != null ? s(rec, "relationship_text") : "", "pic", new JsonArray(), "watermark_pic", new JsonArray(),
                "status", s(wa, "if_show")));
        // a rescue project's page reads all three blocks: one not filled in yet comes as not confirmed
        for (String k : new String[]{"fund_use_info", "recipients_info", "payee_info"}) if (!mess.has(k)) mess.add(k, obj("status", "0"));
        JsonObject u = st.users.get(owner);
        // Remaining time never goes below zero. Both counts are whole divisions of it: 90000
        // seconds left gives surplus_days 1 and remaining_hours 25, the total hours rather than
        // hours beyond the days.
        long left = Math.max(0, p.get("end").getAsLong() - now());
        List<JsonObject> ups = updatesOf(pid);
        // Share type 2 for the owner, 0 for anyone else.
        JsonObject share = st.shareInfo(owner.equals(r.uid) ? "2" : "0", p, null, r.uid);
        // back_day_count is 0 for a viewer with an empty uid; if_confirm says whether the viewer
        // has already confirmed the project.
        JsonObject o = obj("pro_mess", mess, "user_id", owner, "pro_pic_arr", p.getAsJsonArray("logo").deepCopy(),
                "my_if_favor", st.favors.contains(r.uid + ":" + pid) ? "1" : "0",
                "if_support", supported(r.uid, pid) ? "1" : "0",
                "if_confirm", st.references.stream().anyMatch(x -> pid.equals(s(x, "pro_id")) && r.uid.equals(s(x, "user_id"))) ? "1" : "0",
                "back_day_count", String.valueOf(r.uid.isEmpty() ? 0 : st.backDays(r.uid, pid).size()), "has_started", "1",
                "reference_count", String.valueOf(st.references.stream().filter(x -> pid.equals(s(x, "pro_id"))).count()),
                "surplus_days", String.valueOf(left / 86400), "remaining_hours", String.valueOf(left / 3600),
                "update_count", String.valueOf(ups.size()), "fund_use", s(p, "fund_use"), "fund_use_text", st.fundUseText(p),
                "url_v_code", s(share, "qr_code"), "share_info", share,
                "userinfo", obj("id", owner, "username", s(u, "username"), "nickname", st.showName(u), "icon", s(u, "icon"),
                        "gender", s(u, "gender"), "province", s(u, "province"), "city", s(u, "city"), "town", s(u, "town"),
                        "status", s(u, "status"), "realname_status", st.realnameStatus(u),
                        "zhima_auth_status", b(u, "zhima") ? "true" : "false"));
        // recent_update is the newest update, numbered as in update_list.
        if (!ups.isEmpty()) o.add("recent_update", update(p, ups.get(0)));
        JsonObject t = st.topics.get(s(p, "topic_id"));
        if (t != null) {
            JsonObject ti = st.topicItem(t);
            ti.addProperty("status", "进行中".equals(s(ti, "status")) ? "200" : "300");
            o.add("topic_info", ti);
        }
        return o;
    }

    // ---- project creation and management ----

    private void manage() {
        on("main/add_product", Level.LOGIN, r -> {
            String title = need(r, "title", "请填写项目标题");
            double goal = num(r.get("goal"));
            // goal must be positive and category a single digit from 1 to 4.
            if (goal <= 0) throw new Fail("请填写目标金额");
            String cat = r.get("category");
            if (!cat.matches("[1-4]")) throw new Fail("请选择项目类型");
            // effet_day defaults to 30 and is truncated to whole days (7.9 gives 7); 1 to 90 is
            // allowed, and end lies days × 86400 seconds after start.
            long days = r.get("effet_day").isEmpty() ? 30 : (long) num(r.get("effet_day"));
            if (days <= 0 || days > 90) throw new Fail("筹款天数需在1到90天之间");
            String id = st.newId();
            JsonArray logo = pics(r.get("pro_pic_str"));
            // A project without pictures gets one generated image URL built from its id.
            if (logo.size() == 0) logo.add(st.host + "img/p" + id + ".png");
            // An unknown topic_id leaves the project without a topic rather than failing.
            String topic = st.topics.containsKey(r.get("topic_id")) ? r.get("topic_id") : "";
            JsonObject p = obj("id", id, "user_id", r.uid, "category", cat, "name", title,
                    "content", r.get("desc_text").isEmpty() ? r.get("desc_html") : r.get("desc_text"),
                    "goal", money(goal), "province", r.get("province"), "city", r.get("city"), "topic_id", topic,
                    "fund_use", r.get("fund_use"), "status_code", Store.STATUS_GOING, "if_show", "1", "logo", logo);
            p.addProperty("start", now());
            p.addProperty("end", now() + days * 86400);
            p.addProperty("days", days);
            st.projects.put(id, p);
            // The project is stored before reward_json is parsed; each reward object becomes a new
            // reward, with rew_logo used only when it is an array.
            if (!r.get("reward_json").isEmpty()) {
                for (JsonElement e : JsonParser.parseString(r.get("reward_json")).getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    addReward(id, "", s(in, "money"), s(in, "content"), in.has("rew_logo") && in.get("rew_logo").isJsonArray()
                            ? in.getAsJsonArray("rew_logo") : new JsonArray(), s(in, "title"), s(in, "num"));
                }
            }
            return id;
        });
        on("main/update_product", Level.LOGIN, r -> {
            JsonObject p = own(r);
            // A title that is present must be non-empty; a present desc_text replaces the content
            // even when empty; topic and pictures change only when valid or non-empty.
            if (r.p.containsKey("title")) p.addProperty("name", need(r, "title", "请填写项目标题"));
            if (r.p.containsKey("desc_text")) p.addProperty("content", r.get("desc_text"));
            if (st.topics.containsKey(r.get("topic_id"))) p.addProperty("topic_id", r.get("topic_id"));
            JsonArray logo = pics(r.get("pro_pic_str"));
            if (logo.size() > 0) p.add("logo", logo);
            return s(p, "id");
        });
        on("main/offline_product", Level.LOGIN, r -> {
            JsonObject p = own(r);
            // Taking an offline project offline again fails.
            if (!"1".equals(s(p, "if_show"))) throw new Fail("项目已下线");
            p.addProperty("if_show", "0");
            return "";
        });
        on("main/close_product", Level.LOGIN, r -> {
            JsonObject p = own(r);
            String code = st.statusCode(p);
            // type 2 asks for a refund, refused once refunding or withdrawn, and answers the new
            // buttons. Any other type ends a going project and leaves other states as they are.
            if ("2".equals(r.get("type"))) {
                if (Store.STATUS_REFUNDING.equals(code) || Store.STATUS_WITHDRAWN.equals(code)) throw new Fail("项目不能退款");
                p.addProperty("status_code", Store.STATUS_REFUNDING);
                return obj("button_list", st.buttons(p));
            }
            if (Store.STATUS_GOING.equals(code)) p.addProperty("status_code", Store.STATUS_ENDED);
            return "";
        });
        on("product/add_update", Level.LOGIN, r -> {
            JsonObject p = own(r);
            String content = need(r, "content", "请填写动态内容");
            JsonObject u = obj("id", st.newId(), "pro_id", s(p, "id"), "content", content, "pics", pics(r.get("update_pic_str")));
            u.addProperty("ctime", now());
            st.updates.add(u);
            return "";
        });
        on("product/deal_reward", Level.LOGIN, r -> {
            JsonObject p = own(r);
            // A positive money is required; an empty rew_id creates a reward, a given one must
            // already exist.
            if (num(r.get("money")) <= 0) throw new Fail("请填写回报金额");
            String rid = r.get("rew_id");
            if (!rid.isEmpty() && !st.rewards.containsKey(rid)) throw new Fail("回报不存在");
            return addReward(s(p, "id"), rid, r.get("money"), r.get("content"), pics(r.get("rew_logo")), "", "");
        });
        on("product/delete_reward", Level.LOGIN, r -> {
            JsonObject rw = st.rewards.get(r.get("rew_id"));
            if (rw == null) throw new Fail("回报不存在");
            JsonObject p = st.projects.get(s(rw, "pro_id"));
            if (p == null || !r.uid.equals(s(p, "user_id"))) throw new Fail("只有项目发起人可以操作");
            // A reward with any backer cannot be deleted; ownership is checked through the
            // reward's project.
            if (num(s(st.rewardItem(rw), "back_count")) > 0) throw new Fail("该回报已有人支持，不能删除");
            st.rewards.remove(s(rw, "id"));
            return "";
        });
        on("product/order_list", Level.LOGIN, r -> {
            JsonObject p = own(r);
            String pid = s(p, "id");
            List<JsonObject> l = st.paidOrders(o -> pid.equals(s(o, "pro_id")));
            // pay_amount here is the number of paid orders, all_amount the raised total.
            return obj("all_amount", money(st.raised(pid)), "pay_amount", String.valueOf(l.size()),
                    "order_list", rows(l, r, 10, st::orderRow));
        });
        on("main/withdraw", Level.LOGIN, r -> {
            JsonObject p = own(r);
            // Checks run in order: approved identity, project not going, not refunding and not yet
            // withdrawn, then a valid code for the given mobile or the account's own, which is
            // consumed.
            if (!"1".equals(st.realnameStatus(r.user))) throw new Fail("请先完成实名认证");
            String code = st.statusCode(p);
            if (Store.STATUS_GOING.equals(code)) throw new Fail("项目进行中，不能提现");
            if (Store.STATUS_REFUNDING.equals(code) || b(p, "withdrawn")) throw new Fail("项目不能提现");
            String mobile = r.get("mobile").isEmpty() ? s(r.user, "mobile") : r.get("mobile");
            checkCode(mobile, r.get("verify"), true);
            // Alipay is chosen by pay_platform in any case or by an Alipay user id with no card;
            // each kind needs its account and name fields.
            boolean alipay = "alipay".equalsIgnoreCase(r.get("pay_platform")) || (!r.get("ali_userid").isEmpty() && r.get("card").isEmpty());
            if (alipay ? r.get("ali_userid").isEmpty() || r.get("ali_username").isEmpty() : r.get("card").isEmpty() || r.get("name").isEmpty())
                throw new Fail("请填写收款账户");
            double available = st.raised(s(p, "id"));
            double m = r.get("money").isEmpty() ? available : num(r.get("money"));
            // An empty money withdraws all raised; the 0.001 allowance absorbs rounding, so with
            // 100.00 available 100.0005 passes and 100.01 fails.
            if (m <= 0 || m > available + 0.001) throw new Fail("提现金额超出可提现余额");
            JsonObject w = obj("id", st.newId(), "pro_id", s(p, "id"), "user_id", r.uid, "money", money(m), "ctime", fmt(now()));
            for (String k : new String[]{"name", "mobile", "bank_type", "card", "bank", "ali_userid", "ali_username", "pay_platform"})
                w.addProperty(k, r.get(k));
            st.withdraws.add(w);
            // The withdrawn flag blocks a second withdrawal here and a refund through
            // close_product's status check.
            p.addProperty("withdrawn", true);
            p.addProperty("status_code", Store.STATUS_WITHDRAWN);
            return Store.STATUS_WITHDRAWN;
        });
    }

    private String addReward(String pid, String rid, String money, String content, JsonArray logo, String title, String limit) {
        // An empty or unknown rid makes a new reward with reward_day 30; a found reward is updated
        // in place, keeping its id and project.
        JsonObject rw = rid.isEmpty() ? null : st.rewards.get(rid);
        if (rw == null) {
            rw = obj("id", st.newId(), "pro_id", pid, "reward_day", "30");
            st.rewards.put(s(rw, "id"), rw);
        }
        // money is normalized through num and money; an empty title becomes the default title and
        // an empty limit 0, meaning no limit.
        rw.addProperty("money", money(num(money)));
        rw.addProperty("content", content);
        rw.addProperty("title", title.isEmpty() ? "回报" : title);
        rw.addProperty("num", limit.isEmpty() ? "0" : limit);
        rw.add("rew_logo", logo.deepCopy());
        return s(rw, "id");
    }

    // ---- verification forms ----

    private void forms() {
        on("product/auth_status_list", Level.LOGIN, r -> {
            JsonObject p = own(r);
            String pid = s(p, "id");
            // The identity status comes from the caller's user, the other three from this
            // project's forms.
            return obj("realname_info_status", st.realnameStatus(r.user),
                    "recipients_info_status", Store.formStatus(st.recipients.get(pid)),
                    "withdraw_account_info_status", Store.formStatus(st.withdrawAccounts.get(pid)),
                    "fund_use_info_status", Store.formStatus(st.fundUses.get(pid)));
        });
        on("product/recipients_info", Level.LOGIN, r -> {
            String pid = s(own(r), "id");
            JsonObject rec = st.recipients.get(pid), wa = st.withdrawAccounts.get(pid);
            // A form not yet filled in is sent as JSON null.
            return obj("recipients_info", rec == null ? JsonNull.INSTANCE : rec.deepCopy(),
                    "withdraw_account", wa == null ? JsonNull.INSTANCE : wa.deepCopy());
        });
        // Shared by two paths. Once the recipients form is approved (status 1) it is locked;
        // otherwise each save replaces it whole and sets it back to pending with if_show 0.
        Handler dealRecipients = r -> {
            JsonObject p = own(r);
            String pid = s(p, "id");
            String type = need(r, "type", "请选择与受助人的关系");
            if ("1".equals(Store.formStatus(st.recipients.get(pid)))) throw new Fail("已审核通过，如需修改请联系客服");
            // type 2 needs the organization name; other types need a recipient name or a
            // credential number.
            if ("2".equals(type) && r.get("org_name").isEmpty()) throw new Fail("请填写单位名称");
            if (!"2".equals(type) && r.get("recipients_name").isEmpty() && r.get("credential").isEmpty()) throw new Fail("请填写受助人信息");
            JsonObject rec = obj("id", st.newId(), "pro_id", pid, "category", r.get("category").isEmpty() ? s(p, "category") : r.get("category"),
                    "type", type, "relationship_text", selectorTitle("recipients_relationship_list", type),
                    "org_name", r.get("org_name"), "recipients_name", r.get("recipients_name"),
                    "credential_type", r.get("credential_type"), "credential_text", selectorTitle("credential_list", r.get("credential_type")),
                    "credential", r.get("credential"), "credential_pic", pics(r.get("credential_pic")), "other_pic", pics(r.get("other_pic")),
                    "if_open", r.get("if_open").isEmpty() ? "0" : r.get("if_open"), "if_show", "0", "ctime", fmt(now()), "mtime", fmt(now()));
            st.recipients.put(pid, rec);
            // Account fields in the same request also save the withdraw account, with that form's
            // own checks.
            if (!r.get("alipay_account").isEmpty() || !r.get("bank_account").isEmpty()) saveWithdrawAccount(pid, r);
            return "";
        };
        on("product/deal_recipients_info", Level.LOGIN, dealRecipients);
        on("product/add_pro_recipients_info", Level.LOGIN, dealRecipients);
        on("product/fund_use_info", Level.LOGIN, r -> {
            String pid = s(own(r), "id");
            JsonObject fu = st.fundUses.get(pid);
            // if_show -1 marks a form not yet filled in.
            return fu == null ? obj("pro_id", pid, "if_show", "-1") : fu.deepCopy();
        });
        on("product/deal_fund_use_info", Level.LOGIN, r -> {
            String pid = s(own(r), "id");
            if ("1".equals(Store.formStatus(st.fundUses.get(pid)))) throw new Fail("已审核通过，如需修改请联系客服");
            String disease = need(r, "disease", "请填写所患疾病");
            JsonArray diag = pics(r.get("diagnose_pic"));
            // At least one diagnosis picture and a hospital id from the seed list are required;
            // the last seed hospital with that id supplies city_id and name.
            if (diag.size() == 0) throw new Fail("请上传诊断证明");
            JsonObject hospital = null;
            for (JsonElement e : st.seed.getAsJsonArray("hospitals"))
                if (s(e.getAsJsonObject(), "id").equals(r.get("hospital_id"))) hospital = e.getAsJsonObject();
            if (hospital == null) throw new Fail("请选择就诊医院");
            st.fundUses.put(pid, obj("id", st.newId(), "pro_id", pid, "disease", disease, "diagnose_pic", diag,
                    "province", r.get("province"), "city", r.get("city"), "province_id", "", "city_id", s(hospital, "city_id"),
                    "hospital_id", s(hospital, "id"), "hospital_name", s(hospital, "name"),
                    "if_open", r.get("if_open").isEmpty() ? "0" : r.get("if_open"), "if_show", "0", "ctime", fmt(now()), "mtime", fmt(now())));
            return "";
        });
        on("product/withdraw_account_info", Level.LOGIN, r -> {
            String pid = s(own(r), "id");
            JsonObject wa = st.withdrawAccounts.get(pid);
            // if_show -1 marks an account not yet filled in.
            return wa == null ? obj("pro_id", pid, "if_show", "-1") : wa.deepCopy();
        });
        on("product/deal_withdraw_account_info", Level.LOGIN, r -> {
            String pid = s(own(r), "id");
            if ("1".equals(Store.formStatus(st.withdrawAccounts.get(pid)))) throw new Fail("已审核通过，如需修改请联系客服");
            saveWithdrawAccount(pid, r);
            return "";
        });
    }

    private void saveWithdrawAccount(String pid, Req r) {
        // A method counts only with both its account and holder name; at least one method is
        // needed.
        boolean alipay = !r.get("alipay_account").isEmpty() && !r.get("alipay_username").isEmpty();
        boolean bank = !r.get("bank_account").isEmpty() && !r.get("bank_username").isEmpty();
        if (!alipay && !bank) throw new Fail("请填写收款账户");
        JsonObject banks = st.seed.getAsJsonObject("banks");
        // An empty bank_type_text is filled from the seed banks object, keyed by bank_type.
        String bankText = r.get("bank_type_text").isEmpty() ? s(banks, r.get("bank_type")) : r.get("bank_type_text");
        JsonObject wa = obj("id", st.newId(), "pro_id", pid, "alipay_account", r.get("alipay_account"),
                "alipay_username", r.get("alipay_username"), "bank_account", r.get("bank_account"),
                "bank_username", r.get("bank_username"), "bank_type", r.get("bank_type"), "bank_type_text", bankText,
                "bank_branch_name", r.get("bank_branch_name"), "if_show", "0", "ctime", fmt(now()), "mtime", fmt(now()));
        // Replaces any earlier account of the project, which is pending again.
        st.withdrawAccounts.put(pid, wa);
    }

    // ---- WeChat's oauth endpoints (GET, unsigned) ----

    static JsonObject wechat(Backend b, String path, Map<String, String> q) {
        Store st = b.store;
        // Paths ending in access_token exchange a code; any other path answers user info for a
        // token.
        if (path.endsWith("access_token")) {
            String code = q.getOrDefault("code", "");
            int account = code.lastIndexOf('_');
            // A code without an underscore is rejected, and each code works only once.
            if (account < 0) return obj("errcode", "40029", "errmsg", "invalid code");
            if (st.wechatCodes.containsKey(code)) return obj("errcode", "40163", "errmsg", "code been used");
            // the code names the WeChat account (see the SDK stand-in); its openid is the same at each sign-in
            String openid = "wx" + Backend.md5(code.substring(0, account)).substring(0, 16);
            // Codes acct_1 and acct_2 both give the openid derived from acct, so signing in twice
            // with one account reaches the same user.
            st.wechatCodes.put(code, openid);
            String token = st.newToken();
            st.wechatTokens.put(token, openid);
            return obj("access_token", token, "expires_in", "7200", "refresh_token", st.newToken(), "openid", openid,
                    "scope", "snsapi_userinfo", "unionid", "u" + openid);
        }
        String openid = st.wechatTokens.get(q.getOrDefault("access_token", ""));
        // The token must map to exactly the openid the request names.
        if (openid == null || !openid.equals(q.getOrDefault("openid", ""))) return obj("errcode", "40001", "errmsg", "invalid credential");
        // The nickname uses the four openid characters right after its wx prefix.
        return obj("openid", openid, "nickname", "微信用户" + openid.substring(2, 6), "sex", "1", "province", "Beijing",
                "city", "Beijing", "country", "CN", "headimgurl", st.host + "img/wx_" + openid + ".png", "unionid", "u" + openid);
    }
}
