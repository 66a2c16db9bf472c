/*
 * Stand-in for the app's backend, which cannot be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver: form-urlencoded POST in, JSON out. Every reply carries string "result"
 * ("1" success), string "msg" and "data". Market figures are computed from market.json by the
 * request's filters; accounts and what they follow, collect and read live in memory. It does not
 * check "ak".
 */
package juece.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    /** One endpoint: the request's form parameters in, the reply out. */
    public interface Endpoint {
        Map<String, Object> handle(Map<String, String> p);
    }

    /** An account and what the server keeps for it. */
    public static class Account {
        public int id;
        public String mobile, password, name, company, invitationCode, device, houseId, houseName;
        public int positionId;
        public boolean paid;
        public final List<String> followed = new ArrayList<>();
    }

    public final JsonObject data;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Endpoints that drop the connection unanswered, as a failed network does; only a test's own call adds one. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;

    public StubServer(File dataFile) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        AccountApi.register(this);
        CompetitorApi.register(this);
        MarketApi.register(this);
        DesignApi.register(this);
        RankApi.register(this);
        ReportApi.register(this);
        LandApi.register(this);
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts on the port (0: a free one) of this machine's loopback. */
    public StubServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Marks an account paid; only a test's own call does this. */
    public void markPaid(String mobile) {
        accountByMobile(mobile).paid = true;
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (down.contains(name)) {
            exchange.close();
            return;
        }
        Map<String, Object> reply;
        try {
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            if (exchange.getRequestURI().getRawQuery() != null) {
                params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
            }
            Endpoint endpoint = endpoints.get(name);
            synchronized (this) {
                reply = endpoint == null ? reply("0", "没有这个接口: " + name, "") : endpoint.handle(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = reply("0", "服务器错误: " + e, "");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** A key with no "=" stands for a null value. */
    static Map<String, String> parseForm(String form) throws java.io.UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    // ---- shared helpers for the endpoint classes ----

    public static Map<String, Object> reply(String result, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> ok(Object data) {
        return reply("1", "成功", data);
    }

    /** A filter value that means "no filter": absent, null, empty or "0". */
    public static boolean all(String value) {
        return value == null || value.isEmpty() || value.equals("0");
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    public JsonObject find(String listName, String id) {
        for (JsonElement e : list(listName)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The date of a record kept as "m" months before this month and day "d" (never after today). */
    public static LocalDate date(JsonObject o) {
        YearMonth month = YearMonth.now().minusMonths((long) num(o, "m"));
        int day = Math.min((int) num(o, "d"), month.lengthOfMonth());
        LocalDate date = month.atDay(day);
        return date.isAfter(LocalDate.now()) ? LocalDate.now() : date;
    }

    /** to_date: 1 this month, 2 the last three months, 3 the last six, 4 time1..time2; else no limit. */
    public static boolean inPeriod(Map<String, String> p, LocalDate date) {
        String toDate = p.get("to_date");
        YearMonth now = YearMonth.now();
        if ("1".equals(toDate)) {
            return !date.isBefore(now.atDay(1));
        } else if ("2".equals(toDate)) {
            return !date.isBefore(now.minusMonths(2).atDay(1));
        } else if ("3".equals(toDate)) {
            return !date.isBefore(now.minusMonths(5).atDay(1));
        } else if ("4".equals(toDate)) {
            String from = p.get("time1"), to = p.get("time2");
            return (from == null || from.isEmpty() || !date.isBefore(LocalDate.parse(from)))
                    && (to == null || to.isEmpty() || !date.isAfter(LocalDate.parse(to)));
        }
        return true;
    }

    /** The period's first and last day: to_date 2 and 3 the last three and six months, 4 time1..time2, else this month. */
    public static LocalDate[] range(Map<String, String> p) {
        LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
        switch (String.valueOf(p.get("to_date"))) {
            case "2":
                return new LocalDate[]{first.minusMonths(2), today};
            case "3":
                return new LocalDate[]{first.minusMonths(5), today};
            case "4":
                LocalDate a = LocalDate.parse(p.get("time1")), b = LocalDate.parse(p.get("time2"));
                return a.isAfter(b) ? new LocalDate[]{b, a} : new LocalDate[]{a, b};
            default:
                return new LocalDate[]{first, today};
        }
    }

    public Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    public Account accountByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8090");
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "stubs/server/market.json")).start(port);
        System.out.println("stand-in server on http://localhost:" + server.port() + "/");
    }
}
