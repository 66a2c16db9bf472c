/*
 * Stand-in backend: the design figures (see StubServer), computed over the houses and deals that
 * match the request's filters. A deal is first-hand (一手) by MarketApi.firstHand, else
 * second-hand (二手); a buyer's age is "buyer_ages" at the deal's index. Areas in ㎡, total prices
 * in 万元, unit prices in 元/㎡.
 */
package juece.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

final class DesignApi {
    static final String[] AREAS = {"全部", "65㎡以下", "66-80㎡", "81-100㎡", "101-125㎡", "126-150㎡", "151-180㎡", "181-220㎡", "221-300㎡", "300㎡以上"};
    static final String[] AGES = {"", "25岁以下", "25-34岁", "35-44岁", "45-54岁", "55岁以上"};
    static final double[] AREA_TOPS = {65, 80, 100, 125, 150, 180, 220, 300}, AGE_TOPS = {25, 35, 45, 55},
            RATE_TOPS = {0.3, 0.6, 1.0, 1.4, 1.8, 2.5, 3.0}, PRICE_TOPS = {300, 500, 800, 1500};

    static final class Deal {
        JsonObject house;
        double area, total;
        int age;
        boolean first;
    }

    /** The 1-based band of v: upper bounds count in their band when inclusive, else in the next. */
    static int band(double v, double[] tops, boolean inclusive) {
        int b = 1;
        for (double t : tops) {
            b += inclusive ? (v > t ? 1 : 0) : (v >= t ? 1 : 0);
        }
        return b;
    }

    static boolean is(String want, Object actual) {
        return StubServer.all(want) || want.equals(String.valueOf(actual));
    }

    static List<JsonObject> houses(StubServer s, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list("houses")) {
            JsonObject h = e.getAsJsonObject();
            if (is(p.get("district_id"), StubServer.str(h, "district_id")) && is(p.get("plate_id"), StubServer.str(h, "plate_id"))
                    && is(p.get("loop_id"), StubServer.str(h, "loop_id")) && is(p.get("house_type_id"), StubServer.str(h, "house_type_id"))
                    && is(p.get("house_type_plus_id"), StubServer.str(h, "house_type_plus_id"))
                    && is(p.get("volume_rate_id"), band(StubServer.num(h, "volume_rate"), RATE_TOPS, false))) {
                rows.add(h);
            }
        }
        return rows;
    }

    static List<Deal> deals(StubServer s, Map<String, String> p, List<JsonObject> houses) {
        List<Deal> rows = new ArrayList<>();
        JsonArray all = s.list("deals"), ages = s.list("buyer_ages");
        for (int i = 0; i < all.size(); i++) {
            JsonObject o = all.get(i).getAsJsonObject();
            Deal d = new Deal();
            d.house = s.find("houses", StubServer.str(o, "h"));
            d.area = StubServer.num(o, "area");
            d.total = d.area * StubServer.num(o, "price") / 10000;
            d.age = ages.get(i).getAsInt();
            d.first = MarketApi.firstHand(d.house);
            if (houses.contains(d.house) && StubServer.inPeriod(p, StubServer.date(o))
                    && is(p.get("area_type_id"), band(d.area, AREA_TOPS, true))
                    && is(p.get("total_price_type_id"), band(d.total, PRICE_TOPS, false))) {
                rows.add(d);
            }
        }
        return rows;
    }

    static List<Deal> hand(List<Deal> deals, boolean first) {
        List<Deal> rows = new ArrayList<>();
        for (Deal d : deals) {
            if (d.first == first) {
                rows.add(d);
            }
        }
        return rows;
    }

    static String fmt(double v) {
        return String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    /** {max house name, max, min house name, min, avg} of a figure; empty texts without deals. */
    static String[] stats(List<Deal> deals, ToDoubleFunction<Deal> f) {
        if (deals.isEmpty()) {
            return new String[] {"", "", "", "", ""};
        }
        Deal max = deals.get(0), min = max;
        double sum = 0;
        for (Deal d : deals) {
            max = f.applyAsDouble(d) > f.applyAsDouble(max) ? d : max;
            min = f.applyAsDouble(d) < f.applyAsDouble(min) ? d : min;
            sum += f.applyAsDouble(d);
        }
        return new String[] {StubServer.str(max.house, "name"), fmt(f.applyAsDouble(max)), StubServer.str(min.house, "name"),
                fmt(f.applyAsDouble(min)), fmt(sum / deals.size())};
    }

    /** Puts the stats under keys with a prefix and a middle part ("f_max_area_house_name", "max_total_price"...). */
    static Map<String, Object> put(Map<String, Object> row, String pre, String what, String[] st) {
        row.put(pre + "max_" + what + "_house_name", st[0]);
        row.put(pre + "max_" + what, st[1]);
        row.put(pre + "min_" + what + "_house_name", st[2]);
        row.put(pre + "min_" + what, st[3]);
        row.put(pre + "avg_" + what, st[4]);
        return row;
    }

    /** The three most frequent bands, most first (ties by band), as {band, count}. */
    static List<int[]> top3(List<Deal> deals, ToIntFunction<Deal> band) {
        int[] counts = new int[12];
        for (Deal d : deals) {
            counts[band.applyAsInt(d)]++;
        }
        List<int[]> rows = new ArrayList<>();
        for (int b = 0; b < counts.length; b++) {
            if (counts[b] > 0) {
                rows.add(new int[] {b, counts[b]});
            }
        }
        rows.sort((a, c) -> c[1] - a[1]);
        return rows.subList(0, Math.min(3, rows.size()));
    }

    static String pct(int part, int whole) {
        return whole == 0 ? "0%" : Math.round(100.0 * part / whole) + "%";
    }

    static int areaBand(Deal d) {
        return band(d.area, AREA_TOPS, true);
    }

    static int ageBand(Deal d) {
        return band(d.age, AGE_TOPS, false);
    }

    static void register(final StubServer s) {
        s.on("design_head", p -> {
            List<JsonObject> houses = houses(s, p);
            List<Deal> deals = deals(s, p, houses);
            List<JsonObject> sold = new ArrayList<>();
            double area = 0, total = 0;
            for (Deal d : deals) {
                area += d.area;
                total += d.total;
                if (!sold.contains(d.house)) {
                    sold.add(d.house);
                }
            }
            return StubServer.ok(MarketApi.row("house_count", String.valueOf(houses.size()), "avg_house_count", String.valueOf(deals.size()),
                    "selling_rate", pct(sold.size(), houses.size()), "sum_area", fmt(area), "sum_total_price", fmt(total),
                    "avg_price", area == 0 ? "0" : String.valueOf(Math.round(total * 10000 / area))));
        });
        s.on("design_area", p -> {
            List<Deal> deals = deals(s, p, houses(s, p)), first = hand(deals, true);
            List<Map<String, Object>> rank = new ArrayList<>();
            for (int[] b : top3(first, DesignApi::areaBand)) {
                rank.add(MarketApi.row("area_type", AREAS[b[0]], "sale_count", String.valueOf(b[1])));
            }
            Map<String, Object> f = put(new LinkedHashMap<>(), "", "area", stats(first, d -> d.area));
            f.put("area_type_rank", rank);
            return StubServer.ok(MarketApi.row("first_house", f, "second_house", put(new LinkedHashMap<>(), "", "area", stats(hand(deals, false), d -> d.area))));
        });
        s.on("design_total_price", p -> {
            List<Deal> deals = deals(s, p, houses(s, p));
            return StubServer.ok(MarketApi.row("first_house", put(new LinkedHashMap<>(), "", "total_price", stats(hand(deals, true), d -> d.total)),
                    "second_house", put(new LinkedHashMap<>(), "", "total_price", stats(hand(deals, false), d -> d.total))));
        });
        s.on("design_age", p -> {
            List<Deal> deals = deals(s, p, houses(s, p));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int[] b : top3(deals, DesignApi::ageBand)) {
                rows.add(MarketApi.row("agetype", AGES[b[0]], "s_age_bl", pct(b[1], deals.size())));
            }
            return StubServer.ok(rows);
        });
        s.on("get_desgin_top", p -> {
            List<Deal> deals = deals(s, p, houses(s, p)), first = hand(deals, true), second = hand(deals, false);
            List<int[]> fAreas = top3(first, DesignApi::areaBand), sAreas = top3(second, DesignApi::areaBand), ages = top3(deals, DesignApi::ageBand);
            List<Map<String, Object>> areaTop = new ArrayList<>(), ageTop = new ArrayList<>();
            for (int[] b : fAreas) {
                areaTop.add(MarketApi.row("area_type", AREAS[b[0]], "bili", pct(b[1], first.size())));
            }
            for (int[] b : ages) {
                ageTop.add(MarketApi.row("age_type", AGES[b[0]], "bili", pct(b[1], deals.size())));
            }
            Map<String, Object> area = put(put(new LinkedHashMap<>(), "f_", "area", stats(first, d -> d.area)), "s_", "area", stats(second, d -> d.area));
            Map<String, Object> price = put(put(new LinkedHashMap<>(), "f_", "price", stats(first, d -> d.total)), "s_", "price", stats(second, d -> d.total));
            return StubServer.ok(MarketApi.row("f_area_type", fAreas.isEmpty() ? "" : AREAS[fAreas.get(0)[0]],
                    "s_area_type", sAreas.isEmpty() ? "" : AREAS[sAreas.get(0)[0]], "age_type", ages.isEmpty() ? "" : AGES[ages.get(0)[0]],
                    "arr_area_result", area, "arr_area_topN", areaTop, "arr_age_topN", ageTop, "arr_price_result", price));
        });
    }
}
