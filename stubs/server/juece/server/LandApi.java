/* Stand-in backend: land blocks ("blocks" in market.json) and the new-house supply (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static juece.server.MarketApi.row;
import static juece.server.StubServer.all;
import static juece.server.StubServer.num;
import static juece.server.StubServer.str;

/**
 * A block: id, name, district_id, plate_id, use (1 住宅 2 商业 3 办公 4 商办 5 商住 6 住办 7 综合), m/d (the
 * announcement date), area (㎡), start (starting price, 万元), deal (deal price, 万元; 0 not yet sold), video.
 */
final class LandApi {
    /** House uses (house_type_plus_id) that each land use covers, for the new-house supply. */
    private static final String[] HOUSE_USES = {"", "1", "2", "3", "23", "12", "13", "1234"};

    static void register(final StubServer s) {
        s.on("block_date", p -> {
            TreeSet<YearMonth> months = new TreeSet<>();
            for (JsonElement e : s.list("blocks")) {
                months.add(YearMonth.from(StubServer.date(e.getAsJsonObject())));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (YearMonth m : months) {
                rows.add(row("year", String.valueOf(m.getYear()), "month", String.valueOf(m.getMonthValue())));
            }
            return StubServer.ok(rows);
        });
        // By year and month when "year" is sent, else by district and plate (newest first).
        s.on("block_list", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonObject b : blocks(s, p)) {
                LocalDate date = StubServer.date(b);
                if (!p.containsKey("year") || String.valueOf(date.getYear()).equals(p.get("year"))
                        && String.valueOf(date.getMonthValue()).equals(p.get("month"))) {
                    rows.add(row("block_id", str(b, "id"), "block_name", str(b, "name"), "date", date.toString(),
                            "quote_date", date.toString(), "plate_name", plateName(s, b), "video_url", str(b, "video")));
                }
            }
            rows.sort((a, b) -> ((String) b.get("date")).compareTo((String) a.get("date")));
            return StubServer.ok(rows);
        });
        s.on("block_detail", p -> {
            JsonObject b = s.find("blocks", p.get("block_id"));
            if (b == null) {
                return StubServer.reply("0", "地块不存在", "");
            }
            return StubServer.ok(row("block_id", (int) num(b, "id"), "block_name", str(b, "name"),
                    "district_id", (int) num(b, "district_id"), "plate_id", (int) num(b, "plate_id"), "plate_name", plateName(s, b),
                    "video_url", str(b, "video"), "accept_bid_apply_etime", StubServer.date(b).plusDays(20) + " 17:00:00"));
        });
        s.on("block_head", p -> {
            long area = 0, price = 0, sold = 0;
            List<JsonObject> blocks = inPeriod(s, p);
            for (JsonObject b : blocks) {
                area += (long) num(b, "area");
                price += (long) num(b, "start");
                sold += num(b, "deal") > 0 ? 1 : 0;
            }
            return StubServer.ok(row("sum_sell_area", area, "sum_sell_price", price, "all_count", blocks.size(), "sell_count", sold));
        });
        // The plates with the most sold, by deal price and by sold area, three each.
        s.on("block_land", p -> {
            Map<String, long[]> plates = new LinkedHashMap<>();
            for (JsonObject b : inPeriod(s, p)) {
                if (num(b, "deal") > 0) {
                    long[] sums = plates.computeIfAbsent(plateName(s, b), k -> new long[2]);
                    sums[0] += (long) num(b, "deal");
                    sums[1] += (long) num(b, "area");
                }
            }
            return StubServer.ok(row("jy_price", top(plates, 0, "jy_price"), "jy_area", top(plates, 1, "area")));
        });
        // New-house stock of the area and use: units and area supplied less those sold up to the period's end.
        s.on("block_supply_house", p -> {
            String uses = HOUSE_USES[all(p.get("type_id")) ? 7 : Integer.parseInt(p.get("type_id"))];
            return MarketApi.supply(s, p, h -> uses.contains(str(h, "house_type_plus_id")), StubServer.range(p)[1]);
        });
    }

    private static boolean matches(JsonObject o, Map<String, String> p) {
        return (all(p.get("district_id")) || str(o, "district_id").equals(p.get("district_id")))
                && (all(p.get("plate_id")) || str(o, "plate_id").equals(p.get("plate_id")));
    }

    /** The blocks of the request's district, plate and use (type_id). */
    private static List<JsonObject> blocks(StubServer s, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.list("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (matches(b, p) && (all(p.get("type_id")) || str(b, "use").equals(p.get("type_id")))) {
                rows.add(b);
            }
        }
        return rows;
    }

    private static List<JsonObject> inPeriod(StubServer s, Map<String, String> p) {
        List<JsonObject> rows = blocks(s, p);
        rows.removeIf(b -> !StubServer.inPeriod(p, StubServer.date(b)));
        return rows;
    }

    private static String plateName(StubServer s, JsonObject b) {
        return str(s.find("plates", str(b, "plate_id")), "name");
    }

    /** The three names with the largest sums[i], largest first, as rows {jy_name, key}. */
    private static List<Map<String, Object>> top(Map<String, long[]> sums, int i, String key) {
        List<Map.Entry<String, long[]>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue()[i], a.getValue()[i]));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, long[]> e : entries.subList(0, Math.min(3, entries.size()))) {
            rows.add(row("jy_name", e.getKey(), key, e.getValue()[i]));
        }
        return rows;
    }
}
