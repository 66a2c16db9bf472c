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
    }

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
