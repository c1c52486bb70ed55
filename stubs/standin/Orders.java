// Stand-in for the platform server's order paths (order/...; see SdkApi): an order is created for
// the logged-in user, confirmed for a pay way (which gives its uuid, the id the store purchase
// carries as obfuscatedProfileId), then verified with the store's purchase data: the purchase must
// be that order's product and completed; the first verify delivers (first_deal), later ones do not.
// The product list names each game product ordered so far (the store product has the same id).
package standin;

import static standin.SdkApi.need;
import static standin.SdkApi.str;
import static standin.SdkApi.user;
import static standin.Standin.map;
import static standin.Standin.obj;
import static standin.Standin.table;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Orders {

    private Orders() {
    }

    static Object answer(Https.Req req, String path, Map<String, Object> p, String base) {
        switch (path) {
            case "order/create": {
                Map<String, Object> a = user(req);
                String product = need(p, "product_id"), money = need(p, "dmoney");
                if (!(Double.parseDouble(money) > 0)) {
                    throw new SdkApi.Fail(SdkApi.BAD_PARAM, "invalid amount");
                }
                String moid = "M" + (System.currentTimeMillis() * 100 + table("orders").size() % 100);
                String currency = currency(str(p, "country_code"));
                Map<String, Object> order = Standin.copy(p);
                order.putAll(obj("moid", moid, "uid", a.get("uid"), "currency", currency, "product", product));
                table("orders").put(moid, order);
                table("products").putIfAbsent(product, product);
                Map<String, Object> settings = table("settings");
                return obj("moid", moid, "game_product", obj("money", money, "curreny", currency),
                        "ps", obj("toggle", settings.getOrDefault("toggle", false), "gp_disable",
                                settings.getOrDefault("gp_disable", false), "url", base + "/page/inline_pay"));
            }
            case "order/confirm": {
                Map<String, Object> order = order(user(req), need(p, "moid"));
                String uuid = (String) order.computeIfAbsent("uuid", k -> UUID.randomUUID().toString().replace("-", ""));
                table("uuids").put(uuid, order.get("moid"));
                order.put("pway", need(p, "pway"));
                return obj("uuid", uuid, "pay_channel_product_id", table("products").get(order.get("product")),
                        "pay_channel_product_money", Double.parseDouble((String) order.get("dmoney")),
                        "pay_channel_product_currency", order.get("currency"), "pay_channel_rsp", obj());
            }
            case "order/search": {
                user(req);
                Map<String, Object> purchase = purchase(need(p, "verify"));
                Object uuid = purchase.get("obfuscatedProfileId");
                if (uuid == null || !table("uuids").containsKey(uuid)) {
                    uuid = table("purchases").get(String.valueOf(purchase.get("purchaseToken")));
                }
                if (uuid == null) {
                    throw new SdkApi.Fail(SdkApi.NO_ORDER, "order not found");
                }
                return obj("uuid", uuid);
            }
            case "order/google_points_order_create": {
                Map<String, Object> a = user(req);
                String product = need(p, "pay_product_id"), uuid = UUID.randomUUID().toString().replace("-", "");
                String moid = "G" + uuid.substring(0, 12);
                Map<String, Object> order = Standin.copy(p);
                order.putAll(obj("moid", moid, "uid", a.get("uid"), "uuid", uuid, "product", product, "dmoney", "0",
                        "currency", currency(str(p, "country_code"))));
                table("orders").put(moid, order);
                table("uuids").put(uuid, moid);
                table("products").putIfAbsent(product, product);
                return obj("uuid", uuid, "pay_channel_product_id", product);
            }
            case "order/pay_app_product/list": {
                List<Object> list = new ArrayList<>();
                table("products").forEach((game, pay) -> list.add(obj("pay_product_id", pay, "game_product_id", game)));
                return obj("pay_app_product_list", list);
            }
            case "order/payway/list":
                return obj("list", SdkApi.list(obj("pway", "googlepay", "name", "Google Play")));
            default:
                if (path.startsWith("order/verify/")) {
                    return verify(user(req), p);
                }
                throw new SdkApi.Fail(404, "no such api", 404);
        }
    }

    private static Object verify(Map<String, Object> a, Map<String, Object> p) {
        Object moid = table("uuids").get(need(p, "uuid"));
        Map<String, Object> order = order(a, moid == null ? "" : (String) moid);
        Map<String, Object> purchase = purchase(need(p, "verify"));
        Object profile = purchase.get("obfuscatedProfileId"), product = purchase.get("productId");
        if (product == null && purchase.get("productIds") instanceof List) {
            product = ((List<?>) purchase.get("productIds")).get(0);
        }
        if (profile != null && !profile.equals(order.get("uuid")) || !String.valueOf(product).equals(table("products").get(order.get("product")))) {
            throw new SdkApi.Fail(SdkApi.BAD_PURCHASE, "the purchase is not this order's");
        }
        Object state = purchase.get("purchaseState");
        if (state instanceof Double && (Double) state != 0) {
            throw new SdkApi.Fail(SdkApi.BAD_PURCHASE, "the purchase is not completed");
        }
        table("purchases").put(String.valueOf(purchase.get("purchaseToken")), order.get("uuid"));
        boolean first = order.putIfAbsent("delivered", System.currentTimeMillis()) == null;
        order.put("month", YearMonth.now().toString());
        return obj("first_deal", first);
    }

    private static Map<String, Object> order(Map<String, Object> a, String moid) {
        Map<String, Object> order = map(table("orders").get(moid));
        if (order == null || !a.get("uid").equals(order.get("uid"))) {
            throw new SdkApi.Fail(SdkApi.NO_ORDER, "order not found");
        }
        return order;
    }

    /** The store purchase's fields, found in the verify token however deep (JSON, or Base64 JSON). */
    private static Map<String, Object> purchase(String verify) {
        Map<String, Object> found = new ConcurrentHashMap<>();
        collect(parse(verify), found);
        if (found.isEmpty()) {
            throw new SdkApi.Fail(SdkApi.BAD_PURCHASE, "invalid purchase data");
        }
        return found;
    }

    private static Object parse(String text) {
        for (String candidate : new String[]{text, decode(text)}) {
            if (candidate != null && candidate.trim().startsWith("{")) {
                try {
                    return Standin.GSON.fromJson(candidate, Map.class);
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return new String(Base64.getDecoder().decode(text.trim()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static void collect(Object node, Map<String, Object> found) {
        if (node instanceof Map) {
            map(node).forEach((k, v) -> {
                if (v instanceof String && parse((String) v) != null) {
                    collect(parse((String) v), found);
                } else if (v != null) {
                    found.putIfAbsent(k, v);
                    collect(v, found);
                }
            });
        } else if (node instanceof List) {
            ((List<?>) node).forEach(v -> collect(v, found));
        }
    }

    private static String currency(String country) {
        switch (String.valueOf(country).toUpperCase(Locale.ROOT)) {
            case "KR":
                return "KRW";
            case "JP":
                return "JPY";
            case "HK":
                return "HKD";
            case "TW":
                return "TWD";
            default:
                return "USD";
        }
    }
}
