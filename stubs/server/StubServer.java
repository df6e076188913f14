/*
 * Stand-in for the app's backend (its real servers can't be had here). A small working server on
 * in-memory state seeded from seed.txt beside this file: couriers, senders, cabinets with numbered
 * boxes, waiting send orders, express companies and the latest app version with its package file.
 *
 * Run: java stubs/server/StubServer.java HTTP_PORT HTTPS_PORT KEYSTORE OUTBOX [SEED]
 * The app's JVM uses it as its HTTP proxy (http.proxyHost/Port), so requests arrive in absolute
 * form and are routed by path, whatever the host. HTTPS arrives at HTTPS_PORT as CONNECT: it is
 * answered 200 and spoken as TLS with a certificate made by keytool into KEYSTORE (PKCS12, password
 * changeit), then handed to the HTTP side. The SMS it would send (login codes) are appended to OUTBOX;
 * authentication pictures and the fields sent with them are kept in stub-uploads beside it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

    static class Courier {
        String account, memberId, authState, payPwd, questionId, answer;
        BigDecimal balance;
        int waybillNum, sendNum;
    }

    static class Sender {
        String phone, name, address;
        BigDecimal balance;
    }

    static class Box {
        int num, size;
        String content; // seCode or waybill number of what lies in it, null when empty
    }

    static class Cabinet {
        String code, type, name, address;
        double lat, lng;
        List<Box> boxes = new ArrayList<>();
    }

    static class Order {
        String seCode, cabinet, senderPhone, receiverPhone, receiverAddress, weight, description, createTime;
        int box;
        String state = "waiting"; // waiting, collected, rejected
        String waybillNo;
    }

    static class Record {
        String account, cabinet, kind;
        LocalDate date;
    }

    static final Map<String, Courier> couriers = new LinkedHashMap<>();
    static final Map<String, Sender> senders = new LinkedHashMap<>();
    static final Map<String, Cabinet> cabinets = new LinkedHashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final List<Record> records = new ArrayList<>();
    static final Map<String, String> companies = new LinkedHashMap<>();
    static final Map<String, String> captchas = new LinkedHashMap<>();
    static final List<String> usedWaybills = new ArrayList<>();
    static String latestVersion, packageFile;
    static Path dataDir, outbox, uploads;
    static final SecureRandom random = new SecureRandom();
    static int nextMemberId = 20001;

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.parseInt(args[0]);
        int httpsPort = Integer.parseInt(args[1]);
        Path keystore = Paths.get(args[2]).toAbsolutePath();
        outbox = Paths.get(args[3]).toAbsolutePath();
        Path seed = Paths.get(args.length > 4 ? args[4] : "stubs/server/seed.txt").toAbsolutePath();
        dataDir = seed.getParent();
        uploads = outbox.getParent().resolve("stub-uploads");
        Files.createDirectories(uploads);
        Files.createDirectories(outbox.getParent());
        load(seed);

        SSLContext tls = tlsContext(keystore);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        ServerSocket tunnel = new ServerSocket(httpsPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> acceptTunnels(tunnel, tls, httpPort));
        acceptor.start();
        System.out.println("StubServer: http proxy on 127.0.0.1:" + httpPort + ", https (CONNECT) on 127.0.0.1:" + httpsPort
                + ", outbox " + outbox);
    }

    // ---------------------------------------------------------------- seed data

    static void load(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "courier": {
                    Courier c = new Courier();
                    c.account = f[1];
                    c.memberId = f[2];
                    c.balance = new BigDecimal(f[3]);
                    c.authState = f[4];
                    c.payPwd = f[5].equals("-") ? null : f[5];
                    c.waybillNum = Integer.parseInt(f[6]);
                    c.sendNum = Integer.parseInt(f[7]);
                    couriers.put(c.account, c);
                    break;
                }
                case "sender": {
                    Sender s = new Sender();
                    s.phone = f[1];
                    s.name = f[2];
                    s.balance = new BigDecimal(f[3]);
                    s.address = f[4];
                    senders.put(s.phone, s);
                    break;
                }
                case "cabinet": {
                    Cabinet c = new Cabinet();
                    c.code = f[1];
                    c.type = f[2];
                    c.lat = Double.parseDouble(f[3]);
                    c.lng = Double.parseDouble(f[4]);
                    c.name = f[5];
                    c.address = f[6];
                    cabinets.put(c.code, c);
                    break;
                }
                case "boxes": {
                    Cabinet c = cabinets.get(f[1]);
                    for (int i = 0; i < Integer.parseInt(f[3]); i++) {
                        Box b = new Box();
                        b.num = c.boxes.size() + 1;
                        b.size = Integer.parseInt(f[2]);
                        c.boxes.add(b);
                    }
                    break;
                }
                case "order": {
                    Order o = new Order();
                    o.seCode = f[1];
                    o.cabinet = f[2];
                    o.box = Integer.parseInt(f[3]);
                    o.senderPhone = f[4];
                    o.receiverPhone = f[5];
                    o.receiverAddress = f[6];
                    o.weight = f[7].isEmpty() ? null : f[7];
                    o.description = f[8];
                    o.createTime = f[9];
                    cabinets.get(o.cabinet).boxes.get(o.box - 1).content = o.seCode;
                    orders.put(o.seCode, o);
                    break;
                }
                case "record":
                    record(f[1], f[2], f[3], parseDate(f[4]));
                    break;
                case "company":
                    companies.put(f[1], f[2]);
                    break;
                case "version":
                    latestVersion = f[1];
                    packageFile = f[2];
                    break;
                default:
                    throw new IOException("unknown seed line: " + line);
            }
        }
    }

    static void record(String account, String cabinet, String kind, LocalDate date) {
        Record r = new Record();
        r.account = account;
        r.cabinet = cabinet;
        r.kind = kind;
        r.date = date;
        records.add(r);
    }

    static LocalDate parseDate(String ymd) {
        String[] p = ymd.trim().split("/");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    // ---------------------------------------------------------------- HTTPS through CONNECT

    static SSLContext tlsContext(Path keystore) throws Exception {
        if (!Files.exists(keystore)) {
            Files.createDirectories(keystore.getParent());
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=api.shop.example", "-ext", "SAN=dns:api.shop.example",
                    "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void acceptTunnels(ServerSocket tunnel, SSLContext tls, int httpPort) {
        while (true) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> tunnel(client, tls, httpPort)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static void tunnel(Socket client, SSLContext tls, int httpPort) {
        try {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            System.out.println("StubServer: " + head.split("\r\n")[0]);
            if (!head.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes());
                client.close();
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            secure.setUseClientMode(false);
            secure.startHandshake();
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            Thread up = new Thread(() -> pipe(secure, plain));
            up.start();
            pipe(plain, secure);
        } catch (IOException e) {
            System.out.println("StubServer: tunnel closed: " + e.getMessage());
        }
    }

    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String s = head.toString(StandardCharsets.ISO_8859_1);
            if (s.endsWith("\r\n\r\n")) {
                return s;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        Object answer;
        synchronized (StubServer.class) {
            try {
                answer = route(ex, path, q, contentType, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = result("99999", "服务器错误：" + e);
            }
        }
        byte[] out;
        String type;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = "application/vnd.android.package-archive";
        } else if (answer instanceof String) {
            out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        } else if (answer == null) {
            out = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else {
            out = json(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        System.out.println("StubServer: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> "
                + (answer instanceof Map ? new String(out, StandardCharsets.UTF_8) : answer == null ? "404" : out.length + " bytes"));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Object route(HttpExchange ex, String path, Map<String, String> q, String contentType, byte[] body) throws IOException {
        switch (path) {
            case "/app/base/get_message_captcha.html": return captcha(q);
            case "/app/base/login.html": return login(q);
            case "/app/courier/check_waybill.html": return checkWaybill(q);
            case "/app/base/query_empty_boxes.html": return emptyBoxes(q);
            case "/app/courier/send_pieces.html": return sendPieces(q);
            case "/app/base/query_cabinet_by_code.html": return cabinetByCode(q);
            case "/app/courier/get_nearby_send_express_info.html": return nearby(q);
            case "/app/courier/query_send_express_detail.html": return detail(q);
            case "/app/base/open_box.html": return openBox(q);
            case "/app/courier/courier_send_express.html": return collect(q);
            case "/app/courier/reject_express.html": return reject(q);
            case "/app/base/set_pay_password.html": return secretInBody(ex) ? setPayPassword(q) : result("00021", "交易密码须经HTTPS以POST提交");
            case "/app/base/alter_pay_password.html": return secretInBody(ex) ? alterPayPassword(q) : result("00021", "交易密码须经HTTPS以POST提交");
            case "/app/base/withdraw_deposits.html": return withdraw(q);
            case "/app/base/query_express_list.html": return expressList(q);
            case "/courier/auth.html": return auth(contentType, body);
            case "/app/courier/select_referrer_store_count.html": return storeCount(q);
            case "/app/base/update_software.html": return update(ex);
            case "/ourangel-box-mobile/wxedm/openCabinetBox.html": return openCabinetBox(q);
            default:
                if (path.equals("/download/" + packageFile)) {
                    return Files.readAllBytes(dataDir.resolve(packageFile));
                }
                return null;
        }
    }

    /** Pay passwords are taken only from a POST body with no query string, sent through the TLS tunnel
     *  (tunnelled requests arrive in origin form, those through the plain proxy in absolute form). */
    static boolean secretInBody(HttpExchange ex) {
        return ex.getRequestMethod().equals("POST") && ex.getRequestURI().getScheme() == null
                && ex.getRequestURI().getRawQuery() == null;
    }

    // ---------------------------------------------------------------- the answers

    static Object captcha(Map<String, String> q) throws IOException {
        String mobile = q.getOrDefault("mobile", "");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return result("00002", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile, code);
        String sms = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " to " + mobile
                + ": 您的验证码是 " + code + "\n";
        Files.write(outbox, sms.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return result("00000", "验证码已发送");
    }

    static Object login(Map<String, String> q) {
        String account = q.getOrDefault("account", "");
        String code = captchas.get(account);
        if (code == null || !code.equals(q.get("captcha"))) {
            return result("000042", "验证码错误");
        }
        captchas.remove(account);
        Courier c = couriers.get(account);
        if (c == null) {
            c = new Courier();
            c.account = account;
            c.memberId = "M" + nextMemberId++;
            c.balance = BigDecimal.ZERO;
            c.authState = "未认证";
            couriers.put(account, c);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", c.account);
        data.put("memberId", c.memberId);
        data.put("balance", money(c.balance));
        data.put("waybillNum", String.valueOf(c.waybillNum));
        data.put("sendNum", String.valueOf(c.sendNum));
        data.put("authState", c.authState);
        data.put("havePaypassword", c.payPwd == null ? 0 : 1);
        return result("00000", "登录成功", data);
    }

    static Object checkWaybill(Map<String, String> q) {
        if (!couriers.containsKey(q.get("account"))) {
            return result("00003", "账号不存在");
        }
        String waybill = q.getOrDefault("waybillNo", "");
        if (!waybill.matches("[A-Za-z0-9]{6,20}")) {
            return result("00013", "运单号应为6到20位字母或数字");
        }
        if (usedWaybills.contains(waybill)) {
            return result("00014", "运单号已使用");
        }
        return result("00000", "运单号有效");
    }

    static Object emptyBoxes(Map<String, String> q) {
        Cabinet c = cabinets.get(q.get("cabinetCode"));
        if (c == null) {
            return result("00011", "柜子不存在");
        }
        int[] free = new int[5];
        for (Box b : c.boxes) {
            if (b.content == null) {
                free[b.size]++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("superBigBoxNum", free[4]);
        data.put("bigBoxNum", free[3]);
        data.put("midBoxNum", free[2]);
        data.put("smallBoxNum", free[1]);
        return result("00000", "查询成功", data);
    }

    static Object sendPieces(Map<String, String> q) {
        Courier courier = couriers.get(q.get("account"));
        if (courier == null) {
            return result("00003", "账号不存在");
        }
        Cabinet c = cabinets.get(q.get("cabinetCode"));
        if (c == null) {
            return result("00011", "柜子不存在");
        }
        String waybill = q.getOrDefault("waybillNo", "");
        if (!waybill.matches("[A-Za-z0-9]{6,20}") || usedWaybills.contains(waybill)) {
            return result("00013", "运单号无效");
        }
        if (!q.getOrDefault("receivePhone", "").matches("1[3-9]\\d{9}")) {
            return result("00002", "收件人手机号格式不正确");
        }
        int size = Integer.parseInt(q.getOrDefault("boxType", "0"));
        for (Box b : c.boxes) {
            if (b.content == null && (size == 0 || b.size == size)) {
                b.content = waybill;
                usedWaybills.add(waybill);
                courier.sendNum++;
                record(courier.account, c.code, "send", LocalDate.now());
                return result("00000", c.name + b.num + "号箱已打开，请投递");
            }
        }
        return result("00012", "该型号没有空箱");
    }

    static Object cabinetByCode(Map<String, String> q) {
        Cabinet c = cabinets.get(q.get("cabinetCode"));
        if (c == null) {
            return result("00011", "柜子不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cabinetName", c.name);
        data.put("cabinetCode", c.code);
        data.put("cabinetType", c.type);
        return result("00000", "查询成功", data);
    }

    static Object nearby(Map<String, String> q) {
        double lat, lng;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
        } catch (RuntimeException e) {
            return result("00004", "位置信息不正确");
        }
        List<Object> data = new ArrayList<>();
        for (Cabinet c : cabinets.values()) {
            if (distance(lat, lng, c.lat, c.lng) > 5000) {
                continue;
            }
            List<Object> waiting = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.cabinet.equals(c.code) && o.state.equals("waiting")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("seCode", o.seCode);
                    m.put("address", senders.containsKey(o.senderPhone) ? senders.get(o.senderPhone).address : c.address);
                    m.put("createTime", o.createTime);
                    m.put("lat", c.lat);
                    m.put("lng", c.lng);
                    waiting.add(m);
                }
            }
            if (!waiting.isEmpty()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("cabinetCode", c.code);
                m.put("cabinetName", c.name);
                m.put("address", c.address);
                m.put("orders", waiting);
                data.add(m);
            }
        }
        return result("00000", "查询成功", data);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1 - lat2), b = Math.toRadians(lng1 - lng2);
        double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
    }

    static Object detail(Map<String, String> q) {
        Order o = orders.get(q.get("seCode"));
        if (o == null) {
            return result("00009", "订单不存在");
        }
        Sender s = senders.get(o.senderPhone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("seCode", o.seCode);
        data.put("description", o.description);
        data.put("senderName", s == null ? null : s.name);
        data.put("senderPhone", o.senderPhone);
        data.put("senderAddress", s == null ? null : s.address);
        data.put("receiverPhone", o.receiverPhone);
        data.put("receiverAddress", o.receiverAddress);
        data.put("weight", o.weight);
        return result("00000", "查询成功", data);
    }

    static Object openBox(Map<String, String> q) {
        if (!couriers.containsKey(q.get("account"))) {
            return result("00003", "账号不存在");
        }
        Order o = orders.get(q.get("seCode"));
        if (o == null) {
            return result("00009", "订单不存在");
        }
        if (o.state.equals("collected")) {
            return result("00010", "该订单已揽收，箱内无件");
        }
        System.out.println("StubServer: box " + o.box + " of cabinet " + o.cabinet + " opened for " + o.seCode);
        return result("00000", cabinets.get(o.cabinet).name + o.box + "号箱已打开");
    }

    static Object collect(Map<String, String> q) {
        Courier courier = couriers.get(q.get("account"));
        if (courier == null) {
            return result("00003", "账号不存在");
        }
        Order o = orders.get(q.get("seCode"));
        if (o == null || !o.state.equals("waiting")) {
            return result("00010", "订单不存在或已处理");
        }
        Sender s = senders.get(q.get("userAccount"));
        if (s == null) {
            return result("00008", "没有该账户");
        }
        BigDecimal cost = amount(q.get("cost"));
        if (cost == null || cost.signum() <= 0) {
            return result("00019", "金额格式不正确");
        }
        if (s.balance.compareTo(cost) < 0) {
            return result("000027", "寄件人余额不足");
        }
        s.balance = s.balance.subtract(cost);
        courier.balance = courier.balance.add(cost);
        courier.waybillNum++;
        o.state = "collected";
        o.waybillNo = q.get("waybillNo");
        usedWaybills.add(o.waybillNo);
        cabinets.get(o.cabinet).boxes.get(o.box - 1).content = null;
        record(courier.account, o.cabinet, "collect", LocalDate.now());
        return result("00000", "扣费成功");
    }

    static Object reject(Map<String, String> q) {
        if (!couriers.containsKey(q.get("account"))) {
            return result("00003", "账号不存在");
        }
        Order o = orders.get(q.get("seCode"));
        if (o == null || !o.state.equals("waiting")) {
            return result("00010", "订单不存在或已处理");
        }
        o.state = "rejected";
        return result("00000", "已拒收");
    }

    static Object setPayPassword(Map<String, String> q) {
        Courier c = couriers.get(q.get("account"));
        if (c == null) {
            return result("00003", "账号不存在");
        }
        String pwd = q.getOrDefault("payPwd", "");
        if (pwd.length() < 6 || q.getOrDefault("answer", "").isEmpty()) {
            return result("00015", "交易密码或密保答案不正确");
        }
        if (!q.getOrDefault("id", "").matches("[1-3]")) { // the three security questions
            return result("00018", "密保问题不存在");
        }
        c.payPwd = pwd;
        c.questionId = q.get("id");
        c.answer = q.get("answer");
        return result("00000", "设置交易密码成功");
    }

    static Object alterPayPassword(Map<String, String> q) {
        Courier c = couriers.get(q.get("account"));
        if (c == null) {
            return result("00003", "账号不存在");
        }
        if (c.payPwd == null) {
            return result("00017", "尚未设置交易密码");
        }
        if (!c.payPwd.equals(q.get("originalPwd"))) {
            return result("00016", "原交易密码错误");
        }
        String pwd = q.getOrDefault("newPwd", "");
        if (pwd.length() < 6) {
            return result("00015", "新交易密码至少6位");
        }
        c.payPwd = pwd;
        return result("00000", "修改交易密码成功");
    }

    static Object withdraw(Map<String, String> q) {
        Courier c = couriers.get(q.get("account"));
        if (c == null) {
            return result("00003", "账号不存在");
        }
        BigDecimal amount = amount(q.get("money"));
        if (amount == null) {
            return result("00019", "金额格式不正确");
        }
        if (amount.signum() <= 0 || q.getOrDefault("bankCardId", "").isEmpty() || q.getOrDefault("cardholder", "").isEmpty()) {
            return result("00019", "提现信息不正确");
        }
        if (c.balance.compareTo(amount) < 0) {
            return result("00018", "余额不足");
        }
        c.balance = c.balance.subtract(amount);
        return result("00000", "提现申请成功，余额" + money(c.balance));
    }

    static Object expressList(Map<String, String> q) {
        if (!couriers.containsKey(q.get("account"))) {
            return result("00003", "账号不存在");
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, String> e : companies.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.getKey());
            m.put("text", e.getValue());
            data.add(m);
        }
        return result("00000", "查询成功", data);
    }

    static Object auth(String contentType, byte[] body) throws IOException {
        if (contentType == null || !contentType.contains("boundary=")) {
            return result("00020", "请以multipart/form-data提交");
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] picture = null;
        String pictureName = null;
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                picture = content.getBytes(StandardCharsets.ISO_8859_1);
                pictureName = file.group(1);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        Courier c = couriers.get(fields.get("account"));
        if (c == null) {
            return result("00003", "账号不存在");
        }
        if (picture == null || picture.length == 0 || fields.getOrDefault("name", "").isEmpty()) {
            return result("00020", "请填写姓名并上传证件照片");
        }
        Files.write(uploads.resolve(c.account + "-" + pictureName), picture);
        List<String> record = new ArrayList<>();
        fields.forEach((k, v) -> record.add(k + "=" + v));
        Files.write(uploads.resolve(c.account + "-auth.txt"), record, StandardCharsets.UTF_8);
        c.authState = "审核中";
        System.out.println("StubServer: auth request of " + c.account + " " + fields + ", picture " + picture.length + " bytes");
        return result("00000", "认证信息已提交，等待审核");
    }

    static Object storeCount(Map<String, String> q) {
        if (!couriers.containsKey(q.get("account"))) {
            return result("00003", "账号不存在");
        }
        LocalDate start, end;
        try {
            start = parseDate(q.get("startDate"));
            end = parseDate(q.get("endDate"));
        } catch (RuntimeException e) {
            return result("00005", "日期格式不正确");
        }
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Record r : records) {
            if (r.account.equals(q.get("account")) && !r.date.isBefore(start) && !r.date.isAfter(end)) {
                int[] n = counts.computeIfAbsent(r.cabinet, k -> new int[2]);
                n[r.kind.equals("send") ? 0 : 1]++;
            }
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cabinetCode", e.getKey());
            m.put("cabinetName", cabinets.get(e.getKey()).name);
            m.put("send", e.getValue()[0]);
            m.put("collect", e.getValue()[1]);
            data.add(m);
        }
        return result("00000", "共" + data.size() + "个柜子", data);
    }

    static Object update(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateSoftwareUrl", "http://" + host + "/download/" + packageFile);
        data.put("version", latestVersion);
        return result("00000", "最新版本" + latestVersion, data);
    }

    static Object openCabinetBox(Map<String, String> q) {
        Cabinet c = cabinets.get(q.get("cabinetCode"));
        if (c == null) {
            return "柜子不存在";
        }
        int num;
        try {
            num = Integer.parseInt(q.get("boxNum"));
        } catch (RuntimeException e) {
            return "箱号不正确";
        }
        if (num < 1 || num > c.boxes.size() || !c.type.equals(q.get("cabinetType"))) {
            return "箱号或柜子类型不正确";
        }
        System.out.println("StubServer: box " + num + " of cabinet " + c.code + " opened");
        return c.name + num + "号箱已打开";
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> result(String code, String message) {
        return result(code, message, null);
    }

    static Map<String, Object> result(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMessage", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    /** The amount a request names, or null where it names no number. */
    static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
