/* Stand-in backend: the rankings (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RankApi {
    /** What rank_type 1..8 groups the deals by: a list in market.json or a band. */
    static final String[] KINDS = {"house", "house", "house", "district", "plate", "loop", "total_price_type", "area_type"};
    static final String[] PRICE_NAMES = {"300万以下", "300-500万", "500-800万", "800-1500万", "1500万以上"},
            AREA_NAMES = {"65以下", "66-80", "81-100", "101-125", "126-150", "151-180", "181-220", "221-300", "300以上"};

    static void register(final StubServer s) {
        // The period's deals that pass the filters, grouped by kind and ranked by units sold (kind 2
        // by amount, kind 3 by area); hb is the change against the period of equal length before.
        s.on("ranking", p -> {
            int kind = Integer.parseInt(p.get("rank_type")), m = kind == 2 ? 1 : kind == 3 ? 2 : 0;
            LocalDate[] r = StubServer.range(p);
            long days = ChronoUnit.DAYS.between(r[0], r[1]) + 1;
            Map<String, double[]> now = sums(s, p, kind, r[0], r[1]), before = sums(s, p, kind, r[0].minusDays(days), r[0].minusDays(1));
            double total = 0;
            for (double[] v : now.values()) {
                total += v[m];
            }
            List<String> ids = new ArrayList<>(now.keySet());
            ids.sort((x, y) -> Double.compare(now.get(y)[m], now.get(x)[m]));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : ids) {
                double[] v = now.get(id), b = before.get(id);
                String k = KINDS[kind - 1];
                Map<String, Object> row = MarketApi.row(k + "_id", id, k + "_name", name(s, kind, id), "nums", String.valueOf((int) v[0]),
                        "hb", b == null || b[m] == 0 ? "-" : String.format("%.1f%%", (v[m] - b[m]) * 100 / b[m]),
                        "zb", String.format("%.1f%%", v[m] * 100 / total),
                        "sum_area", String.format("%.1f", v[2]), "sum_price", String.format("%.1f", v[1]));
                if (kind == 5) {
                    row.put("district_id", StubServer.str(s.find("plates", id), "district_id"));
                }
                rows.add(row);
            }
            return StubServer.ok(rows);
        });
    }

    /** Units, amount (万元) and area of the filtered deals between two days, by group id. */
    static Map<String, double[]> sums(StubServer s, Map<String, String> p, int kind, LocalDate from, LocalDate to) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (JsonElement e : s.list("deals")) {
            JsonObject d = e.getAsJsonObject(), h = s.find("houses", StubServer.str(d, "h"));
            double area = StubServer.num(d, "area"), amount = area * StubServer.num(d, "price") / 10000;
            String[] ids = {StubServer.str(h, "id"), StubServer.str(h, "id"), StubServer.str(h, "id"), StubServer.str(h, "district_id"),
                    StubServer.str(h, "plate_id"), StubServer.str(h, "loop_id"),
                    String.valueOf(MarketApi.band(MarketApi.TOTAL, amount)), String.valueOf(MarketApi.band(MarketApi.AREA, area))};
            LocalDate date = StubServer.date(d);
            boolean in = !date.isBefore(from) && !date.isAfter(to);
            for (int i = 3; i < 8; i++) {
                String want = p.get(KINDS[i] + "_id");
                in &= StubServer.all(want) || want.equals(ids[i]);
            }
            if (in) {
                double[] v = sums.computeIfAbsent(ids[kind - 1], k -> new double[3]);
                v[0]++;
                v[1] += amount;
                v[2] += area;
            }
        }
        return sums;
    }

    static String name(StubServer s, int kind, String id) {
        return kind == 7 ? PRICE_NAMES[Integer.parseInt(id) - 1] : kind == 8 ? AREA_NAMES[Integer.parseInt(id) - 1]
                : StubServer.str(s.find(KINDS[kind - 1] + "s", id), "name");
    }
}
