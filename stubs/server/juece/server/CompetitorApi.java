/* Stand-in backend: followed (competitor) houses (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        s.on("competing_house_list_add", p -> {
            StubServer.Account a = s.account(p.get("registration_id"));
            String houseId = p.get("house_id");
            if (a == null || s.find("houses", houseId) == null) {
                return StubServer.reply("0", "楼盘不存在", "");
            } else if (a.followed.contains(houseId)) {
                return StubServer.reply("0", "已经关注了这个楼盘", "");
            } else if (!a.paid && a.followed.size() >= 6) {
                return StubServer.reply("0", "免费用户最多关注6个楼盘", "");
            }
            a.followed.add(houseId);
            return StubServer.ok("");
        });
        s.on("competing_house_list_delete", p -> {
            StubServer.Account a = s.account(p.get("registration_id"));
            if (a == null || !a.followed.remove(p.get("house_id"))) {
                return StubServer.reply("0", "没有关注这个楼盘", "");
            }
            return StubServer.ok("");
        });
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
        LocalDate[] range = range(p);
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

    /** The period's first and last day; to_date 0 (or none) is this month. */
    static LocalDate[] range(Map<String, String> p) {
        LocalDate today = LocalDate.now();
        String toDate = p.get("to_date") == null ? "" : p.get("to_date");
        switch (toDate) {
            case "2":
                return new LocalDate[]{today.withDayOfMonth(1).minusMonths(2), today};
            case "3":
                return new LocalDate[]{today.withDayOfMonth(1).minusMonths(5), today};
            case "4":
                return new LocalDate[]{LocalDate.parse(p.get("time1")), LocalDate.parse(p.get("time2"))};
            default:
                return new LocalDate[]{today.withDayOfMonth(1), today};
        }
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
