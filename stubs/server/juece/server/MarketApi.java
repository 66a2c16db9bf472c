/* Stand-in backend: districts, plates and the marketing figures (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    }

    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
