/* Stand-in for the app's server (which can't be had): serves the calls in shared/SERVER.md from its own data. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SepayServer {
    private static final int PAGE_SIZE = 10;
    private static final String[] LOGIN_FIELDS = {"F_USER_CODE", "F_USER_NAME", "F_IDCODE", "CLASSNAME", "TECHNICALNAME",
            "DEPARTMENTNAME", "F_REG_DATE", "F_QUIT_DATE", "F_EMAIL", "F_MOBILE", "F_ADDRESS", "F_ISDEDUCT", "F_BACKFIELD5",
            "F_BACKFIELD6", "F_BACKFIELD3", "F_BACKFIELD4", "F_PWD", "F_AREACODE"};
    private static final String[] FEE_FIELDS = {"F_CHARGE_ID", "F_ID", "F_INTERREGIONAL_ID", "F_ISINSTALMENT", "F_NAME",
            "F_PRIORITY", "F_STUDENTID", "F_YEAR"};
    private static final Set<String> TOKEN_CALLS = Set.of("userbilldata/sepaiddatal.do", "userbilldata/sepaiddetail.do",
            "userbilldata/noticedetail.do", "userbilldata/getelectticket.do", "unpaidbill/unpaidbill.do",
            "unpaidbill/paymoney.do", "unpaidbill/ifpaysuccess.do", "studentinformation/selectStudentInformation.do",
            "modifyinfor/information.do", "modifyinfor/email.do", "modifyinfor/password.do", "setting/advice.do");

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, String[]> logins = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq;

    private SepayServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    public static SepayServer start(int port) throws IOException {
        JSONObject d;
        try (InputStream in = SepayServer.class.getResourceAsStream("/sepay-data.json")) {
            if (in == null) throw new IOException("sepay-data.json is not on the class path");
            d = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad sepay-data.json", e);
        }
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SepayServer s = new SepayServer(h, d);
        h.createContext("/", s::handle);
        h.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 9081).url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public JSONObject data() {
        return data;
    }

    /**
     * Outside callers use this to settle an order: the gateway page served by this stub never
     * changes payState, so an order stays at "3" until markOrder sets 1 or 2.
     */
    public synchronized void markOrder(String ordNum, int payState) {
        try {
            JSONObject o = find(arr("orders"), "ordNum", ordNum);
            if (o == null || (payState != 1 && payState != 2))
                throw new IllegalArgumentException("no order " + ordNum + " or bad payState " + payState);
            if ("1".equals(o.optString("payState"))) return;
            o.put("payState", String.valueOf(payState));
            if (payState == 2) return;
            JSONArray lines = new JSONArray();
            List<String> names = new ArrayList<>();
            for (JSONObject it : list(o.optJSONArray("items"))) {
                BigDecimal amount = num(it.optString("F_MONEY"));
                JSONObject fee = find(arr("fees"), "F_ID", it.optString("F_ID"));
                if (fee != null) fee.put("F_PAYMONEY", plain(num(fee.optString("F_PAYMONEY")).add(amount)));
                lines.put(obj("F_YEAR", it.optString("F_YEAR"), "F_NAME", it.optString("F_NAME"), "F_MONEY", plain(amount)));
                if (!names.contains(it.optString("F_NAME"))) names.add(it.optString("F_NAME"));
            }
            arr("bills").put(obj("payNo", ordNum, "F_USER_CODE", o.optString("F_USER_CODE"), "PAY_WAY", "网上缴费",
                    "F_ADDDATE", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                    "F_PARAMNAME", "网上缴费:" + String.join("、", names), "lines", lines));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/plain;charset=UTF-8", body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Object out;
            synchronized (this) {
                out = path.startsWith("/sepay/n/") ? answer(path.substring(9), p, cookie(ex)) : null;
            }
            if (out == null) {
                status = 404;
                body = "not found";
            } else {
                body = out.toString();
                if (body.startsWith("<html")) type = "text/html;charset=UTF-8";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private Object answer(String path, Map<String, String> p, String sid) throws Exception {
        switch (path) {
            case "getschools/getschools.do": return schools();
            case "androidlogin/login.do": return login(p);
            case "androidlogin/checkpassword.do": return checkPassword(p);
            case "checktoken/checktoken.do": return checkToken(p, sid);
            case "update/update.do": return update();
            // The download answers with one line of text, not an installable package as a URL
            // ending in .apk would normally give.
            case "update/sepay.apk": return "SEPAY " + version().optString("versionName", "1.0") + " (stand-in download)";
            case "ticket/page.do": return ticketPage(p.get("payNo"));
            case "gateway/pay.do": return gatewayPage(p.get("ordNum"));
            default: if (!TOKEN_CALLS.contains(path)) return null;
        }
        JSONObject st = auth(p.get("token"), sid);
        if (st == null) return path.endsWith("getelectticket.do") ? "0" : state("0", "token");
        String me = st.optString("F_USER_CODE");
        switch (path) {
            case "userbilldata/sepaiddatal.do": return paidBills(st, p.get("page"));
            case "userbilldata/sepaiddetail.do": return billLines(st, p.get("billno"), p.get("page"));
            case "userbilldata/noticedetail.do": return noticeDetail(st, p.get("noticeid"));
            case "userbilldata/getelectticket.do": return url() + "/sepay/n/ticket/page.do?payNo=" + enc(p.get("payNo"));
            case "unpaidbill/unpaidbill.do": return unpaid(st, p.get("page"));
            case "unpaidbill/paymoney.do": return pay(st, p);
            case "unpaidbill/ifpaysuccess.do": return payResult(st, p.get("ordNum"));
            case "studentinformation/selectStudentInformation.do":
                return state("1", "").put("data", new JSONArray().put(obj("F_USER_NAME", val(st, "F_USER_NAME"),
                        "F_ADDRESS", val(st, "F_ADDRESS"), "F_EMAIL", val(st, "F_EMAIL"))));
            case "modifyinfor/information.do": return modify(st, "F_ADDRESS", p.get("address"));
            case "modifyinfor/email.do": return modify(st, "F_EMAIL", p.get("email"));
            case "modifyinfor/password.do":
                return modify(st, "F_PWD", p.get("pwd") == null ? null : p.get("pwd").toLowerCase(Locale.ROOT));
            case "setting/advice.do":
                arr("advices").put(obj("usercode", p.getOrDefault("usercode", me),
                        "username", p.getOrDefault("username", val(st, "F_USER_NAME")), "advice", p.getOrDefault("advice", "")));
                return state("1", "");
            default: return null;
        }
    }

    private JSONArray schools() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : list(arr("schools")))
            out.put(obj("F_ORG_CODE", s.optString("F_ORG_CODE"), "F_ORG_NAME", s.optString("F_ORG_NAME")));
        return out;
    }

    private JSONArray login(Map<String, String> p) throws JSONException {
        JSONObject st = student(p.get("usercode"));
        if (st == null || !st.optString("F_AREACODE").equals(p.get("school"))
                || !st.optString("F_PWD").equalsIgnoreCase(p.getOrDefault("password", "")))
            return new JSONArray().put(obj("token", "error"));
        if ("1".equals(st.optString("locked"))) return new JSONArray().put(obj("token", "islock"));
        String token = randomHex(), sid = randomHex().toUpperCase(Locale.ROOT);
        logins.put(st.optString("F_USER_CODE"), new String[] {token, sid});
        JSONObject r = obj("token", token, "sessionid", sid);
        for (String f : LOGIN_FIELDS) r.put(f, val(st, f));
        JSONObject school = school(st);
        r.put("todaydate", LocalDate.now().toString());
        r.put("agreebook", school == null ? "null" : val(school, "agreebook"));
        return new JSONArray().put(r);
    }

    private JSONObject checkPassword(Map<String, String> p) throws JSONException {
        String u = p.get("username");
        for (JSONObject s : list(arr("students")))
            if (u != null && (u.equals(s.optString("F_USER_CODE")) || u.equals(s.optString("F_MOBILE")) || u.equals(s.optString("F_EMAIL")))
                    && s.optString("F_PWD").equalsIgnoreCase(p.getOrDefault("password", "")))
                return state("1", "");
        return state("0", "");
    }

    private JSONArray checkToken(Map<String, String> p, String sid) throws JSONException {
        JSONObject st = auth(p.get("token"), sid);
        String u = p.get("user");
        boolean ok = st != null && (blank(u) || u.equals(st.optString("F_USER_CODE")));
        return new JSONArray().put(obj("tokenRight", String.valueOf(ok)));
    }

    private JSONObject auth(String token, String sid) {
        for (Map.Entry<String, String[]> e : logins.entrySet())
            if (e.getValue()[0].equals(token) && (blank(sid) || sid.equals(e.getValue()[1]))) return student(e.getKey());
        return null;
    }

    private JSONObject paidBills(JSONObject st, String page) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : list(arr("bills"))) {
            if (!b.optString("F_USER_CODE").equals(st.optString("F_USER_CODE"))) continue;
            rows.add(obj("PAY_WAY", b.optString("PAY_WAY"), "paytotalmoney", money(billTotal(b)), "F_ADDDATE",
                    b.optString("F_ADDDATE"), "payNo", b.optString("payNo"), "F_PARAMNAME", b.optString("F_PARAMNAME")));
        }
        rows.sort(Comparator.comparing((JSONObject r) -> r.optString("F_ADDDATE")).reversed());
        return state("1", "").put("data", page(rows, page)).put("data2", notices(st));
    }

    private JSONObject billLines(JSONObject st, String billNo, String page) throws JSONException {
        JSONObject b = find(arr("bills"), "payNo", billNo);
        List<JSONObject> rows = new ArrayList<>();
        if (b != null && b.optString("F_USER_CODE").equals(st.optString("F_USER_CODE")))
            for (JSONObject l : list(b.optJSONArray("lines")))
                rows.add(obj("F_YEAR", l.optString("F_YEAR"), "F_NAME", l.optString("F_NAME"), "F_MONEY", money(num(l.optString("F_MONEY")))));
        return state("1", "").put("data", page(rows, page));
    }

    private JSONObject noticeDetail(JSONObject st, String id) throws JSONException {
        JSONObject school = school(st);
        JSONObject n = school == null ? null : find(school.optJSONArray("notices"), "F_NOTICEID", id);
        if (n == null || n.optString("F_CONTENT").trim().isEmpty()) return state("2", "no content");
        return state("1", "").put("data", new JSONArray().put(obj("F_CONTENT", n.optString("F_CONTENT"))));
    }

    private JSONArray notices(JSONObject st) throws JSONException {
        JSONObject school = school(st);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : list(school == null ? null : school.optJSONArray("notices")))
            rows.add(obj("F_TITLE", n.optString("F_TITLE"), "F_TIME", n.optString("F_TIME"), "F_NOTICEID", n.optString("F_NOTICEID")));
        return page(rows, "1");
    }

    private List<JSONObject> owedFees(JSONObject st) {
        List<JSONObject> fees = new ArrayList<>();
        for (JSONObject f : list(data.optJSONArray("fees")))
            if (f.optString("F_STUDENTID").equals(st.optString("F_USER_CODE")) && owed(f).signum() > 0) fees.add(f);
        fees.sort(Comparator.comparingInt((JSONObject f) -> f.optInt("F_PRIORITY"))
                .thenComparing(f -> f.optString("F_INTERREGIONAL_ID")).thenComparingInt(f -> f.optInt("F_ID")));
        return fees;
    }

    private JSONObject unpaid(JSONObject st, String page) throws JSONException {
        List<JSONObject> fees = owedFees(st);
        BigDecimal sumMoney = BigDecimal.ZERO, sumFree = BigDecimal.ZERO, sumPay = BigDecimal.ZERO, sumOwed = BigDecimal.ZERO;
        for (JSONObject f : fees) {
            sumMoney = sumMoney.add(num(f.optString("F_MONEY")));
            sumFree = sumFree.add(num(f.optString("F_FREEMONEY")));
            sumPay = sumPay.add(num(f.optString("F_PAYMONEY")));
            sumOwed = sumOwed.add(owed(f));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : fees) {
            JSONObject r = obj("F_ARREARAGEMONEY", money(owed(f)), "F_MONEY", plain(num(f.optString("F_MONEY"))),
                    "F_FREEMONEY", plain(num(f.optString("F_FREEMONEY"))), "F_PAYMONEY", plain(num(f.optString("F_PAYMONEY"))),
                    "ROWNUM_", String.valueOf(rows.size() + 1), "SUM_MONEY", money(sumMoney), "SUM_FREEMONEY", money(sumFree),
                    "SUM_PAYMONEY", money(sumPay), "SUM_NEEDPAYMONEY", money(sumOwed));
            for (String k : FEE_FIELDS) r.put(k, f.optString(k));
            rows.add(r);
        }
        JSONObject school = school(st);
        return state("1", school == null ? "0" : school.optString("priority", "0"))
                .put("data", page(rows, page)).put("data2", notices(st));
    }

    private JSONObject pay(JSONObject st, Map<String, String> p) throws Exception {
        if (!st.optString("F_PWD").equalsIgnoreCase(p.getOrDefault("pwd", ""))) return state("0", "pwd");
        if ("0".equals(st.optString("F_ISDEDUCT"))) return state("1", "").put("data", obj("ifdaikou", "0"));
        JSONArray items = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        List<JSONObject> owedFees = owedFees(st);
        try {
            for (JSONObject it : list(new JSONObject(p.getOrDefault("billitem", "")).optJSONArray("data"))) {
                JSONObject fee = null;
                for (JSONObject f : owedFees)
                    if (f.optString("F_CHARGE_ID").equals(it.optString("F_CHARGE_ID"))
                            && f.optString("F_INTERREGIONAL_ID").equals(it.optString("F_PERIODID"))) fee = f;
                BigDecimal amount = num(it.optString("F_MONEY"));
                if (fee == null || amount.signum() <= 0 || amount.compareTo(owed(fee)) > 0) return state("0", "billitem");
                items.put(obj("F_ID", fee.optString("F_ID"), "F_CHARGE_ID", fee.optString("F_CHARGE_ID"), "F_PERIODID",
                        fee.optString("F_INTERREGIONAL_ID"), "F_YEAR", fee.optString("F_YEAR"), "F_NAME", fee.optString("F_NAME"),
                        "F_MONEY", plain(amount)));
                total = total.add(amount);
            }
        } catch (JSONException | NumberFormatException e) {
            return state("0", "billitem");
        }
        if (items.length() == 0) return state("0", "billitem");
        LocalDateTime now = LocalDateTime.now();
        String date = now.format(DateTimeFormatter.ofPattern("yyyyMMdd")), time = now.format(DateTimeFormatter.ofPattern("HHmmss"));
        String ordNum = date + time + String.format("%04d", ++orderSeq % 10000), school = st.optString("F_AREACODE");
        String fee = plain(total), me = st.optString("F_USER_CODE");
        arr("orders").put(obj("ordNum", ordNum, "ordDate", date, "ordTime", time, "F_USER_CODE", me, "orgUnicode", school,
                "feeData", fee, "payState", "3", "items", items));
        // appName and appVersion are fixed values here ("SEPAY", "1.0"), whatever version()
        // reports.
        return state("1", "").put("data", obj("ifdaikou", "1", "appName", "SEPAY", "appVersion", "1.0", "siteCode", school,
                "orgURL", url(), "orgPara", me, "macValue", md5(ordNum + date + time + fee + school + me), "ordNum", ordNum,
                "ordDate", date, "ordTime", time, "feeData", fee, "orgUnicode", school, "sendURL", url() + "/sepay/n/gateway/pay.do"));
    }

    private JSONObject payResult(JSONObject st, String ordNum) throws JSONException {
        JSONObject o = find(arr("orders"), "ordNum", ordNum);
        if (o == null || !o.optString("F_USER_CODE").equals(st.optString("F_USER_CODE")))
            return state("1", "").put("data", obj("code", "001", "payState", "3", "description", "订单不存在"));
        String ps = o.optString("payState");
        return state("1", "").put("data", obj("code", "000", "payState", ps,
                "description", ps.equals("1") ? "支付成功" : ps.equals("2") ? "支付失败" : "尚未收到支付结果"));
    }

    private JSONObject modify(JSONObject st, String field, String value) throws JSONException {
        if (value == null) return state("0", "missing value");
        st.put(field, value);
        return state("1", "");
    }

    private JSONObject update() throws JSONException {
        JSONObject v = version();
        return state("1", "").put("data", obj("versionCode", v.optInt("versionCode", 1),
                "versionName", v.optString("versionName", "1.0"), "url", url() + "/sepay/n/update/sepay.apk"));
    }

    private JSONObject version() {
        JSONObject v = data.optJSONObject("version");
        return v == null ? new JSONObject() : v;
    }

    private String ticketPage(String payNo) throws JSONException {
        JSONObject b = find(arr("bills"), "payNo", payNo);
        if (b == null) return html("电子票据", "<p>票据不存在</p>");
        JSONObject st = student(b.optString("F_USER_CODE"));
        JSONObject school = st == null ? null : school(st);
        StringBuilder s = new StringBuilder("<h2>").append(esc(school == null ? "" : school.optString("F_ORG_NAME")))
                .append(" 电子票据</h2><p>单号:").append(esc(payNo)).append("</p><p>日期:").append(esc(b.optString("F_ADDDATE")))
                .append("</p><p>学生:").append(esc(st == null ? "" : st.optString("F_USER_NAME"))).append(" (")
                .append(esc(b.optString("F_USER_CODE"))).append(")</p><p>缴费方式:").append(esc(b.optString("PAY_WAY")))
                .append("</p><table border=\"1\"><tr><th>期间</th><th>项目</th><th>金额</th></tr>");
        for (JSONObject l : list(b.optJSONArray("lines")))
            s.append("<tr><td>").append(esc(l.optString("F_YEAR"))).append("</td><td>").append(esc(l.optString("F_NAME")))
                    .append("</td><td>").append(money(num(l.optString("F_MONEY")))).append("</td></tr>");
        s.append("<tr><td colspan=\"2\">合计</td><td>").append(money(billTotal(b))).append("</td></tr></table>");
        return html("电子票据 " + esc(payNo), s.toString());
    }

    /**
     * Only reads ordNum and shows the order: unlike a real payment gateway, it ignores the posted
     * macValue and other fields and cannot take a payment, as the page itself says.
     */
    private String gatewayPage(String ordNum) throws JSONException {
        JSONObject o = find(arr("orders"), "ordNum", ordNum);
        if (o == null) return html("e缴通", "<p>订单不存在</p>");
        String ps = o.optString("payState");
        return html("e缴通", "<h2>e缴通 网上支付</h2><p>订单号:" + esc(ordNum) + "</p><p>金额:" + money(num(o.optString("feeData")))
                + "</p><p>状态:" + (ps.equals("1") ? "已支付" : ps.equals("2") ? "支付失败" : "待支付")
                + "</p><p>本页为计费服务的替身，不能在此完成支付。</p>");
    }

    private JSONObject student(String code) {
        return find(data.optJSONArray("students"), "F_USER_CODE", code);
    }

    private JSONObject school(JSONObject st) {
        return find(data.optJSONArray("schools"), "F_ORG_CODE", st.optString("F_AREACODE"));
    }

    private JSONArray arr(String name) throws JSONException {
        JSONArray a = data.optJSONArray(name);
        if (a == null) data.put(name, a = new JSONArray());
        return a;
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static JSONArray page(List<JSONObject> rows, String page) throws JSONException {
        int n;
        try {
            n = Math.min(Math.max(1, Integer.parseInt(page.trim())), 1000000);
        } catch (RuntimeException e) {
            n = 1;
        }
        JSONArray out = new JSONArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(rows.size(), n * PAGE_SIZE); i++)
            out.put(rows.get(i).put("TOTAL", String.valueOf(rows.size())));
        return out;
    }

    private static BigDecimal billTotal(JSONObject bill) {
        BigDecimal t = BigDecimal.ZERO;
        for (JSONObject l : list(bill.optJSONArray("lines"))) t = t.add(num(l.optString("F_MONEY")));
        return t;
    }

    private static BigDecimal owed(JSONObject fee) {
        return num(fee.optString("F_MONEY")).subtract(num(fee.optString("F_FREEMONEY"))).subtract(num(fee.optString("F_PAYMONEY")));
    }

    private static BigDecimal num(String s) {
        s = s == null ? "" : s.replace(",", "").trim();
        return s.isEmpty() || s.equals("null") ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String plain(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String money(BigDecimal v) {
        DecimalFormat f = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(v);
    }

    private static JSONObject state(String state, String msg) throws JSONException {
        return obj("state", state, "msg", msg);
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        for (JSONObject o : list(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static String val(JSONObject o, String key) {
        return o.isNull(key) ? "null" : o.optString(key);
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i));
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String cookie(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";"))
                if (c.trim().startsWith("JSESSIONID=")) return c.trim().substring(11);
        return null;
    }
}
