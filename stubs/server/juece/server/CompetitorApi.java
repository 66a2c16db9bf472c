/* Stand-in backend: followed (competitor) houses (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CompetitorApi {
    static void register(final StubServer s) {
        s.on("competing_house_list", p -> {
            StubServer.Account a = s.account(p.get("registration_id"));
            if (a == null) {
                return StubServer.reply("0", "用户不存在", new ArrayList<>());
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String houseId : a.followed) {
                rows.add(followedRow(s, p, houseId));
            }
            return StubServer.ok(rows);
        });
        s.on("competing_house_list_add", p -> follow(s, s.account(p.get("registration_id")), p.get("house_id")));
        s.on("competing_house_list_delete", p -> unfollow(s.account(p.get("registration_id")), p.get("house_id")));
        s.on("competing_house_deal_list", p -> {
            List<JsonObject> deals = new ArrayList<>();
            for (JsonElement e : s.list("deals")) {
                if (StubServer.str(e.getAsJsonObject(), "h").equals(p.get("house_id"))) {
                    deals.add(e.getAsJsonObject());
                }
            }
            deals.sort((x, y) -> StubServer.date(y).compareTo(StubServer.date(x)));
            int page = Integer.parseInt(p.get("p")), size = 10;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonObject d : deals.subList(Math.min(deals.size(), (page - 1) * size), Math.min(deals.size(), page * size))) {
                rows.add(dealRow(s, d));
            }
            return StubServer.ok(rows);
        });
        // Each house's share of its deals in time1..time2 per area, floor or price band (compare_type
        // 1, 2, 3); when neither house sold anything there are no bands and the chart says so.
        s.on("competing_house_compare", p -> {
            p.put("to_date", "4");
            String type = p.get("compare_type");
            String field = "1".equals(type) ? "area" : "2".equals(type) ? "floor" : "price";
            double[] bounds = "area".equals(field) ? AREAS : "floor".equals(field) ? FLOORS : PRICES;
            int[] one = bands(s, p, p.get("house_id1"), field, bounds), two = bands(s, p, p.get("house_id2"), field, bounds);
            int n = one[0] + two[0] == 0 ? 0 : bounds.length - 1;
            List<Map<String, Object>> rows = new ArrayList<>(), rows1 = new ArrayList<>(), rows2 = new ArrayList<>();
            for (int i = 1; i <= n; i++) {
                String name = "floor".equals(field) ? (int) bounds[i - 1] + 1 + "-" + (int) bounds[i] + "层" : (int) bounds[i - 1] + "-" + (int) bounds[i];
                rows.add(MarketApi.row(field + "_name", name, "bl", share(one, i), "compare_bl", share(two, i), "count", one[i], "compare_count", two[i]));
                rows1.add(MarketApi.row("hot_price_name", name, "bl", share(one, i), "nums", one[i]));
                rows2.add(MarketApi.row("hot_price_name", name, "bl", share(two, i), "nums", two[i]));
            }
            return StubServer.ok("3".equals(type) ? MarketApi.row("house1_price", rows1, "house2_price", rows2) : rows);
        });
        // HouseListActivity's calls and the ranking detail's add: the same followed list, found by the
        // device or by user_id.
        s.on("get_house_collect", p -> {
            StubServer.Account a = byDevice(s, p.get("mobile_mark"));
            if (a == null) {
                return StubServer.reply("0", "没有绑定手机", new ArrayList<>());
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String houseId : a.followed) {
                rows.add(MarketApi.row("id", houseId, "house_id", houseId, "house_name", StubServer.str(s.find("houses", houseId), "name")));
            }
            return StubServer.ok(rows);
        });
        s.on("add_new_house_collect", p -> follow(s, s.account(p.get("user_id")), p.get("house_id")));
        s.on("delete_house_collect", p -> unfollow(s.account(p.get("user_id")), p.get("id")));
        s.on("add_sort_collect", p -> {
            StubServer.Account a = byDevice(s, p.get("mobile_mark"));
            if (a == null) {
                return StubServer.reply("0", "没有绑定手机", "");
            }
            a.followed.clear();
            for (JsonElement e : JsonParser.parseString(p.get("house_list")).getAsJsonArray()) {
                a.followed.add(StubServer.str(e.getAsJsonObject(), "id"));
            }
            return StubServer.ok("");
        });
    }

    /** The account this device was bound to last (the latest of those naming it). */
    static StubServer.Account byDevice(StubServer s, String device) {
        StubServer.Account found = null;
        for (StubServer.Account a : s.accounts.values()) {
            found = device != null && device.equals(a.device) ? a : found;
        }
        return found;
    }

    static final double[] AREAS = {0, 90, 120, 144, 180, 240}, FLOORS = {0, 6, 12, 18, 24, 33}, PRICES = {0, 10000, 15000, 20000, 25000, 30000};

    /** A house's units sold in the period: [0] all, [i] those with bounds[i-1] < field <= bounds[i]. */
    static int[] bands(StubServer s, Map<String, String> p, String houseId, String field, double[] bounds) {
        int[] counts = new int[bounds.length];
        for (JsonElement e : s.list("deals")) {
            JsonObject d = e.getAsJsonObject();
            if (!StubServer.str(d, "h").equals(houseId) || !StubServer.inPeriod(p, StubServer.date(d))) {
                continue;
            }
            for (int i = 1; i < bounds.length; i++) {
                if (StubServer.num(d, field) > bounds[i - 1] && StubServer.num(d, field) <= bounds[i]) {
                    counts[0]++;
                    counts[i]++;
                }
            }
        }
        return counts;
    }

    /** Percent of the house's units in band i, whole. */
    static int share(int[] counts, int i) {
        return counts[0] == 0 ? 0 : Math.round(counts[i] * 100f / counts[0]);
    }

    /** A deal as the deal lists show it. */
    static Map<String, Object> dealRow(StubServer s, JsonObject d) {
        JsonObject house = s.find("houses", StubServer.str(d, "h"));
        double area = StubServer.num(d, "area"), price = StubServer.num(d, "price");
        return MarketApi.row("deal_address", StubServer.str(house, "name") + StubServer.str(d, "bld") + StubServer.str(d, "unit"),
                "room_type", ROOMS[(int) StubServer.num(d, "room")] + "室",
                "house_type", HOUSE_TYPES.getOrDefault(StubServer.str(house, "house_type_id"), "公寓"),
                "area", String.valueOf(area),
                "total_price", String.format("%.1f", area * price / 10000),
                "price", String.valueOf((long) price),
                "cj_date", StubServer.date(d).toString());
    }

    static final String[] ROOMS = {"零", "一", "二", "三", "四", "五"};
    static final Map<String, String> HOUSE_TYPES = Map.of("1", "公寓", "11", "别墅", "2", "联排", "3", "独栋", "5", "双拼");

    /** One followed house for the period: units sold, average price, and whether it rose against the period before. */
    static Map<String, Object> followedRow(StubServer s, Map<String, String> p, String houseId) {
        LocalDate[] range = StubServer.range(p);
        long days = ChronoUnit.DAYS.between(range[0], range[1]) + 1;
        double[] now = dealStats(s, houseId, range[0], range[1]);
        double[] before = dealStats(s, houseId, range[0].minusDays(days), range[0].minusDays(1));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("house_id", houseId);
        row.put("house_name", StubServer.str(s.find("houses", houseId), "name"));
        row.put("house_count", String.valueOf((int) now[0]));
        row.put("bl", String.valueOf(Math.round(now[1])));
        row.put("zf", now[1] > before[1] ? 1 : 0);
        return row;
    }

    /** Follows the house; refused when it is unknown, already followed, or a free account's seventh. */
    private static Map<String, Object> follow(StubServer s, StubServer.Account a, String houseId) {
        if (a == null || s.find("houses", houseId) == null) {
            return StubServer.reply("0", "楼盘不存在", "");
        } else if (a.followed.contains(houseId)) {
            return StubServer.reply("0", "已经关注了这个楼盘", "");
        } else if (!a.paid && a.followed.size() >= 6) {
            return StubServer.reply("0", "免费用户最多关注6个楼盘", "");
        }
        a.followed.add(houseId);
        return StubServer.ok("");
    }

    /** Stops following the house; refused when the account does not follow it. */
    private static Map<String, Object> unfollow(StubServer.Account a, String houseId) {
        if (a == null || !a.followed.remove(houseId)) {
            return StubServer.reply("0", "没有关注这个楼盘", "");
        }
        return StubServer.ok("");
    }

    /** Units sold and average unit price of a house's deals between two days. */
    static double[] dealStats(StubServer s, String houseId, LocalDate from, LocalDate to) {
        double count = 0, area = 0, amount = 0;
        for (JsonElement e : s.list("deals")) {
            JsonObject d = e.getAsJsonObject();
            LocalDate date = StubServer.date(d);
            if (StubServer.str(d, "h").equals(houseId) && !date.isBefore(from) && !date.isAfter(to)) {
                count++;
                area += StubServer.num(d, "area");
                amount += StubServer.num(d, "area") * StubServer.num(d, "price");
            }
        }
        return new double[]{count, area == 0 ? 0 : amount / area};
    }
}
