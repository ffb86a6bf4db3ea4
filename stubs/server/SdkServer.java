// Stand-in for the SDK's own server (sign-in, billing, game and anti-indulgence services on the
// *.example hosts): HTTPS on port 443 with stubs/server/server.p12, plain HTTP on the http.proxyPort
// (8080) for the game shell's device report, JDK only. Accounts, phone codes, tokens, real-name state, orders
// and red packets live in memory; billing answers unpaid unless a test marks an order paid.
// Run by hand: java stubs/server/SdkServer.java ; tests call SdkServer.ensureStarted().
package stubs.server;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {

    public static final String BASE = "https://sdk-server.example";
    public static final int HTTPS_PORT = 443;
    private static final String PASS = "changeit";
    private static final String EXPIRED = "登录已失效，请重新登录";
    private static final String PHONE = "1\\d{10}";
    private static final String ACTIVITY_ID = "1001";
    private static final Set<String> AUTHED = Set.of("/autoLogin", "/bindPhone", "/changePhone", "/changePassword",
            "/getUserInfo", "/certification", "/getItems", "/getLimitPayStatus", "/sdkOrder", "/order", "/paymentOrder",
            "/getPaidOrder");
    private static final int[] LEVELS = {10, 30, 50};
    private static final double[] PRIZES = {1, 2, 5};
    private static final double WITHDRAW_AMOUNT = 3;
    private static final byte[] APK = new byte[20480];
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>SDK</title></head>"
            + "<body><div id=\"app\">SDK</div></body></html>\n";

    private static boolean httpsUp, httpUp;
    private static boolean verbose;

    private static final class Account {
        String id, name, pwd = "", phone = "", realName = "", idCard = "";
        int regType, age;
        long regTime = System.currentTimeMillis() / 1000;
    }

    private static final class Order {
        String no, cpNo, uid, money, payType;
    }

    private static final class Red {
        boolean joined, ended, pending;
        double balance;
        Set<Integer> claimed = new HashSet<>();
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> names = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> phoneCodes = new HashMap<>();
    private static final List<Order> orders = new ArrayList<>();
    private static final Map<String, String> paid = new HashMap<>();
    private static final Map<String, Red> reds = new HashMap<>();
    private static final Map<String, Long> gameTime = new HashMap<>();
    private static final Map<String, String> lastBodies = new HashMap<>();
    private static final Map<String, Long> ctl = new LinkedHashMap<>();
    private static Map<String, Object> notice;
    private static final Random rnd = new Random();
    private static int orderSeq;

    static {
        resetControls();
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        ensureStarted();
        System.out.println("SdkServer: https on port " + HTTPS_PORT + ", plain http (proxy) on port " + httpPort());
        Thread.currentThread().join();
    }

    /**
     * Starts the HTTPS and plain servers once per JVM. A port already bound (by this server loaded in
     * another class loader or process) counts as running; binding is tried again on the next call.
     */
    public static synchronized void ensureStarted() {
        try {
            if (!httpsUp) httpsUp = listen(sslContext().getServerSocketFactory().createServerSocket(), HTTPS_PORT, false);
            if (!httpUp) httpUp = listen(new ServerSocket(), httpPort(), true);
        } catch (Exception e) {
            throw new IllegalStateException("SdkServer failed to start", e);
        }
    }

    private static int httpPort() {
        return Integer.getInteger("http.proxyPort", 8080);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "SdkServer");
        t.setDaemon(true);
        t.start();
    }

    private static boolean listen(ServerSocket ss, int port, boolean plain) throws IOException {
        try {
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (BindException e) {
            ss.close();
            return false;
        }
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    daemon(() -> serve(s, plain));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    private static SSLContext sslContext() throws Exception {
        File file = new File(System.getProperty("stubs.server.keystore", "stubs/server/server.p12"));
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (!file.exists() && trust != null) file = new File(new File(trust).getParentFile(), "server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, whose presence breaks SunJSSE.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /**
     * One request per connection, answered with Connection: close. Plain sockets rather than the
     * JDK's HttpServer, which refuses request targets starting with "//" (the red-packet paths).
     */
    private static void serve(Socket socket, boolean plain) {
        try (socket) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] req = readLine(in).split(" ");
            if (req.length < 2) return;
            Map<String, String> h = new HashMap<>();
            for (String l; !(l = readLine(in)).isEmpty(); ) {
                int c = l.indexOf(':');
                if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(h.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
            byte[] data = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
            String raw = req[1];
            if (raw.startsWith("http://") || raw.startsWith("https://")) {
                int i = raw.indexOf('/', raw.indexOf("//") + 2);
                raw = i < 0 ? "/" : raw.substring(i);
            }
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
            String body = new String(data, UTF_8);
            int code = 200;
            String type = "application/json;charset=utf-8";
            byte[] answer;
            if (path.equals("/stub/empty")) {
                answer = new byte[0]; // a 200 answer with no body, for the request layer's tests
            } else if ("GET".equals(req[0]) || path.equals("/stub/game.apk")) {
                boolean apk = path.equals("/stub/game.apk");
                answer = apk ? APK : PAGE.getBytes(UTF_8);
                type = apk ? "application/vnd.android.package-archive" : "text/html;charset=utf-8";
            } else {
                String r;
                try {
                    synchronized (LOCK) {
                        lastBodies.put(path, body);
                        r = route(path, body);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = err("服务器错误");
                    code = 500;
                }
                if (r == null && plain) {
                    r = body.contains("func=device") ? "success" : line(obj("ret", 1, "msg", "ok"));
                } else if (r == null) {
                    r = err("接口不存在");
                    code = 404;
                }
                if (verbose) System.out.println(req[0] + " " + path + " " + body + "\n  -> " + r);
                answer = (r + "\n").getBytes(UTF_8);
            }
            out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Internal Server Error")
                    + "\r\nContent-Type: " + type + "\r\nContent-Length: " + answer.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
            out.write(answer);
            out.flush();
        } catch (IOException | RuntimeException e) {
            if (verbose) System.out.println("connection dropped: " + e);
        }
    }

    // ---------------------------------------------------------------- routes

    private static String route(String path, String body) {
        Map<String, Object> q = new LinkedHashMap<>();
        try {
            q = m(new Json(body).value());
        } catch (RuntimeException e) {
            // not JSON: handled as an empty request
        }
        Map<String, Object> u = m(q.get("user"));
        Map<String, Object> vu = m(q.get("velvonex_user"));
        Account me = auth(q, path.equals("/changePassword") ? vu : u);
        if (me == null && (AUTHED.contains(path) || path.startsWith("/redPacket/"))) return err(EXPIRED);
        switch (path) {
            case "/getVelvonexParams":
                return ok(obj("velvonex_params", obj("certification_register", ctl.get("certification_register"),
                        "force_certification", ctl.get("force_certification"),
                        "privacy_policy_switch", ctl.get("privacy_policy_switch"), "order_span", ctl.get("order_span"))));
            case "/isShowNotice":
                return notice == null ? err("暂无公告") : ok(notice);
            case "/isForceUpdate":
                return ctl.get("update") == 1 ? ok(obj("update_package_url", BASE + "/stub/game.apk",
                        "update_package_size", APK.length / 1024 + "KB")) : err("当前已是最新版本");
            case "/deviceActive":
            case "/agent/log":
                return ok(obj());
            case "/getCustomerService":
                return ok(obj("qq", "800012345", "phone", "400-000-1234", "email", "service@sdk-server.example"));
            case "/getGameInfo":
                return ok(obj("game_name", "演示游戏"));
            case "/payTypeList":
                return ok(List.of(obj("pay_type", "alipay", "pay_name", "支付宝"), obj("pay_type", "wechat", "pay_name", "微信支付")));
            case "/quickRegister":
                return quickRegister();
            case "/accountRegister": {
                String name = s(vu, "user_name"), pwd = s(vu, "password");
                if (name.isEmpty() || pwd.isEmpty()) return err("帐号或密码不能为空");
                if (names.containsKey(name)) return err("该帐号已存在");
                return ok(obj("user", obj("user_id", newAccount(name, pwd, 1).id)));
            }
            case "/accountLogin": {
                String name = s(vu, "user_name");
                Account a = names.containsKey(name) ? accounts.get(names.get(name)) : byPhone(name);
                if (name.isEmpty() || a == null) return err("帐号不存在");
                if (a.pwd.isEmpty() || !a.pwd.equalsIgnoreCase(s(vu, "password"))) return err("密码错误");
                return loggedIn(a, obj("user_id", a.id));
            }
            case "/phoneLogin": {
                String phone = s(vu, "mobile_phone");
                if (!phone.matches(PHONE)) return err("手机号格式错误");
                String bad = checkCode(phone, s(vu, "verify_code"));
                if (bad != null) return err(bad);
                Account a = byPhone(phone);
                boolean created = a == null;
                if (created) {
                    a = newAccount(names.containsKey(phone) ? "p" + phone : phone, "", 2);
                    a.phone = phone;
                }
                return loggedIn(a, obj("user_id", a.id, "reg_status", created ? 1 : 0));
            }
            case "/autoLogin":
                return ok(obj("velvonex_token", obj("authorize_code", issue(me))));
            case "/oauth": {
                String key = "oauth:" + line(q.get("login_params"));
                if (key.equals("oauth:null") || key.equals("oauth:{}") || key.equals("oauth:\"\"")) return err("登录参数错误");
                Account a = names.containsKey(key) ? accounts.get(names.get(key)) : newAccount(key, "", 3);
                return ok(obj("velvonex_token", obj("authorize_code", issue(a))));
            }
            case "/sendCode":
            case "/sendCodeV2":
                return sendCode(path, q, u);
            case "/verifyCode": {
                String phone = s(u, "mobile_phone");
                Account a = accounts.get(s(u, "user_id"));
                if (phone.isEmpty() && a != null) phone = a.phone;
                String bad = checkCode(phone, s(u, "verify_code"));
                return bad == null ? ok(obj()) : err(bad);
            }
            case "/forgetPassword": {
                String phone = s(vu, "mobile_phone");
                Account a = byPhone(phone);
                if (a == null) return err("该手机号未绑定帐号");
                String bad = checkCode(phone, s(vu, "verify_code"));
                if (bad != null) return err(bad);
                if (s(vu, "password").isEmpty()) return err("密码不能为空");
                a.pwd = s(vu, "password");
                return ok(obj());
            }
            case "/resetPassword": {
                boolean hasToken = !token(q).isEmpty();
                Account a = hasToken ? auth(q, vu) : accounts.getOrDefault(s(vu, "user_id"), byPhone(s(vu, "mobile_phone")));
                if (a == null) return err(hasToken ? EXPIRED : "帐号不存在");
                String phone = s(vu, "mobile_phone").isEmpty() ? a.phone : s(vu, "mobile_phone");
                if (a.phone.isEmpty() || !a.phone.equals(phone)) return err("手机号与帐号不匹配");
                String bad = checkCode(phone, s(vu, "verify_code"));
                if (bad != null) return err(bad);
                if (s(vu, "password").isEmpty()) return err("密码不能为空");
                a.pwd = s(vu, "password");
                return ok(obj());
            }
            case "/bindPhone": {
                String phone = s(u, "mobile_phone");
                if (!phone.matches(PHONE)) return err("手机号格式错误");
                Account other = byPhone(phone);
                if (other != null && other != me) return err("该手机号已被绑定");
                String bad = checkCode(phone, s(u, "verify_code"));
                if (bad != null) return err(bad);
                me.phone = phone;
                return ok(obj());
            }
            case "/changePhone": {
                String phone = s(u, "mobile_phone");
                if (me.phone.isEmpty()) return err("尚未绑定手机号");
                if (!phone.matches(PHONE)) return err("手机号格式错误");
                if (phone.equals(me.phone)) return err("新手机号与原手机号相同");
                if (byPhone(phone) != null) return err("该手机号已被绑定");
                String bad = checkCode(me.phone, s(q, "unbind_verify_code"));
                if (bad == null) bad = checkCode(phone, s(q, "bind_verify_code"));
                if (bad != null) return err(bad);
                me.phone = phone;
                return ok(obj());
            }
            case "/changePassword": {
                if (me.pwd.isEmpty() || !me.pwd.equalsIgnoreCase(s(vu, "password"))) return err("原密码错误");
                if (s(vu, "new_password").isEmpty()) return err("新密码不能为空");
                me.pwd = s(vu, "new_password");
                return ok(obj());
            }
            case "/getUserInfo":
                return ok(obj("user", obj("user_id", me.id, "user_name", me.name, "age", me.age, "reg_time", me.regTime,
                        "mobile_phone", mask(me.phone), "is_certification", me.idCard.isEmpty() ? 0 : 1,
                        "force_certification", ctl.get("force_certification"), "reg_type", me.regType)));
            case "/certification":
                return certification(me, u);
            case "/getItems":
                return ok(List.of(obj("personal", List.of("account")), obj("benefits", List.of("red_packet", "benefits")),
                        obj("customer_service", List.of("customer_help", "faq"))));
            case "/getReportInfo": {
                Account a = accounts.get(s(u, "user_id"));
                return a == null ? err("用户不存在") : ok(obj("span", ctl.get("span")));
            }
            case "/init":
                return antiIndulgence(q, u);
            case "/getLimitPayStatus": {
                String limit = payLimit(me, dbl(m(q.get("cp_order")), "cp_money") / 100);
                return ok(obj("is_limit", limit == null ? 0 : 1, "msg", limit == null ? "" : limit));
            }
            case "/sdkOrder":
            case "/order":
                return order(path, q, me);
            case "/paymentOrder":
                return paymentOrder(q, me);
            case "/getPaidOrder": {
                List<String> list = new ArrayList<>();
                for (Object id : list(q.get("order_list"))) {
                    String owner = paid.get(String.valueOf(id));
                    if (owner != null && (owner.isEmpty() || owner.equals(me.id))) list.add(String.valueOf(id));
                }
                return ok(obj("order_list", list));
            }
            case "/redPacket/getInfo":
            case "/redPacket/add":
            case "/redPacket/getRecord":
            case "/redPacket/getLevelPrize":
            case "/redPacket/withdraw":
                return redPacket(path.substring("/redPacket/".length()), q, me);
            default:
                return path.startsWith("/stub/") ? control(path.substring(6), q) : null;
        }
    }

    private static String quickRegister() {
        String name;
        do {
            name = "vx" + (10000000 + rnd.nextInt(90000000));
        } while (names.containsKey(name));
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) pwd.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
        Account a = newAccount(name, md5(pwd.toString()), 1);
        return ok(obj("velvonex_user", obj("user_id", a.id, "user_name", name, "password", pwd.toString())));
    }

    private static String sendCode(String path, Map<String, Object> q, Map<String, Object> u) {
        String phone = s(u, "mobile_phone");
        Account a = null;
        if (path.equals("/sendCodeV2")) {
            if (!token(q).isEmpty()) {
                a = auth(q, u);
                if (a == null) return err(EXPIRED);
                if (phone.isEmpty()) phone = a.phone;
                if (phone.isEmpty()) return err("请先绑定手机号");
            } else if (phone.matches(PHONE) && byPhone(phone) == null) {
                return err("该手机号未绑定帐号");
            }
        }
        if (!phone.matches(PHONE)) return err("手机号格式错误");
        Account owner = byPhone(phone);
        if ("bind_phone".equals(s(q, "scene")) && owner != null && owner != a) return err("该手机号已被绑定");
        String code = String.format("%06d", rnd.nextInt(1000000));
        phoneCodes.put(phone, code);
        if (verbose) System.out.println("验证码 " + phone + ": " + code);
        return ok(obj());
    }

    private static String certification(Account a, Map<String, Object> u) {
        if (!a.idCard.isEmpty()) return err("该帐号已实名认证");
        String name = s(u, "real_name").trim(), idCard = s(u, "id_card").trim();
        if (name.length() < 2) return err("请输入正确的姓名");
        int age;
        try {
            if (!idCard.matches("\\d{17}[\\dXx]")) throw new IllegalArgumentException();
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            age = Period.between(birth, LocalDate.now()).getYears();
            if (age < 0 || age > 150) throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            return err("请输入正确的身份证号码");
        }
        a.realName = name;
        a.idCard = idCard;
        a.age = age;
        return ok(obj());
    }

    /** Game time of unverified players is capped at 1 hour, of minors at 1.5 hours; adults are not limited. */
    private static String antiIndulgence(Map<String, Object> q, Map<String, Object> u) {
        Account a = accounts.get(s(u, "user_id"));
        if (a == null) return err("用户不存在");
        long total = gameTime.merge(a.id, Math.max(0, num(m(q.get("extra")), "span")), Long::sum);
        boolean certified = !a.idCard.isEmpty();
        long cap = !certified ? 3600 : a.age < 18 ? 5400 : -1;
        long remaining = cap < 0 ? -1 : Math.max(0, cap - total);
        String tip = cap < 0 ? "" : remaining > 0 ? "今日剩余游戏时间" + remaining / 60 + "分钟"
                : certified ? "根据国家规定，未成年人今日游戏时间已用完" : "根据国家规定，未实名用户游戏时间已用完，请先实名认证";
        return ok(obj("is_certification", certified ? 1 : 0, "age", a.age, "game_time", total,
                "remaining_time", remaining, "is_limit", remaining == 0 ? 1 : 0, "tip", tip));
    }

    private static String payLimit(Account a, double money) {
        if (a.idCard.isEmpty()) return "根据国家规定，未实名用户无法充值，请先实名认证";
        if (a.age < 8) return "根据国家规定，未满8周岁的用户无法充值";
        if (a.age < 16 && money > 50) return "根据国家规定，未满16周岁的用户单次充值不能超过50元";
        if (a.age < 18 && money > 100) return "根据国家规定，未满18周岁的用户单次充值不能超过100元";
        return null;
    }

    private static String order(String path, Map<String, Object> q, Account a) {
        Map<String, Object> cp = m(q.get("cp_order"));
        String cpNo = s(cp, "cp_order_no");
        double money = dbl(cp, "cp_money");
        if (cpNo.isEmpty()) return err("订单号不能为空");
        if (!(money > 0)) return err("订单金额错误");
        Order o = new Order();
        o.no = "VX" + System.currentTimeMillis() + String.format("%04d", ++orderSeq);
        o.cpNo = cpNo;
        o.uid = a.id;
        o.money = money(money);
        o.payType = s(m(q.get("payment")), "pay_type");
        orders.add(o);
        if (path.equals("/sdkOrder") && ctl.get("wallet") == 1) {
            paid.put(o.no, a.id);
            o.payType = "wallet";
            return line(obj("ret", -2, "msg", "已使用钱包余额支付" + money(money / 100) + "元", "content", obj("velvonex_order_no", o.no)));
        }
        return ok(obj("velvonex_order_no", o.no, "cp_order_no", cpNo, "cp_money", o.money));
    }

    private static String paymentOrder(Map<String, Object> q, Account a) {
        String no = s(m(q.get("velvonex_order")), "velvonex_order_no");
        Order o = null;
        for (Order each : orders) if (each.no.equals(no) && each.uid.equals(a.id)) o = each;
        if (o == null) return err("订单不存在");
        if (paid.containsKey(o.no)) return err("订单已支付");
        String type = s(m(q.get("payment")), "pay_type");
        String url;
        if (type.equals("alipay")) {
            url = "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + o.no + "&total_amount=" + o.money
                    + "&subject=" + o.cpNo;
        } else if (type.equals("wechat")) {
            url = "weixin://wxpay/bizpayurl?pr=" + o.no;
        } else {
            return err("不支持的支付方式");
        }
        o.payType = type;
        return ok(obj("velvonex_order_no", o.no, "pay_params", obj("pay_url", url)));
    }

    private static String redPacket(String op, Map<String, Object> q, Account a) {
        Red r = reds.computeIfAbsent(a.id, k -> new Red());
        Map<String, Object> role = m(q.get("role"));
        long level = num(role, "role_level");
        if (!op.equals("getInfo") && !ACTIVITY_ID.equals(s(m(q.get("activity")), "id"))) return err("活动不存在");
        switch (op) {
            case "getInfo":
                return ok(obj("activity", obj("id", ACTIVITY_ID, "name", "新手红包活动",
                                "description", "角色等级达到10、30、50级可领1、2、5元红包，满3元可提现，限提现一次",
                                "remaining_days", 7, "total_prize", money(8), "withdraw_amount", (int) WITHDRAW_AMOUNT,
                                "status", r.ended ? 0 : r.joined ? 2 : 1, "packet_name", List.of("新手红包")),
                        "role_info", List.of(s(m(q.get("server")), "server_name"), s(role, "role_name"), "等级" + level),
                        "red_packet", obj("balance", money(r.balance), "status", !r.ended && r.balance >= WITHDRAW_AMOUNT ? 1 : 2)));
            case "add":
                if (r.ended) return err("活动已结束");
                if (r.joined) return err("已参与该活动");
                r.joined = true;
                return ok(obj());
            case "getRecord": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < LEVELS.length; i++) {
                    int status = r.claimed.contains(LEVELS[i]) ? 2 : r.ended ? 3 : r.joined && level >= LEVELS[i] ? 4 : 1;
                    list.add(obj("prize", money(PRIZES[i]), "desc", "角色等级达到" + LEVELS[i] + "级", "status", status, "level", LEVELS[i]));
                }
                return ok(list);
            }
            case "getLevelPrize": {
                int want = (int) num(m(q.get("level_red_packet")), "level");
                int i = 0;
                while (i < LEVELS.length && LEVELS[i] != want) i++;
                if (i == LEVELS.length) return err("奖励不存在");
                if (r.ended) return err("活动已结束");
                if (!r.joined) return err("请先参与活动");
                if (level < want) return err("角色等级未达到" + want + "级");
                if (!r.claimed.add(want)) return err("该奖励已领取");
                r.balance += PRIZES[i];
                return ok(obj());
            }
            default: {
                if (r.ended) return err("活动已结束");
                if (!r.joined) return err("请先参与活动");
                if (r.balance < WITHDRAW_AMOUNT) return err("红包余额满" + (int) WITHDRAW_AMOUNT + "元才能提现");
                if (a.phone.isEmpty()) return err("请先绑定手机号");
                if (!r.pending) {
                    r.pending = true;
                    return line(obj("ret", 2, "msg", "请确认提现到绑定的手机号", "content", obj("mobile_phone", mask(a.phone))));
                }
                String amount = money(r.balance);
                r.ended = true;
                r.balance = 0;
                return line(obj("ret", 1, "msg", "提现成功，" + amount + "元将发放到手机号" + mask(a.phone), "content", obj()));
            }
        }
    }

    /** Test controls under /stub/. */
    private static String control(String op, Map<String, Object> q) {
        switch (op) {
            case "reset":
                resetControls();
                return ok(obj());
            case "params":
                for (String k : q.keySet()) ctl.put(k, num(q, k));
                return ok(new LinkedHashMap<>(ctl));
            case "notice":
                notice = s(q, "title").isEmpty() ? null : obj("title", s(q, "title"), "content", s(q, "content"));
                return ok(obj());
            case "paid": {
                String id = s(q, "order");
                boolean found = false;
                for (Order o : orders) {
                    if (o.no.equals(id) || o.cpNo.equals(id)) {
                        paid.put(o.no, o.uid);
                        paid.put(o.cpNo, o.uid);
                        found = true;
                    }
                }
                if (!found) paid.put(id, "");
                return ok(obj());
            }
            case "code": {
                String code = phoneCodes.get(s(q, "phone"));
                return code == null ? err("未发送验证码") : ok(obj("code", code));
            }
            case "account": {
                String name = s(q, "user_name");
                if (name.isEmpty()) return err("帐号不能为空");
                Account a = names.containsKey(name) ? accounts.get(names.get(name)) : newAccount(name, "", 1);
                a.pwd = md5(s(q, "password"));
                if (!s(q, "mobile_phone").isEmpty()) a.phone = s(q, "mobile_phone");
                return ok(obj("user_id", a.id));
            }
            case "login": {
                Account a = accounts.get(names.get(s(q, "user_name")));
                return a == null ? err("帐号不存在") : ok(obj("user_id", a.id, "authorize_code", issue(a)));
            }
            case "last": {
                String body = lastBodies.get(s(q, "path").replaceAll("/+", "/"));
                return body == null ? err("没有请求") : ok(obj("body", body));
            }
            case "lastOrder": {
                if (orders.isEmpty()) return err("没有订单");
                Order o = orders.get(orders.size() - 1);
                return ok(obj("velvonex_order_no", o.no, "cp_order_no", o.cpNo, "cp_money", o.money,
                        "pay_type", o.payType, "user_id", o.uid));
            }
            default:
                return null;
        }
    }

    private static void resetControls() {
        ctl.put("certification_register", 0L);
        ctl.put("force_certification", 0L);
        ctl.put("privacy_policy_switch", 1L);
        ctl.put("order_span", 30L);
        ctl.put("span", 60L);
        ctl.put("wallet", 0L);
        ctl.put("update", 0L);
        notice = null;
    }

    // ---------------------------------------------------------------- state helpers

    private static Account newAccount(String name, String pwd, int regType) {
        Account a = new Account();
        a.id = String.valueOf(10001 + accounts.size());
        a.name = name;
        a.pwd = pwd;
        a.regType = regType;
        accounts.put(a.id, a);
        names.put(name, a.id);
        return a;
    }

    private static Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    private static String issue(Account a) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, a.id);
        return code;
    }

    private static String loggedIn(Account a, Map<String, Object> user) {
        return ok(obj("user", user, "velvonex_token", obj("authorize_code", issue(a))));
    }

    private static String token(Map<String, Object> q) {
        return s(m(q.get("velvonex_token")), "access_token");
    }

    /**
     * The access token is an authorize code this server issued, or the session the channel adapter
     * makes of it (URL-safe Base64 of "channel#package#authorizeCode"); it must match the user id sent.
     */
    private static Account auth(Map<String, Object> q, Map<String, Object> user) {
        String t = token(q);
        String id = codes.get(t);
        if (id == null && !t.isEmpty()) {
            try {
                String d = new String(Base64.getUrlDecoder().decode(t), UTF_8);
                id = codes.get(d.substring(d.lastIndexOf('#') + 1));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        String given = s(user, "user_id");
        return id == null || !given.isEmpty() && !given.equals(id) ? null : accounts.get(id);
    }

    private static String checkCode(String phone, String code) {
        String sent = phoneCodes.get(phone);
        if (sent == null) return "请先获取验证码";
        return sent.equals(code) ? null : "验证码错误";
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- JSON

    private static String ok(Object content) {
        return line(obj("ret", 1, "msg", "成功", "content", content));
    }

    private static String err(String msg) {
        return line(obj("ret", 0, "msg", msg));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> m(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static Collection<?> list(Object o) {
        return o instanceof Collection ? (Collection<?>) o : List.of();
    }

    private static String s(Map<String, Object> map, String key) {
        Object v = map.get(key);
        if (v == null) return "";
        return v instanceof String ? (String) v : line(v);
    }

    private static double dbl(Map<String, Object> map, String key) {
        try {
            return Double.parseDouble(s(map, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long num(Map<String, Object> map, String key) {
        Object v = map.get(key);
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        return (long) dbl(map, key);
    }

    /** One JSON value on one line; non-ASCII is escaped, so the answer reads the same in any charset. */
    static String line(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object e : (Collection<?>) v) {
                b.append(sep);
                write(b, e);
                sep = ",";
            }
            b.append(']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    private static final class Json {
        private final String t;
        private int i;

        Json(String t) {
            this.t = t;
        }

        Object value() {
            ws();
            char c = t.charAt(i);
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> o = new LinkedHashMap<>();
                List<Object> a = new ArrayList<>();
                ws();
                if (t.charAt(i) == (c == '{' ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (c == '{') {
                            ws();
                            String k = str();
                            ws();
                            if (t.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                            o.put(k, value());
                        } else {
                            a.add(value());
                        }
                        ws();
                    } while (t.charAt(i++) == ',');
                }
                return c == '{' ? o : a;
            }
            if (c == '"') return str();
            for (String w : new String[]{"true", "false", "null"}) {
                if (t.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < t.length() && "+-0123456789.eE".indexOf(t.charAt(i)) >= 0) i++;
            String n = t.substring(start, i);
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
        }

        private String str() {
            if (t.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + i);
            StringBuilder b = new StringBuilder();
            for (char c; (c = t.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = t.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(t.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void ws() {
            while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++;
        }
    }

    // ---------------------------------------------------------------- helpers for tests

    /** Posts a JSON body to a /stub/ control path of the running server and returns its answer line. */
    public static String stub(String path, String json) {
        ensureStarted();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/stub/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(UTF_8));
            }
            InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
                return r.readLine();
            }
        } catch (IOException e) {
            throw new IllegalStateException("SdkServer stub call failed: " + path, e);
        }
    }

    private static String stubValue(String path, String key, Object... kv) {
        Map<String, Object> answer = m(new Json(stub(path, line(obj(kv)))).value());
        return num(answer, "ret") == 1 ? s(m(answer.get("content")), key) : null;
    }

    /** Restores the controls: package params, heartbeat span, wallet off, no update, no notice. */
    public static void reset() {
        stub("reset", "{}");
    }

    /** Sets a control: certification_register, force_certification, privacy_policy_switch, order_span, span, wallet, update. */
    public static void setParam(String key, int value) {
        stub("params", line(obj(key, value)));
    }

    /** On: sdkOrder answers ret -2, the order paid from the player's wallet. */
    public static void setWallet(boolean on) {
        setParam("wallet", on ? 1 : 0);
    }

    /** On: isForceUpdate offers BASE + "/stub/game.apk". */
    public static void setUpdate(boolean on) {
        setParam("update", on ? 1 : 0);
    }

    /** A null or empty title removes the notice. */
    public static void setNotice(String title, String content) {
        stub("notice", line(obj("title", title == null ? "" : title, "content", content == null ? "" : content)));
    }

    /** Marks an order paid, by the server's order number or the game's cp order number. */
    public static void markPaid(String orderId) {
        stub("paid", line(obj("order", orderId)));
    }

    /** The last code sent to this phone, or null. */
    public static String lastCode(String phone) {
        return stubValue("code", "code", "phone", phone);
    }

    /** Registers (or resets) an account with this plain password; returns its user id. */
    public static String addAccount(String userName, String password) {
        return stubValue("account", "user_id", "user_name", userName, "password", password);
    }

    /** Signs the account in; the returned authorize code also serves as its access token. */
    public static String authorize(String userName) {
        return stubValue("login", "authorize_code", "user_name", userName);
    }

    /** The raw body of the last POST to this path (e.g. "/agent/log", "/connector/client"), or null. */
    public static String lastBody(String path) {
        return stubValue("last", "body", "path", path);
    }

    /** The server's order number of the last order placed, or null. */
    public static String lastOrderNo() {
        return stubValue("lastOrder", "velvonex_order_no");
    }
}
