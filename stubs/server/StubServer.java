/*
 * Stand-in for the app's backend: the "yizaixian" web service (203.0.113.10 / 203.0.113.1), the app
 * update check (update-server.example) and the SMS gateway that sends verification codes (the code is
 * printed to the log instead). JDK com.sun.net.httpserver + Gson; data kept in memory, loaded at start
 * from seed.json beside this class. Start: java server.StubServer (port from -Ddoctoronline.port, 8089).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    /** Last verification code made for each phone (the SMS stand-in). */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    // content type (1 disease, 2 said, 3 knowledge, 4 activity) -> table and id key
    private static final String[] TABLES = {null, "diseases", "saids", "knowledge", "activities"};
    private static final String[] KEYS = {null, "diseaseid", "saidid", "knowledgeid", "activityid"};
    private static final String[] USER_FIELDS = {"phone", "password", "name", "hospital", "departmentid",
            "appellationid", "workingtime", "departmentphone", "nophone", "specialty", "paper", "award",
            "photo", "certificate", "qq", "wx", "wb"};
    private static final int[] COLOURS = {0x4A90D9, 0x50B86C, 0xE8A33D, 0xD9534F, 0x8E6CC9, 0x3BB5B0,
            0xC9A227, 0x6C7A89, 0xE06CA0, 0x2E7D32, 0x1565C0, 0xAD5A2B};

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final List<String> keywords = new ArrayList<>();
    private final Map<Integer, byte[]> uploads = new HashMap<>();
    private byte[] video;
    // the release the version check offers to an app that sends an older "ver"
    private volatile String releaseVer = "20160301";
    private volatile int releaseState = 2;

    /** A wrong request: answered with result "1" and the message as error. */
    private static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(Integer.getInteger("doctoronline.port", 8089));
        System.out.println("StubServer: -Ddoctoronline.api=" + s.url() + " -Ddoctoronline.update=" + s.updateUrl());
        Thread.currentThread().join();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last verification code sent to this phone, or null. */
    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/yizaixian/";
        load();
        http.createContext("/yizaixian/", this::handle);
        http.createContext("/update", this::update);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Base URL for doctoronline.api, e.g. http://127.0.0.1:8089/yizaixian/ */
    public String url() {
        return base;
    }

    /** URL for doctoronline.update (the version check). */
    public String updateUrl() {
        return "http://127.0.0.1:" + port() + "/update?app=api&mod=VcVersion&act=version_update";
    }

    /** Sets the release the version check offers: its "ver" (yyyyMMdd) and state (1 = forced). */
    public void release(String ver, int state) {
        releaseVer = ver;
        releaseState = state;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- data ----

    private void load() throws IOException {
        String seed = new String(readAll(StubServer.class.getResourceAsStream("seed.json")), UTF_8);
        JsonObject root = JsonParser.parseString(seed.replace("{base}", base)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                if (el.isJsonObject()) t(e.getKey()).add(el.getAsJsonObject());
                else keywords.add(el.getAsString());
            }
        }
        InputStream v = StubServer.class.getResourceAsStream("video.mp4");
        video = v == null ? new byte[0] : readAll(v);
    }

    private List<JsonObject> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private JsonObject find(String table, String key, int id) {
        for (JsonObject o : t(table)) if (i(o, key) == id) return o;
        return null;
    }

    private JsonObject insert(String table, String key, JsonObject o) {
        int max = 0;
        for (JsonObject x : t(table)) max = Math.max(max, i(x, key));
        o.addProperty(key, max + 1);
        o.addProperty("date", now());
        t(table).add(o);
        return o;
    }

    private JsonObject item(int type, int id) {
        return type >= 1 && type <= 4 ? find(TABLES[type], KEYS[type], id) : null;
    }

    private int count(String table, int type, int id) {
        int n = 0;
        for (JsonObject o : t(table)) if (i(o, "type") == type && i(o, "typeid") == id) n++;
        return n;
    }

    /** An item as the app reads it: author fields and live counts added. */
    private JsonObject view(int type, JsonObject o) {
        JsonObject v = o.deepCopy();
        int id = i(o, KEYS[type]);
        if (type <= 2) {
            JsonObject u = find("users", "userid", i(o, "userid"));
            for (String f : new String[]{"name", "photo", "hospital", "appellationid"}) v.addProperty(f, s(u, f));
            v.addProperty("commentnumber", count("comments", type, id));
        }
        v.addProperty("praisenumber", count("collections", type, id));
        return v;
    }

    private JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.remove("openid");
        return v;
    }

    private String title(int type, JsonObject item) {
        return s(item, type == 2 ? "content" : "title");
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- replies and params ----

    private String ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "0");
        if (data != null) r.addProperty("data", gson.toJson(data));
        return r.toString();
    }

    private static String err(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "1");
        r.addProperty("error", msg);
        return r.toString();
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数：" + key);
        return v.trim();
    }

    private static int num(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数错误：" + key);
        }
    }

    private JsonObject user(Map<String, String> p, String key) {
        JsonObject u = find("users", "userid", num(p, key, 0));
        if (u == null) throw new Fail("用户不存在，请先登录");
        return u;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : t("users")) if (phone.equals(s(u, "phone"))) return u;
        return null;
    }

    private void checkCode(Map<String, String> p) {
        String code = need(p, "code");
        if (!code.equals(CODES.get(need(p, "phone")))) throw new Fail("验证码错误");
    }

    private JsonObject newUser(String phone, String name) {
        JsonObject u = new JsonObject();
        for (String f : USER_FIELDS) u.addProperty(f, "");
        u.addProperty("phone", phone);
        u.addProperty("name", name);
        u.addProperty("sex", 1);
        u.addProperty("provestate", 1);
        u.addProperty("photo", base + "files/img/21.png");
        u.addProperty("photoid", 0);
        u.addProperty("certificateid", 0);
        return insert("users", "userid", u);
    }

    private <T> List<T> page(Map<String, String> p, List<T> all) {
        int n = Math.max(1, num(p, "pageNumber", 1)), size = Math.max(1, num(p, "pageSize", 10));
        int from = Math.min(all.size(), (n - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Newest first; among equal dates the later added first. */
    private static void newest(List<JsonObject> l) {
        Collections.reverse(l);
        l.sort((a, b) -> s(b, "date").compareTo(s(a, "date")));
    }

    private static boolean hit(JsonObject o, String kw, String... fields) {
        if (kw == null) return true;
        kw = kw.trim().toLowerCase();
        for (String f : fields) if (s(o, f).toLowerCase().contains(kw)) return true;
        return false;
    }

    /** A paged list of items of one type, filtered by a keyword over the given fields. */
    private String items(int type, Map<String, String> p, String kw, String... fields) {
        String ktype = type == 3 ? p.get("type") : null;
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : t(TABLES[type]))
            if (hit(o, kw, fields) && (ktype == null || ktype.equals(s(o, "type")))) all.add(o);
        newest(all);
        if (type == 4) all.sort(Comparator.comparingInt(o -> -i(o, "placedtop")));
        JsonArray a = new JsonArray();
        for (JsonObject o : page(p, all)) a.add(view(type, o));
        return ok(a);
    }

    private String detail(int type, Map<String, String> p) {
        JsonObject o = item(type, num(p, KEYS[type], 0));
        if (o == null) throw new Fail("内容不存在");
        o.addProperty("readingnumber", i(o, "readingnumber") + 1);
        return ok(view(type, o));
    }

    private String bump(Map<String, String> p, String field) {
        JsonObject o = item(3, num(p, "knowledgeid", 0));
        if (o == null) throw new Fail("内容不存在");
        o.addProperty(field, i(o, field) + 1);
        return ok(null);
    }

    /** {"image1":"3","image2":"",...} of uploaded image ids -> their URLs. */
    private JsonArray images(String json) {
        JsonArray a = new JsonArray();
        if (json == null || json.trim().isEmpty()) return a;
        JsonObject o;
        try {
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("图片参数错误");
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String id = e.getValue().getAsString().trim();
            if (id.isEmpty()) continue;
            try {
                a.add(imageUrl(Integer.parseInt(id)));
            } catch (NumberFormatException x) {
                throw new Fail("图片参数错误");
            }
        }
        return a;
    }

    private String imageUrl(int id) {
        if (!uploads.containsKey(id)) throw new Fail("图片不存在");
        return base + "files/up/" + id + ".jpg";
    }

    private JsonObject reply(JsonObject c, JsonObject item) {
        int type = i(c, "type");
        JsonObject u = find("users", "userid", i(c, "userid"));
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("typeid", i(c, "typeid"));
        r.addProperty("title", title(type, item));
        r.addProperty("date", s(c, "date"));
        r.addProperty("content", s(c, "content"));
        r.addProperty("name", s(u, "name"));
        r.addProperty("photo", s(u, "photo"));
        return r;
    }

    // ---- the API ----

    private String route(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            // lists, details, searches
            case "disease/api/getDisease.do": return items(1, p, null);
            case "disease/api/getDiseaseInfo.do": return detail(1, p);
            case "disease/api/DiseaseSearch.do":
                return items(1, p, p.get("title"), "title", "report", "diseasehistory", "discuss", "treatment");
            case "said/api/getSaidList.do": return items(2, p, null);
            case "said/api/getSaidInfo.do": return detail(2, p);
            case "said/api/SaidSearch.do": return items(2, p, p.get("content"), "content");
            case "knowledge/api/getKnowledgeList.do": return items(3, p, null);
            case "knowledge/api/getKnowledgeInfo.do": return detail(3, p);
            case "knowledge/api/KnowledgeSearch.do":
                return items(3, p, p.get("title"), "title", "introduce", "content", "speaker");
            case "knowledge/api/Play.do": return bump(p, "play");
            case "knowledge/api/Download.do": return bump(p, "download");
            case "activity/api/getActivityList.do": return items(4, p, null);
            case "activity/api/getActivityInfo.do": return detail(4, p);
            case "activity/api/ActivitySearch.do": return items(4, p, p.get("title"), "title", "content");
            case "banner/api/getBannerList.do": {
                JsonArray a = new JsonArray();
                for (JsonObject b : t("banners")) a.add(b);
                return ok(a);
            }
            case "search/api/getKeyword.do": {
                String kw = p.get("title") == null ? "" : p.get("title").trim();
                JsonArray a = new JsonArray();
                for (String k : keywords) {
                    if (kw.isEmpty() || !k.contains(kw) || a.size() >= 10) continue;
                    JsonObject c = new JsonObject();
                    c.addProperty("content", k);
                    a.add(c);
                }
                return ok(a);
            }

            // posts and cases
            case "said/api/saveSaid.do": {
                JsonObject o = new JsonObject();
                o.addProperty("userid", i(user(p, "userid"), "userid"));
                o.addProperty("content", need(p, "content"));
                JsonArray img = images(p.get("image"));
                o.add("image", img);
                o.add("smallimage", img.deepCopy());
                o.addProperty("readingnumber", 0);
                insert("saids", "saidid", o);
                return ok(null);
            }
            case "disease/api/saveDisease.do": {
                JsonObject o = new JsonObject();
                o.addProperty("userid", i(user(p, "userid"), "userid"));
                o.addProperty("title", need(p, "title"));
                for (String f : new String[]{"report", "diseasehistory", "discuss", "treatment"})
                    o.addProperty(f, p.containsKey(f) ? p.get(f) : "");
                JsonArray img = images(p.get("reportimage"));
                o.add("reportimage", img);
                o.add("smallimage", img.deepCopy());
                o.addProperty("readingnumber", 0);
                insert("diseases", "diseaseid", o);
                return ok(null);
            }
            case "message/api/getMessage.do": {
                int uid = i(user(p, "userid"), "userid");
                List<JsonObject> all = new ArrayList<>();
                for (int type = 1; type <= 2; type++) {
                    for (JsonObject o : t(TABLES[type])) {
                        if (i(o, "userid") != uid) continue;
                        JsonObject v = view(type, o);
                        v.addProperty("type", type);
                        all.add(v);
                    }
                }
                newest(all);
                JsonArray a = new JsonArray();
                for (JsonObject o : page(p, all)) a.add(o);
                return ok(a);
            }
            case "message/api/delMessage.do": {
                for (JsonElement e : parseArray(need(p, "messagejson"))) {
                    int type = i(e.getAsJsonObject(), "type"), id = i(e.getAsJsonObject(), "typeid");
                    JsonObject o = item(type, id);
                    if (o == null) continue;
                    t(TABLES[type]).remove(o);
                    for (String table : new String[]{"comments", "collections", "information"})
                        t(table).removeIf(x -> i(x, "type") == type && i(x, "typeid") == id);
                }
                return ok(null);
            }

            // comments
            case "comment/api/saveComment.do": {
                JsonObject u = user(p, "userid");
                int type = num(p, "type", 0), id = num(p, "typeid", 0);
                JsonObject item = item(type, id);
                if (item == null) throw new Fail("内容不存在");
                JsonObject c = new JsonObject();
                c.addProperty("userid", i(u, "userid"));
                c.addProperty("type", type);
                c.addProperty("typeid", id);
                c.addProperty("content", need(p, "content"));
                insert("comments", "commentid", c);
                int owner = i(item, "userid");
                if (type <= 2 && owner != i(u, "userid")) {
                    JsonObject m = new JsonObject();
                    m.addProperty("userid", owner);
                    m.addProperty("fromuserid", i(u, "userid"));
                    m.addProperty("type", type);
                    m.addProperty("typeid", id);
                    m.addProperty("content", s(c, "content"));
                    m.addProperty("readsize", 0);
                    insert("information", "informationid", m);
                }
                return ok(null);
            }
            case "comment/api/getComment.do": {
                int type = num(p, "type", 0), id = num(p, "typeid", 0);
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : t("comments")) if (i(c, "type") == type && i(c, "typeid") == id) all.add(c);
                newest(all);
                JsonArray a = new JsonArray();
                for (JsonObject c : page(p, all)) {
                    JsonObject u = find("users", "userid", i(c, "userid"));
                    JsonObject v = new JsonObject();
                    v.addProperty("commentid", i(c, "commentid"));
                    v.addProperty("userid", i(c, "userid"));
                    v.addProperty("name", s(u, "name"));
                    v.addProperty("photo", s(u, "photo"));
                    v.addProperty("content", s(c, "content"));
                    v.addProperty("date", s(c, "date"));
                    a.add(v);
                }
                return ok(a);
            }
            case "comment/api/getMyReply.do":
            case "comment/api/getReply.do": {
                boolean mine = path.endsWith("getMyReply.do");
                int uid = i(user(p, mine ? "userid" : "puserid"), "userid");
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : t("comments")) {
                    JsonObject item = item(i(c, "type"), i(c, "typeid"));
                    if (item == null) continue;
                    boolean take = mine ? i(c, "userid") == uid
                            : i(item, "userid") == uid && i(c, "userid") != uid && i(c, "type") <= 2;
                    if (take) all.add(reply(c, item));
                }
                newest(all);
                JsonArray a = new JsonArray();
                for (JsonObject r : page(p, all)) a.add(r);
                return ok(a);
            }

            // collections
            case "collection/api/saveCollection.do": {
                JsonObject u = user(p, "userid");
                int type = num(p, "type", 0), id = num(p, "typeid", 0);
                if (item(type, id) == null) throw new Fail("内容不存在");
                if (collection(i(u, "userid"), type, id) != null) throw new Fail("已收藏");
                JsonObject c = new JsonObject();
                c.addProperty("userid", i(u, "userid"));
                c.addProperty("type", type);
                c.addProperty("typeid", id);
                insert("collections", "collectionid", c);
                return ok(null);
            }
            case "collection/api/DelCollection.do": {
                JsonObject c = collection(i(user(p, "userid"), "userid"), num(p, "type", 0), num(p, "typeid", 0));
                if (c == null) throw new Fail("未收藏");
                t("collections").remove(c);
                return ok(null);
            }
            case "collection/api/queryByCollection.do": {
                JsonObject c = collection(num(p, "userid", 0), num(p, "type", 0), num(p, "typeid", 0));
                JsonObject r = new JsonObject();
                r.addProperty("result", c != null ? "107" : "108");
                return r.toString();
            }
            case "collection/api/delCollection.do": {
                for (JsonElement e : parseArray(need(p, "collectionjson"))) {
                    int id = i(e.getAsJsonObject(), "collectionid");
                    t("collections").removeIf(c -> i(c, "collectionid") == id);
                }
                return ok(null);
            }
            case "collection/api/getCollectionList.do": {
                int uid = i(user(p, "userid"), "userid");
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : t("collections")) if (i(c, "userid") == uid) all.add(c);
                newest(all);
                List<JsonObject> views = new ArrayList<>();
                for (JsonObject c : all) {
                    int type = i(c, "type");
                    JsonObject item = item(type, i(c, "typeid"));
                    if (item == null) continue;
                    JsonObject v = view(type, item);
                    v.addProperty("collectiontype", type);
                    v.addProperty("collectionid", i(c, "collectionid"));
                    views.add(v);
                }
                JsonArray a = new JsonArray();
                for (JsonObject v : page(p, views)) a.add(v);
                return ok(a);
            }

            // accounts (the SMS gateway's stand-in is getCode)
            case "user/api/getCode.do": {
                String phone = need(p, "phone");
                if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(phone, code);
                // No SMS is sent here: the code goes only to standard output and to CODES, where
                // lastCode reads it back, and a later request for the same phone overwrites the
                // earlier code.
                System.out.println("[StubServer SMS] verification code for " + phone + ": " + code);
                return ok(null);
            }
            case "user/api/RegistLogin.do": {
                checkCode(p);
                String phone = need(p, "phone");
                JsonObject u = userByPhone(phone);
                if (u == null) u = newUser(phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
                return ok(userView(u));
            }
            case "user/api/openidLogin.do": {
                String openid = need(p, "openid");
                for (JsonObject u : t("users")) if (openid.equals(s(u, "openid"))) return ok(userView(u));
                String name = p.get("name");
                JsonObject u = newUser("", name == null || name.trim().isEmpty() ? "QQ用户" : name.trim());
                u.addProperty("openid", openid);
                return ok(userView(u));
            }
            case "user/api/loginPassword.do": {
                JsonObject u = userByPhone(need(p, "phone"));
                String password = need(p, "password");
                if (u == null) throw new Fail("用户不存在");
                if (!password.equals(s(u, "password"))) throw new Fail("密码错误");
                return ok(userView(u));
            }
            case "user/api/UseridLogin.do": return ok(userView(user(p, "userid")));
            case "user/api/updatePassword.do": {
                String password = need(p, "password");
                checkCode(p);
                JsonObject u = userByPhone(need(p, "phone"));
                if (u == null) throw new Fail("用户不存在");
                u.addProperty("password", password);
                return ok(userView(u));
            }
            case "user/api/updatePhone.do": {
                JsonObject u = user(p, "userid");
                checkCode(p);
                JsonObject other = userByPhone(need(p, "phone"));
                if (other != null && other != u) throw new Fail("该手机号已被绑定");
                u.addProperty("phone", need(p, "phone"));
                return ok(userView(u));
            }
            case "user/api/prove.do": {
                JsonObject u = user(p, "userid");
                int photo = num(p, "photo", 0), certificate = num(p, "certificate", 0);
                String photoUrl = imageUrl(photo), certificateUrl = imageUrl(certificate);
                u.addProperty("name", need(p, "name"));
                u.addProperty("hospital", need(p, "hospital"));
                for (String f : new String[]{"nophone", "departmentphone", "workingtime", "appellationid", "departmentid"})
                    u.addProperty(f, p.containsKey(f) ? p.get(f) : "");
                u.addProperty("sex", num(p, "sex", i(u, "sex")));
                u.addProperty("photoid", photo);
                u.addProperty("photo", photoUrl);
                u.addProperty("certificateid", certificate);
                u.addProperty("certificate", certificateUrl);
                u.addProperty("provestate", 2);
                return ok(null);
            }
            case "user/api/updateInformation.do": {
                JsonObject u = user(p, "userid");
                for (String f : new String[]{"specialty", "name", "paper", "award"})
                    if (p.containsKey(f)) u.addProperty(f, p.get(f));
                u.addProperty("sex", num(p, "sex", i(u, "sex")));
                return ok(null);
            }
            case "feedback/api/saveFeedback.do": {
                JsonObject f = new JsonObject();
                f.addProperty("userid", num(p, "userid", 0));
                f.addProperty("content", need(p, "content"));
                f.addProperty("phone", p.containsKey("phone") ? p.get("phone") : "");
                f.addProperty("version", p.containsKey("version") ? p.get("version") : "");
                insert("feedback", "feedbackid", f);
                return ok(null);
            }
            case "image/api/saveImage.do": {
                byte[] file = files.get("file");
                if (file == null || file.length == 0) throw new Fail("缺少图片");
                int id = uploads.size() + 1;
                uploads.put(id, file);
                JsonObject r = new JsonObject();
                r.addProperty("result", "0");
                r.addProperty("imageid", id);
                r.addProperty("imageurl", imageUrl(id));
                return r.toString();
            }

            // messages made by comments
            case "information/api/getReadSize.do": {
                int uid = i(user(p, "userid"), "userid"), n = 0;
                for (JsonObject m : t("information")) if (i(m, "userid") == uid && i(m, "readsize") == 0) n++;
                JsonObject d = new JsonObject();
                d.addProperty("count", n);
                return ok(d);
            }
            case "information/api/getInformationlist.do": {
                int uid = i(user(p, "userid"), "userid");
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject m : t("information")) if (i(m, "userid") == uid) all.add(m);
                newest(all);
                JsonArray a = new JsonArray();
                for (JsonObject m : all) {
                    JsonObject from = find("users", "userid", i(m, "fromuserid"));
                    JsonObject v = new JsonObject();
                    for (String f : new String[]{"informationid", "type", "typeid", "readsize"}) v.addProperty(f, i(m, f));
                    v.addProperty("content", s(m, "content"));
                    v.addProperty("date", s(m, "date"));
                    v.addProperty("name", from == null ? "系统消息" : s(from, "name"));
                    v.addProperty("photo", from == null ? base + "files/img/22.png" : s(from, "photo"));
                    a.add(v);
                }
                return ok(a);
            }
            case "information/api/read.do": {
                JsonObject m = find("information", "informationid", num(p, "informationid", 0));
                if (m == null) throw new Fail("消息不存在");
                m.addProperty("readsize", 1);
                return ok(null);
            }
            case "information/api/delInformation.do": {
                int uid = i(user(p, "userid"), "userid");
                t("information").removeIf(m -> i(m, "userid") == uid);
                return ok(null);
            }
            default:
                return null;
        }
    }

    private JsonObject collection(int userid, int type, int typeid) {
        for (JsonObject c : t("collections"))
            if (i(c, "userid") == userid && i(c, "type") == type && i(c, "typeid") == typeid) return c;
        return null;
    }

    private static JsonArray parseArray(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("参数格式错误");
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/yizaixian/".length());
            if (path.startsWith("files/")) {
                file(ex, path.substring("files/".length()));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type, p, files);
            else if (body.length > 0) form(new String(body, UTF_8), p);
            String json;
            synchronized (this) {
                try {
                    json = route(path, p, files);
                } catch (Fail f) {
                    json = err(f.getMessage());
                }
            }
            if (json == null) send(ex, 404, "application/json;charset=UTF-8", err("接口不存在：" + path).getBytes(UTF_8));
            else send(ex, 200, "application/json;charset=UTF-8", json.getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", err("服务器错误").getBytes(UTF_8));
        }
    }

    /** Placeholder images, uploaded images, the course video and the update file. */
    private void file(HttpExchange ex, String name) throws IOException {
        Matcher img = Pattern.compile("img/(\\d+)\\.png").matcher(name);
        Matcher up = Pattern.compile("up/(\\d+)\\.jpg").matcher(name);
        byte[] data = null;
        String type = "application/octet-stream";
        if (img.matches()) {
            // Each img number gets a freshly drawn 240 by 160 solid-colour PNG rather than a
            // stored picture; the colour comes from the number modulo the twelve COLOURS entries,
            // so img/1.png and img/13.png look the same.
            data = png(240, 160, COLOURS[Integer.parseInt(img.group(1)) % COLOURS.length]);
            type = "image/png";
        } else if (up.matches()) {
            synchronized (this) {
                data = uploads.get(Integer.parseInt(up.group(1)));
            }
            type = data != null && data.length > 3 && data[1] == 'P' && data[2] == 'N' ? "image/png" : "image/jpeg";
        } else if (name.equals("video.mp4")) {
            data = video;
            type = "video/mp4";
        } else if (name.equals("DoctorOnline_update.apk")) {
            StringBuilder sb = new StringBuilder();
            while (sb.length() < 8192) sb.append("DoctorOnline update file (stand-in)\n");
            data = sb.toString().getBytes(UTF_8);
            type = "application/vnd.android.package-archive";
        }
        // a resumed download ("Range: bytes=<from>-") gets the rest of the file with 206
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (data != null && range.matches() && Integer.parseInt(range.group(1)) < data.length) {
            int from = Integer.parseInt(range.group(1));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(ex, 206, type, java.util.Arrays.copyOfRange(data, from, data.length));
        } else if (data == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(ex, 200, type, data);
    }

    /** The version check of the JSON {ver, type}: code "1" with data {url, new, state}, new 0 when ver is current. */
    private void update(HttpExchange ex) throws IOException {
        String ver = "";
        try {
            ver = JsonParser.parseString(new String(readAll(ex.getRequestBody()), UTF_8)).getAsJsonObject().get("ver").getAsString();
        } catch (RuntimeException e) {
            // no version sent: offer the release
        }
        boolean newer = releaseVer.compareTo(ver) > 0;
        JsonObject d = new JsonObject();
        d.addProperty("url", base + "files/DoctorOnline_update.apk");
        d.addProperty("new", newer ? Integer.parseInt(releaseVer) : 0);
        d.addProperty("state", newer ? releaseState : 0);
        JsonObject r = new JsonObject();
        r.addProperty("code", "1");
        r.add("data", d);
        send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) files.put(m.group(1), content.getBytes(ISO_8859_1));
            else p.put(m.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        int n = data.length, c = (int) crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
