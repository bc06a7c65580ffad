// STAND-IN (not the vendor's code): the backend the app talks to, written from the app's callers
// (com.galdalio.clash.net.http.HttpApi and the screens that read its answers). It keeps its state in
// memory: accounts with passwords, tokens, SMS codes, orders, connection records, uploaded files.
// It is also the billing and licence server, and so: no order ever becomes paid, VIP sign-in gifts
// are refused, and nothing extends an account's VPN validity (every account stays expired,
// vpnExpireTime 0).
//
// Start: `main` (port from system property standin.port, default 18080), or BackendServer.start(port)
// from tests. Only 127.0.0.1 is bound.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.StandInKeys;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves the app's HTTP calls from in-memory maps. dispatch reads the body, params merges query,
 * JSON or form fields, and api routes each /api/ path to a handler while holding the server's
 * lock, answering JSON with a string or numeric code. A login issues fresh phToken and vpnToken
 * values that session and tokenOwner later look up. uploadParameters hands out the key that a
 * later PUT must carry, and airportNode the token that the /sub/ page needs. SMS codes are kept
 * per target and purpose and work once. Other requests go to page.
 */
public final class BackendServer {

    /** Codes the app compares (see each handler): string codes, numeric codes, login check 0. */
    static final String OK = "1000";
    static final String SESSION_INVALID = "1088";

    private static final long SMS_VALID_MS = 5 * 60 * 1000L;
    private static final long STS_VALID_MS = 60 * 60 * 1000L;
    private static final BigDecimal MIN_WITHDRAWAL = new BigDecimal("10.00");

    private static volatile BackendServer running;

    private final HttpServer http;
    private final int port;
    private final String base;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byPhToken = new HashMap<>();
    private final Map<String, Account> byVpnToken = new HashMap<>();
    private final Map<String, Account> bySubToken = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Connection> connections = new HashMap<>();
    private final Map<String, Long> stsKeys = new HashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, BigDecimal> pointCards = new HashMap<>();
    private final List<Grade> grades = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private final AtomicInteger nextConnection = new AtomicInteger(1);
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private volatile String notice = "Welcome! Nodes are checked every day; choose 自动选择 for the fastest one.";
    /** The version the version check offers (setting standin.latestVersion, read when asked). */
    private static String latestVersion() {
        return System.getProperty("standin.latestVersion", "1.0.0");
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + this.port;
        grades.add(new Grade(1, "Monthly", "30.00", 30));
        grades.add(new Grade(2, "Quarterly", "80.00", 90));
        grades.add(new Grade(3, "Half year", "150.00", 180));
        grades.add(new Grade(4, "Yearly", "280.00", 365));
        for (int i = 1; i <= 12; i++) {
            activities.add(new Activity(i, "Activity " + i,
                    "Invite friends and earn rewards, round " + i + ".", base + "/activity/" + i));
        }
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    // ------------------------------------------------------------------ start / stop API

    /** Starts a server on 127.0.0.1:port (0 = any free port) and returns it. */
    public static synchronized BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        running = server;
        log("listening on " + server.base);
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("standin.port", 18080));
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        if (running == this) running = null;
    }

    public int port() { return port; }

    /** Base address, e.g. http://127.0.0.1:18080 (no trailing slash). */
    public String baseUrl() { return base; }

    /** The last SMS code issued for a phone, email or account name (null if none). */
    public static String lastSmsCode(String target) {
        BackendServer s = running;
        return s == null ? null : s.smsCodeFor(target);
    }

    public synchronized String smsCodeFor(String target) {
        SmsCode c = smsCodes.get(target);
        return c == null ? null : c.code;
    }

    /** Bytes of an uploaded object ("/bucket/key"), or null. */
    public byte[] uploadedObject(String path) { return objects.get(path); }

    public java.util.Set<String> uploadedPaths() { return objects.keySet(); }

    public void setNotice(String text) { notice = text; }

    /** Validity of an account in epoch ms (0 = never valid), or -1 for an unknown account. */
    public synchronized long vpnExpireTime(String name) {
        Account a = accounts.get(name);
        return a == null ? -1 : a.vpnExpireTime;
    }

    /** Sets an account's reward balance (tests of the withdrawal screen set it). */
    public synchronized void setReward(String name, String amount) {
        accounts.get(name).reward = new BigDecimal(amount);
    }

    /** An account's reward balance, e.g. "30.00". */
    public synchronized String reward(String name) {
        return accounts.get(name).reward.setScale(2).toPlainString();
    }

    // ------------------------------------------------------------------ dispatch

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/api/")) {
                Map<String, String> p = params(ex, body);
                JsonObject answer;
                synchronized (this) {
                    answer = api(path.substring("/api/".length()), p);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "no such call: " + path);
                } else {
                    log(method + " " + path + " " + p.keySet() + " -> " + answer.get("code"));
                    send(ex, 200, "application/json; charset=utf-8", answer.toString());
                }
                return;
            }
            if ("PUT".equals(method)) {
                putObject(ex, path, body);
                return;
            }
            page(ex, path);
        } catch (RuntimeException e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String call, Map<String, String> p) {
        switch (call) {
            case "user/register": return register(p.get("phoneNumber"), p.get("password"), p.get("checkPassword"));
            case "user/registerByEncryption": return registerByEncryption(p);
            case "user/login": return login(p);
            case "user/checkLogin": return checkLogin(p);
            case "user/changePwd": return changePwd(p);
            case "user/phPwdSMSCode": return forgetSms(p);
            case "user/phChangeForget": return forgetReset(p);
            case "user/getSMSCode": return bindSms(p);
            case "user/bandPhone": return bindPhone(p);
            case "user/vipSign": return vipSign(p);
            case "app/upgrade": return upgrade(p);
            case "app/splashBg": return splash();
            case "app/notice": return numeric(1000, "ok", obj("notice", notice));
            case "app/uploadParameters": return uploadParameters(p);
            case "app/airportNode": return airportNode(p);
            case "app/startupStatus": return startupStatus(p);
            case "app/upStatus": return connectionReport(p, false);
            case "app/stopStatus": return connectionReport(p, true);
            case "app/heartBeat": return heartBeat(p);
            case "app/shareInfo": return shareInfo(p);
            case "app/activity": return activityPage(p);
            case "reward/dataInfo": return rewardInfo(p);
            case "reward/dataSMSCode": return rewardSms(p);
            case "reward/dataAlter": return rewardAlter(p);
            case "reward/amount": return withdraw(p);
            case "pay/rechargeInfo": return rechargeInfo(p);
            case "pay/phPay": case "pay/bilaiPay": case "pay/bilaiWebPay": return createOrder(p, call);
            case "pay/orderPayment": return orderPayment(p);
            case "pay/clientSecret": return clientSecret(p);
            case "pay/qrPayStatus": case "pay/biLaiPayStatus": return payStatus(p);
            case "pay/orderList": return orderList(p);
            case "pointCard/surplus": return pointCardSurplus(p);
            case "pointCard/recharge": return pointCardRecharge(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject register(String name, String password, String check) {
        name = trim(name);
        password = trim(password);
        if (name.isEmpty() || password.isEmpty()) return text("10001", "Account name and password are required", null);
        if (check != null && !check.trim().isEmpty() && !check.trim().equals(password)) {
            return text("10002", "The two passwords differ", null);
        }
        if (findAccount(name) != null) {
            Account existing = findAccount(name);
            return text("20062", "This account is already registered, please log in", accountJson(existing, false));
        }
        Account a = new Account(name, password, String.valueOf(nextUserId.getAndIncrement()));
        accounts.put(name, a);
        log("registered " + name + " (user " + a.userId + ")");
        return text("10000", "Registered", accountJson(a, false));
    }

    private JsonObject registerByEncryption(Map<String, String> p) {
        String data = trim(p.get("data"));
        String json = decrypt(data, StandInKeys.registerKey(), StandInKeys.registerIv());
        if (json == null) json = decrypt(data, StandInKeys.aesKey(), StandInKeys.aesIv());
        if (json == null) return text("10003", "The request could not be read", null);
        JsonObject o;
        try {
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return text("10003", "The request could not be read", null);
        }
        return register(str(o, "androidDevice"), str(o, "password"), str(o, "checkPassword"));
    }

    private JsonObject login(Map<String, String> p) {
        String name = decrypt(trim(p.get("phoneNumber")), StandInKeys.aesKey(), StandInKeys.aesIv());
        String password = decrypt(trim(p.get("password")), StandInKeys.aesKey(), StandInKeys.aesIv());
        if (name == null || password == null) return text("1002", "The request could not be read", null);
        Account a = findAccount(name.trim());
        if (a == null || !a.password.equals(password.trim())) {
            return text("1001", "Wrong account or password", null);
        }
        // one session per account: a new login ends the earlier one
        byPhToken.remove(a.phToken);
        byVpnToken.remove(a.vpnToken);
        a.phToken = token();
        a.vpnToken = token();
        byPhToken.put(a.phToken, a);
        byVpnToken.put(a.vpnToken, a);
        return text(OK, "Logged in", accountJson(a, true));
    }

    private JsonObject checkLogin(Map<String, String> p) {
        Account a = session(p);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("code", Integer.parseInt(SESSION_INVALID));
            o.addProperty("msg", "Login has expired, please log in again");
            return o;
        }
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", accountJson(a, false));
        return o;
    }

    private JsonObject changePwd(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        String old = trim(p.get("password"));
        String next = trim(p.get("newPassword"));
        String check = p.get("checkPassword");
        if (!a.password.equals(old)) return numeric(1001, "The old password is wrong", null);
        if (next.isEmpty()) return numeric(1004, "The new password is empty", null);
        if (check != null && !check.trim().isEmpty() && !check.trim().equals(next)) {
            return numeric(1004, "The two passwords differ", null);
        }
        a.password = next;
        return numeric(1000, "Password changed", null);
    }

    private JsonObject forgetSms(Map<String, String> p) {
        String target = trim(p.get("phoneNumber"));
        if (findAccount(target) == null) return text("1002", "No account for " + target, null);
        issueSms(target, "reset");
        return text(OK, "Code sent", null);
    }

    private JsonObject forgetReset(Map<String, String> p) {
        String target = trim(p.get("phoneNumber"));
        Account a = findAccount(target);
        if (a == null) return text("1002", "No account for " + target, null);
        if (!useSms(target, "reset", trim(p.get("SMSCode")))) return text("1003", "Wrong or expired code", null);
        String password = trim(p.get("password"));
        String check = p.get("checkPassword");
        if (password.isEmpty()) return text("1004", "The new password is empty", null);
        if (check != null && !check.trim().isEmpty() && !check.trim().equals(password)) {
            return text("1004", "The two passwords differ", null);
        }
        a.password = password;
        return text(OK, "Password reset", null);
    }

    private JsonObject bindSms(Map<String, String> p) {
        String target = trim(p.get("phoneNumber"));
        if (target.isEmpty()) return numeric(1002, "Phone number or email required", null);
        Account holder = findAccount(target);
        Account me = tokenOwner(p);
        if (holder != null && holder != me) return numeric(1010, "Already bound to another account", null);
        issueSms(target, "bind");
        return numeric(1000, "Code sent", null);
    }

    private JsonObject bindPhone(Map<String, String> p) {
        Account a = tokenOwner(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        String account = trim(p.get("vpnAccount"));
        if (!account.isEmpty() && findAccount(account) != a) return numeric(1002, "Not your account", null);
        String target = trim(p.get("phoneNumber"));
        Account holder = findAccount(target);
        if (holder != null && holder != a) return numeric(1010, "Already bound to another account", null);
        if (!useSms(target, "bind", trim(p.get("SMSCode")))) return numeric(1003, "Wrong or expired code", null);
        a.bound = target;
        return numeric(1000, "Bound", null);
    }

    private JsonObject vipSign(Map<String, String> p) {
        if (session(p) == null) return text(SESSION_INVALID, "Login has expired, please log in again", null);
        // licence server: no sign-in gift is ever granted
        return text("1005", "Sign-in gifts are not available for this account", null);
    }

    // ------------------------------------------------------------------ app data

    private JsonObject upgrade(Map<String, String> p) {
        String version = trim(p.get("versionName"));
        boolean upgrade = !version.isEmpty() && compareVersions(version, latestVersion()) < 0;
        JsonObject d = new JsonObject();
        d.addProperty("isForce", false);
        d.addProperty("isUpgrade", upgrade);
        d.addProperty("versionPath", upgrade ? base + "/download/app-" + latestVersion() + ".apk" : "");
        d.addProperty("illustrate", upgrade ? "Version " + latestVersion() + " is available." : "");
        return numeric(200, "ok", d);
    }

    private JsonObject splash() {
        JsonObject d = new JsonObject();
        d.addProperty("exist", true);
        d.addProperty("img", base + "/static/splash.png");
        return numeric(1000, "ok", d);
    }

    private JsonObject uploadParameters(Map<String, String> p) {
        if (session(p) == null) return numeric(1088, "Login has expired, please log in again", null);
        String keyId = "STS." + token().substring(0, 16);
        stsKeys.put(keyId, System.currentTimeMillis() + STS_VALID_MS);
        JsonObject c = new JsonObject();
        c.addProperty("accessKeyId", keyId);
        c.addProperty("accessKeySecret", token());
        c.addProperty("securityToken", token());
        JsonObject d = new JsonObject();
        d.add("credentials", c);
        d.addProperty("endpoint", base);
        return numeric(1000, "ok", d);
    }

    private JsonObject airportNode(Map<String, String> p) {
        Account a = session(p);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("code", SESSION_INVALID);
            o.addProperty("msg", "Login has expired, please log in again");
            o.addProperty("data", "");
            return o;
        }
        if (a.subToken == null) {
            a.subToken = token();
            bySubToken.put(a.subToken, a);
        }
        o.addProperty("code", OK);
        o.addProperty("msg", "ok");
        o.addProperty("data", base + "/sub/" + a.subToken);
        return o;
    }

    private JsonObject startupStatus(Map<String, String> p) {
        Account a = session(p);
        Connection c = new Connection(nextConnection.getAndIncrement(), a == null ? "" : a.name);
        connections.put(c.id, c);
        return numeric(1000, "ok", obj("id", c.id));
    }

    private JsonObject connectionReport(Map<String, String> p, boolean stop) {
        Connection c = null;
        try {
            c = connections.get(Integer.parseInt(trim(p.get("connectId"))));
        } catch (NumberFormatException ignored) {
        }
        if (c == null || c.stopped != 0) return numeric(1006, "No open connection " + p.get("connectId"), null);
        if (stop) c.stopped = System.currentTimeMillis();
        else c.lastUp = System.currentTimeMillis();
        return numeric(1000, "ok", null);
    }

    private JsonObject heartBeat(Map<String, String> p) {
        Account a = byVpnToken.get(trim(p.get("token")));
        if (a == null) return numeric(1088, "Unknown token", null);
        a.lastHeartBeat = System.currentTimeMillis();
        return numeric(1000, "ok", null);
    }

    private JsonObject shareInfo(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        JsonObject d = new JsonObject();
        d.addProperty("shareInfo", "Share your invitation code " + a.userId
                + ": every friend who registers with it earns you a reward.");
        d.addProperty("shareUrl", "您的专属链接为:" + base + "/invite/" + a.userId);
        return numeric(1000, "ok", d);
    }

    private JsonObject activityPage(Map<String, String> p) {
        int page = Math.max(1, integer(p.get("page"), 1));
        int size = Math.max(1, integer(p.get("pageSize"), 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(activities.size(), page * size); i++) {
            list.add(gson.toJsonTree(activities.get(i)));
        }
        return numeric(1000, "ok", list);
    }

    // ------------------------------------------------------------------ rewards

    private JsonObject rewardInfo(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        return numeric(1000, "ok", obj("rewardTotalAmount", a.reward.setScale(2).toPlainString()));
    }

    private JsonObject rewardSms(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        if (a.bound == null) return numeric(1011, "Bind a phone number or email first", null);
        issueSms(a.bound, "reward");
        return numeric(1000, "Code sent", null);
    }

    private JsonObject rewardAlter(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        if (a.bound == null || !useSms(a.bound, "reward", trim(p.get("SMSCode")))) {
            return numeric(1003, "Wrong or expired code", null);
        }
        String account = trim(p.get("payAccount"));
        if (account.length() < 3) return numeric(1004, "Invalid withdrawal account", null);
        a.payAccount = account;
        return numeric(1000, "Saved", null);
    }

    private JsonObject withdraw(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        BigDecimal amount;
        try {
            amount = new BigDecimal(trim(p.get("rewardAmount")));
        } catch (NumberFormatException e) {
            return numeric(1004, "Invalid amount", null);
        }
        String account = trim(p.get("payAccount"));
        if (account.length() < 3) return numeric(1004, "Invalid withdrawal account", null);
        if (amount.signum() <= 0) return numeric(1004, "Invalid amount", null);
        if (amount.compareTo(MIN_WITHDRAWAL) < 0) return numeric(1012, "The smallest withdrawal is " + MIN_WITHDRAWAL, null);
        if (amount.compareTo(a.reward) > 0) return numeric(1013, "Not enough reward balance", null);
        a.reward = a.reward.subtract(amount);
        a.payAccount = account;
        return numeric(1000, "Withdrawal requested", null);
    }

    // ------------------------------------------------------------------ recharge (never paid)

    private JsonObject rechargeInfo(Map<String, String> p) {
        if (session(p) == null) return text(SESSION_INVALID, "Login has expired, please log in again", null);
        return text(OK, "ok", gson.toJsonTree(grades));
    }

    private JsonObject createOrder(Map<String, String> p, String call) {
        Account a = session(p);
        if (a == null) return text(SESSION_INVALID, "Login has expired, please log in again", null);
        Grade g = grade(p.get("gradeId"));
        if (g == null) return text("1007", "Unknown plan " + p.get("gradeId"), null);
        Order o = newOrder(a, g, call.substring("pay/".length()));
        JsonObject d = new JsonObject();
        d.addProperty("outTradeNo", o.outTradeNo);
        d.addProperty("payUrl", base + "/pay/" + o.outTradeNo);
        JsonArray methods = new JsonArray();
        methods.add(payMethod(3, "alipay", "alipay", 1, 1));
        methods.add(payMethod(3, "wechat", "wechat", 2, 2));
        methods.add(payMethod(7, "card", "stripe-alipay", 1, 3));
        methods.add(payMethod(7, "card", "stripe-wechat", 2, 4));
        d.add("payType", methods);
        return text(OK, "Order created", d);
    }

    private JsonObject orderPayment(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return text(SESSION_INVALID, "Login has expired, please log in again", null);
        Order o = orders.get(trim(p.get("outTradeNo")));
        if (o == null || !o.account.equals(a.name)) return text("1008", "Unknown order " + p.get("outTradeNo"), null);
        o.payModel = trim(p.get("payModel"));
        JsonObject d = new JsonObject();
        d.addProperty("outTradeNo", o.outTradeNo);
        d.addProperty("payUrl", base + "/pay/" + o.outTradeNo + "?model=" + o.payModel + "&type=" + trim(p.get("payType")));
        return text(OK, "ok", d);
    }

    private JsonObject clientSecret(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        Grade g = grade(p.get("gradeId"));
        if (g == null) return numeric(1007, "Unknown plan " + p.get("gradeId"), null);
        Order o = newOrder(a, g, "card");
        return numeric(1000, "ok", obj("clientSecret", "pi_" + o.outTradeNo + "_secret_" + token().substring(0, 12)));
    }

    private JsonObject payStatus(Map<String, String> p) {
        Order o = orders.get(trim(p.get("outTradeNo")));
        if (o == null) return text("1008", "Unknown order " + p.get("outTradeNo"), null);
        JsonObject d = new JsonObject();
        d.addProperty("outTradeNo", o.outTradeNo);
        d.addProperty("payStatus", o.payStatus);
        return text(OK, o.payStatus == 1 ? "Paid" : "Not paid", d);
    }

    private JsonObject orderList(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) if (o.account.equals(a.name)) mine.add(0, o);
        int page = Math.max(1, integer(p.get("page"), 1));
        int size = Math.max(1, integer(p.get("pageSize"), 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            Order o = mine.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("outTradeNo", o.outTradeNo);
            r.addProperty("gradeName", o.grade.name);
            r.addProperty("amount", o.grade.amount);
            r.addProperty("payStatus", o.payStatus);
            r.addProperty("createTime", o.createTime);
            list.add(r);
        }
        return numeric(1000, "ok", list);
    }

    private JsonObject pointCardSurplus(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        return numeric(1000, "ok", obj("surplus", a.pointCard.setScale(2).toPlainString()));
    }

    private JsonObject pointCardRecharge(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return numeric(1088, "Login has expired, please log in again", null);
        String card = trim(p.get("cardNo"));
        if (!card.matches("[a-zA-Z0-9]{16}")) return numeric(1004, "Invalid card number", null);
        BigDecimal value = pointCards.remove(card);
        if (value == null) return numeric(1009, "No such card, or it has been used", null);
        a.pointCard = a.pointCard.add(value);
        return numeric(1000, "ok", obj("surplus", a.pointCard.setScale(2).toPlainString()));
    }

    // ------------------------------------------------------------------ pages and files

    private void page(HttpExchange ex, String path) throws IOException {
        if (path.equals("/hosts")) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 200);
            JsonArray hosts = new JsonArray();
            hosts.add(base);
            o.add("data", hosts);
            send(ex, 200, "application/json; charset=utf-8", o.toString());
        } else if (path.equals("/kefu")) {
            send(ex, 200, "text/plain; charset=utf-8", base + "/kefu/page?lang=zh");
        } else if (path.equals("/kefu/page")) {
            send(ex, 200, "text/html; charset=utf-8", html("Customer service",
                    "Leave a message and we will answer by email."));
        } else if (path.equals("/static/splash.png")) {
            sendBytes(ex, 200, "image/png", splashPng());
        } else if (path.startsWith("/sub/")) {
            Account a;
            synchronized (this) {
                a = bySubToken.get(path.substring("/sub/".length()));
            }
            if (a == null) send(ex, 404, "text/plain", "unknown subscription");
            else send(ex, 200, "text/yaml; charset=utf-8", subscription());
        } else if (path.equals("/generate_204")) {
            sendBytes(ex, 204, "text/plain", new byte[0]);
        } else if (path.startsWith("/pay/") || path.equals("/78zccgy0nsgknh9n4/iiii.html")) {
            // the order's page, or the card page, whose secret ("s") names the order
            String no = path.startsWith("/pay/") ? path.substring("/pay/".length())
                    : String.valueOf(ex.getRequestURI().getQuery()).replaceAll("^.*\\bs=pi_(.+?)_secret_.*$", "$1");
            Order o;
            synchronized (this) {
                o = orders.get(no);
            }
            if (o == null) send(ex, 404, "text/plain", "unknown order");
            else send(ex, 200, "text/html; charset=utf-8", html("Order " + o.outTradeNo,
                    o.grade.name + " " + o.grade.amount + ": not paid. Payment is not available on this server."));
        } else if (path.startsWith("/download/")) {
            send(ex, 200, "text/html; charset=utf-8", html("Download",
                    "Version " + latestVersion() + " of the app is published through the usual store."));
        } else if (path.startsWith("/activity/") || path.startsWith("/invite/")) {
            send(ex, 200, "text/html; charset=utf-8", html(path.substring(1), "See you soon."));
        } else if (objects.containsKey(path)) {
            sendBytes(ex, 200, "application/octet-stream", objects.get(path));
        } else {
            send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    /** The error-log store: PUT /bucket/key with the credentials handed out by uploadParameters. */
    private void putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String keyId = auth != null && auth.startsWith("OSS ") && auth.contains(":")
                ? auth.substring(4, auth.lastIndexOf(':')) : "";
        Long until;
        synchronized (this) {
            until = stsKeys.get(keyId);
        }
        if (until == null || until < System.currentTimeMillis()) {
            send(ex, 403, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                    + "<Message>Unknown or expired access key</Message><RequestId>" + token().substring(0, 8)
                    + "</RequestId><HostId>127.0.0.1</HostId></Error>");
            return;
        }
        objects.put(path, body);
        log("stored " + path + " (" + body.length + " bytes)");
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            ex.getResponseHeaders().set("ETag", "\"" + hex(md5).toUpperCase() + "\"");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("x-oss-request-id", token().substring(0, 24));
        sendBytes(ex, 200, "application/xml", new byte[0]);
    }

    /** A Clash config in plain block-style YAML: named proxies and two groups. */
    private String subscription() {
        String[][] proxies = {
                {"[JP] 日本 01", "jp1.node.invalid", "443"},
                {"[US] 美国 02", "us2.node.invalid", "443"},
                {"[SG] 新加坡 03", "sg3.node.invalid", "8443"},
                {"[HK] 香港 04", "hk4.node.invalid", "443"},
        };
        StringBuilder y = new StringBuilder();
        y.append("port: 7890\nsocks-port: 7891\nallow-lan: false\nmode: rule\nlog-level: info\n");
        y.append("proxies:\n");
        for (String[] p : proxies) {
            y.append("  - name: \"").append(p[0]).append("\"\n")
                    .append("    type: ss\n")
                    .append("    server: ").append(p[1]).append('\n')
                    .append("    port: ").append(p[2]).append('\n')
                    .append("    cipher: aes-256-gcm\n")
                    .append("    password: standin\n");
        }
        y.append("proxy-groups:\n");
        y.append("  - name: Proxy\n    type: select\n    proxies:\n      - 自动选择\n");
        for (String[] p : proxies) y.append("      - \"").append(p[0]).append("\"\n");
        y.append("  - name: 自动选择\n    type: url-test\n    url: ").append(base).append("/generate_204\n    interval: 300\n    proxies:\n");
        for (String[] p : proxies) y.append("      - \"").append(p[0]).append("\"\n");
        y.append("rules:\n  - MATCH,Proxy\n");
        return y.toString();
    }

    // ------------------------------------------------------------------ helpers

    private Account findAccount(String nameOrBound) {
        if (nameOrBound == null || nameOrBound.isEmpty()) return null;
        Account a = accounts.get(nameOrBound);
        if (a != null) return a;
        for (Account x : accounts.values()) if (nameOrBound.equals(x.bound)) return x;
        return null;
    }

    /** The account of a valid phToken; a given phoneNumber must name that same account. */
    private Account session(Map<String, String> p) {
        Account a = byPhToken.get(trim(p.get("phToken")));
        if (a == null) return null;
        String name = trim(p.get("phoneNumber"));
        if (!name.isEmpty() && !name.equals(a.name) && !name.equals(a.bound)) return null;
        return a;
    }

    /** The account of a valid phToken alone (bind calls: their phoneNumber is the new contact). */
    private Account tokenOwner(Map<String, String> p) {
        return byPhToken.get(trim(p.get("phToken")));
    }

    private void issueSms(String target, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(target, new SmsCode(code, purpose, System.currentTimeMillis() + SMS_VALID_MS));
        log("SMS code for " + target + " (" + purpose + "): " + code);
    }

    private boolean useSms(String target, String purpose, String code) {
        SmsCode c = smsCodes.get(target);
        if (c == null || !c.purpose.equals(purpose) || c.until < System.currentTimeMillis() || !c.code.equals(code)) {
            return false;
        }
        smsCodes.remove(target);
        return true;
    }

    private Order newOrder(Account a, Grade g, String channel) {
        String no = String.format("SI%08d%04d", nextOrder.getAndIncrement(), random.nextInt(10000));
        Order o = new Order(no, a.name, g, channel);
        orders.put(no, o);
        return o;
    }

    private Grade grade(String id) {
        int n = integer(id, -1);
        for (Grade g : grades) if (g.id == n) return g;
        return null;
    }

    private JsonObject accountJson(Account a, boolean tokens) {
        JsonObject d = new JsonObject();
        d.addProperty("userId", a.userId);
        d.addProperty("phoneNumber", a.name);
        if (tokens) {
            d.addProperty("vpnToken", a.vpnToken);
            d.addProperty("phToken", a.phToken);
        }
        d.addProperty("vpnExpireTime", a.vpnExpireTime);
        d.addProperty("expired", a.vpnExpireTime <= System.currentTimeMillis());
        d.addProperty("isPerfect", a.bound != null);
        d.addProperty("userCommand", a.userId);
        d.addProperty("logSwitch", "1");
        return d;
    }

    private static JsonObject payMethod(int model, String channel, String param, int type, int order) {
        JsonObject m = new JsonObject();
        m.addProperty("payModel", model);
        m.addProperty("payChannel", channel);
        m.addProperty("payParam", param);
        m.addProperty("payType", type);
        m.addProperty("payOrder", order);
        return m;
    }

    private static JsonObject text(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject numeric(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static int integer(String s, int fallback) {
        try {
            return (int) Double.parseDouble(trim(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[.]"), y = b.split("[.]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? integer(x[i], 0) : 0, v = i < y.length ? integer(y[i], 0) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    /** AES/CBC/PKCS5Padding of hex text; null when it does not decrypt to UTF-8 text. */
    static String decrypt(String hexText, String key, String iv) {
        try {
            if (hexText.isEmpty() || hexText.length() % 2 != 0) return null;
            byte[] data = new byte[hexText.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(c.doFinal(data))).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        JsonElement v = en.getValue();
                        p.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } catch (RuntimeException ignored) {
                // a body that is not JSON (a status report) carries no parameters
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            form(text, p);
        }
        return p;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String html(String title, String text) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** A 90x160 image of one solid colour, encoded as PNG by hand (no AWT needed). */
    private static byte[] splashPng() {
        int w = 90, h = 160;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(40);
                raw.write(120);
                raw.write(170);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    private static void log(String s) {
        System.err.println("[backend] " + s);
    }

    // ------------------------------------------------------------------ state records

    private static final class Account {
        final String name;
        final String userId;
        String password;
        String bound;
        String phToken;
        String vpnToken;
        String subToken;
        String payAccount;
        long vpnExpireTime; // never extended: stays 0
        long lastHeartBeat;
        BigDecimal reward = BigDecimal.ZERO;
        BigDecimal pointCard = BigDecimal.ZERO;

        Account(String name, String password, String userId) {
            this.name = name;
            this.password = password;
            this.userId = userId;
        }
    }

    private static final class SmsCode {
        final String code, purpose;
        final long until;

        SmsCode(String code, String purpose, long until) {
            this.code = code;
            this.purpose = purpose;
            this.until = until;
        }
    }

    private static final class Grade {
        final int id;
        final String name;
        final String amount;
        final int days;

        Grade(int id, String name, String amount, int days) {
            this.id = id;
            this.name = name;
            this.amount = amount;
            this.days = days;
        }
    }

    private static final class Order {
        final String outTradeNo, account, channel;
        final Grade grade;
        final long createTime = System.currentTimeMillis();
        final int payStatus = 0; // billing stand-in: an order is never paid
        String payModel;

        Order(String outTradeNo, String account, Grade grade, String channel) {
            this.outTradeNo = outTradeNo;
            this.account = account;
            this.grade = grade;
            this.channel = channel;
        }
    }

    private static final class Activity {
        final int id;
        final String title, content, redirectLink;

        Activity(int id, String title, String content, String redirectLink) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.redirectLink = redirectLink;
        }
    }

    private static final class Connection {
        final int id;
        final String account;
        long lastUp;
        long stopped;

        Connection(int id, String account) {
            this.id = id;
            this.account = account;
        }
    }
}
