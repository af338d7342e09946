/*
 * Stand-in for the app's backend (…/ymh/<area>/<name>.do), which can't be reached from here.
 * A small HTTPS server on 127.0.0.1 (its key and self-signed certificate in ymh.p12, password
 * "ymhymh", which the app must trust) that keeps its state in memory, seeded from seed.txt beside it
 * (and the placeholder picture logo.png), and serves only what the app calls: form posts answered
 * with {"err":"1","result":…} on success and {"err":"0","msg":…} otherwise; an unknown path is a 404.
 * Run it from the project root: java stubs/backend/ymh/YmhServer.java [port]
 */
package ymh;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class YmhServer implements HttpHandler {
    private static final Path DIR = Paths.get("stubs", "backend", "ymh");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String IMAGES = "/uploadfiles/images";

    private static final char[] PASSWORD = "ymhymh".toCharArray();

    private final HttpsServer server;
    private final Random random = new Random();
    private Map<String, List<Map<String, String>>> tables;
    private Map<String, String> activationCodes;
    private Map<String, byte[]> files;
    private int nextId;

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        YmhServer server = new YmhServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at https://127.0.0.1:" + server.port() + "/ymh");
    }

    public YmhServer(int port) throws IOException, GeneralSecurityException {
        reset();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("ymh.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ymh", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Forgets all changes: the state is the seed again. */
    public synchronized void reset() throws IOException {
        tables = new HashMap<>();
        activationCodes = new HashMap<>();
        files = new HashMap<>();
        files.put("/logo.png", Files.readAllBytes(DIR.resolve("logo.png")));
        nextId = 100;
        for (String line : Files.readAllLines(DIR.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < fields.length; i++) {
                String[] kv = fields[i].split("=", 2);
                String value = kv[1];
                if (value.startsWith("@")) {
                    value = LocalDateTime.now().plusDays(Integer.parseInt(value.substring(1))).format(TIME);
                }
                record.put(kv[0], value);
            }
            table(fields[0]).add(record);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ymh".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith(IMAGES + "/")) {
            byte[] file = files.get(path.substring(IMAGES.length()));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return;
        }
        String answer;
        if (path.equals("/upload/uploadFile.do")) {
            answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else {
            answer = answer(path, form(new String(body, StandardCharsets.UTF_8)));
        }
        if (answer == null) {
            send(exchange, 404, new byte[0]);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, Map<String, String> p) {
        String id = p.get("id");
        switch (path) {
            case "/user/register.do": {
                if (find("user", "ACCOUNT", p.get("account")) != null) {
                    return fail("该账号已存在");
                }
                Map<String, String> user = create("user");
                user.put("ACCOUNT", p.get("account"));
                user.put("MOBILE", p.get("account"));
                user.put("PWD", p.get("pwd"));
                user.put("TYPE", "2");
                user.put("STATUS", "0");
                user.put("ARTISANTYPE", "0");
                user.put("INVITATION", "YMH" + user.get("ID"));
                return ok(user);
            }
            case "/user/dologin.do": {
                Map<String, String> user = find("user", "ACCOUNT", p.get("account"));
                return user != null && user.get("PWD").equals(p.get("pwd")) ? ok(user) : fail("账号密码不匹配");
            }
            case "/user/changepwd.do": {
                Map<String, String> user = find("user", "ACCOUNT", p.get("account"));
                if (user == null) {
                    return fail("该账号不存在");
                }
                user.put("PWD", p.get("pwd"));
                return ok(null);
            }
            case "/user/info.do":
                return userAnswer(id, null, null);
            case "/user/update.do": {
                Map<String, String> user = find("user", "ID", id);
                if (user == null) {
                    return fail("用户不存在");
                }
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getValue().trim().isEmpty()) {
                        user.put(e.getKey().toUpperCase(), e.getValue().trim());
                    }
                }
                return ok(user);
            }
            case "/user/initactive.do": {
                if (find("user", "ID", id) == null) {
                    return fail("用户不存在");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                activationCodes.put(id, code);
                System.out.println("activation code of user " + id + ": " + code);
                return ok(null);
            }
            case "/user/checkactive.do":
                return p.get("activation") != null && p.get("activation").equals(activationCodes.get(id))
                        ? ok(null) : fail("激活码错误");
            case "/user/setStatus.do":
                return userAnswer(id, "STATUS", p.get("status"));
            case "/user/setOpen.do":
                return userAnswer(id, "STATUS", "1");
            case "/user/setClose.do":
                return userAnswer(id, "STATUS", "3");
            case "/user/addType.do":
                return userAnswer(id, "ARTISANTYPE", p.get("type"));
            case "/sysorg/sonlist.do":
                return ok(select("region", "PID", p.get("pid")));
            case "/invitation/add.do": {
                Map<String, String> user = find("user", "ID", id);
                Map<String, String> inviter = find("user", "INVITATION", p.get("code"));
                if (user == null || inviter == null || inviter == user || user.containsKey("INVITER")) {
                    return fail("邀请码无效");
                }
                user.put("INVITER", inviter.get("ID"));
                return ok(null);
            }
            case "/order/list.do":
                return orderList(p.get("artisan"), p.get("status"));
            case "/order/receive.do":
                return step(id, "1", "2");
            case "/order/isbusy.do": {
                String busy = "0";
                for (Map<String, String> order : select("order", "ARTISAN", p.get("artisan"))) {
                    if (order.get("STATUS").equals("3") || order.get("STATUS").equals("4")) {
                        busy = "1";
                    }
                }
                return ok(single("ISBUSY", busy));
            }
            case "/order/toserve.do":
                return step(id, "2", "3");
            case "/order/serve.do":
                return step(id, "3", "4");
            case "/order/end.do":
                return step(id, "4", "5");
            case "/artisan/doneordercount.do":
                return ok(single("ORDERCOUNT", String.valueOf(finished(id, "5", p.get("type")).size())));
            case "/artisan/favoritecount.do": {
                int count = 0;
                for (Map<String, String> favorite : select("favorite", "ARTISAN", id)) {
                    if (inPeriod(favorite.get("CREATEDT"), p.get("type"))) {
                        count++;
                    }
                }
                return ok(single("FAVORITECOUNT", String.valueOf(count)));
            }
            case "/artisan/customercount.do": {
                Set<String> customers = new HashSet<>();
                for (Map<String, String> order : finished(id, p.get("status"), p.get("type"))) {
                    customers.add(order.get("USER_ID"));
                }
                return ok(single("CUSTOMERCOUNT", String.valueOf(customers.size())));
            }
            case "/artisan/gethours.do": {
                Map<String, String> user = find("user", "ID", id);
                if (user == null || !user.containsKey("STARTTIME")) {
                    return fail("未设置工作时间");
                }
                Map<String, String> hours = single("STARTTIME", user.get("STARTTIME"));
                hours.put("ENDTIME", user.get("ENDTIME"));
                return ok(hours);
            }
            case "/artisan/addhours.do":
            case "/artisan/updhours.do": {
                Map<String, String> user = find("user", "ID", id);
                if (user == null || p.get("starttime") == null || p.get("endtime") == null) {
                    return fail("参数错误");
                }
                user.put("STARTTIME", p.get("starttime"));
                user.put("ENDTIME", p.get("endtime"));
                return ok(null);
            }
            case "/userworks/add.do": {
                if (find("user", "ID", p.get("user_id")) == null) {
                    return fail("用户不存在");
                }
                Map<String, String> works = create("works");
                works.put("USER_ID", p.get("user_id"));
                works.put("NAME", p.get("name"));
                works.put("TITLE", p.get("title"));
                for (int i = 1; i <= 5; i++) {
                    String pic = p.get("pic" + i);
                    if (pic != null && !pic.isEmpty()) {
                        works.put("PIC" + i, pic);
                    }
                }
                return ok(works);
            }
            case "/userworks/list.do":
                return ok(select("works", "USER_ID", p.get("user_id")));
            case "/userworks/info.do": {
                Map<String, String> works = find("works", "ID", id);
                return works == null ? fail("作品不存在") : ok(works);
            }
            case "/userworks/del.do":
                return table("works").remove(find("works", "ID", id)) ? ok(null) : fail("作品不存在");
            default:
                return null;
        }
    }

    // The user's record, after setting key to value where a key is given.
    private String userAnswer(String id, String key, String value) {
        Map<String, String> user = find("user", "ID", id);
        if (user == null || (key != null && value == null)) {
            return fail("用户不存在");
        }
        if (key != null) {
            user.put(key, value);
        }
        return ok(user);
    }

    // The screens ask for groups: "1" new and accepted, "3" on the way and serving, "5" finished.
    private String orderList(String artisan, String status) {
        if (find("user", "ID", artisan) == null) {
            return fail("用户不存在");
        }
        List<String> group = "1".equals(status) ? Arrays.asList("1", "2")
                : "3".equals(status) ? Arrays.asList("3", "4") : Arrays.asList(status);
        List<Map<String, String>> orders = new ArrayList<>();
        for (Map<String, String> order : select("order", "ARTISAN", artisan)) {
            if (group.contains(order.get("STATUS"))) {
                Map<String, String> row = new LinkedHashMap<>(order);
                Map<String, String> customer = find("user", "ID", order.get("USER_ID"));
                if (customer != null) {
                    row.put("USER_NAME", customer.get("NAME"));
                    row.put("USER_MOBILE", customer.get("MOBILE"));
                }
                orders.add(row);
            }
        }
        return ok(orders);
    }

    private String step(String id, String from, String to) {
        Map<String, String> order = find("order", "ID", id);
        if (order == null || !order.get("STATUS").equals(from)) {
            return fail("订单状态错误");
        }
        order.put("STATUS", to);
        if (to.equals("5")) {
            order.put("FINISHDT", LocalDateTime.now().format(TIME));
        }
        return ok(null);
    }

    // The artisan's orders in that status, finished in the period: "1" today, "2" this week, "3" all.
    private List<Map<String, String>> finished(String artisan, String status, String type) {
        List<Map<String, String>> orders = new ArrayList<>();
        for (Map<String, String> order : select("order", "ARTISAN", artisan)) {
            if (order.get("STATUS").equals(status) && inPeriod(order.get("FINISHDT"), type)) {
                orders.add(order);
            }
        }
        return orders;
    }

    private static boolean inPeriod(String time, String type) {
        if ("3".equals(type)) {
            return true;
        }
        if (time == null) {
            return false;
        }
        LocalDate date = LocalDateTime.parse(time, TIME).toLocalDate();
        LocalDate today = LocalDate.now();
        LocalDate from = "2".equals(type) ? today.with(DayOfWeek.MONDAY) : today;
        return !date.isBefore(from) && !date.isAfter(today);
    }

    // Keeps the multipart part "file" and answers its path under /uploadfiles/images.
    private String upload(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return fail("没有文件");
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
        if (end < 0) {
            return fail("没有文件");
        }
        String path = "/" + (nextId++) + ".jpg";
        files.put(path, Arrays.copyOfRange(body, start + 4, end));
        return ok(path);
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> create(String name) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("ID", String.valueOf(nextId++));
        table(name).add(record);
        return record;
    }

    private Map<String, String> find(String name, String key, String value) {
        List<Map<String, String>> found = select(name, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Map<String, String>> select(String name, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : table(name)) {
            if (value != null && value.equals(record.get(key))) {
                found.add(record);
            }
        }
        return found;
    }

    private static Map<String, String> single(String key, String value) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String ok(Object result) {
        return "{\"err\":\"1\",\"result\":" + json(result) + "}";
    }

    private static String fail(String msg) {
        return "{\"err\":\"0\",\"msg\":" + json(msg) + "}";
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() != null) {
                    sb.append(sb.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
                }
            }
            return "{" + sb + "}";
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                sb.append(sb.length() == 0 ? "" : ",").append(json(item));
            }
            return "[" + sb + "]";
        }
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return "\"" + sb + "\"";
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
