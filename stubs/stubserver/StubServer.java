// Stand-in for the app's backend, which can't be had: a small HTTP server over data.json that
// answers every ApiStore endpoint, serves the pages the app opens, the update file and the lines'
// .ovpn configs, and runs the "VPN remote" TCP listener that the VPN stand-in connects to.
// Nothing here ever marks a user paid: membership and trial come only from the data.
// data.json: users (id, phone, password, code = own bind code, boundCode, blocked, endTime/svipEndTime
// "yyyy-MM-dd" or "", freeEndTime epoch ms, level, records, optional favourites/recent line ids and an
// already open session "token"), provinces -> areas -> lines (id, serverName, lineName, provider,
// type = vip type 0/1/2, password), assignedLines (channel -> line id), ipAreas (ip -> area),
// notices (general/emergent: id, title, content), version (vcode, updateContent, forceUpdate, file).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    public static final String EXPIRED = "登录已过期，请重新登录";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The update download is this fixed line of text rather than an Android package, although
     * handle serves it under the Android package content type.
     */
    private static final byte[] UPDATE_APK = "rocket update stand-in\n".getBytes(StandardCharsets.UTF_8);

    private interface Api {
        JsonObject answer(Req r) throws Exception;
    }

    /** One API call: its body, the user of its "token" header (null when unknown), the caller's address. */
    private static final class Req {
        JsonObject body;
        JsonObject user;
        String token;
        String ip;
    }

    private final HttpServer http;
    private final ServerSocket vpn;
    private final Map<String, Api> routes = new HashMap<>();
    private final Set<String> userRoutes = new HashSet<>();
    private final Set<Socket> vpnClients = ConcurrentHashMap.newKeySet();
    private JsonObject data;
    private final Map<String, String> sessions = new HashMap<>();   // token -> phone
    private final List<JsonObject> connectReports = new ArrayList<>();
    private final List<JsonObject> disconnectReports = new ArrayList<>();
    private final List<String> linkTokens = new ArrayList<>();
    private int devices;

    private StubServer(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, port), 0);
        vpn = new ServerSocket(0, 50, local);
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            reset(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        route("POST api/user/login", false, this::login);
        route("GET api/user/token", false, this::checkToken);
        route("GET api/user/bind-code", false, this::queryBindCode);
        route("POST api/user/bind-code", true, this::bindCode);
        route("POST api/user/records", true, this::records);
        route("GET api/user/area", false, r -> ok(obj("area", part("ipAreas").has(r.ip) ? str(part("ipAreas"), r.ip) : "未知",
                "ip", r.ip), ""));
        route("POST api/app/version", false, this::version);
        route("GET api/notice", false, this::notices);
        route("POST api/line/check", false, this::checkVpn);
        route("POST api/line/search", false, this::search);
        route("GET api/line/link-token", true, this::linkToken);
        route("POST api/report/connect", true, this::reportConnect);
        route("POST api/report/disconnect", true, r -> report(disconnectReports, r));
        route("POST api/favourite/add", true, r -> favourite(r, true));
        route("POST api/favourite/remove", true, r -> favourite(r, false));
        route("GET api/favourite/list", true, r -> ok(profiles(r.user, ids(r.user, "favourites")), ""));
        route("GET api/line/recent", true, r -> ok(profiles(r.user, ids(r.user, "recent")), ""));
        route("POST api/line/provinces", false, this::provinces);
        route("POST api/line/areas", false, this::areas);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the shipped data.json. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        Thread acceptor = new Thread(server::acceptVpnClients, "stub-vpn-remote");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.getBaseUrl() + ", VPN remote on port " + server.getVpnPort());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int getVpnPort() {
        return vpn.getLocalPort();
    }

    /** Replaces all data and per-user state (sessions, reports; favourites, recent lines, bound codes live in the users). */
    public synchronized void reset(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
        sessions.clear();
        connectReports.clear();
        disconnectReports.clear();
        linkTokens.clear();
        devices = 0;
        for (JsonElement u : list("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("token")) {
                sessions.put(str(user, "token"), str(user, "phone"));
            }
        }
    }

    public void stop() {
        http.stop(0);
        try {
            vpn.close();
        } catch (IOException ignored) {
        }
        for (Socket s : vpnClients) {
            closeQuietly(s);
        }
    }

    public synchronized List<JsonObject> getConnectReports() {
        return new ArrayList<>(connectReports);
    }

    public synchronized List<JsonObject> getDisconnectReports() {
        return new ArrayList<>(disconnectReports);
    }

    public synchronized List<Integer> getFavourites(String phone) {
        JsonObject user = userByPhone(phone);
        return user == null ? Collections.emptyList() : ids(user, "favourites");
    }

    public synchronized List<Integer> getRecentLines(String phone) {
        JsonObject user = userByPhone(phone);
        return user == null ? Collections.emptyList() : ids(user, "recent");
    }

    public synchronized List<String> getLinkTokens() {
        return new ArrayList<>(linkTokens);
    }

    /** The login tokens issued so far, each with its user's phone. */
    public synchronized Map<String, String> getSessions() {
        return new HashMap<>(sessions);
    }

    // ---- HTTP ----

    private void route(String key, boolean needsUser, Api api) {
        routes.put(key, api);
        if (needsUser) {
            userRoutes.add(key);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        try {
            String key = ex.getRequestMethod() + " " + path;
            if (routes.containsKey(key)) {
                Req r = new Req();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                r.body = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                r.token = ex.getRequestHeaders().getFirst("token");
                r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(call(key, r)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("page/")) {
                String html = page(path.substring(5), query);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("files/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", UPDATE_APK);
            } else if (path.startsWith("ovpn/")) {
                String config = ovpn(path.substring(5));
                send(ex, config == null ? 404 : 200, "application/x-openvpn-profile",
                        (config == null ? "" : config).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Finds the caller; a blocked user gets userCode "-1", an unknown token resultCode "-1" where a user is needed. */
    private synchronized JsonObject call(String key, Req r) throws Exception {
        String phone = r.token == null ? null : sessions.get(r.token);
        r.user = phone == null ? null : userByPhone(phone);
        if (r.user != null && bool(r.user, "blocked")) {
            return fail("0", "-1", "账号已被封禁");
        }
        if (r.user == null && userRoutes.contains(key)) {
            return fail("-1", "0", EXPIRED);
        }
        return routes.get(key).answer(r);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    // ---- API ----

    private JsonObject login(Req r) {
        JsonObject user = userByPhone(str(r.body, "phone"));
        if (user == null || !str(user, "password").equals(str(r.body, "password"))) {
            return fail("1", "0", "手机号或密码错误");
        }
        if (bool(user, "blocked")) {
            return fail("1", "-1", "账号已被封禁");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "phone"));
        JsonObject bean = userBean(user, token);
        // deviceId is just a count of logins since the last reset or start. It is not taken from
        // anything the app sends.
        bean.addProperty("deviceId", ++devices);
        return ok(bean, "登录成功");
    }

    /** An unknown token is the expired login HomeActivity.checkLoginToken looks for. */
    private JsonObject checkToken(Req r) {
        return r.user == null ? ok(null, EXPIRED) : ok(userBean(r.user, r.token), "验证通过");
    }

    /** The code this account is bound to ("" when none; nothing is bound to an unknown token). */
    private JsonObject queryBindCode(Req r) {
        return ok(r.user == null ? "" : str(r.user, "boundCode"), "");
    }

    private JsonObject bindCode(Req r) {
        String code = str(r.body, "code").trim();
        if (code.isEmpty()) {
            return fail("1", "0", "请输入绑定码");
        }
        if (!str(r.user, "boundCode").isEmpty()) {
            return fail("1", "0", "已绑定过绑定码");
        }
        if (code.equalsIgnoreCase(str(r.user, "code"))) {
            return fail("1", "0", "不能绑定自己的绑定码");
        }
        for (JsonElement u : list("users")) {
            if (code.equalsIgnoreCase(str(u.getAsJsonObject(), "code"))) {
                r.user.addProperty("boundCode", str(u.getAsJsonObject(), "code"));
                return ok(null, "绑定成功");
            }
        }
        return fail("1", "0", "绑定码不存在");
    }

    private JsonObject records(Req r) {
        JsonArray all = r.user.has("records") ? r.user.getAsJsonArray("records") : new JsonArray();
        int size = Math.max(1, num(r.body, "pageSize", 20));
        int from = Math.max(0, num(r.body, "pageNo", 0)) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        return ok(obj("recordList", page), "");
    }

    private JsonObject version(Req r) {
        JsonObject v = part("version");
        JsonObject dto = obj("vcode", num(v, "vcode", 0), "updateContent", str(v, "updateContent"),
                "forceUpdate", bool(v, "forceUpdate"), "downloadAddr", getBaseUrl() + str(v, "file"));
        return ok(dto, "");
    }

    private JsonObject notices(Req r) {
        JsonObject n = part("notices");
        JsonObject dto = new JsonObject();
        for (String kind : new String[]{"general", "emergent"}) {
            if (n.has(kind) && n.get(kind).isJsonObject()) {
                JsonObject notice = n.getAsJsonObject(kind).deepCopy();
                notice.addProperty("url", getBaseUrl() + "page/notice?id=" + notice.get("id").getAsInt());
                dto.add(kind, notice);
            }
        }
        return ok(dto, "");
    }

    /** A line assigned to the app's channel (data "assignedLines": channel -> line id), else status 0. */
    private JsonObject checkVpn(Req r) {
        JsonObject assigned = part("assignedLines");
        String channel = str(r.body, "channel");
        JsonObject[] line = assigned.has(channel) ? findLine(assigned.get(channel).getAsInt()) : null;
        return line == null ? ok(obj("status", 0), "") : ok(obj("status", 1, "line", profile(r.user, line)), "");
    }

    private JsonObject search(Req r) {
        String word = str(r.body, "word").trim().toLowerCase();
        JsonArray found = new JsonArray();
        if (!word.isEmpty()) {
            for (JsonObject[] l : allLines()) {
                String text = String.join("|", str(l[2], "serverName") + str(l[2], "lineName"), str(l[2], "provider"),
                        str(l[1], "name"), str(l[0], "name"), str(l[0], "shortName")).toLowerCase();
                if (text.contains(word)) {
                    found.add(profile(r.user, l));
                }
            }
        }
        return ok(found, "");
    }

    private JsonObject linkToken(Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        // Link tokens are random and only recorded for getLinkTokens. No other endpoint of the
        // stub ever checks them.
        linkTokens.add(token);
        return ok(token, "");
    }

    /** Records the report and puts its line first among the user's recently used lines. */
    private JsonObject reportConnect(Req r) {
        int lineId = num(r.body, "lineId", 0);
        if (findLine(lineId) != null) {
            List<Integer> recent = ids(r.user, "recent");
            recent.remove(Integer.valueOf(lineId));
            recent.add(0, lineId);
            r.user.add("recent", GSON.toJsonTree(recent.subList(0, Math.min(10, recent.size()))));
        }
        return report(connectReports, r);
    }

    private JsonObject report(List<JsonObject> reports, Req r) {
        JsonObject report = r.body.deepCopy();
        report.addProperty("phone", str(r.user, "phone"));
        report.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Connect and disconnect reports are only kept in memory for the getters. Apart from the
        // recent-lines update in reportConnect, they change nothing.
        reports.add(report);
        return ok(null, "上报成功");
    }

    private JsonObject favourite(Req r, boolean add) {
        int id = num(r.body, "id", 0);
        if (findLine(id) == null) {
            return fail("1", "0", "线路不存在");
        }
        List<Integer> favourites = ids(r.user, "favourites");
        favourites.remove(Integer.valueOf(id));
        if (add) {
            favourites.add(id);
        }
        r.user.add("favourites", GSON.toJsonTree(favourites));
        return ok(null, add ? "收藏成功" : "已取消收藏");
    }

    /** id 0: every province; otherwise that province. */
    private JsonObject provinces(Req r) {
        int id = num(r.body, "id", 0);
        JsonArray list = new JsonArray();
        for (JsonElement p : list("provinces")) {
            JsonObject province = p.getAsJsonObject();
            if (id == 0 || province.get("id").getAsInt() == id) {
                list.add(obj("id", province.get("id").getAsInt(), "name", str(province, "name")));
            }
        }
        return ok(list, "");
    }

    /** The province's areas with their lines of the vip type (blank: every type); empty areas left out. */
    private JsonObject areas(Req r) {
        int id = num(r.body, "id", 0);
        String vipType = str(r.body, "vipType").trim();
        JsonArray list = new JsonArray();
        for (JsonElement p : list("provinces")) {
            JsonObject province = p.getAsJsonObject();
            if (province.get("id").getAsInt() != id) {
                continue;
            }
            for (JsonElement a : province.getAsJsonArray("areas")) {
                JsonArray lines = new JsonArray();
                for (JsonElement l : a.getAsJsonObject().getAsJsonArray("lines")) {
                    if (vipType.isEmpty() || vipType.equals(str(l.getAsJsonObject(), "type"))) {
                        lines.add(profile(r.user, new JsonObject[]{province, a.getAsJsonObject(), l.getAsJsonObject()}));
                    }
                }
                if (lines.size() > 0) {
                    list.add(obj("name", str(a.getAsJsonObject(), "name"), "lines", lines));
                }
            }
        }
        return ok(list, "");
    }

    // ---- pages, files ----

    private synchronized String page(String name, Map<String, String> q) {
        String phone = q.containsKey("token") ? sessions.get(q.get("token")) : null;
        JsonObject user = phone == null ? null : userByPhone(phone);
        String account = user == null ? "未登录" : phone;
        switch (name) {
            // The pages are fixed text filled in with the caller's account and dates. The vip page
            // offers no way to pay, and the activation page has no form to redeem a code.
            case "vip":
                String state = user == null ? "未登录" : "VIP到期：" + orNone(str(user, "endTime"))
                        + "<br>SVIP到期：" + orNone(str(user, "svipEndTime"));
                return html("会员中心", "<p>账号：" + account + "</p><p>" + state + "</p>"
                        + "<p>开通会员请通过微信支付完成购买。</p><p><a href=\"help\">使用帮助</a></p>");
            case "help":
                return html("用户帮助", "<p>1. 登录后在首页选择线路。</p><p>2. 点击开始按钮连接，再次点击断开。</p>"
                        + "<p>3. 会员线路需开通VIP或SVIP。</p>");
            case "activation":
                return html("激活码", "<p>渠道：" + escape(q.getOrDefault("channel", "")) + "</p><p>账号：" + account + "</p>"
                        + "<p>请输入激活码兑换会员。</p>");
            case "activity":
                return html("活动", "<p>近期活动将在此公布。</p>");
            case "notice":
                JsonObject n = part("notices");
                for (String kind : new String[]{"general", "emergent"}) {
                    if (n.has(kind) && n.get(kind).isJsonObject()
                            && String.valueOf(n.getAsJsonObject(kind).get("id").getAsInt()).equals(q.get("id"))) {
                        return html(str(n.getAsJsonObject(kind), "title"), "<p>" + str(n.getAsJsonObject(kind), "content") + "</p>");
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String orNone(String date) {
        return date.isEmpty() ? "未开通" : date;
    }

    private synchronized String ovpn(String fileName) {
        return lineOfConfig(fileName) == null ? null : "client\ndev tun\nproto tcp\nremote 127.0.0.1 " + getVpnPort() + "\nauth-user-pass\n";
    }

    // ---- VPN remote: "AUTH <name>.ovpn <password>" -> OK (then echo) or DENIED ----

    private void acceptVpnClients() {
        while (!vpn.isClosed()) {
            try {
                Socket s = vpn.accept();
                vpnClients.add(s);
                Thread t = new Thread(() -> serveVpnClient(s), "stub-vpn-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveVpnClient(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
            // The listener checks a single text line, "AUTH <id>.ovpn <password>", against the
            // line's password in the data. After "OK" it only echoes each line back, so no tunnel
            // traffic ever passes through it.
            String[] auth = String.valueOf(in.readLine()).split(" ", 3);
            if (auth.length < 3 || !auth[0].equals("AUTH") || !passwordMatches(auth[1], auth[2])) {
                out.print("DENIED\n");
                out.flush();
                return;
            }
            out.print("OK\n");
            out.flush();
            for (String line; (line = in.readLine()) != null; ) {
                out.print(line + "\n");
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            vpnClients.remove(s);
            closeQuietly(s);
        }
    }

    private synchronized boolean passwordMatches(String profileName, String password) {
        JsonObject[] line = lineOfConfig(profileName);
        return line != null && str(line[2], "password").equals(password);
    }

    /** The line whose config file this is ("<id>.ovpn"), or null. */
    private JsonObject[] lineOfConfig(String fileName) {
        return fileName.matches("\\d+\\.ovpn") ? findLine(Integer.parseInt(fileName.substring(0, fileName.length() - 5))) : null;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- data helpers ----

    /** A top-level object of the data (empty when the data has none). */
    private JsonObject part(String key) {
        return data.has(key) && data.get(key).isJsonObject() ? data.getAsJsonObject(key) : new JsonObject();
    }

    private JsonArray list(String key) {
        return data.has(key) && data.get(key).isJsonArray() ? data.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject userByPhone(String phone) {
        for (JsonElement u : list("users")) {
            if (str(u.getAsJsonObject(), "phone").equals(phone)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userBean(JsonObject user, String token) {
        return obj("token", token, "mobile", str(user, "phone"), "userId", String.valueOf(user.get("id").getAsInt()),
                "endTime", str(user, "endTime"), "svipEndTime", str(user, "svipEndTime"),
                "freeEndTime", user.has("freeEndTime") ? user.get("freeEndTime").getAsLong() : 0L, "level", num(user, "level", 0));
    }

    /** Every line as {province, area, line}. */
    private List<JsonObject[]> allLines() {
        List<JsonObject[]> all = new ArrayList<>();
        for (JsonElement p : list("provinces")) {
            for (JsonElement a : p.getAsJsonObject().getAsJsonArray("areas")) {
                for (JsonElement l : a.getAsJsonObject().getAsJsonArray("lines")) {
                    all.add(new JsonObject[]{p.getAsJsonObject(), a.getAsJsonObject(), l.getAsJsonObject()});
                }
            }
        }
        return all;
    }

    private JsonObject[] findLine(int id) {
        for (JsonObject[] l : allLines()) {
            if (l[2].get("id").getAsInt() == id) {
                return l;
            }
        }
        return null;
    }

    private JsonArray profiles(JsonObject user, List<Integer> ids) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject[] line = findLine(id);
            if (line != null) {
                list.add(profile(user, line));
            }
        }
        return list;
    }

    /** A line as the app's ServiceProfile; its token is the password encrypted for the asking user. */
    private JsonObject profile(JsonObject user, JsonObject[] l) {
        int id = l[2].get("id").getAsInt();
        JsonObject p = obj("id", id, "file", getBaseUrl() + "ovpn/" + id + ".ovpn", "provider", str(l[2], "provider"),
                "serverName", str(l[2], "serverName"), "lineName", str(l[2], "lineName"), "type", num(l[2], "type", 0),
                "shortName", str(l[0], "shortName"), "ip", "127.0.0.1",
                "ifCollect", user != null && ids(user, "favourites").contains(id));
        if (user != null) {
            p.addProperty("token", encrypt(str(l[2], "password"), "phone" + str(user, "phone")));
        }
        return p;
    }

    /** AES/ECB/PKCS5Padding with key MD5(key), Base64: what ManifestMetaUtils.decrypt undoes. */
    static String encrypt(String text, String key) {
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Integer> ids(JsonObject user, String key) {
        List<Integer> ids = new ArrayList<>();
        if (user.has(key)) {
            for (JsonElement e : user.getAsJsonArray(key)) {
                ids.add(e.getAsInt());
            }
        }
        return ids;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject ok(Object data, String message) {
        JsonObject o = obj("success", true, "resultCode", "0", "userCode", "0", "message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static JsonObject fail(String resultCode, String userCode, String message) {
        JsonObject o = obj("success", false, "resultCode", resultCode, "userCode", userCode, "message", message);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }
}
