// A small working replacement for the app's HTTP server, which can't be had: an in-memory store seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final BigDecimal ZERO = BigDecimal.ZERO;
    // Express fee rule: money orders sent by express (delivery 0) pay 10.00 when the goods total is under 99.00.
    static final BigDecimal FREE_EXPRESS_FROM = new BigDecimal("99"), EXPRESS_FEE = new BigDecimal("10");
    // Commission to the payer's inviters at depth 1, 2, 3 on paid money orders and VIP upgrades.
    static final BigDecimal[] RATES = {new BigDecimal("0.10"), new BigDecimal("0.05"), new BigDecimal("0.02")};
    static final String EXPRESS_COMPANY = "顺丰速运", PICKUP = "门店自提";

    static class Goods { String id, channel_id, category_id, title, zhaiyao, content, img, flags, add_time; BigDecimal price, market; int stock, sales; boolean point; }
    static class Group { String id, title, content, discount; BigDecimal amount; int point, receive; }
    static class Log { int id; String remark, time; BigDecimal value; }
    static class User {
        int id, received, avatarVer; Integer inviter; String mobile = "", password, payPassword, nick, wx, qq, pollCode, groupId, addTime;
        BigDecimal amount = ZERO, rebate = ZERO, point = ZERO; byte[] avatar;
        List<Log> amountLog = new ArrayList<>(), rebateLog = new ArrayList<>(), pointLog = new ArrayList<>();
        List<Map<String, Object>> receipts = new ArrayList<>(), withdrawals = new ArrayList<>();
    }
    static class Recipient { int id, user; String name, address, tel; boolean def; }
    static class CartRow { int id, user, isMoney, count; Goods g; }
    static class Item { Goods g; int count; BigDecimal price; }
    static class Order {
        int id, user, isMoney; boolean paid, commented; String no, remark, name, tel, address, dTime, delivery, express = "", expressNo = "", create, payTime = "", comment;
        BigDecimal old, fee, amount; List<Item> items = new ArrayList<>(); List<String[]> events = new ArrayList<>();
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, String> channels = new LinkedHashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, BigDecimal> cards = new LinkedHashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    private final List<JsonObject> banners = new ArrayList<>(), notices = new ArrayList<>(), services = new ArrayList<>(), school = new ArrayList<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Recipient> recipients = new ArrayList<>();
    private final List<CartRow> cart = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private long loginSeconds;
    private String packageChannel, base;
    private int nextUser = 1, nextRecipient = 1, nextCart = 1001, nextOrder = 1, nextLog = 1, nextReceipt = 1;

    private StubServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public synchronized String smsCode(String phone) { return codes.get(phone); }

    /** The review stored for an order: "content (scoreA/scoreB)", or null. */
    public synchronized String comment(int orderId) { Order o = find(orders, x -> x.id == orderId); return o == null ? null : o.comment; }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port());
    }

    // ---------- seed ----------
    private void seed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("stubserver/seed.json not on the class path");
            JsonObject s = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            loginSeconds = s.get("loginSeconds").getAsLong();
            packageChannel = s.get("packageChannel").getAsString();
            for (JsonElement e : s.getAsJsonArray("channels")) channels.put(str(e, "id"), str(e, "title"));
            for (JsonElement e : s.getAsJsonArray("goods")) {
                JsonObject o = e.getAsJsonObject(); Goods g = new Goods();
                g.id = str(o, "id"); g.channel_id = str(o, "channel_id"); g.category_id = str(o, "category_id"); g.title = str(o, "title");
                g.zhaiyao = str(o, "zhaiyao"); g.content = str(o, "content"); g.flags = "," + str(o, "flags") + ",";
                g.price = new BigDecimal(str(o, "sell_price")); g.market = new BigDecimal(str(o, "market_price"));
                g.stock = o.get("stock").getAsInt(); g.sales = o.get("sales").getAsInt();
                g.point = o.has("point") && o.get("point").getAsBoolean();
                g.img = o.has("img") ? str(o, "img") : g.point ? "pointgoods" : "goods"; g.add_time = now();
                goods.put(g.id, g);
            }
            for (JsonElement e : s.getAsJsonArray("groups")) {
                JsonObject o = e.getAsJsonObject(); Group g = new Group();
                g.id = str(o, "id"); g.title = str(o, "title"); g.content = str(o, "content"); g.discount = str(o, "discount");
                g.amount = new BigDecimal(str(o, "amount")); g.point = o.get("point").getAsInt(); g.receive = o.get("receive_count").getAsInt();
                groups.put(g.id, g);
            }
            for (JsonElement e : s.getAsJsonArray("cards")) cards.put(str(e, "number"), new BigDecimal(str(e, "value")));
            for (JsonElement e : s.getAsJsonArray("banners")) banners.add(e.getAsJsonObject());
            for (JsonElement e : s.getAsJsonArray("notices")) notices.add(e.getAsJsonObject());
            for (JsonElement e : s.getAsJsonArray("services")) services.add(e.getAsJsonObject());
            for (JsonElement e : s.getAsJsonArray("school")) school.add(e.getAsJsonObject());
        }
    }

    static String str(JsonElement e, String k) { JsonElement v = e.getAsJsonObject().get(k); return v == null || v.isJsonNull() ? "" : v.getAsString(); }

    // ---------- HTTP ----------
    private void handle(HttpExchange ex) throws IOException {
        int code = 200; String type = "application/json; charset=utf-8"; byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>(); Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, p, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String[] seg = path.split("/");
            String key = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
            if (path.contains("/img/") || path.contains("/avatar/")) {
                type = "image/png";
                synchronized (this) { out = image(path); }
                if (out == null) { code = 404; out = new byte[0]; }
            } else synchronized (this) {
                base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                if (key.startsWith("Detail/")) { type = "text/html; charset=utf-8"; out = detail(p.get("id"), key.endsWith("IndexInt")).getBytes(StandardCharsets.UTF_8); }
                else out = GSON.toJson(api(key, p, files)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace(); code = 500; out = GSON.toJson(no("服务器错误")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, byte[]> files) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String bd = ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] sep = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length, next = indexOf(b, sep, start);
            if (next < 0) break;
            int he = indexOf(b, crlf2, start);
            if (he > 0 && he < next) {
                String head = new String(b, start, he - start, StandardCharsets.UTF_8);
                int end = next - 2 >= he + 4 ? next - 2 : he + 4;
                byte[] data = Arrays.copyOfRange(b, he + 4, end);
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null || head.toLowerCase().contains("application/octet-stream")) files.put(name, data);
                    else p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String attr(String head, String a) {
        int i = head.indexOf(" " + a + "=\"");
        if (i < 0) i = head.indexOf(";" + a + "=\"");
        if (i < 0) return null;
        int s = i + a.length() + 3; return head.substring(s, head.indexOf('"', s));
    }

    static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    private byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        if (path.contains("/avatar/")) {
            User u = users.get(toInt(name));
            if (u != null && u.avatar != null) return u.avatar;
            name = "avatar";
        }
        byte[] png = pngs.get(name);
        if (png == null) {
            Map<String, Integer> colours = Map.of("goods", 0xF5A623, "pointgoods", 0xD0021B, "package", 0x7ED321, "banner", 0x4A90E2,
                    "school", 0x9013FE, "avatar", 0x9B9B9B, "qrcode", 0x333333);
            // No stored picture is served in this stub: each image name gets a 64 by 64 PNG of one
            // flat colour, made on first request and then kept in pngs, and an uploaded avatar is
            // the only real image returned.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D gr = img.createGraphics();
            gr.setColor(new Color(colours.getOrDefault(name, name.hashCode() & 0xFFFFFF)));
            gr.fillRect(0, 0, 64, 64); gr.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream(); ImageIO.write(img, "png", bo);
            pngs.put(name, png = bo.toByteArray());
        }
        return png;
    }

    private String detail(String id, boolean points) {
        String title, price = "", content;
        Goods g = goods.get(id == null ? "" : id);
        JsonObject a = find(school, o -> str(o, "id").equals(id));
        if (g != null) { title = g.title; price = (points || g.point) ? priceOf(g) + " 积分" : "￥" + priceOf(g); content = g.content; }
        else if (a != null) { title = str(a, "title"); content = str(a, "content"); }
        else { title = "商品不存在"; content = ""; }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                + (price.isEmpty() ? "" : "<p class=\"price\">" + esc(price) + "</p>") + "<div class=\"content\">" + esc(content) + "</div></body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---------- answers ----------
    static Map<String, Object> ok(Object msg) { Map<String, Object> m = new LinkedHashMap<>(); m.put("status", "y"); m.put("msg", msg); return m; }
    static Map<String, Object> no(String msg) { Map<String, Object> m = new LinkedHashMap<>(); m.put("status", "n"); m.put("msg", msg); return m; }
    static Map<String, Object> map(Object... kv) { Map<String, Object> m = new LinkedHashMap<>(); for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]); return m; }

    static <T> T find(Collection<T> c, Predicate<T> f) { for (T t : c) if (f.test(t)) return t; return null; }
    static <T> List<T> filter(Collection<T> c, Predicate<T> f) { List<T> r = new ArrayList<>(); for (T t : c) if (f.test(t)) r.add(t); return r; }

    static Object page(List<?> all, Map<String, String> p) {
        int index = Math.max(1, toInt(p.getOrDefault("index", "1"))), size = toInt(p.getOrDefault("size", "10"));
        if (size <= 0) size = 10;
        long from = (long) (index - 1) * size;
        if (from >= all.size()) return no("无数据");
        return ok(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static int toInt(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }
    static BigDecimal dec(String s) { try { return new BigDecimal(s.trim()); } catch (Exception e) { return null; } }
    static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    static String pts(BigDecimal d) { return d.setScale(0, RoundingMode.DOWN).toPlainString(); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    static <T> List<T> reversed(List<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }

    private User user(Map<String, String> p) {
        for (String k : new String[]{"user_id", "userid", "userId", "UserId", "User_id"})
            if (!s(p, k).isEmpty()) return users.get(toInt(s(p, k)));
        return null;
    }

    private String priceOf(Goods g) { return g.point ? pts(g.price) : money(g.price); }
    private String img(String kind) { return "/img/" + kind + ".png"; }
    private String avatarUrl(User u) { return base + (u.avatar != null ? "/avatar/" + u.id + ".png?v=" + u.avatarVer : img("avatar")); }

    private Map<String, Object> listData(Goods g) {
        return map("Add_time", g.add_time, "category_id", g.category_id, "channel_id", g.channel_id, "exchange", g.point ? "1" : "0",
                "f_sales_volumes", "" + g.sales, "id", g.id, "img_url", base + img(g.img), "link_url", "", "market_price", g.point ? pts(g.market) : money(g.market),
                "sell_price", priceOf(g), "stock_quantity", "" + g.stock, "title", g.title, "zhaiyao", g.zhaiyao, "is_top", "0", "content", g.content);
    }

    private Map<String, Object> leibie(Goods g) {
        return map("content", g.content, "id", g.id, "img_url", img(g.img), "title", g.title, "zhaiyao", g.zhaiyao, "sell_price", priceOf(g),
                "sales_volumes", "" + g.sales, "stock_quantity", "" + g.stock, "channel_id", g.channel_id, "category_id", g.category_id, "f_sales_volumes", "" + g.sales);
    }

    private Map<String, Object> groupView(Group g) {
        return map("id", g.id, "title", g.title, "content", g.content, "amount", money(g.amount), "point", "" + g.point,
                "receive_count", "" + g.receive, "discount", g.discount, "channel_id", packageChannel);
    }

    private Map<String, Object> teen(User u) {
        return map("QRCode_img", avatarUrl(u), "nick_name", u.nick, "Add_time", u.addTime, "mobile", u.mobile);
    }

    private List<Map<String, Object>> logs(List<Log> l) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Log x : reversed(l)) r.add(map("id", x.id, "remark", x.remark, "value", x.value, "add_time", x.time));
        return r;
    }

    private void log(List<Log> l, String remark, BigDecimal v) { Log x = new Log(); x.id = nextLog++; x.remark = remark; x.value = v; x.time = now(); l.add(x); }

    private List<User> team(User u, int depth) {
        List<User> level = List.of(u);
        for (int d = 0; d < depth; d++) {
            Set<Integer> ids = new HashSet<>(); for (User x : level) ids.add(x.id);
            level = filter(users.values(), x -> x.inviter != null && ids.contains(x.inviter));
        }
        return level;
    }

    // Money paid by u (orders, upgrades) earns commission for the inviters three levels up.
    private void commission(User u, BigDecimal paid, String what) {
        User up = u;
        for (BigDecimal rate : RATES) {
            if (up.inviter == null || (up = users.get(up.inviter)) == null) return;
            BigDecimal c = paid.multiply(rate).setScale(2, RoundingMode.HALF_UP);
            if (c.signum() > 0) { up.rebate = up.rebate.add(c); log(up.rebateLog, "团队成员" + u.nick + what + "佣金", c); }
        }
    }

    private Map<String, Object> orderView(Order o) {
        List<Map<String, Object>> prods = new ArrayList<>();
        for (Item i : o.items)
            prods.add(map("goods_id", i.g.id, "goods_title", i.g.title, "real_price", o.isMoney == 1 ? pts(i.price) : money(i.price),
                    "quantity", "" + i.count, "spec_text", channels.getOrDefault(i.g.channel_id, ""), "img_url", base + img(i.g.img)));
        return map("id", "" + o.id, "order_no", o.no, "remark", o.remark, "accept_name", o.name, "telphone", o.tel, "address", o.address,
                "d_time", o.dTime, "delivery", o.delivery, "express_fee", money(o.fee), "old_amount", amt(o, o.old), "order_amount", amt(o, o.amount),
                "payment_status", o.paid ? "2" : "1", "payment_time", o.payTime, "express", o.express, "express_no", o.expressNo,
                "express_status", o.paid ? "2" : "1", "create_time", o.create, "is_comment", o.commented ? "1" : "0", "isMoney", o.isMoney, "order_product", prods);
    }

    private String amt(Order o, BigDecimal d) { return o.isMoney == 1 ? pts(d) : money(d); }

    private String newPollCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder(); for (int i = 0; i < 6; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
            String c = b.toString(); if (find(users.values(), u -> c.equals(u.pollCode)) == null) return c;
        }
    }

    private Object newUser(String mobile, String password, String pay, String nick, String poll, String way, String openId) {
        User inviter = null;
        if (!poll.isEmpty() && (inviter = find(users.values(), x -> poll.equalsIgnoreCase(x.pollCode))) == null) return no("邀请码不存在");
        User u = new User();
        u.id = nextUser++; u.mobile = mobile; u.password = password; u.payPassword = pay; u.nick = nick; u.pollCode = newPollCode();
        u.groupId = groups.keySet().iterator().next(); u.addTime = now(); u.inviter = inviter == null ? null : inviter.id;
        if ("1".equals(way)) u.wx = openId; else if ("2".equals(way)) u.qq = openId;
        users.put(u.id, u);
        return map("status", "y", "msg", "注册成功", "user_id", u.id, "Time", loginSeconds);
    }

    private Object login(User u) { return map("status", "y", "msg", u.id, "Time", loginSeconds); }

    private void setDefault(int userId, Recipient chosen) {
        List<Recipient> mine = filter(recipients, r -> r.user == userId);
        if (chosen != null && chosen.def) for (Recipient r : mine) r.def = r == chosen;
        if (!mine.isEmpty() && find(mine, r -> r.def) == null) mine.get(0).def = true;
    }

    private Map<String, Object> recipientView(Recipient r) {
        return map("id", "" + r.id, "accept_name", r.name, "address", r.address, "telphone", r.tel, "is_default", r.def ? "1" : "0");
    }

    // ---------- API ----------
    private Object api(String key, Map<String, String> p, Map<String, byte[]> files) {
        String action = s(p, "ActionType");
        User u = user(p);
        switch (key) {
            case "MobileSend/GetSMSCode": {
                String phone = s(p, "Phone");
                if (!phone.matches("1\\d{10}")) return no("手机号码格式不正确");
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(phone, code); verified.remove(phone);
                // No text message is sent in this stub: the code is only printed to standard
                // output and kept in codes, where smsCode() can read it, though the reply still
                // says it was sent.
                System.out.println("[StubServer] SMS to " + phone + ": code " + code);
                return ok("验证码已发送");
            }
            case "MobileSend/VerifySMSCode": {
                String phone = s(p, "Phone");
                if (codes.get(phone) == null || !codes.get(phone).equals(s(p, "CmsCode"))) return no("验证码错误");
                verified.add(phone);
                return ok("验证成功");
            }
            case "Logins/MobileRegister": {
                String phone = s(p, "Mobile");
                if (!phone.matches("1\\d{10}")) return no("手机号码格式不正确");
                if (codes.get(phone) == null || !codes.get(phone).equals(s(p, "CmsCode"))) return no("验证码错误");
                if (find(users.values(), x -> phone.equals(x.mobile)) != null) return no("该手机号已注册");
                if (s(p, "PassWord").isEmpty() || s(p, "PayPassWord").isEmpty()) return no("密码不能为空");
                Object r = newUser(phone, s(p, "PassWord"), s(p, "PayPassWord"), "用户" + phone.substring(7), s(p, "poll_code"), "", null);
                if (((Map<?, ?>) r).get("status").equals("y")) codes.remove(phone);
                return r;
            }
            case "Logins/MobileSignIn": {
                User x = find(users.values(), y -> !y.mobile.isEmpty() && y.mobile.equals(s(p, "Mobile")));
                if (x == null || x.password == null || !x.password.equals(s(p, "PassWord"))) return no("账号或者密码错误");
                return login(x);
            }
            case "Logins/WxOrQQLogin": {
                String id = s(p, "WxOrQQOpenId"), way = s(p, "Way");
                if (id.isEmpty()) return no("授权信息有误");
                User x = find(users.values(), y -> id.equals("1".equals(way) ? y.wx : y.qq));
                if (x == null) return map("status", "nn", "msg", "该账号尚未注册，请先完善信息");
                return login(x);
            }
            case "Logins/WxOrQQRegister": {
                String id = s(p, "WxOrQQOpenId"), way = s(p, "Way");
                if (id.isEmpty() || !(way.equals("1") || way.equals("2"))) return no("授权信息有误");
                if (find(users.values(), y -> id.equals(y.wx) || id.equals(y.qq)) != null) return no("该账号已注册");
                if (s(p, "PayPassWord").isEmpty()) return no("请填写支付密码");
                String nick = s(p, "nick_name").isEmpty() ? "新用户" : s(p, "nick_name");
                return newUser("", null, s(p, "PayPassWord"), nick, s(p, "poll_code"), way, id);
            }
            case "Logins/UpdateLoginPassWord": {
                String phone = s(p, "UserPhone");
                User x = u != null ? u : find(users.values(), y -> !phone.isEmpty() && phone.equals(y.mobile));
                if (x == null || !phone.equals(x.mobile)) return no("手机号与账号不符");
                if (!verified.remove(phone)) return no("请先验证手机号");
                if (s(p, "PassWord").isEmpty()) return no("密码不能为空");
                x.password = s(p, "PassWord"); codes.remove(phone);
                return ok("修改成功");
            }
            case "Logins/UpdateUserPayPassWord": {
                String phone = s(p, "UserPhone");
                User x = u != null ? u : find(users.values(), y -> !phone.isEmpty() && phone.equals(y.mobile));
                if (x == null || !phone.equals(x.mobile)) return no("手机号与账号不符");
                if (x.password == null || !x.password.equals(s(p, "LoginPassWord"))) return no("登录密码错误");
                if (s(p, "PayPassWord").isEmpty()) return no("支付密码不能为空");
                x.payPassword = s(p, "PayPassWord"); verified.remove(phone);
                return ok("修改成功");
            }
            case "Logins/BindOpenID": {
                String id = s(p, "open_id"), way = s(p, "Way");
                if (u == null) return no("用户不存在");
                if (id.isEmpty() || !(way.equals("1") || way.equals("2"))) return no("授权信息有误");
                if (find(users.values(), y -> y != u && (id.equals(y.wx) || id.equals(y.qq))) != null) return no("该账号已绑定其他用户");
                if (way.equals("1")) u.wx = id; else u.qq = id;
                return ok("绑定成功");
            }
            case "Logins/UnBindOpenID": {
                String way = s(p, "Way");
                if (u == null) return no("用户不存在");
                if ((way.equals("1") ? u.wx : way.equals("2") ? u.qq : null) == null) return no("尚未绑定");
                if (way.equals("1")) u.wx = null; else u.qq = null;
                return ok("解绑成功");
            }
            case "Logins/GetFileStream": {
                byte[] bit = files.get("bit");
                if (u == null) return no("用户不存在");
                if (bit == null || bit.length == 0) return no("未收到图片");
                u.avatar = bit; u.avatarVer++;
                return ok(avatarUrl(u));
            }
            case "Logins/TopUpCard": {
                String no = s(p, "CardNumber");
                if (u == null) return no("用户不存在");
                if (!cards.containsKey(no)) return no("卡号不存在");
                if (!usedCards.add(no)) return no("该卡已被使用");
                BigDecimal v = cards.get(no);
                u.amount = u.amount.add(v); log(u.amountLog, "充值卡充值 " + no, v);
                return ok("充值成功，到账" + money(v) + "元");
            }
            case "Logins/UpVIP": {
                if (u == null) return no("用户不存在");
                Group to = groups.get(s(p, "group_id")), cur = groups.get(u.groupId);
                if (to == null) return no("会员等级不存在");
                if (to.amount.compareTo(cur.amount) <= 0) return no("只能升级到更高等级");
                if (u.payPassword == null || !u.payPassword.equals(s(p, "PayPassWord"))) return no("支付密码错误");
                BigDecimal price = to.amount.subtract(cur.amount);
                if (u.amount.compareTo(price) < 0) return no("余额不足");
                u.amount = u.amount.subtract(price); log(u.amountLog, "升级为" + to.title, price.negate());
                u.groupId = to.id;
                if (to.point > 0) { u.point = u.point.add(BigDecimal.valueOf(to.point)); log(u.pointLog, "升级" + to.title + "赠送积分", BigDecimal.valueOf(to.point)); }
                commission(u, price, "升级会员");
                return ok("升级成功");
            }
            case "Logins/SetReceive": {
                if (u == null) return no("用户不存在");
                Group g = groups.get(u.groupId);
                if (u.received >= g.receive) return no(g.receive == 0 ? "您的会员等级不能领取套餐" : "领取次数已用完");
                if (s(p, "name").isEmpty() || s(p, "mobile").isEmpty() || s(p, "address").isEmpty()) return no("请完善收件人信息");
                Goods pk = null;
                if (!s(p, "goodsId").isEmpty() && !s(p, "goodsId").equals("null")) {
                    pk = goods.get(s(p, "goodsId"));
                    if (pk == null) return no("套餐不存在");
                    if (pk.stock < 1) return no("库存不足");
                    pk.stock--; pk.sales++;
                }
                u.received++;
                u.receipts.add(map("id", "" + nextReceipt++, "title", pk != null ? pk.title : g.title + "套餐", "goods_id", pk != null ? pk.id : "",
                        "accept_name", s(p, "name"), "mobile", s(p, "mobile"), "address", s(p, "address"), "d_time", s(p, "d_time"),
                        "delivery", "1".equals(s(p, "delivery")) ? "1" : "0", "add_time", now()));
                return ok("领取成功");
            }
            case "Edit/UpdateNickName": {
                if (u == null) return no("用户不存在");
                if (s(p, "nick_name").isEmpty()) return no("昵称不能为空");
                u.nick = s(p, "nick_name");
                return ok("修改成功");
            }
            case "Edit/UpdateMobile": {
                String phone = s(p, "mobile");
                if (u == null) return no("用户不存在");
                if (!phone.matches("1\\d{10}")) return no("手机号码格式不正确");
                if (codes.get(phone) == null || !codes.get(phone).equals(s(p, "CmsCode"))) return no("验证码错误");
                if (find(users.values(), x -> phone.equals(x.mobile)) != null) return no("该手机号已被使用");
                u.mobile = phone; codes.remove(phone);
                return ok("修改成功");
            }
            case "Insert/AddDelivery":
            case "Edit/UpdateDelivery": {
                if (u == null) return no("用户不存在");
                Recipient r;
                if (key.startsWith("Edit")) {
                    r = find(recipients, x -> x.id == toInt(s(p, "delivery_id")) && x.user == u.id);
                    if (r == null) return no("收件人不存在");
                } else { r = new Recipient(); r.id = nextRecipient++; r.user = u.id; }
                if (s(p, "Accept_name").isEmpty() || s(p, "Telphone").isEmpty()) return no("请填写完整");
                r.name = s(p, "Accept_name"); r.address = s(p, "Address"); r.tel = s(p, "Telphone"); r.def = "1".equals(s(p, "is_default"));
                if (!recipients.contains(r)) recipients.add(r);
                setDefault(u.id, r);
                return ok(key.startsWith("Edit") ? "修改成功" : "添加成功");
            }
            case "Delete/Index": {
                Set<Integer> ids = new HashSet<>(); for (String i : s(p, "id").split(",")) ids.add(toInt(i));
                if (action.equals("delivery")) {
                    List<Recipient> gone = filter(recipients, r -> ids.contains(r.id));
                    if (gone.isEmpty()) return no("删除失败");
                    recipients.removeAll(gone);
                    for (Recipient r : gone) setDefault(r.user, null);
                } else if (action.equals("shoppingCart")) {
                    if (!cart.removeIf(c -> ids.contains(c.id))) return no("删除失败");
                } else return no("未知操作");
                return ok("删除成功");
            }
            case "Insert/AddShopping_Cart": {
                if (u == null) return no("请先登录");
                Goods g = goods.get(s(p, "article_id").isEmpty() ? s(p, "id") : s(p, "article_id"));
                int count = toInt(s(p, "count"));
                if (g == null) return no("商品不存在");
                if (count <= 0) return no("数量有误");
                int isMoney = s(p, "isMoney").isEmpty() ? (g.point ? 1 : 0) : toInt(s(p, "isMoney")) == 1 ? 1 : 0;
                CartRow row = find(cart, c -> c.user == u.id && c.g == g && c.isMoney == isMoney);
                if ((row == null ? 0 : row.count) + count > g.stock) return no("库存不足");
                if (row == null) { row = new CartRow(); row.id = nextCart++; row.user = u.id; row.g = g; row.isMoney = isMoney; cart.add(row); }
                row.count += count;
                return ok("加入购物车成功");
            }
            case "Insert/AddOrderRemark": return addOrder(u, p);
            case "Edit/PayOrder": {
                if (u == null) return no("用户不存在");
                Order o = find(orders, x -> x.id == toInt(s(p, "order_id")) && x.user == u.id);
                if (o == null) return no("订单不存在");
                if (o.paid) return no("订单已支付");
                if (u.payPassword == null || !u.payPassword.equals(s(p, "PayPassWord"))) return no("支付密码错误");
                if (o.isMoney == 1) {
                    if (u.point.compareTo(o.amount) < 0) return no("积分不足");
                    u.point = u.point.subtract(o.amount); log(u.pointLog, "积分兑换 订单" + o.no, o.amount.negate());
                } else {
                    if (u.amount.compareTo(o.amount) < 0) return no("余额不足");
                    u.amount = u.amount.subtract(o.amount); log(u.amountLog, "支付订单" + o.no, o.amount.negate());
                    BigDecimal earn = o.amount.setScale(0, RoundingMode.DOWN);
                    if (earn.signum() > 0) { u.point = u.point.add(earn); log(u.pointLog, "消费赠送积分 订单" + o.no, earn); }
                    commission(u, o.amount, "消费");
                }
                o.paid = true; o.payTime = now();
                for (Item i : o.items) i.g.sales += i.count;
                o.events.add(new String[]{o.payTime, "订单已支付"});
                if ("1".equals(o.delivery)) o.events.add(new String[]{now(), "商品已备好，请到门店自提"});
                else {
                    // No courier is asked in this stub: the waybill number is built from the order
                    // id and a random number, and the tracking steps that Selects/GetExpress
                    // returns are written here at payment time.
                    o.express = EXPRESS_COMPANY; o.expressNo = String.format("SF%04d%06d", o.id, rnd.nextInt(1000000));
                    o.events.add(new String[]{now(), "【" + EXPRESS_COMPANY + "】已揽收，运单号 " + o.expressNo});
                    o.events.add(new String[]{now(), "快件已发往 " + o.address});
                }
                return ok("支付成功");
            }
            case "Insert/AddComment": {
                if (u == null) return no("用户不存在");
                Order o = find(orders, x -> x.id == toInt(s(p, "order_id")) && x.user == u.id);
                if (o == null) return no("订单不存在");
                if (!o.paid) return no("订单未支付，不能评价");
                if (o.commented) return no("该订单已评价");
                if (s(p, "content").isEmpty()) return no("评价内容不能为空");
                o.commented = true; o.comment = s(p, "content") + " (" + s(p, "scoreA") + "/" + s(p, "scoreB") + ")";
                return ok("评价成功");
            }
            case "Edit/WithdrawCash": {
                if (u == null) return no("用户不存在");
                BigDecimal a = dec(s(p, "amount"));
                if (a == null || a.signum() <= 0) return no("金额输入有误");
                boolean fromRebate = !"1".equals(s(p, "money_type"));
                if ((fromRebate ? u.rebate : u.amount).compareTo(a) < 0) return no(fromRebate ? "可提现佣金不足" : "可提现余额不足");
                String to = "1".equals(s(p, "type")) ? "支付宝 " + s(p, "account_num") : "微信";
                if (fromRebate) { u.rebate = u.rebate.subtract(a); log(u.rebateLog, "佣金提现到" + to, a.negate()); }
                else { u.amount = u.amount.subtract(a); log(u.amountLog, "余额提现到" + to, a.negate()); }
                u.withdrawals.add(map("amount", money(a), "to", to, "money_type", fromRebate ? "0" : "1", "remark", s(p, "remark"), "add_time", now()));
                return ok("提现申请已提交");
            }
            case "Selects/GetExpress": {
                String no = s(p, "postid");
                Order o = find(orders, x -> !x.expressNo.isEmpty() && x.expressNo.equals(no));
                if (o == null) return no("未查到物流信息");
                List<Map<String, Object>> r = new ArrayList<>();
                for (String[] e : reversed(o.events)) r.add(map("time", e[0], "context", e[1]));
                return ok(r);
            }
            case "Selects/GetById": return getById(action, u, p);
            case "Selects/GetList":
                if (action.equals("RedAllList")) {
                    List<Object> r = new ArrayList<>(); for (Goods g : goods.values()) if (g.flags.contains(",red,")) r.add(listData(g));
                    return r.isEmpty() ? no("无数据") : ok(r);
                }
                if (action.equals("channel_title")) {
                    String t = channels.get(s(p, "channel_id"));
                    return t == null ? no("栏目不存在") : ok(List.of(map("id", s(p, "channel_id"), "title", t)));
                }
                break;
            case "Selects/GetPage":
                if (action.equals("package")) {
                    List<Object> r = new ArrayList<>(); for (Goods g : goods.values()) if (g.channel_id.equals(s(p, "channel_id"))) r.add(leibie(g));
                    return page(r, p);
                }
                break;
            case "Selects/GetPageList": return getPageList(action, u, p);
            case "Selects/GetQueryList":
            case "Selects/GetAll":
                if (action.equals("deliveryList") || action.equals("delivery")) {
                    if (u == null) return no("用户不存在");
                    List<Object> r = new ArrayList<>(); for (Recipient x : recipients) if (x.user == u.id) r.add(recipientView(x));
                    return ok(r);
                }
                if (action.equals("articlechannel")) {
                    List<Object> r = new ArrayList<>(); for (Goods g : goods.values()) if (g.channel_id.equals(s(p, "channel_id"))) r.add(listData(g));
                    return r.isEmpty() ? no("无数据") : ok(r);
                }
                if (action.equals("shoppingCart")) {
                    if (u == null) return no("用户不存在");
                    int isMoney = "1".equals(s(p, "isMoney")) ? 1 : 0;
                    List<Object> r = new ArrayList<>();
                    for (CartRow c : cart) if (c.user == u.id && c.isMoney == isMoney)
                        r.add(map("id", "" + c.id, "article_id", c.g.id, "img_url", base + img(c.g.img), "title", c.g.title, "zhaiyao", c.g.zhaiyao,
                                "sell_price", priceOf(c.g), "count", c.count, "stock_quantity", "" + c.g.stock, "isMoney", c.isMoney));
                    return ok(r);
                }
                break;
            case "Selects/GetMyTeam":
                if (u == null) return no("用户不存在");
                if (action.equals("Count")) return ok(map("1", "" + team(u, 1).size(), "2", "" + team(u, 2).size(), "3", "" + team(u, 3).size()));
                if (action.equals("PageList")) {
                    int level = toInt(s(p, "level"));
                    if (level == 0) {
                        User up = u.inviter == null ? null : users.get(u.inviter);
                        return up == null ? no("暂无上级") : ok(List.of(teen(up)));
                    }
                    if (level < 1 || level > 3) return no("无数据");
                    List<Object> r = new ArrayList<>(); for (User x : team(u, level)) r.add(teen(x));
                    return page(r, p);
                }
                break;
            case "Selects/GetHHSchool":
                if (action.equals("PageList")) {
                    List<Object> r = new ArrayList<>();
                    for (JsonObject a : school) if (str(a, "category_id").equals(s(p, "category_id")))
                        r.add(map("id", toInt(str(a, "id")), "category_id", toInt(str(a, "category_id")), "channel_id", toInt(str(a, "channel_id")), "title", str(a, "title"),
                                "zhaiyao", str(a, "zhaiyao"), "content", str(a, "content"), "img_url", img("school"), "link_url", "", "Add_time", now(), "status", 0));
                    return page(r, p);
                }
                break;
        }
        return no("未知请求");
    }

    private Object getById(String action, User u, Map<String, String> p) {
        switch (action) {
            case "banner": {
                List<Object> r = new ArrayList<>();
                for (JsonObject b : banners) {
                    Goods g = goods.get(str(b, "link_url"));
                    Map<String, Object> m = g != null ? listData(g) : new LinkedHashMap<>();
                    m.putIfAbsent("id", str(b, "id")); m.put("title", str(b, "title")); m.put("link_url", str(b, "link_url"));
                    m.put("img_url", base + img("banner")); r.add(m);
                }
                return ok(r);
            }
            case "notice": {
                List<Object> r = new ArrayList<>();
                for (JsonObject n : notices) r.add(map("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"), "Add_time", now()));
                return ok(r);
            }
            case "cservice": {
                List<Object> r = new ArrayList<>();
                for (JsonObject n : services) r.add(map("Add_time", now(), "category_id", str(n, "category_id"), "channel_id", str(n, "channel_id"), "title", str(n, "title")));
                return ok(r);
            }
            case "groups": {
                List<Object> r = new ArrayList<>(); for (Group g : groups.values()) r.add(groupView(g));
                return ok(r);
            }
            case "user_group": {
                if (u == null) return no("用户不存在");
                BigDecimal mine = groups.get(u.groupId).amount;
                List<Object> r = new ArrayList<>(); for (Group g : groups.values()) if (g.amount.compareTo(mine) > 0) r.add(groupView(g));
                return r.isEmpty() ? no("您已是最高等级会员") : ok(r);
            }
            case "userInfo": {
                if (u == null) return no("用户不存在");
                Group g = groups.get(u.groupId);
                Map<String, Object> user = map("id", "" + u.id, "avatar", avatarUrl(u), "nick_name", u.nick, "mobile", u.mobile,
                        "tOpenId_qq", u.qq == null ? "未绑定" : u.qq, "tOpenId_wx", u.wx == null ? "未绑定" : u.wx, "poll_code", u.pollCode,
                        "rebate", money(u.rebate), "QRCode_img", base + img("qrcode"), "is_receive_count", "" + u.received,
                        "amount", money(u.amount), "recharge_money", money(u.amount), "point", pts(u.point), "group_id", u.groupId,
                        "fl_id", packageChannel, "Add_time", u.addTime);
                return ok(map("user", user, "group", groupView(g)));
            }
            case "article": {
                Goods g = goods.get(s(p, "article_id"));
                return g == null ? no("商品不存在") : ok(listData(g));
            }
        }
        return no("未知请求");
    }

    private Object getPageList(String action, User u, Map<String, String> p) {
        List<Object> r = new ArrayList<>();
        switch (action) {
            case "NewOrFlashSalePageList": {
                String f = new String[]{",new,", ",flash,", ",hot,"}[Math.max(0, Math.min(2, toInt(s(p, "typeId"))))];
                boolean points = "3".equals(s(p, "typeId"));
                for (Goods g : goods.values()) if (points ? g.point : !g.point && g.flags.contains(f)) r.add(listData(g));
                return page(r, p);
            }
            case "packagePageList": {
                String c = s(p, "condition");
                for (Goods g : goods.values())
                    if (!g.point && !g.channel_id.equals(packageChannel) && (g.title.contains(c) || g.zhaiyao.contains(c))) r.add(listData(g));
                return page(r, p);
            }
        }
        if (u == null) return no("用户不存在");
        switch (action) {
            case "pointlogPageList": return page(logs(u.pointLog), p);
            case "amountlogPageList": return page(logs(u.amountLog), p);
            case "rebatelogPageList": return page(logs(u.rebateLog), p);
            case "receivePageList": return page(reversed(u.receipts), p);
            case "orderPageList":
                for (Order o : reversed(orders)) if (o.user == u.id) r.add(orderView(o));
                return page(r, p);
        }
        return no("未知请求");
    }

    private Object addOrder(User u, Map<String, String> p) {
        if (u == null) return no("用户不存在");
        String[] ids = s(p, "id_strArr").split(","), counts = s(p, "count_strArr").split(",");
        if (s(p, "id_strArr").isEmpty() || ids.length != counts.length) return no("请选择商品");
        if (s(p, "name").isEmpty() || s(p, "mobile").isEmpty() || s(p, "address").isEmpty()) return no("请完善收件人信息");
        int isMoney = "1".equals(s(p, "isMoney")) ? 1 : 0;
        Order o = new Order();
        List<CartRow> used = new ArrayList<>();
        Map<Goods, Integer> need = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i].trim();
            // Accepts goods ids (Cart.article_id) or the user's cart row ids (from 1001, never a goods id).
            CartRow row = find(cart, c -> c.user == u.id && String.valueOf(c.id).equals(id));
            Goods g = row != null ? row.g : goods.get(id);
            int n = toInt(counts[i]);
            if (g == null) return no("商品不存在");
            if (n <= 0) return no("数量有误");
            need.merge(g, n, Integer::sum);
            if (need.get(g) > g.stock) return no(g.title + " 库存不足");
            Item it = new Item(); it.g = g; it.count = n; it.price = g.price; o.items.add(it);
            if (row != null) used.add(row); else used.addAll(filter(cart, c -> c.user == u.id && c.g == g && c.isMoney == isMoney));
        }
        o.old = ZERO;
        for (Item it : o.items) o.old = o.old.add(it.price.multiply(BigDecimal.valueOf(it.count)));
        o.delivery = "1".equals(s(p, "delivery")) ? "1" : "0";
        o.fee = isMoney == 0 && o.delivery.equals("0") && o.old.compareTo(FREE_EXPRESS_FROM) < 0 ? EXPRESS_FEE : ZERO;
        o.amount = o.old.add(o.fee);
        for (Map.Entry<Goods, Integer> e : need.entrySet()) e.getKey().stock -= e.getValue();
        cart.removeAll(used);
        o.id = nextOrder++; o.user = u.id; o.isMoney = isMoney; o.create = now();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", o.id);
        o.remark = s(p, "remark"); o.name = s(p, "name"); o.tel = s(p, "mobile"); o.address = s(p, "address"); o.dTime = s(p, "d_time");
        if (o.delivery.equals("1")) o.express = PICKUP;
        o.events.add(new String[]{o.create, "订单已提交，等待付款"});
        orders.add(o);
        return ok(map("id", "" + o.id, "order_no", o.no, "order_amount", amt(o, o.amount), "old_amount", amt(o, o.old),
                "express_fee", money(o.fee), "isMoney", o.isMoney));
    }
}
