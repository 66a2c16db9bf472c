/* Stand-in backend: the sales-office report over market.json's customer records (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Customer records: h sales office (house id), u/s consultant id/name, c customer, l level (6 A+, 5 A,
 * 4 B+, 3 B, 2 C+), m/d visit date, k deposit k days after the visit (none: no deposit), room, floor,
 * area, bld, price (yuan/㎡). Lists cover the request's sales office (house_name) or consultant
 * (user_id), level and period: the visit date, or for deposits the deposit date. Five rows a page.
 */
final class ReportApi {
    static final String[] LEVELS = {"", "", "C+客户", "B客户", "B+客户", "A客户", "A+客户"};
    static final String[] STAGES = {"来访", "回访", "复访", "认筹", "定金", "签约"};
    static final Comparator<Map<String, Object>> MOST = (x, y) -> (int) y.get("nums") - (int) x.get("nums");
    static final Comparator<Map<String, Object>> TOP_LEVEL = (x, y) -> ((String) y.get("customer_level")).compareTo((String) x.get("customer_level"));

    static void register(final StubServer s) {
        s.on("report_group_bycustomer_level", p -> counts(customers(s, p, false), "l", ReportApi::level, TOP_LEVEL));
        s.on("report_user_performance", p -> counts(customers(s, p, false), "u", ReportApi::user, MOST));
        s.on("report_group_byuser_info", p -> counts(customers(s, p, false), "u", ReportApi::user, MOST));
        s.on("report_user_performance_next", p -> StubServer.ok(MarketApi.row("results", group(customers(s, p, false), "l",
                ReportApi::level, TOP_LEVEL))));
        s.on("report_group_byhouse_type", p -> {
            String key = "1".equals(p.get("house_type")) ? "floor" : "2".equals(p.get("house_type")) ? "area" : "bld";
            String out = key.equals("floor") ? "house_floor" : key.equals("area") ? "house_area" : "house_number";
            return StubServer.ok(MarketApi.row("order_result", group(customers(s, p, true), key,
                    c -> MarketApi.row(out, StubServer.str(c, key)), MOST)));
        });
        s.on("report_group_bycustomer_level_next", p -> rows(customers(s, p, false), p.get("page"), false));
        s.on("report_group_byuser_info_next", p -> rows(customers(s, p, false), p.get("page"), false));
        s.on("report_group_byhouse_type_next", p -> rows(customers(s, p, true), null, true));
    }

    /** The records the request covers, newest first. */
    static List<JsonObject> customers(StubServer s, Map<String, String> p, boolean deposits) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list("customers")) {
            JsonObject c = e.getAsJsonObject();
            boolean mine = p.containsKey("user_id") ? StubServer.str(c, "u").equals(p.get("user_id"))
                    : StubServer.str(s.find("houses", StubServer.str(c, "h")), "name").equals(p.get("house_name"));
            if (mine && (StubServer.all(p.get("customer_level")) || StubServer.str(c, "l").equals(p.get("customer_level")))
                    && (!deposits || c.has("k")) && StubServer.inPeriod(p, deposits ? deposit(c) : StubServer.date(c))
                    && match(p, "house_floor", c, "floor") && match(p, "house_area", c, "area") && match(p, "house_number", c, "bld")) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparing((JsonObject c) -> deposits ? deposit(c) : StubServer.date(c)).reversed());
        return rows;
    }

    static boolean match(Map<String, String> p, String param, JsonObject c, String key) {
        return StubServer.all(p.get(param)) || StubServer.str(c, key).equals(p.get(param));
    }

    static LocalDate deposit(JsonObject c) {
        LocalDate date = StubServer.date(c).plusDays((long) StubServer.num(c, "k"));
        return date.isAfter(LocalDate.now()) ? LocalDate.now() : date;
    }

    static Map<String, Object> level(JsonObject c) {
        return MarketApi.row("customer_level", StubServer.str(c, "l"), "msg", LEVELS[(int) StubServer.num(c, "l")]);
    }

    static Map<String, Object> user(JsonObject c) {
        return MarketApi.row("user_id", StubServer.str(c, "u"), "user_name", StubServer.str(c, "s"));
    }

    /** One row per value of key, with its count "nums". */
    static List<Map<String, Object>> group(List<JsonObject> rows, String key, Function<JsonObject, Map<String, Object>> label,
                                           Comparator<Map<String, Object>> order) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (JsonObject c : rows) {
            Map<String, Object> g = groups.computeIfAbsent(StubServer.str(c, key), k -> label.apply(c));
            g.put("nums", (int) g.getOrDefault("nums", 0) + 1);
        }
        List<Map<String, Object>> list = new ArrayList<>(groups.values());
        list.sort(order);
        return list;
    }

    static Map<String, Object> counts(List<JsonObject> rows, String key, Function<JsonObject, Map<String, Object>> label,
                                      Comparator<Map<String, Object>> order) {
        return StubServer.ok(MarketApi.row("count_nums", rows.size(), "order_result", group(rows, key, label, order)));
    }

    /** The customers as the drill-down lists show them, one page of five (all without a page). */
    static Map<String, Object> rows(List<JsonObject> rows, String page, boolean deposits) {
        int from = page == null ? 0 : (Integer.parseInt(page) - 1) * 5;
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject c : rows.subList(Math.min(from, rows.size()), page == null ? rows.size() : Math.min(from + 5, rows.size()))) {
            int level = (int) StubServer.num(c, "l"), stage = c.has("k") ? 4 : Math.min(level - 2, 3);
            LocalDate last = c.has("k") ? deposit(c) : StubServer.date(c);
            double area = StubServer.num(c, "area"), price = c.has("price") ? StubServer.num(c, "price") : 0;
            String room = CompetitorApi.ROOMS[(int) StubServer.num(c, "room")] + "室";
            out.add(MarketApi.row("customer_name", StubServer.str(c, "c"), "house_room", room,
                    "house_area", StubServer.str(c, "area"), "price", String.format("%.2f", price / 10000),
                    "total_price", String.format("%.1f", area * price / 10000), "house_number", StubServer.str(c, "bld"),
                    "house_floor", StubServer.str(c, "floor"), "notes", "意向" + room,
                    "rtime", (deposits ? deposit(c) : StubServer.date(c)).toString(),
                    "order_name", STAGES[stage], "next_order_name", STAGES[stage + 1],
                    "task_time", 7 - ChronoUnit.DAYS.between(last, LocalDate.now()) % 7));
        }
        return StubServer.ok(out);
    }
}
