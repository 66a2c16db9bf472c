/* Stand-in backend: districts, plates and the marketing figures (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

final class MarketApi {
    static void register(final StubServer s) {
        s.on("get_district", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row("district_id", "0", "district_name", "全市"));
            for (JsonElement e : s.list("districts")) {
                JsonObject d = e.getAsJsonObject();
                rows.add(row("district_id", StubServer.str(d, "id"), "district_name", StubServer.str(d, "name")));
            }
            return StubServer.ok(rows);
        });
        s.on("get_plate", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row("plate_id", "0", "plate_name", "全区"));
            for (JsonElement e : s.list("plates")) {
                JsonObject plate = e.getAsJsonObject();
                if (StubServer.str(plate, "district_id").equals(p.get("district_id"))) {
                    rows.add(row("plate_id", StubServer.str(plate, "id"), "plate_name", StubServer.str(plate, "name")));
                }
            }
            return StubServer.ok(rows);
        });
        marketing(s);
        houseDetail(s);
    }

    /** The area's overview: head figures, price and count ranks (一手/二手), and stock. */
    static void marketing(final StubServer s) {
        s.on("marketing_head", p -> {
            List<JsonObject> deals = deals(s, p);
            double[] stock = stock(s, p, null, LocalDate.now());
            double[] sum = sums(deals);
            return StubServer.ok(row("house_count", fmt0(stock[0]), "avg_house_count", fmt0(sum[0]),
                    "selling_rate", fmt1(sum[0] + stock[0] == 0 ? 0 : 100 * sum[0] / (sum[0] + stock[0])) + "%",
                    "sum_area", fmt1(sum[1]), "sum_total_price", fmt1(sum[2]), "avg_price", fmt0(avgPrice(sum))));
        });
        s.on("marketing_price", p -> handRows(s, p, hand -> {
            double[] sum = sums(hand);
            Map<String, Object> o = row("max_price", "0", "min_price", "0", "avg_price", fmt1(sum[0] == 0 ? 0 : sum[2] / sum[0]),
                    "max_price_house_name", "", "min_price_house_name", "");
            if (!hand.isEmpty()) {
                JsonObject max = Collections.max(hand, Comparator.comparingDouble(MarketApi::total));
                JsonObject min = Collections.min(hand, Comparator.comparingDouble(MarketApi::total));
                o.putAll(row("max_price", fmt1(total(max)), "min_price", fmt1(total(min)),
                        "max_price_house_name", name(s, max), "min_price_house_name", name(s, min)));
            }
            o.put("price_rank", rank(s, hand, false));
            return o;
        }));
        s.on("marketing_count", p -> handRows(s, p, hand -> row("sale_count", String.valueOf(hand.size()),
                "sale_count_rank", rank(s, hand, true))));
        s.on("marketing_supply", p -> supply(s, p, h -> true, LocalDate.now()));
    }

    /** One house: its header, per house type (tag 0 all, 1-4 its use) figures and ranks, and the four charts. */
    static void houseDetail(final StubServer s) {
        s.on("competing_house_info", p -> {
            JsonObject h = s.find("houses", p.get("house_id"));
            if (h == null) {
                return StubServer.reply("0", "楼盘不存在", new LinkedHashMap<>());
            }
            int followers = 0;
            for (StubServer.Account a : s.accounts.values()) {
                followers += a.followed.contains(p.get("house_id")) ? 1 : 0;
            }
            String use = StubServer.str(h, "house_type_plus_id");
            return StubServer.ok(row("year", StubServer.str(h, "year"), "gz_num", String.valueOf(followers),
                    "house_type_result", List.of(row("house_type_id", "0", "name", USES[0]), row("house_type_id", use, "name", USES[Integer.parseInt(use)])),
                    "house_info_head", head(s, h, "0")));
        });
        s.on("competing_house_info_head", p -> {
            JsonObject h = s.find("houses", p.get("house_id"));
            if (h == null) {
                return StubServer.reply("0", "楼盘不存在", new LinkedHashMap<>());
            }
            Map<String, Object> o = head(s, h, p.get("house_type_id"));
            o.put("house_type_plus", USES[StubServer.all(p.get("house_type_id")) ? 0 : Integer.parseInt(p.get("house_type_id"))]);
            return StubServer.ok(o);
        });
        s.on("competing_house_info_proportion", p -> {
            JsonObject h = s.find("houses", p.get("house_id"));
            List<JsonObject> deals = new ArrayList<>();
            for (JsonObject d : h == null ? new ArrayList<JsonObject>() : houseDeals(s, h, p.get("house_type_id"))) {
                if (StubServer.inPeriod(p, StubServer.date(d))) {
                    deals.add(d);
                }
            }
            switch (String.valueOf(p.get("compare_type"))) {
                case "0":
                    return StubServer.ok(trend(deals, String.valueOf(p.get("group_type"))));
                case "1":
                    return StubServer.ok(shares(deals, "area_name", d -> AREA_NAMES[band(AREA, StubServer.num(d, "area"))]));
                case "2":
                    return StubServer.ok(shares(deals, "floor_name", d -> FLOOR_NAMES[band(FLOORS, StubServer.num(d, "floor"))]));
                case "3":
                    return StubServer.ok(shares(deals, "hot_price_name", d -> {
                        long k = (long) StubServer.num(d, "price") / 1000 * 1000;
                        return k + "-" + (k + 1000) + "元";
                    }));
                default:
                    return StubServer.reply("0", "没有这种图表", new ArrayList<>());
            }
        });
    }

    // ---- shared rules of the market figures (the design and ranking endpoints may use them) ----

    static final String[] USES = {"全部", "住宅", "商业", "办公", "酒店式公寓"};
    /** area_type_id k holds areas in (AREA[k-1], AREA[k]] ㎡; total_price_type_id k totals in (TOTAL[k-1], TOTAL[k]] 万元. */
    static final double[] AREA = {0, 65, 80, 100, 125, 150, 180, 220, 300, Double.MAX_VALUE};
    static final String[] AREA_NAMES = {"", "65㎡以下", "66-80㎡", "81-100㎡", "101-125㎡", "126-150㎡", "151-180㎡", "181-220㎡", "221-300㎡", "300㎡以上"};
    static final double[] TOTAL = {0, 300, 500, 800, 1500, Double.MAX_VALUE};
    static final double[] FLOORS = {0, 6, 12, 18, 24, Double.MAX_VALUE};
    static final String[] FLOOR_NAMES = {"", "1-6层", "7-12层", "13-18层", "19-24层", "25层以上"};

    /** The band (1..) of a value: bounds[k-1] < v <= bounds[k]. */
    static int band(double[] bounds, double v) {
        int k = 1;
        while (v > bounds[k]) {
            k++;
        }
        return k;
    }

    /** Whether the value is in the band a request names ("", "0" or none: every band). */
    static boolean inBand(double[] bounds, String type, double v) {
        return StubServer.all(type) || band(bounds, v) == Integer.parseInt(type);
    }

    /** A deal's total price in 万元. */
    static double total(JsonObject d) {
        return StubServer.num(d, "area") * StubServer.num(d, "price") / 10000;
    }

    /** New homes (一手) are houses completed in 2019 or later; deals of older houses are resales (二手). */
    static boolean firstHand(JsonObject house) {
        return Integer.parseInt(StubServer.str(house, "year")) >= 2019;
    }

    /** Whether a house is in the request's district, plate and ring road, of its building form and use. */
    static boolean houseIn(JsonObject h, Map<String, String> p) {
        for (String key : new String[]{"district_id", "plate_id", "loop_id", "house_type_id", "house_type_plus_id"}) {
            if (!StubServer.all(p.get(key)) && !p.get(key).equals(StubServer.str(h, key))) {
                return false;
            }
        }
        return true;
    }

    /** The deals of the request's houses in its area and total-price bands and period. */
    static List<JsonObject> deals(StubServer s, Map<String, String> p) {
        List<JsonObject> deals = new ArrayList<>();
        for (JsonElement e : s.list("deals")) {
            JsonObject d = e.getAsJsonObject();
            if (houseIn(s.find("houses", StubServer.str(d, "h")), p) && inBand(AREA, p.get("area_type_id"), StubServer.num(d, "area"))
                    && inBand(TOTAL, p.get("total_price_type_id"), total(d)) && StubServer.inPeriod(p, StubServer.date(d))) {
                deals.add(d);
            }
        }
        return deals;
    }

    /** Count, area (㎡) and amount (万元) of some deals. */
    static double[] sums(List<JsonObject> deals) {
        double[] sum = new double[3];
        for (JsonObject d : deals) {
            sum[0]++;
            sum[1] += StubServer.num(d, "area");
            sum[2] += total(d);
        }
        return sum;
    }

    /** 元/㎡ of sums(). */
    static double avgPrice(double[] sum) {
        return sum[1] == 0 ? 0 : sum[2] * 10000 / sum[1];
    }

    /** The stock up to a day of the request's houses that pass a filter: area, units and the three houses with the most units. */
    static Map<String, Object> supply(StubServer s, Map<String, String> p, Predicate<JsonObject> filter, LocalDate end) {
        List<Map<String, Object>> rows = new ArrayList<>();
        double[] all = new double[2];
        for (JsonElement e : s.list("houses")) {
            JsonObject h = e.getAsJsonObject();
            double[] stock = filter.test(h) ? stock(s, p, StubServer.str(h, "id"), end) : new double[2];
            all[0] += stock[0];
            all[1] += stock[1];
            if (stock[0] > 0) {
                rows.add(row("house_id", StubServer.str(h, "id"), "house_name", StubServer.str(h, "name"), "stock_count", fmt0(stock[0])));
            }
        }
        rows.sort(Comparator.comparingInt(r -> -Integer.parseInt((String) r.get("stock_count"))));
        return StubServer.ok(row("stock_area", fmt0(all[1]), "stock_count", fmt0(all[0]), "stock_rank", rows.subList(0, Math.min(3, rows.size()))));
    }

    /** Unsold units and area at a day's end: supply less the deals up to then, of the request's houses (or of one house). */
    static double[] stock(StubServer s, Map<String, String> p, String houseId, LocalDate end) {
        double[] stock = new double[2];
        for (JsonElement e : s.list("supply")) {
            JsonObject row = e.getAsJsonObject();
            JsonObject h = s.find("houses", StubServer.str(row, "h"));
            if ((houseId == null || houseId.equals(StubServer.str(h, "id"))) && houseIn(h, p)) {
                List<JsonObject> deals = houseDeals(s, h, null);
                deals.removeIf(d -> StubServer.date(d).isAfter(end));
                double[] sold = sums(deals);
                stock[0] += StubServer.num(row, "count") - sold[0];
                stock[1] += StubServer.num(row, "area") - sold[1];
            }
        }
        return stock;
    }

    /** All deals of a house, or none if it is not of the use a detail tag names (0: every use). */
    static List<JsonObject> houseDeals(StubServer s, JsonObject h, String use) {
        List<JsonObject> deals = new ArrayList<>();
        if (isUse(h, use)) {
            for (JsonElement e : s.list("deals")) {
                if (StubServer.str(e.getAsJsonObject(), "h").equals(StubServer.str(h, "id"))) {
                    deals.add(e.getAsJsonObject());
                }
            }
        }
        return deals;
    }

    static boolean isUse(JsonObject h, String use) {
        return StubServer.all(use) || use.equals(StubServer.str(h, "house_type_plus_id"));
    }

    static String name(StubServer s, JsonObject deal) {
        return StubServer.str(s.find("houses", StubServer.str(deal, "h")), "name");
    }

    /** {first_house, second_house}, each made from that hand's deals. */
    static Map<String, Object> handRows(StubServer s, Map<String, String> p, Function<List<JsonObject>, Map<String, Object>> make) {
        List<JsonObject> first = new ArrayList<>(), second = new ArrayList<>();
        for (JsonObject d : deals(s, p)) {
            (firstHand(s.find("houses", StubServer.str(d, "h"))) ? first : second).add(d);
        }
        return StubServer.ok(row("first_house", make.apply(first), "second_house", make.apply(second)));
    }

    /** The top three houses of some deals by units sold or by average total price: {house_id, house_name, sale_count, avg_total_price (万元)}. */
    static List<Map<String, Object>> rank(StubServer s, List<JsonObject> deals, boolean byCount) {
        Map<String, List<JsonObject>> byHouse = new LinkedHashMap<>();
        for (JsonObject d : deals) {
            byHouse.computeIfAbsent(StubServer.str(d, "h"), k -> new ArrayList<>()).add(d);
        }
        List<List<JsonObject>> houses = new ArrayList<>(byHouse.values());
        houses.sort(Comparator.comparingDouble(h -> -(byCount ? h.size() : sums(h)[2] / h.size())));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<JsonObject> h : houses.subList(0, Math.min(3, houses.size()))) {
            rows.add(row("house_id", StubServer.str(h.get(0), "h"), "house_name", name(s, h.get(0)), "sale_count", String.valueOf(h.size()),
                    "avg_total_price", fmt1(sums(h)[2] / h.size())));
        }
        return rows;
    }

    /** A house's figures for a use tag: deal prices (元/㎡), supplied, sold and unsold area and units, ranks by units sold. */
    static Map<String, Object> head(StubServer s, JsonObject h, String use) {
        List<JsonObject> deals = houseDeals(s, h, use);
        double[] sum = sums(deals), supply = new double[2];
        double min = 0, max = 0;
        for (JsonObject d : deals) {
            min = min == 0 ? StubServer.num(d, "price") : Math.min(min, StubServer.num(d, "price"));
            max = Math.max(max, StubServer.num(d, "price"));
        }
        for (JsonElement e : s.list("supply")) {
            if (isUse(h, use) && StubServer.str(e.getAsJsonObject(), "h").equals(StubServer.str(h, "id"))) {
                supply = new double[]{StubServer.num(e.getAsJsonObject(), "count"), StubServer.num(e.getAsJsonObject(), "area")};
            }
        }
        int[] ranks = {1, 1, 1};
        for (JsonElement e : s.list("houses")) {
            JsonObject other = e.getAsJsonObject();
            if (houseDeals(s, other, use).size() > deals.size()) {
                ranks[0] += StubServer.str(other, "plate_id").equals(StubServer.str(h, "plate_id")) ? 1 : 0;
                ranks[1] += StubServer.str(other, "district_id").equals(StubServer.str(h, "district_id")) ? 1 : 0;
                ranks[2]++;
            }
        }
        return row("min_price", fmt0(min), "max_price", fmt0(max), "avg_price", fmt0(avgPrice(sum)),
                "sum_supply_area", fmt0(supply[1]), "sum_sell_area", fmt0(sum[1]), "sum_store_area", fmt0(supply[1] - sum[1]),
                "sum_supply_count", fmt0(supply[0]), "sum_sell_count", fmt0(sum[0]), "sum_store_count", fmt0(supply[0] - sum[0]),
                "plate_rank_num", String.valueOf(ranks[0]), "district_rank_num", String.valueOf(ranks[1]), "all_rank_num", String.valueOf(ranks[2]));
    }

    /** Deals per month ("1", yyyy-MM), day ("2", yyyy-MM-dd) or week ("5", yyyy-MM-dd~MM-dd), in time order. */
    static List<Map<String, Object>> trend(List<JsonObject> deals, String group) {
        Map<String, List<JsonObject>> buckets = new TreeMap<>();
        for (JsonObject d : deals) {
            LocalDate date = StubServer.date(d), monday = date.with(DayOfWeek.MONDAY);
            String key = group.equals("2") ? date.toString() : group.equals("5")
                    ? monday + "~" + monday.plusDays(6).toString().substring(5) : date.toString().substring(0, 7);
            buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(d);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : buckets.entrySet()) {
            double[] sum = sums(e.getValue());
            rows.add(row("date", e.getKey(), "avg_price", Math.round(avgPrice(sum)), "nums", (int) sum[0], "sum_total_price", String.format(Locale.ROOT, "%.2f", sum[2] / 10000)));
        }
        return rows;
    }

    /** Each label's share of the deals in whole percent, largest first. */
    static List<Map<String, Object>> shares(List<JsonObject> deals, String key, Function<JsonObject, String> label) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject d : deals) {
            counts.merge(label.apply(d), 1, Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(e -> rows.add(row(key, e.getKey(), "bl", Math.round(100f * e.getValue() / deals.size()))));
        return rows;
    }

    static String fmt0(double v) {
        return String.valueOf(Math.round(v));
    }

    static String fmt1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
