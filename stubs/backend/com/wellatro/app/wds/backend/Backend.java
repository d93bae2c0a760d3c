// Backend stand-in for the app's HTTP API (api/API.java): an in-process HTTP server on 127.0.0.1, answering the app's POST paths from in-memory state.
package com.wellatro.app.wds.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * {@code Backend b = Backend.start();} then point the app at it with
 * {@code API.HOST = API.getHost(b.url())}; {@code b.stop()} at the end.
 * <p>
 * API paths are served under any "wds_vNN/" prefix and at the root (comm/statistics). Every API
 * request must carry the signed {@code code} of {@code MobileUtils.getSign}. A request whose
 * user_id has no live session for its token answers data "10000" (the app's session-expired path)
 * on the paths that need login and on user/ paths; other paths then answer as to a visitor.
 * Also served: GET img/NAME (a small PNG), upload/NAME (uploaded bytes), web/... (a small page),
 * and WeChat's sns/oauth2/access_token and sns/userinfo.
 */
public class Backend {
    public static final String SEED = "stubs/backend/com/wellatro/app/wds/backend/seed.json";
    public static final String SESSION_EXPIRED = "10000";

    /** A request as the handlers see it. */
    static final class Req {
        String path;
        Map<String, String> p = new HashMap<>();
        /** uploaded file parts: bytes and content type */
        List<byte[]> files = new ArrayList<>();
        List<String> fileTypes = new ArrayList<>();
        /** the session's user, or null */
        JsonObject user;
        String uid = "";
        String token = "";

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    /** A refused request: status "2", its message shown to the user, optional data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String data;

        Fail(String message) {
            this(message, "");
        }

        Fail(String message, String data) {
            super(message);
            this.data = data;
        }
    }

    interface Handler {
        /** Answers the data: a JsonElement is sent as its JSON text, a String as is. */
        Object handle(Req r) throws Exception;
    }

    final Map<String, Handler> routes = new LinkedHashMap<>();
    /** paths answered without looking at the session */
    final java.util.Set<String> open = new java.util.HashSet<>();
    /** paths that need a logged-in user */
    final java.util.Set<String> login = new java.util.HashSet<>();
    /** upload paths: multipart bodies, code checked when sent */
    final java.util.Set<String> uploadPaths = new java.util.HashSet<>();

    private final HttpServer server;
    private final ExecutorService pool;
    private final String url;
    public final Store store;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private String lastOrderId;

    private Backend(String seedText) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        store = new Store(seedText, url);
        Api.register(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        // The dispatcher thread takes the daemon flag of the thread that starts the server, so a
        // run that never calls stop() can still end.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts on a free port with the seed file read from {@link #SEED} (relative to the working
     * directory, the project root under Maven), or else from the class path beside this class.
     */
    public static Backend start() {
        if (Files.exists(Paths.get(SEED))) return start(Paths.get(SEED));
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("backend stand-in: no " + SEED + " under " + Paths.get("").toAbsolutePath());
            return new Backend(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Backend start(Path seed) {
        try {
            return new Backend(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot start with " + seed.toAbsolutePath(), e);
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- test hooks ----

    /** The last verification code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return store.codes.get(phone);
    }

    /** Marks an order paid (the only way an order becomes paid). */
    public synchronized void markPaid(String orderId) {
        JsonObject o = store.orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.addProperty("paid", true);
        o.addProperty("pay_time", Store.now());
    }

    /** The id of the last order made through "pay", or null. */
    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    synchronized void orderMade(String id) {
        lastOrderId = id;
    }

    /** Whether the order is paid. */
    public synchronized boolean isPaid(String orderId) {
        return Store.b(store.orders.get(orderId), "paid");
    }

    /**
     * Logs a seeded or stored user in as account/login would and returns the answer's data (the
     * UserInfo JSON with a fresh token), for tests that start logged in.
     */
    public synchronized String session(String userId) {
        JsonObject u = store.users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        String token = store.newToken();
        store.sessions.put(token, userId);
        return store.userInfo(u, token).toString();
    }

    /** Ends every session of the user: its next request that needs login answers "10000". */
    public synchronized void expireSessions(String userId) {
        store.sessions.values().removeIf(userId::equals);
    }

    /**
     * Sets the newest version main/update_version_info offers: an app below latest is offered it,
     * one below minimum must update.
     */
    public synchronized void setLatestVersion(int latest, int minimum) {
        store.update.addProperty("version_code", String.valueOf(latest));
        store.update.addProperty("min_version_code", String.valueOf(minimum));
    }

    /** Sets a user's real-name state: "-1" none, "0" in review, "1" approved, "2" rejected. */
    public synchronized void setRealnameStatus(String userId, String status) {
        JsonObject u = store.users.get(userId);
        if (!u.has("realname")) u.add("realname", Store.obj("realname", "", "type", "1", "credential", "", "front_side", "", "back_side", ""));
        u.getAsJsonObject("realname").addProperty("if_show", status);
    }

    /** Sets the review state of a project's form: form is "recipients", "fund_use" or "withdraw_account". */
    public synchronized void setFormStatus(String projectId, String form, String status) {
        Map<String, JsonObject> m = "recipients".equals(form) ? store.recipients
                : "fund_use".equals(form) ? store.fundUses : store.withdrawAccounts;
        m.computeIfAbsent(projectId, k -> Store.obj("pro_id", k)).addProperty("if_show", status);
    }

    /** The form fields of each request received on a path (e.g. "comm/statistics"), oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(store.requests.getOrDefault(path, Collections.emptyList()));
    }

    /** The bytes stored for an upload URL this server handed out, or null. */
    public synchronized byte[] upload(String uploadUrl) {
        return store.uploads.get(uploadUrl.substring(uploadUrl.lastIndexOf('/') + 1));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            path = path.replaceFirst("^wds_v\\d+/", "");
            if ("GET".equals(ex.getRequestMethod()) && !routes.containsKey(path)) {
                serveGet(ex, path);
            } else {
                serveApi(ex, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (path.startsWith("img/")) {
            send(ex, 200, "image/png", png(path.substring(4)));
        } else if (path.startsWith("upload/")) {
            byte[] data;
            String type;
            synchronized (this) {
                data = store.uploads.get(path.substring(7));
                type = store.uploadTypes.get(path.substring(7));
            }
            if (data == null) send(ex, 404, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type, data);
        } else if (path.startsWith("web/")) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                    + "</title></head><body><h1>" + path.substring(4) + "</h1><p>网页内容</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("sns/oauth2/access_token") || path.equals("sns/userinfo")) {
            JsonObject answer;
            synchronized (this) {
                answer = Api.wechat(this, path, q);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", ("not served: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveApi(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        r.p.putAll(form(ex.getRequestURI().getRawQuery()));
        if (type.startsWith("multipart/")) {
            multipart(body, type, r);
        } else if (type.startsWith("image/") || type.startsWith("application/octet-stream")) {
            r.files.add(body);
            r.fileTypes.add(type.startsWith("image/") ? type : "image/png");
        } else {
            r.p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String fullUrl = "http://" + (host != null ? host : url.substring(7, url.length() - 1)) + ex.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        List<String> cookies = new ArrayList<>();
        synchronized (this) {
            Map<String, String> logged = new LinkedHashMap<>(r.p);
            store.requests.computeIfAbsent(path, k -> new ArrayList<>()).add(logged);
            Handler h = routes.get(path);
            try {
                if (h == null) throw new Fail("接口不存在: " + path);
                boolean upload = uploadPaths.contains(path);
                if (!(upload && !r.p.containsKey("code")) && !signOk(fullUrl, r.p)) throw new Fail("签名错误");
                if (!open.contains(path)) session(r);
                Object data = h.handle(r);
                answer.addProperty("status", "0");
                answer.addProperty("message", "ok");
                answer.addProperty("data", data == null ? "" : data instanceof JsonElement ? data.toString() : String.valueOf(data));
                if (data instanceof JsonObject && ((JsonObject) data).has("token") && path.equals("account/login")) {
                    cookies.add("wds_session=" + ((JsonObject) data).get("token").getAsString() + "; Path=/");
                }
            } catch (Fail f) {
                answer.addProperty("status", "2");
                answer.addProperty("message", f.getMessage());
                answer.addProperty("data", f.data);
            } catch (Exception e) {
                e.printStackTrace();
                answer.addProperty("status", "2");
                answer.addProperty("message", "服务器错误: " + e);
                answer.addProperty("data", "");
            }
        }
        for (String c : cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Finds the session of user_id + token. On a path that needs login (and on user/ paths) a
     * user_id with a stale or unknown token is refused with data "10000", and so is a path that
     * needs login when no user is given; other paths then answer as to a visitor.
     */
    private void session(Req r) {
        String uid = r.get("user_id");
        String token = r.get("token");
        if (!uid.isEmpty() && !"0".equals(uid)) {
            if (!uid.equals(store.sessions.get(token))) {
                if (login.contains(r.path) || r.path.startsWith("user/")) throw new Fail("登录已过期，请重新登录", SESSION_EXPIRED);
                return;
            }
            r.uid = uid;
            r.token = token;
            r.user = store.users.get(uid);
        } else if (login.contains(r.path)) {
            throw new Fail("请先登录", SESSION_EXPIRED);
        }
    }

    /**
     * Keys the app's own code can leave null: user_id, token and client for a visitor, unionid
     * before a WeChat sign-in, the place of a project with no pick and no location fix, the reward
     * of a typed amount, a comment's reply target, a project's topic.
     */
    static final List<String> NULLABLE = Arrays.asList("user_id", "token", "client", "unionid", "province",
            "city", "district", "rew_id", "moxi_id", "to_user", "to_comid", "reply_sub_rid", "topic_id");

    /**
     * The app signs the sorted "key=value" pairs of every field it meant to send (a null one signs
     * as "key=null" but is not sent), so each absent key of NULLABLE is tried both ways.
     */
    static boolean signOk(String fullUrl, Map<String, String> fields) {
        String code = fields.get("code");
        if (code == null) return false;
        List<String> maybeNull = new ArrayList<>();
        for (String k : NULLABLE) if (!fields.containsKey(k)) maybeNull.add(k);
        for (int mask = 0; mask < (1 << maybeNull.size()); mask++) {
            Map<String, String> m = new HashMap<>(fields);
            m.remove("code");
            for (int i = 0; i < maybeNull.size(); i++) if ((mask & (1 << i)) != 0) m.put(maybeNull.get(i), null);
            List<String> keys = new ArrayList<>(m.keySet());
            Collections.sort(keys);
            StringBuilder kv = new StringBuilder();
            for (String k : keys) {
                if (kv.length() > 0) kv.append('&');
                kv.append(k).append('=').append(m.get(k));
            }
            if (code.equals(sign(fullUrl, kv.toString()))) return true;
        }
        return false;
    }

    /** As MobileUtils.getSign. */
    static String sign(String url, String kv) {
        String s = kv + "&url=" + md5(url) + "&p=SIGN_SALT_PLACEHOLDER";
        return md5(md5(s)).substring(5, 21);
    }

    /** As MobileUtils.md5: the platform's default charset, lower-case hex. */
    static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.defaultCharset()));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Splits a multipart/form-data body: parts with a filename are files, the rest fields. */
    static void multipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attr(head, "name"), filename = attr(head, "filename"), type = "";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (filename != null || type.startsWith("image/") || type.startsWith("application/octet-stream")) {
                r.files.add(content);
                r.fileTypes.add(type.startsWith("image/") ? type : "image/png");
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small PNG (96x64, one colour following its name, a white square in the middle). */
    byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            int w = 96, h = 64, hash = n.hashCode();
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0;
                for (int x = 0; x < w; x++) {
                    boolean mid = x >= 32 && x < 64 && y >= 16 && y < 48;
                    raw[i++] = (byte) (mid ? 255 : 80 + (hash & 0x7f));
                    raw[i++] = (byte) (mid ? 255 : 80 + ((hash >> 8) & 0x7f));
                    raw[i++] = (byte) (mid ? 255 : 80 + ((hash >> 16) & 0x7f));
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ihdr.array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Runs the stand-in alone: prints its address and serves until killed. */
    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println(b.url());
        Thread.currentThread().join();
    }
}
