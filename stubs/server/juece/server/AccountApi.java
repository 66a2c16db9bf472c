/* Stand-in backend: registration, login, password, device binding and access checks (see StubServer). */
package juece.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Random;

final class AccountApi {
    static void register(final StubServer s) {
        houseList(s);
        collections(s);
        notes(s);
        pay(s);
        s.on("registration_insert", p -> {
            if (s.accountByMobile(p.get("mobile")) != null) {
                return StubServer.reply("0", "该手机号已注册", "");
            }
            StubServer.Account a = new StubServer.Account();
            a.id = s.accounts.size() + 1;
            a.mobile = p.get("mobile");
            a.password = p.get("password");
            a.name = p.get("username");
            a.company = p.get("company_name");
            a.invitationCode = p.get("invitation_code");
            a.device = p.get("mobile_mark");
            s.accounts.put(String.valueOf(a.id), a);
            return StubServer.ok(customer(a));
        });
        s.on("registration_login", p -> {
            StubServer.Account a = s.accountByMobile(p.get("mobile"));
            if (a == null || !a.password.equals(p.get("password"))) {
                return StubServer.reply("0", "手机号或密码错误", "");
            }
            return StubServer.reply("1", "登录成功", customer(a));
        });
        s.on("registration_get_pwd", p -> {
            StubServer.Account a = s.accountByMobile(p.get("mobile"));
            if (a == null) {
                return StubServer.reply("0", "该手机号还没有注册", "");
            }
            a.password = String.format("%06d", new Random().nextInt(1000000));
            System.out.println("SMS to " + a.mobile + ": 新密码 " + a.password);
            return StubServer.ok("");
        });
        s.on("registration_update", p -> {
            if (p.containsKey("original_password")) {
                StubServer.Account a = s.accountByMobile(p.get("mobile"));
                if (a == null || !a.password.equals(p.get("original_password"))) {
                    return StubServer.reply("0", "旧密码错误", "");
                }
                a.password = p.get("password");
                return StubServer.ok("");
            }
            StubServer.Account a = s.account(p.get("registration_id"));
            if (a == null) {
                return StubServer.reply("0", "用户不存在", "");
            }
            a.name = p.get("name");
            a.houseId = p.get("house_id");
            a.houseName = a.houseId == null || s.find("houses", a.houseId) == null ? null : StubServer.str(s.find("houses", a.houseId), "name");
            a.positionId = Integer.parseInt(p.get("position_id"));
            return StubServer.ok(customer(a));
        });
        s.on("registration_token_bind", p -> {
            StubServer.Account a = s.accountByMobile(p.get("mobile"));
            if (a == null) {
                return StubServer.reply("0", "用户不存在", "");
            }
            a.device = p.get("mobile_mark");
            return StubServer.ok("");
        });
        s.on("registration_canuse", p -> {
            StubServer.Account a = s.account(p.get("registration_id"));
            if (a == null) {
                return StubServer.reply("0", "用户不存在", "");
            }
            if ("1".equals(p.get("canuse_type"))) {
                return a.paid ? StubServer.ok("") : StubServer.reply("0", "您还没有购买专业版", "");
            }
            return a.device != null && a.device.equals(p.get("mobile_mark")) ? StubServer.ok("") : StubServer.reply("-2", "没有绑定手机", "");
        });
    }

    /** Saved searches ("收藏"), kept per device (mobile_mark). */
    static void collections(StubServer s) {
        final List<Map<String, Object>> saved = new ArrayList<>();
        s.on("collect_add", p -> {
            saved.add(MarketApi.row("collect_id", String.valueOf(saved.size() + 1), "mobile_mark", p.get("mobile_mark"),
                    "type", Integer.parseInt(p.get("type")), "show_name", p.get("show_name"), "s_term", p.get("s_term"),
                    "district_id", p.get("district_id"), "plate_id", p.get("plate_id")));
            return StubServer.reply("1", "收藏成功", "");
        });
        s.on("collect_list", p -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : saved) {
                if (c.get("mobile_mark") != null && c.get("mobile_mark").equals(p.get("mobile_mark")) && !c.containsKey("cancelled")) {
                    rows.add(c);
                }
            }
            return StubServer.ok(rows);
        });
        s.on("collect_cancel", p -> {
            for (Map<String, Object> c : saved) {
                if (c.get("collect_id").equals(p.get("collect_id")) && !c.containsKey("cancelled")) {
                    c.put("cancelled", true);
                    return StubServer.ok("");
                }
            }
            return StubServer.reply("0", "收藏不存在", "");
        });
    }

    /**
     * Notes (market.json "notes", newest first) go to every account; read state is kept per account.
     * is_show "0": only the unread ones; is_delte "1": all of them, which are then marked read.
     */
    static void notes(StubServer s) {
        final Map<Integer, Set<Integer>> read = new HashMap<>();
        s.on("note_show", p -> {
            StubServer.Account a = s.account(p.get("user_id"));
            if (a == null) {
                return StubServer.reply("0", "用户不存在", "");
            }
            Set<Integer> seen = read.computeIfAbsent(a.id, k -> new HashSet<>());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < s.list("notes").size(); i++) {
                JsonObject n = s.list("notes").get(i).getAsJsonObject();
                if (!"0".equals(p.get("is_show")) || !seen.contains(i)) {
                    rows.add(MarketApi.row("send_note", StubServer.str(n, "note"), "send_time", StubServer.date(n).toString()));
                }
                if ("1".equals(p.get("is_delte"))) {
                    seen.add(i);
                }
            }
            return StubServer.ok(rows);
        });
    }

    /** A Ping++-style charge for the plan (power_type_id 1/2/3) and channel; it never marks the account paid. */
    static void pay(StubServer s) {
        final int[] amounts = {198000, 360000, 680000};
        final String[] plans = {"半年", "一年", "两年"};
        final int[] count = {0};
        s.on("pay", p -> {
            StubServer.Account a = s.account(p.get("registration_id"));
            String plan = p.get("power_type_id") == null ? "" : p.get("power_type_id");
            if (a == null || !plan.matches("[123]") || !("wx".equals(p.get("channel")) || "alipay".equals(p.get("channel")))) {
                return StubServer.reply("0", "支付信息有误", "");
            }
            int i = Integer.parseInt(plan) - 1;
            return StubServer.ok(MarketApi.row("id", String.format("ch_%06d", ++count[0]), "object", "charge", "channel", p.get("channel"),
                    "amount", amounts[i], "currency", "cny", "subject", "专业版" + plans[i], "order_no", a.id + "-" + count[0], "paid", false));
        });
    }

    /** Houses whose name holds the key, twenty a page. */
    static void houseList(StubServer s) {
        s.on("house_list", p -> {
            String key = p.get("key") == null ? "" : p.get("key");
            int page = Integer.parseInt(p.get("p")), size = 20, n = 0;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonElement e : s.list("houses")) {
                JsonObject h = e.getAsJsonObject();
                if (StubServer.str(h, "name").contains(key) && n++ >= (page - 1) * size && rows.size() < size) {
                    rows.add(MarketApi.row("house_id", StubServer.str(h, "id"), "house_name", StubServer.str(h, "name")));
                }
            }
            return StubServer.ok(rows);
        });
    }

    /** The account as the app's Customer reads it; id and registration_id are the same value. */
    static Map<String, Object> customer(StubServer.Account a) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", a.id);
        c.put("registration_id", String.valueOf(a.id));
        c.put("mobile", a.mobile);
        c.put("user_name", a.name);
        c.put("house_id", a.houseId);
        c.put("house_name", a.houseName);
        c.put("position_id", a.positionId);
        return c;
    }
}
