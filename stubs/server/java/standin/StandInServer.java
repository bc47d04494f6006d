// Stand-in for the app's own server (which can't be had): answers every call of LAMIService on loopback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Results carry resultcode 1, or -1 with messages. A store upload is accepted by sourcecheck when
 * its zip holds a photo, its address is not empty, its location parses and its phone has 7 to 15
 * digits; otherwise it is rejected with the first rule it breaks.
 */
public class StandInServer {

    private static final String[] PREFIX = {"", "pu", "mall", "location"};
    private static final String[] REPORT = {"", "商铺报告", "商业中心报告", "位置报告"};
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    public final StandInData data;
    private final HttpServer _server;
    private final ExecutorService _pool;
    private final Random _random = new Random();
    private final Map<String, byte[]> _images = new HashMap<>();
    private final AtomicInteger _busy = new AtomicInteger();

    private StandInServer(int port) throws IOException {
        data = new StandInData(new File(System.getProperty("standin.data", "stubs/server/data")));
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        _server.setExecutor(_pool);
        _server.createContext("/", ex -> {
            _busy.incrementAndGet();
            try {
                handle(ex);
            } finally {
                _busy.decrementAndGet();
            }
        });
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s._server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/data/";
    }

    /** Whether a call is being answered. */
    public boolean busy() {
        return _busy.get() > 0;
    }

    public void stop() {
        _server.stop(0);
        _pool.shutdownNow();
    }

    /** Arguments: the port, then optionally the seed data directory. */
    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("standin.data", args[1]);
        }
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (data) {
                out = path.startsWith("/data/") ? route(path.substring(6), q, ex, body, type) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("服务器错误: " + e);
        }
        if (out == null) {
            send(ex, 404, "application/json", fail("未找到").toString().getBytes(StandardCharsets.UTF_8));
        } else if (out instanceof byte[]) {
            send(ex, 200, ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "application/octet-stream", (byte[]) out);
        } else {
            send(ex, 200, out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private Object route(String p, Map<String, String> q, HttpExchange ex, byte[] body, String type) throws IOException {
        switch (p) {
            case "v1/user/accounts/start": return device(q, "osVersion", "mobileType", "channel", "deviceID", "deviceIDAliyun");
            case "v1/user/accounts/startIndustry": return device(q, "userJoinType", "cityID", "superStoreType", "storeType");
            case "v1/user/accounts/registmobileidentify": return checknum(q.get("mobile"));
            case "v1/user/accounts/usernamecheck": return usernamecheck(q.get("username"));
            case "v1/user/accounts/create": return create(q, ex);
            case "v1/user/accounts/login": return login(q, ex);
            case "v1/user/islogin": return islogin(q);
            case "v1/user/accounts/userdetails": return userdetails(q);
            case "v1/user/accounts/changepassword": return changepassword(q);
            case "v1/user/accounts/changeindustry": return changeindustry(q);
            case "v1/business/pu/list/default": return list(1, q, true);
            case "v1/business/pu/list": return list(1, q, false);
            case "v1/business/mall/default": return list(2, q, true);
            case "v1/business/mall/list": return list(2, q, false);
            case "v1/business/pu/details": return storeInfo(q.get("puID"));
            case "v1/business/mall/details": return mallInfo(q.get("mallID"));
            case "v1/business/location/details": return locationInfo(q.get("locationID"));
            case "v1/business/location/getid": return locationID(q);
            case "v1/user/keep/id": return keepStatus(q);
            case "v1/user/keep/change": return keepChange(q);
            case "v1/user/keep/list": return keepList(q, false);
            case "v1/user/evaluate/list": return keepList(q, true);
            case "v1/user/buy": return buy(q);
            case "v1/business/analysis/brandsearch": return brandsearch(q);
            case "v1/business/analysis/brandadd": return brandadd(q);
            case "v1/business/analysis/spacesplit": return spacesplit(q);
            case "v1/business/pu/source": return upload(body, type, ex);
            case "v1/business/pu/sourcecheck": return sourcecheck(q);
            case "v1/article/category": return articles(null);
            case "v1/article/list": return articles(q.get("categoryID"));
            case "json/version": return version();
            case "json/banner": return images("banner");
            case "json/pusource": return images("pusource");
            default:
        }
        Matcher m = Pattern.compile("v1/business/evaluate/(pu|mall|location)").matcher(p);
        if (m.matches()) {
            return evaluate(Arrays.asList(PREFIX).indexOf(m.group(1)), q);
        }
        m = Pattern.compile("html/mobile_7/(report|mall_report|place_report)\\.html").matcher(p);
        if (m.matches()) {
            int t = m.group(1).equals("report") ? 1 : m.group(1).equals("mall_report") ? 2 : 3;
            return report(t, q.get(t == 1 ? "puID" : t == 2 ? "mallID" : "locationID"), q);
        }
        if (p.startsWith("article/")) {
            return article(p.substring(8));
        }
        if (p.matches("images/\\w+\\.png")) {
            return png(p.substring(7, p.length() - 4));
        }
        if (p.equals("download/" + str(data.app.getAsJsonObject("version"), "file"))) {
            return ("LAMI " + str(data.app.getAsJsonObject("version"), "name") + " placeholder package\n").getBytes(StandardCharsets.UTF_8);
        }
        if (p.startsWith("json/") && !p.contains("..")) {
            return json(p.substring(5));
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject device(Map<String, String> q, String... keys) {
        String uuid = q.get("appUUID");
        if (empty(uuid)) {
            return fail("缺少appUUID");
        }
        JsonObject d = data.devices.get(uuid);
        if (d == null) {
            data.devices.put(uuid, d = new JsonObject());
        }
        for (String k : keys) {
            d.addProperty(k, q.get(k));
        }
        return ok("");
    }

    private JsonObject checknum(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail("手机号码格式不正确");
        }
        if (data.byMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        String n = String.format("%06d", _random.nextInt(1000000));
        data.checknums.put(mobile, n);
        System.out.println("[stand-in server] check number for " + mobile + ": " + n);
        JsonObject o = ok("验证码已发送");
        o.addProperty("checknum", n);
        return o;
    }

    private JsonObject usernamecheck(String name) {
        if (empty(name)) {
            return fail("请输入用户名");
        }
        return data.byName(name) != null ? fail("该用户名已被使用") : ok("用户名可用");
    }

    private JsonObject create(Map<String, String> q, HttpExchange ex) {
        String mobile = q.get("mobile"), name = q.get("username"), pwd = q.get("password");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail("手机号码格式不正确");
        }
        if (data.byMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!String.valueOf(data.checknums.get(mobile)).equals(q.get("checknum"))) {
            return fail("验证码错误");
        }
        if (pwd == null || pwd.length() < 6) {
            return fail("密码至少需要6位");
        }
        if (!empty(name) && data.byName(name) != null) {
            return fail("该用户名已被使用");
        }
        data.checknums.remove(mobile);
        StandInData.Account a = new StandInData.Account();
        a.id = String.valueOf(data.nextID++);
        a.mobile = mobile;
        a.name = name;
        a.password = pwd;
        a.uuid = q.get("appUUID");
        a.city = q.get("cityID");
        a.joinType = q.get("userJoinType");
        a.superStoreType = q.get("superStoreType");
        a.storeType = q.get("storeType");
        a.created = now();
        data.accounts.put(a.id, a);
        loggedIn(a, ex);
        JsonObject o = ok("注册成功");
        o.addProperty("userID", a.id);
        return o;
    }

    private JsonObject login(Map<String, String> q, HttpExchange ex) {
        String u = String.valueOf(q.get("username"));
        StandInData.Account a = data.byMobile(u) != null ? data.byMobile(u) : data.byName(u);
        if (a == null || !a.password.equals(q.get("password"))) {
            return fail("用户名或密码错误");
        }
        return loggedIn(a, ex);
    }

    private JsonObject loggedIn(StandInData.Account a, HttpExchange ex) {
        a.token = ex.getRequestHeaders().getFirst("lami-token");
        a.loginTime = now();
        JsonObject o = ok("登录成功");
        o.addProperty("user_id", a.id);
        o.addProperty("user_name", a.name);
        o.addProperty("user_mobile", a.mobile);
        return o;
    }

    private JsonObject islogin(Map<String, String> q) {
        StandInData.Account a = data.account(q.get("userID"));
        if (a == null) {
            return fail("用户不存在");
        }
        return a.token != null && !a.token.equals(q.get("token")) ? fail("你已经在其他设备上登录") : ok("");
    }

    private JsonObject userdetails(Map<String, String> q) {
        StandInData.Account a = data.account(q.get("userID"));
        if (a == null) {
            return fail("用户不存在");
        }
        JsonObject o = ok("");
        o.addProperty("user_id", a.id);
        o.addProperty("user_name", a.name);
        o.addProperty("user_mobile", a.mobile);
        o.addProperty("user_uuid", a.uuid);
        o.addProperty("user_join_type_id", a.joinType);
        o.addProperty("super_store_type_id", a.superStoreType);
        o.addProperty("store_type_id", a.storeType);
        o.addProperty("user_city_id", a.city);
        o.addProperty("user_create_time", a.created);
        o.addProperty("user_login_time", a.loginTime);
        o.addProperty("report_num", String.valueOf(a.reports));
        o.addProperty("user_money", String.valueOf(a.reports));
        for (int t = 1; t <= 3; t++) {
            o.addProperty("buy_" + PREFIX[t] + "_count", String.valueOf(count(a.bought, t)));
            o.addProperty("keep_" + PREFIX[t] + "_count", String.valueOf(count(a.keeps.keySet(), t)));
        }
        o.addProperty("keep_total_count", String.valueOf(a.keeps.size()));
        return o;
    }

    private static int count(Set<String> keys, int type) {
        int n = 0;
        for (String k : keys) {
            n += k.startsWith(type + ":") ? 1 : 0;
        }
        return n;
    }

    private JsonObject changepassword(Map<String, String> q) {
        StandInData.Account a = data.account(q.get("user_id"));
        String p1 = q.get("password_change_1");
        if (a == null) {
            return fail("用户不存在");
        }
        if (!a.password.equals(q.get("password"))) {
            return fail("原密码错误");
        }
        if (p1 == null || !p1.equals(q.get("password_change_2"))) {
            return fail("两次输入的新密码不一致");
        }
        if (p1.length() < 6) {
            return fail("新密码至少需要6位");
        }
        a.password = p1;
        return ok("密码已修改");
    }

    private JsonObject changeindustry(Map<String, String> q) {
        StandInData.Account a = data.account(q.get("userID"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (empty(q.get("userJoinType"))) {
            return fail("请选择身份");
        }
        a.joinType = q.get("userJoinType");
        a.superStoreType = q.get("superStoreType");
        a.storeType = q.get("storeType");
        return ok("");
    }

    // ---------------------------------------------------------------- lists and records

    /** search/store/<city> and search/bc/<city> are the templates with the city's districts; other paths are files. */
    private Object json(String path) throws IOException {
        Matcher m = Pattern.compile("search/(store|bc)/(\\d+)").matcher(path);
        if (m.matches()) {
            JsonObject city = data.city(m.group(2));
            if (city == null) {
                return null;
            }
            JsonObject c = criteria(m.group(1));
            JsonArray districts = new JsonArray();
            for (JsonElement e : city.getAsJsonArray("districts")) {
                JsonObject d = new JsonObject(), all = new JsonObject();
                JsonArray options = new JsonArray();
                all.addProperty("code", "0");
                all.addProperty("name", "全部");
                options.add(all);
                options.addAll(e.getAsJsonObject().getAsJsonArray("areas"));
                d.add("code", e.getAsJsonObject().get("code"));
                d.add("name", e.getAsJsonObject().get("name"));
                d.add("options", options);
                districts.add(d);
            }
            c.getAsJsonObject("by_districts").add("districts", districts);
            return c;
        }
        File f = new File(data.dir, path);
        return f.isFile() ? data.read(path) : null;
    }

    private JsonObject criteria(String type) throws IOException {
        return data.read("search/" + type + ".json").getAsJsonObject();
    }

    /** The city's records, filtered by the params the criteria JSON names (option code 0: no filter), paged. */
    private JsonObject list(int type, Map<String, String> q, boolean dflt) throws IOException {
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject r : data.records(type)) {
            if (str(r, "city").equals(q.get("city_id"))) {
                rs.add(r);
            }
        }
        JsonObject crit = criteria(type == 1 ? "store" : "bc"), order = crit.getAsJsonObject("order_by");
        for (Map.Entry<String, JsonElement> e : dflt ? new JsonObject().entrySet() : crit.entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            String v = q.get(str(c, "param")), area = q.get(str(c, "param2"));
            if (v != null && !v.equals("0") && c.has("field")) {
                JsonObject option = option(c, v);
                rs.removeIf(r -> !matches(r, str(c, "field"), option, v));
            } else if (v != null && e.getKey().equals("by_keyword")) {
                rs.removeIf(r -> !(str(r, "title") + str(r, "address")).toLowerCase().contains(v.toLowerCase()));
            } else if (v != null && e.getKey().equals("by_districts")) {
                rs.removeIf(r -> !str(r, "district").equals(v) || (area != null && !area.equals("0") && !str(r, "area").equals(area)));
            }
        }
        Map<JsonObject, Double> dist = new HashMap<>();
        for (String s : dflt ? new String[0] : (q.get("location") + "|" + q.get("poi")).split("\\|")) {
            double[] l = latlng(s);
            for (JsonObject r : l == null ? new ArrayList<JsonObject>() : rs) {
                dist.put(r, Math.min(dist.getOrDefault(r, Double.MAX_VALUE), Geo.meters(l[0], l[1], num(r, "lat"), num(r, "lng"))));
            }
        }
        if (!dist.isEmpty()) {
            rs.removeIf(r -> dist.get(r) > data.nearbyMeters);
            rs.sort(Comparator.comparing(dist::get));
        }
        String by = dflt || order == null ? null : q.get(str(order, "param"));
        if (by != null && option(order, by) != null) {
            Comparator<JsonObject> c = Comparator.comparingDouble(r -> num(r, by));
            rs.sort("true".equals(q.get(str(order, "desc_param"))) ? c.reversed() : c);
        }
        return page(type, rs, Math.max(1, integer(q.get("page"), 1)),
                Math.max(1, Math.min(integer(q.get("per_page"), data.pageLimit), data.pageLimit)), null);
    }

    private static JsonObject option(JsonObject criteria, String code) {
        for (JsonElement o : criteria.getAsJsonArray("options")) {
            if (str(o.getAsJsonObject(), "code").equals(code)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    /** A range option (min inclusive, max exclusive) tests the number; any other, the code among the field's codes. */
    private static boolean matches(JsonObject r, String field, JsonObject option, String code) {
        if (option != null && (option.has("min") || option.has("max"))) {
            double x = num(r, field);
            return (!option.has("min") || x >= option.get("min").getAsDouble()) && (!option.has("max") || x < option.get("max").getAsDouble());
        }
        return Arrays.asList(str(r, field).split(",")).contains(code);
    }

    private JsonObject page(int type, List<JsonObject> rs, int page, int per, StandInData.Account a) {
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(page * per, rs.size()); i++) {
            results.add(bean(type, rs.get(i), a));
        }
        JsonObject o = ok("");
        o.addProperty("page", page);
        o.addProperty("per_page", per);
        o.addProperty("total_page", (rs.size() + per - 1) / per);
        o.add("results", results);
        return o;
    }

    /** The list row (SSiteDescBean) of a record. */
    private JsonObject bean(int type, JsonObject r, StandInData.Account a) {
        JsonObject b = new JsonObject(), city = data.city(str(r, "city"));
        String key = type + ":" + str(r, "id"), loc = num(r, "lat") + "," + num(r, "lng");
        b.addProperty("id", str(r, "id"));
        b.addProperty("type", type);
        b.addProperty("title", type == 3 ? str(r, "address") : str(r, "title"));
        b.addProperty("name", str(b, "title"));
        b.addProperty("address", str(r, "address"));
        b.addProperty("location", loc);
        b.addProperty("location_geo_code", loc);
        b.addProperty("province", str(city, "province"));
        b.addProperty("city", str(city, "name"));
        b.addProperty("district", districtName(city, str(r, "district")));
        b.addProperty("streetAddress", str(r, "address"));
        b.addProperty("is_buy", a != null && a.bought.contains(key) ? 1 : 0);
        if (a != null && a.keeps.containsKey(key)) {
            b.addProperty("keep_time", a.keeps.get(key));
        }
        if (type == 1) {
            b.addProperty("area", str(r, "size") + "㎡");
            b.addProperty("rent", str(r, "rent") + "元/月");
            b.addProperty("rent_fee_sqm", Math.round(num(r, "rent") / num(r, "size")) + "元/㎡/月");
            b.addProperty("transfer_fee", num(r, "transfer") > 0 ? str(r, "transfer") + "元" : "无");
            b.addProperty("image_url", photo("pu", r, 1));
        } else if (type == 2) {
            String target = optionName("bc", "by_target", str(r, "target"));
            b.addProperty("area", str(r, "size") + "㎡");
            b.addProperty("rent", str(r, "rent_sqm") + "元/㎡/月");
            b.addProperty("units", str(r, "stores") + "家");
            b.addProperty("target", target);
            b.addProperty("mall_seg_consumer", target);
            b.addProperty("mall_seg_maturity", str(r, "maturity") + "%");
            b.addProperty("mall_seg_distribution", "餐饮" + str(r, "food") + " 购物" + str(r, "shopping") + " 娱乐" + str(r, "leisure"));
            b.addProperty("mall_seg_comment", health(r) + "分");
            b.addProperty("mall_seg_store_count", str(r, "stores") + "家");
            b.addProperty("image_url", photo("mall", r, 1));
        }
        return b;
    }

    /** A mall's health score: its maturity and its share of food and leisure shops. */
    private static long health(JsonObject r) {
        return Math.round(0.6 * num(r, "maturity") + 0.4 * Math.min(100, 200 * (num(r, "food") + num(r, "leisure")) / num(r, "stores")));
    }

    private String optionName(String type, String key, String code) {
        try {
            JsonObject o = option(criteria(type).getAsJsonObject(key), code);
            return o == null ? "" : str(o, "name");
        } catch (IOException e) {
            return "";
        }
    }

    private String districtName(JsonObject city, String code) {
        JsonObject d = city == null || code.isEmpty() ? null : data.district(city, code);
        return d == null ? "" : str(d, "name");
    }

    /** The url of a site's photo n (1 or 2), drawn when asked for. */
    private String photo(String prefix, JsonObject r, int n) {
        return baseUrl() + "images/" + prefix + str(r, "id") + "_" + n + ".png";
    }

    /** A site's two photos: all of them under prefix_photo_total, the first under prefix_photo_one. */
    private void photos(JsonObject o, String prefix, JsonObject r) {
        o.addProperty(prefix + "_photo_total", photo(prefix, r, 1) + "," + photo(prefix, r, 2));
        o.addProperty(prefix + "_photo_one", photo(prefix, r, 1));
    }

    private JsonObject storeInfo(String id) {
        JsonObject r = data.find(1, id);
        if (r == null) {
            return fail("商铺不存在");
        }
        JsonObject o = details(r), b = bean(1, r, null);
        String feature = "," + str(r, "feature") + ",";
        o.addProperty("pu_id", id);
        o.addProperty("pu_title", str(r, "title"));
        o.addProperty("pu_name", str(r, "title"));
        o.addProperty("pu_size", str(b, "area"));
        o.addProperty("pu_rent_fee_month", str(b, "rent"));
        o.addProperty("pu_rent_fee_sqm", str(b, "rent_fee_sqm"));
        o.addProperty("pu_tranfer_fee", str(b, "transfer_fee"));
        o.addProperty("pu_type", optionName("store", "by_type", str(r, "type")));
        o.addProperty("pu_rent_type", optionName("store", "by_rent_type", str(r, "rent_type")));
        o.addProperty("submit_type", o.get("pu_rent_type").getAsString());
        o.addProperty("pu_device_open_fire", feature.contains(",1,") ? "可明火" : "不可明火");
        o.addProperty("pu_out_take", feature.contains(",2,") ? "可外摆" : "不可外摆");
        o.addProperty("pu_park", feature.contains(",3,") ? "有" : "无");
        o.addProperty("pu_auth_status", str(r, "auth"));
        o.addProperty("pu_status", str(r, "status"));
        o.addProperty("pu_pay_type", str(r, "pay"));
        o.addProperty("pu_owner", str(r, "owner"));
        o.addProperty("pu_owner_tel", str(r, "tel"));
        o.addProperty("mall_floor", str(r, "floor") + "层");
        photos(o, "pu", r);
        return o;
    }

    private JsonObject mallInfo(String id) {
        JsonObject r = data.find(2, id);
        if (r == null) {
            return fail("商业中心不存在");
        }
        JsonObject o = details(r), b = bean(2, r, null);
        boolean market = str(r, "super").equals("1");
        o.addProperty("mall_id", id);
        o.addProperty("mall_name", str(r, "title"));
        o.addProperty("mall_title", str(r, "title"));
        o.addProperty("mall_size", str(b, "area"));
        o.addProperty("mall_store_count", str(r, "stores"));
        o.addProperty("mall_rent_fee_sqm", str(b, "rent"));
        for (String k : new String[]{"mall_seg_consumer", "mall_seg_comment", "mall_seg_maturity", "mall_seg_distribution", "mall_seg_store_count"}) {
            o.add(k, b.get(k));
        }
        o.addProperty("maturity_percent", str(r, "maturity"));
        o.addProperty("have_super_market", market ? "有" : "无");
        o.addProperty("super_market_name", market ? str(r, "super_name") : "");
        o.addProperty("have_cinema", str(r, "cinema").equals("1") ? "有" : "无");
        o.addProperty("mall_park", str(r, "park") + "个");
        o.addProperty("mall_park_num", str(r, "park"));
        o.addProperty("food_count", str(r, "food"));
        o.addProperty("buy_count", str(r, "shopping"));
        o.addProperty("leisure_count", str(r, "leisure"));
        photos(o, "mall", r);
        return o;
    }

    /** What store, mall and location details share: city, district, trade area and address. */
    private JsonObject details(JsonObject r) {
        JsonObject o = ok(""), city = data.city(str(r, "city"));
        o.addProperty("city_id", str(r, "city"));
        o.addProperty("city_name", str(city, "name"));
        o.addProperty("district_id", str(r, "district"));
        o.addProperty("district_name", districtName(city, str(r, "district")));
        o.addProperty("trade_area_id", str(r, "area"));
        o.addProperty("trade_area_name", districtName(city, str(r, "area")));
        o.addProperty("location_address", str(r, "address"));
        o.addProperty("location_geo_lat", str(r, "lat"));
        o.addProperty("location_geo_lon", str(r, "lng"));
        return o;
    }

    /** A location's counts of stores and malls within the search radius and its nearest sites. */
    private JsonObject locationInfo(String id) {
        JsonObject r = data.find(3, id);
        if (r == null) {
            return fail("位置不存在");
        }
        JsonObject o = details(r);
        List<JsonObject> sites = new ArrayList<>();
        int[] counts = new int[4];
        for (int t = 1; t <= 2; t++) {
            for (JsonObject s : data.records(t)) {
                if (str(s, "city").equals(str(r, "city"))) {
                    sites.add(s);
                    counts[t == 1 ? Integer.parseInt(str(s, "type")) : 0] += distance(r, s) <= data.nearbyMeters ? 1 : 0;
                }
            }
        }
        sites.sort(Comparator.comparingDouble(s -> distance(r, s)));
        JsonObject mall = null;
        for (JsonObject s : sites) {
            if (s.has("stores")) {
                mall = s;
                break;
            }
        }
        o.addProperty("trade_area_name", mall == null ? "" : districtName(data.city(str(r, "city")), str(mall, "area")));
        o.addProperty("live_person_no_3000", str(r, "person"));
        o.addProperty("live_xiaoqu_count", str(r, "xiaoqu"));
        o.addProperty("live_office_no_3000", str(r, "office_person"));
        o.addProperty("live_office_count", str(r, "office"));
        JsonArray sc = new JsonArray(), nb = new JsonArray();
        for (int t = 1; t <= 3; t++) {
            sc.add(nameValue(optionName("store", "by_type", String.valueOf(t)), counts[t]));
        }
        sc.add(nameValue("商业中心", counts[0]));
        for (JsonObject s : sites.subList(0, Math.min(5, sites.size()))) {
            nb.add(nameValue(str(s, "title"), Math.round(distance(r, s))));
        }
        o.add("store_count_json", sc);
        o.add("nearby_json", nb);
        return o;
    }

    private static JsonObject nameValue(String name, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", String.valueOf(value));
        return o;
    }

    private static double distance(JsonObject a, JsonObject b) {
        return Geo.meters(num(a, "lat"), num(a, "lng"), num(b, "lat"), num(b, "lng"));
    }

    /** The same id for the same point of a city; a new location takes its nearest district and the survey figures of the nearest surveyed location. */
    private JsonObject locationID(Map<String, String> q) {
        double[] l = latlng(q.get("geoCode"));
        JsonObject city = data.city(q.get("city_id"));
        if (l == null || city == null) {
            return fail(l == null ? "位置无效" : "未知城市");
        }
        JsonObject r = new JsonObject(), near = null;
        r.addProperty("lat", Math.round(l[0] * 1e5) / 1e5);
        r.addProperty("lng", Math.round(l[1] * 1e5) / 1e5);
        for (JsonObject s : data.locations) {
            if (str(s, "city").equals(str(city, "code"))) {
                if (num(s, "lat") == num(r, "lat") && num(s, "lng") == num(r, "lng")) {
                    near = s;
                    break;
                }
                near = near == null || distance(r, s) < distance(r, near) ? s : near;
            }
        }
        if (near != null && distance(r, near) == 0) {
            r = near;
        } else {
            String district = "";
            double best = Double.MAX_VALUE;
            for (JsonElement e : city.getAsJsonArray("districts")) {
                double[] c = latlng(str(e.getAsJsonObject(), "location"));
                if (Geo.meters(l[0], l[1], c[0], c[1]) < best) {
                    best = Geo.meters(l[0], l[1], c[0], c[1]);
                    district = str(e.getAsJsonObject(), "code");
                }
            }
            for (String k : new String[]{"person", "xiaoqu", "office_person", "office"}) {
                r.add(k, near == null ? null : near.get(k));
            }
            r.addProperty("id", String.valueOf(data.nextID++));
            r.addProperty("city", str(city, "code"));
            r.addProperty("district", district);
            r.addProperty("address", empty(q.get("streetAddress")) ? q.get("geoCode") : q.get("streetAddress"));
            data.locations.add(r);
        }
        JsonObject o = ok("");
        o.addProperty("location_id", str(r, "id"));
        return o;
    }

    // ---------------------------------------------------------------- keeps, purchases, comparisons

    private JsonObject keepStatus(Map<String, String> q) {
        StandInData.Account a = data.account(q.get("userID"));
        int t = integer(q.get("keepType"), 0);
        if (a == null) {
            return fail("请先登录");
        }
        if (t < 1 || t > 3 || data.find(t, q.get("id")) == null) {
            return fail("记录不存在");
        }
        String key = t + ":" + q.get("id");
        JsonObject o = ok("");
        o.addProperty("keep_status", a.keeps.containsKey(key) ? "1" : "0");
        o.addProperty("report_show", a.bought.contains(key) ? "1" : "0");
        o.addProperty("report_num", String.valueOf(a.reports));
        o.addProperty("store_type", REPORT[t]);
        return o;
    }

    /** jsonStr: {"pu":[{"pu_id":…,"method":1|-1}],"mall":[…],"location":[…]}; nothing changes if any id is unknown. */
    private JsonObject keepChange(Map<String, String> q) {
        StandInData.Account a = data.account(q.get("userID"));
        JsonObject j = object(q.get("jsonStr"));
        if (a == null || j == null) {
            return fail(a == null ? "请先登录" : "参数错误");
        }
        List<String[]> changes = new ArrayList<>();
        for (int t = 1; t <= 3; t++) {
            for (JsonElement e : j.has(PREFIX[t]) ? j.getAsJsonArray(PREFIX[t]) : new JsonArray()) {
                String id = str(e.getAsJsonObject(), PREFIX[t] + "_id");
                if (data.find(t, id) == null) {
                    return fail("记录不存在: " + id);
                }
                changes.add(new String[]{t + ":" + id, str(e.getAsJsonObject(), "method")});
            }
        }
        for (String[] c : changes) {
            if (c[1].equals("1")) {
                a.keeps.put(c[0], now());
            } else {
                a.keeps.remove(c[0]);
            }
        }
        return ok("");
    }

    /** The kept records of a type; for comparison, the kept or bought ones of the city. */
    private JsonObject keepList(Map<String, String> q, boolean compare) {
        StandInData.Account a = data.account(q.get("userID"));
        int t = integer(q.get("keepType"), 0);
        if (a == null || t < 1 || t > 3) {
            return fail(a == null ? "请先登录" : "类型错误");
        }
        Set<String> keys = new LinkedHashSet<>(a.keeps.keySet());
        if (compare) {
            keys.addAll(a.bought);
        }
        List<JsonObject> rs = new ArrayList<>();
        for (String k : keys) {
            JsonObject r = k.startsWith(t + ":") ? data.find(t, k.substring(2)) : null;
            if (r != null && (!compare || str(r, "city").equals(q.get("city_id")))) {
                rs.add(r);
            }
        }
        return page(t, rs, 1, Math.max(rs.size(), 1), a);
    }

    /** A purchase of reports: each one not bought yet costs one of the user's report balance, refused while it falls short. */
    private JsonObject buy(Map<String, String> q) {
        StandInData.Account a = data.account(q.get("userID"));
        JsonObject j = object(q.get("jsonStr"));
        int t = integer(q.get("buyType"), 0);
        if (a == null || (a.token != null && !a.token.equals(q.get("token")))) {
            return fail("请先登录");
        }
        if (j == null || !j.has("ids") || t < 1 || t > 3) {
            return fail("参数错误");
        }
        Set<String> keys = new LinkedHashSet<>();
        for (JsonElement e : j.getAsJsonArray("ids")) {
            String id = str(e.getAsJsonObject(), "id");
            if (data.find(t, id) == null) {
                return fail("记录不存在: " + id);
            }
            keys.add(t + ":" + id);
        }
        keys.removeAll(a.bought);
        if (keys.size() > a.reports) {
            return fail("报告余量不足, 请先购买报告");
        }
        a.reports -= keys.size();
        a.bought.addAll(keys);
        JsonObject o = ok("购买成功");
        o.addProperty("report_num", String.valueOf(a.reports));
        return o;
    }

    /** jsonStr: a JSON array of ids, each a bought report of the user. */
    private JsonObject evaluate(int t, Map<String, String> q) {
        StandInData.Account a = data.account(q.get("userID"));
        JsonElement ids = parse(q.get("jsonStr"));
        if (a == null || ids == null || !ids.isJsonArray()) {
            return fail(a == null ? "请先登录" : "参数错误");
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : ids.getAsJsonArray()) {
            JsonObject r = data.find(t, e.getAsString());
            if (r == null || !a.bought.contains(t + ":" + e.getAsString())) {
                return fail("只能比对已购买报告的记录");
            }
            JsonObject b = bean(t, r, a);
            b.add("evaluateReport", evaluateReport(t, r));
            results.add(b);
        }
        JsonObject o = ok("");
        o.addProperty("page", 1);
        o.addProperty("per_page", results.size());
        o.addProperty("total_page", 1);
        o.add("results", results);
        return o;
    }

    /** Whole-number figures of a record and its surroundings. */
    private JsonArray evaluateReport(int t, JsonObject r) {
        JsonArray a = new JsonArray();
        int[] near = new int[3];
        for (int s = 1; s <= 2; s++) {
            for (JsonObject o : data.records(s)) {
                near[s] += o != r && str(o, "city").equals(str(r, "city"))
                        && distance(r, o) <= (t == 3 ? data.nearbyMeters : 1000 * s) ? 1 : 0;
            }
        }
        if (t == 1) {
            a.add(nameValue("面积(㎡)", str(r, "size")));
            a.add(nameValue("月租金(元)", str(r, "rent")));
            a.add(nameValue("单位租金(元/㎡)", Math.round(num(r, "rent") / num(r, "size"))));
            a.add(nameValue("转让费(万元)", Math.round(num(r, "transfer") / 10000)));
        } else if (t == 2) {
            a.add(nameValue("面积(㎡)", str(r, "size")));
            a.add(nameValue("店铺数", str(r, "stores")));
            a.add(nameValue("成熟度(%)", str(r, "maturity")));
            a.add(nameValue("健康指数", health(r)));
            a.add(nameValue("停车位", str(r, "park")));
            a.add(nameValue("租金(元/㎡)", str(r, "rent_sqm")));
            return a;
        } else {
            a.add(nameValue("常住人口", str(r, "person")));
            a.add(nameValue("小区数", str(r, "xiaoqu")));
            a.add(nameValue("办公人口", str(r, "office_person")));
            a.add(nameValue("写字楼数", str(r, "office")));
        }
        a.add(nameValue("周边商铺", near[1]));
        a.add(nameValue("周边商业中心", near[2]));
        return a;
    }

    private JsonObject brandsearch(Map<String, String> q) {
        String name = String.valueOf(q.get("brandName")).trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject b : data.brands) {
            if (!name.isEmpty() && str(b, "name").toLowerCase().contains(name) && stores(b, q.get("city_id")).size() > 0) {
                list.add(brand(b, q.get("city_id"), false));
            }
        }
        JsonObject o = list.size() == 0 ? fail("没有找到相关品牌") : ok("");
        o.add("brand_list", list);
        return o;
    }

    private JsonObject brandadd(Map<String, String> q) {
        for (JsonObject b : data.brands) {
            if (str(b, "id").equals(q.get("brandID"))) {
                if (stores(b, q.get("city_id")).size() == 0) {
                    return fail("该品牌在本城市没有门店");
                }
                JsonObject o = ok("");
                o.add("brand", brand(b, q.get("city_id"), true));
                return o;
            }
        }
        return fail("品牌不存在");
    }

    private static JsonArray stores(JsonObject brand, String city) {
        JsonObject s = brand.getAsJsonObject("stores");
        return city != null && s.has(city) ? s.getAsJsonArray(city) : new JsonArray();
    }

    /** city_count: the brand's stores in the city; city_cover: the cities it has stores in. */
    private static JsonObject brand(JsonObject b, String city, boolean withStores) {
        JsonObject o = new JsonObject();
        JsonArray stores = stores(b, city), list = new JsonArray();
        o.addProperty("brand_id", str(b, "id"));
        o.addProperty("brand_name", str(b, "name"));
        o.addProperty("brand_type", str(b, "type"));
        o.addProperty("city_count", String.valueOf(stores.size()));
        o.addProperty("city_cover", String.valueOf(b.getAsJsonObject("stores").size()));
        for (int i = 0; withStores && i < stores.size(); i++) {
            String[] l = stores.get(i).getAsString().split(",");
            JsonObject s = new JsonObject();
            s.addProperty("store_id", str(b, "id") + "-" + (i + 1));
            s.addProperty("lat", l[0]);
            s.addProperty("lon", l[1]);
            list.add(s);
        }
        if (withStores) {
            o.add("store_list", list);
        }
        return o;
    }

    /** jsonStr: {"point":[{"lat":…,"lon":…},…]}; answers the split of Geo.split. */
    private JsonObject spacesplit(Map<String, String> q) {
        JsonObject j = object(q.get("jsonStr"));
        List<double[]> pts = new ArrayList<>();
        for (JsonElement e : j != null && j.has("point") ? j.getAsJsonArray("point") : new JsonArray()) {
            pts.add(new double[]{e.getAsJsonObject().get("lat").getAsDouble(), e.getAsJsonObject().get("lon").getAsDouble()});
        }
        if (pts.isEmpty()) {
            return fail("缺少门店位置");
        }
        List<double[][]> split = Geo.split(pts);
        JsonArray bg = new JsonArray(), lines = new JsonArray(), points = new JsonArray();
        for (double[] p : split.get(0)) {
            bg.add(point(p));
        }
        for (double[][] s : split.subList(1, split.size())) {
            JsonObject seg = new JsonObject();
            seg.add("start", point(s[0]));
            seg.add("end", point(s[1]));
            lines.add(seg);
        }
        for (double[] p : pts) {
            points.add(point(p));
        }
        JsonObject o = ok("");
        o.add("background", bg);
        o.add("line", lines);
        o.add("point", points);
        return o;
    }

    private static JsonObject point(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lon", p[1]);
        return o;
    }

    // ---------------------------------------------------------------- store uploads

    /** Multipart jsonStr (the upload) and file (a zip of its photos). */
    private JsonObject upload(byte[] body, String type, HttpExchange ex) throws IOException {
        int b = type.indexOf("boundary=");
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        byte[] delim = ("--" + (b < 0 ? "" : type.substring(b + 9).replace("\"", ""))).getBytes(StandardCharsets.UTF_8);
        for (int i = indexOf(body, delim, 0), n; b >= 0 && i >= 0 && (n = indexOf(body, delim, i + delim.length)) > 0; i = n) {
            int h = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), i);
            String head = new String(body, i, Math.max(h - i, 0), StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (h > 0 && h < n && name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, h + 4, n - 2));
                if (file.find()) {
                    files.put(name.group(1), file.group(1));
                }
            }
        }
        JsonObject json = parts.containsKey("jsonStr") ? object(new String(parts.get("jsonStr"), StandardCharsets.UTF_8)) : null;
        if (json == null) {
            return fail("缺少商铺信息");
        }
        StandInData.Upload u = new StandInData.Upload();
        u.id = String.valueOf(data.nextID++);
        u.userID = json.has("user_id") ? str(json, "user_id") : ex.getRequestHeaders().getFirst("lami-user");
        u.json = json;
        u.fileName = files.get("file");
        if (parts.containsKey("file")) {
            try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(parts.get("file")))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    u.photos += e.isDirectory() ? 0 : 1;
                }
            } catch (IOException e) {
                u.photos = 0;
            }
        }
        data.uploads.put(u.id, u);
        JsonObject o = ok("上传成功");
        o.addProperty("pu_source_id", u.id);
        return o;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            int k = 0;
            while (k < b.length && a[i + k] == b[k]) {
                k++;
            }
            if (k == b.length) {
                return i;
            }
        }
        return -1;
    }

    /** jsonStr: a JSON array of upload ids; answers those of the user with feedback 1 accepted or -1 rejected. */
    private JsonObject sourcecheck(Map<String, String> q) {
        JsonElement ids = parse(q.get("jsonStr"));
        if (ids == null || !ids.isJsonArray()) {
            return fail("参数错误");
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : ids.getAsJsonArray()) {
            StandInData.Upload u = data.uploads.get(e.getAsString());
            if (u != null && u.userID != null && u.userID.equals(q.get("userID"))) {
                String reason = u.photos == 0 ? "没有商铺照片"
                        : str(u.json, "address").trim().isEmpty() ? "缺少商铺地址"
                        : latlng(str(u.json, "location")) == null ? "缺少商铺位置"
                        : !str(u.json, "phone").replaceAll("\\D", "").matches("\\d{7,15}") ? "联系电话无效" : null;
                JsonObject s = new JsonObject();
                s.addProperty("id", u.id);
                s.addProperty("feedback", reason == null ? "1" : "-1");
                s.addProperty("info", reason == null ? "审核通过" : reason);
                results.add(s);
            }
        }
        JsonObject o = ok("");
        o.add("results", results);
        return o;
    }

    // ---------------------------------------------------------------- app files, articles, pages, images

    private JsonObject version() {
        JsonObject v = data.app.getAsJsonObject("version"), o = new JsonObject();
        o.add("id", v.get("id"));
        o.add("name", v.get("name"));
        o.addProperty("url", baseUrl() + "download/" + str(v, "file"));
        return o;
    }

    private JsonArray images(String key) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.app.getAsJsonArray(key)) {
            a.add(baseUrl() + "images/" + e.getAsString() + ".png");
        }
        return a;
    }

    /** The categories, or the articles of one. */
    private JsonObject articles(String category) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.app.getAsJsonArray(category == null ? "categories" : "articles")) {
            JsonObject r = e.getAsJsonObject(), b = new JsonObject();
            if (category == null || str(r, "category").equals(category)) {
                b.add("id", r.get("id"));
                b.add("title", r.get("title"));
                b.add("url", r.get("url"));
                a.add(b);
            }
        }
        JsonObject o = a.size() == 0 && category != null ? fail("该分类下没有文章") : ok("");
        o.add("results", a);
        return o;
    }

    private String article(String url) {
        for (JsonElement e : data.app.getAsJsonArray("articles")) {
            if (str(e.getAsJsonObject(), "url").equals(url)) {
                return html(str(e.getAsJsonObject(), "title"), "<p>" + esc(str(e.getAsJsonObject(), "body")) + "</p>");
            }
        }
        return null;
    }

    /** The report page: shown only to the logged-in user who bought it. */
    private String report(int t, String id, Map<String, String> q) {
        JsonObject r = id == null ? null : data.find(t, id);
        StandInData.Account a = data.account(q.get("userID"));
        if (r == null) {
            return null;
        }
        String title = t == 3 ? str(r, "address") : str(r, "title");
        if (a == null || (a.token != null && !a.token.equals(q.get("token"))) || !a.bought.contains(t + ":" + id)) {
            return html(REPORT[t], "<p>" + esc(title) + ": 请先登录并购买该报告。</p>");
        }
        JsonObject d = details(r);
        StringBuilder sb = new StringBuilder("<p>" + esc(str(d, "city_name") + " " + str(d, "district_name") + " " + str(r, "address")) + "</p><table>");
        for (JsonElement e : evaluateReport(t, r)) {
            sb.append("<tr><td>").append(esc(str(e.getAsJsonObject(), "name"))).append("</td><td>")
                    .append(esc(str(e.getAsJsonObject(), "value"))).append("</td></tr>");
        }
        return html(REPORT[t] + " - " + title, sb.append("</table>").toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 120x80 PNG of one solid colour, its hue taken from the name. */
    private byte[] png(String name) throws IOException {
        byte[] b = _images.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
                    java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            _images.put(name, b = out.toByteArray());
        }
        return b;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(String messages) {
        JsonObject o = new JsonObject();
        o.addProperty("resultcode", 1);
        o.addProperty("messages", messages);
        return o;
    }

    private static JsonObject fail(String messages) {
        JsonObject o = ok(messages);
        o.addProperty("resultcode", -1);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private static int integer(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** "lat,lng" as numbers, or null. */
    private static double[] latlng(String s) {
        String[] p = s == null ? new String[0] : s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonElement parse(String s) {
        try {
            return s == null ? null : new JsonParser().parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject object(String s) {
        JsonElement e = parse(s);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
