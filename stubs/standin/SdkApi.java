// Stand-in for the SDK's platform server, https://sdk-api.<host>/sdk/v1/... (see Standin). Each
// request is checked as the app signs it (SignInterceptor: Sign = SHA-256(MD5(path + Pid + Gid + token
// + body + app key)) and answered in the envelope the app reads (com.sdk.sq.net.SqRequestCallback):
// {"code": 0, "msg": ..., "data": ...}, any other code being the server's error, signed as
// VerifyRequestInterceptor checks it (Req-Id echoed, Sign = MD5(body + Req-Id + app key)). A
// request whose bearer token is unknown gets HTTP 401. Codes starting with 8 mean banned.
// Also serves plain pages (/page/...) and icons (/static/....png) for the URLs its answers name.
package standin;

import static standin.Standin.map;
import static standin.Standin.obj;
import static standin.Standin.table;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class SdkApi implements Https.Handler {

    /** The key the game was registered with, the one PlatformSdkAdapter hands the SDK. */
    static final String APP_KEY = "YOUR_APP_KEY";

    static final int BAD_PARAM = 10001, BAD_SIGN = 10002, ACCOUNT_EXISTS = 20001, NO_ACCOUNT = 20002,
            WRONG_PASSWORD = 20003, NOT_LOGGED_IN = 20004, BAD_CODE = 20005, ALREADY_BOUND = 20006,
            NOT_BOUND = 20007, LAST_LOGIN_WAY = 20008, NO_ORDER = 30001, BAD_PURCHASE = 30002,
            BANNED = 8001;

    /** An error answer: a server code, or an HTTP status when http is set. */
    static final class Fail extends RuntimeException {
        final int code, http;

        Fail(int code, String msg) {
            this(code, msg, 200);
        }

        Fail(int code, String msg, int http) {
            super(msg);
            this.code = code;
            this.http = http;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The api sections of active/m: section, key, path under /sdk/v1 (or a page). */
    private static final String[] API = ("account register_url user/register,account is_exist_user_files_url user/is_exist_user_files,"
            + "account login_url user/login,account bind_url user/bind,account bind_list_url user/bind/list,"
            + "account unbind_url user/bind/delete,account oauth_login_url user/guest/oauth/login,"
            + "account pgs_login_url user/pgs/login,account pgs_bind_url user/pgs/bind,"
            + "account pgs_check_bind_url user/pgs/check_bind,account guest_register_url user/guest/register,"
            + "account pwd_reset_url user/password/reset,account guest_complete_info_url user/guest/complete_info,"
            + "account phone_area_url platform/config/phone,account send_code_url user/safetyBind/send,"
            + "account verify_code_url user/safetyBind/verify,account safety_bind_list_url user/safetyBind/list,"
            + "account safety_bind_url user/safetyBind/bind,account safety_unbind_url user/safetyBind/delete,"
            + "account account_safety_bind_url user/account/safetyBind/list,"
            + "account forget_password_url user/safetyBind/password/reset,payment morder_url order/create,"
            + "payment sorder_url order/confirm,payment order_search_url order/search,"
            + "payment config_age_url platform/config/age,payment userfiles_age_bind_url userfiles/age/bind,"
            + "payment userfiles_recharge_url userfiles/recharge,payment sdk_pay_way_url order/payway/list,"
            + "payment google_point_order_url order/google_points_order_create,"
            + "payment pay_app_products_url order/pay_app_product/list,verify google_verify_url order/verify/googlepay,"
            + "verify onestore_verify_url order/verify/onestore,verify samsung_verify_url order/verify/samsung,"
            + "verify amazon_verify_url order/verify/amazon,verify huawei_verify_url order/verify/huawei,"
            + "verify xiaomi_verify_url order/verify/xiaomi,website role_list_url /page/role_list,"
            + "website official_website_url /page/official,website cancel_website_url /page/account_delete,"
            + "platform activity_sharing_url activity/sharing,platform age_appropriate_url platform/config/age_appropriate,"
            + "platform privacy_protocol_report_url userfiles/agreement/confirm_privacy,"
            + "platform push_protocol_report_url userfiles/agreement/confirm_push,cp sdk_api_convert_url cp/api_forward,"
            + "push firebase_token_bind_url push/firebase/bind,popups active_popups_url popups/active,"
            + "popups login_popups_url popups/login,popups enter_popups_url popups/enter,"
            + "popups order_popups_url popups/order,popups recharge_popups_url popups/recharge,"
            + "float_window get_cfg_url platform/config/float_window,float_window get_red_dot_url common_red_dot/get,"
            + "float_window callback_red_dot_url common_red_dot/callback,report.platform event_report_url report/event").split(",");

    @Override
    public Https.Resp handle(Https.Req req) throws Exception {
        if (req.path.startsWith("/page/")) {
            if (req.path.equals("/page/user_files") && req.query.containsKey("token")) {
                Object uid = table("tokens").get(req.query.get("token"));
                if (uid != null) {
                    map(table("accounts").get(uid)).put("files", true);
                }
            }
            return Standin.page(req);
        }
        if (req.path.startsWith("/static/")) {
            return new Https.Resp(200, "image/png", Standin.png(req.path, 96, 96));
        }
        String reqId = req.header("Req-Id");
        Map<String, Object> envelope;
        int status = 200;
        try {
            Object data;
            synchronized (Standin.STATE) {
                data = answer(req, params(req));
            }
            envelope = obj("code", 0, "msg", "ok", "data", data);
        } catch (Fail f) {
            status = f.http;
            envelope = obj("code", f.code, "msg", f.getMessage());
        }
        Https.Resp resp = new Https.Resp(status, "application/json; charset=utf-8", Standin.json(envelope));
        if (reqId != null) {
            resp.headers.put("Req-Id", reqId);
            resp.headers.put("Sign", Standin.hex("MD5", new String(resp.body, "UTF-8") + reqId + APP_KEY));
        }
        return resp;
    }

    /** The request's parameters: its query, then its JSON or form body. */
    private static Map<String, Object> params(Https.Req req) {
        Map<String, Object> p = new LinkedHashMap<>(req.query);
        String body = req.text().trim();
        if (body.startsWith("{")) {
            p.putAll(map(Standin.GSON.fromJson(body, Map.class)));
        } else {
            Map<String, String> form = new LinkedHashMap<>();
            Https.form(body, form);
            p.putAll(form);
        }
        return p;
    }

    static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? null : v.toString();
    }

    static String need(Map<String, Object> p, String key) {
        String v = str(p, key);
        if (v == null || v.isEmpty()) {
            throw new Fail(BAD_PARAM, "missing " + key);
        }
        return v;
    }

    private static void checkSign(Https.Req req) {
        String token = req.header("Authorization") == null ? "" : req.header("Authorization").replace("Bearer ", "");
        String expected = Standin.hex("SHA-256", Standin.hex("MD5", req.path + req.header("Pid") + req.header("Gid")
                + token + req.text() + APP_KEY));
        if (!expected.equals(req.header("Sign"))) {
            throw new Fail(BAD_SIGN, "sign error");
        }
    }

    static Map<String, Object> user(Https.Req req) {
        String auth = req.header("Authorization");
        if (auth == null || auth.isEmpty()) {
            throw new Fail(NOT_LOGGED_IN, "please log in");
        }
        Object uid = table("tokens").get(auth.replace("Bearer ", ""));
        if (uid == null) {
            throw new Fail(401, "token expired", 401);
        }
        return map(table("accounts").get(uid));
    }

    @SuppressWarnings("unchecked")
    private Object answer(Https.Req req, Map<String, Object> p) throws Exception {
        checkSign(req);
        String base = "https://" + req.host;
        String path = req.path.replaceFirst("^/sdk/v1/", "");
        switch (path) {
            case "active/m":
                if (Standin.table("settings").get("refuse_init") != null) {
                    throw new Fail((Integer) Standin.table("settings").get("refuse_init"), "the game is closed");
                }
                Map<String, Object> api = new LinkedHashMap<>();
                for (String entry : API) {
                    String[] e = entry.split(" ");
                    Map<String, Object> section = api;
                    for (String name : e[0].split("\\.")) {
                        section = map(section.computeIfAbsent(name, k -> new LinkedHashMap<>()));
                    }
                    section.put(e[1], base + (e[2].startsWith("/") ? e[2] : "/sdk/v1/" + e[2]));
                }
                Map<String, Object> game = new LinkedHashMap<>(gameConfig());
                if (Boolean.TRUE.equals(Standin.table("settings").get("pgs_switch"))) {
                    game.put("pgs_switch", obj("enable", true));
                }
                return obj("api", api, "game", game);
            case "active/s":
                return obj("api", obj("user", obj("agreement_url", base + "/page/terms", "privacy_url", base + "/page/privacy",
                                "contact_url", base + "/page/contact", "info_collection_statement", base + "/page/collection")),
                        "announcement", obj("before_login", stored(table("announcements").get("before_login")),
                                "after_login", stored(table("announcements").get("after_login"))),
                        "protocol", obj("version", Standin.table("settings").getOrDefault("privacy_version", 1),
                                "need_resign", Standin.table("settings").containsKey("privacy_version"), "resign_url", base + "/page/privacy"));
            case "user/register": {
                Map<String, Object> a = newAccount("standard", need(p, "uname").toLowerCase(Locale.ROOT), need(p, "hashed_password"));
                a.put("seen", true);
                return obj("uid", a.get("uid"), "uname", a.get("uname"), "token", token(a));
            }
            case "user/login": {
                Object uid = table("unames").get(need(p, "uname").toLowerCase(Locale.ROOT));
                if (uid == null) {
                    throw new Fail(NO_ACCOUNT, "account does not exist");
                }
                Map<String, Object> a = map(table("accounts").get(uid));
                if (!need(p, "hashed_password").equals(a.get("hash"))) {
                    throw new Fail(WRONG_PASSWORD, "wrong password");
                }
                return login(a, obj("uname", a.get("uname")));
            }
            case "user/guest/register": {
                String uname = "guest" + (100000 + RANDOM.nextInt(900000));
                StringBuilder pwd = new StringBuilder("a1");
                while (pwd.length() < 10) {
                    pwd.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(32)));
                }
                Map<String, Object> a = newAccount("guest", uname, PwdHash.of(uname, pwd.toString()));
                a.put("seen", true);
                return obj("uid", a.get("uid"), "token", token(a), "uname", uname, "upwd", pwd.toString(), "hashed_password", a.get("hash"));
            }
            case "user/guest/oauth/login": {
                String type = need(p, "login_type").toLowerCase(Locale.ROOT), key = type + ":" + need(p, "access_token");
                Object uid = table("ext").get(key);
                Map<String, Object> a = uid != null ? map(table("accounts").get(uid)) : newAccount(type, null, null);
                if (uid == null) {
                    table("ext").put(key, a.get("uid"));
                    map(a.get("binds")).put(type, key);
                }
                Map<String, Object> reply = login(a, obj("status", 0, "should_refresh_token", false,
                        "oauth", obj("nickname", type + "_" + a.get("uid"), "avatar", base + "/static/avatar.png")));
                reply.put("uid", Long.parseLong((String) a.get("uid")));
                return reply;
            }
            case "user/pgs/login": {
                Object uid = table("ext").get("pgs:" + need(p, "auth_code"));
                if (uid == null) {
                    return obj("should_login", false);
                }
                Map<String, Object> a = map(table("accounts").get(uid));
                return login(a, obj("should_login", true, "login_type", a.get("type"), "uname", a.get("uname"),
                        "nickname", a.get("type") + "_" + uid));
            }
            case "user/pgs/check_bind": {
                Object uid = table("ext").get("pgs:" + need(p, "auth_code"));
                return obj("is_bind", uid != null, "is_self", uid != null && uid.equals(user(req).get("uid")));
            }
            case "user/pgs/bind":
                return obj("is_first_bind", bind(user(req), "pgs", "pgs:" + need(p, "auth_code")));
            case "user/is_exist_user_files": {
                Object uid = table("tokens").get(need(p, "user_token"));
                if (uid == null) {
                    throw new Fail(401, "token expired", 401);
                }
                return obj("is_exist", Boolean.TRUE.equals(map(table("accounts").get(uid)).get("files")),
                        "user_files_collect_html_url", base + "/page/user_files");
            }
            case "user/bind": {
                String type = need(p, "login_type").toLowerCase(Locale.ROOT);
                if (!bind(user(req), type, type + ":" + need(p, "access_token"))) {
                    throw new Fail(ALREADY_BOUND, "this account is already bound");
                }
                return null;
            }
            case "user/bind/list": {
                List<Object> list = new ArrayList<>();
                Map<String, Object> a = user(req);
                if ("standard".equals(a.get("type"))) {
                    list.add(obj("login_type", "standard", "nickname", a.get("uname")));
                }
                map(a.get("binds")).keySet().forEach(type -> list.add(obj("login_type", type, "nickname", type + "_" + a.get("uid"))));
                return obj("total", list.size(), "list", list);
            }
            case "user/bind/delete": {
                Map<String, Object> a = user(req);
                String type = need(p, "login_type").toLowerCase(Locale.ROOT);
                Map<String, Object> binds = map(a.get("binds"));
                if (!binds.containsKey(type)) {
                    throw new Fail(NOT_BOUND, "not bound");
                }
                if (a.get("hash") == null && binds.size() == 1) {
                    throw new Fail(LAST_LOGIN_WAY, "the only way to log in to this account cannot be unbound");
                }
                table("ext").remove(binds.remove(type));
                return null;
            }
            case "user/password/reset": {
                Map<String, Object> a = user(req);
                if (!need(p, "cur_pwd").equals(a.get("hash"))) {
                    throw new Fail(WRONG_PASSWORD, "wrong password");
                }
                a.put("hash", need(p, "new_pwd"));
                return obj("token", token(a));
            }
            case "user/guest/complete_info": {
                Map<String, Object> a = user(req);
                String uname = need(p, "uname").toLowerCase(Locale.ROOT);
                if (table("unames").containsKey(uname)) {
                    throw new Fail(ACCOUNT_EXISTS, "account already exists");
                }
                if (a.get("uname") != null) {
                    table("unames").remove(a.get("uname"));
                }
                table("unames").put(uname, a.get("uid"));
                a.put("uname", uname);
                a.put("hash", need(p, "hashed_password"));
                a.put("type", "standard");
                // the app keeps the token it has (SelfAccountManager.completeInfo reads none back)
                return obj("token", req.header("Authorization").replace("Bearer ", ""));
            }
            case "platform/config/phone": {
                String country = String.valueOf(str(p, "country_code")).toUpperCase(Locale.ROOT);
                List<Object> list = new ArrayList<>();
                String code = "+82";
                for (String c : "KR 82,JP 81,HK 852,TW 886,MO 853,US 1".split(",")) {
                    list.add(obj("phone_code", "+" + c.substring(3), "locale_desc", c.substring(0, 2)));
                    code = c.startsWith(country) ? "+" + c.substring(3) : code;
                }
                return obj("default_phone_code", code, "list", list);
            }
            case "user/safetyBind/send": {
                String scene = need(p, "scene"), type = need(p, "bind_type"), msg = need(p, "bind_msg");
                Object owner = table("safety").get(type + ":" + msg);
                if (!(type.equals("2") ? msg.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : msg.matches("\\+?[0-9-]{6,20}"))) {
                    throw new Fail(BAD_PARAM, type.equals("2") ? "invalid e-mail address" : "invalid phone number");
                }
                Object uid = scene.equals("psw") ? owner : user(req).get("uid");
                if (scene.equals("bind") && owner != null) {
                    throw new Fail(ALREADY_BOUND, "already bound to an account");
                }
                if (!scene.equals("bind") && (owner == null || !owner.equals(uid))) {
                    throw new Fail(NOT_BOUND, "not bound");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                table("codes").put(msg, obj("code", code, "scene", scene, "type", type,
                        "until", System.currentTimeMillis() + 600_000L));
                return null;
            }
            case "user/safetyBind/verify":
                code(p, null, false);
                return null;
            case "user/safetyBind/bind": {
                Map<String, Object> a = user(req);
                String type = code(p, "bind", true);
                if (table("safety").containsKey(type + ":" + str(p, "bind_msg"))) {
                    throw new Fail(ALREADY_BOUND, "already bound to an account");
                }
                table("safety").put(type + ":" + str(p, "bind_msg"), a.get("uid"));
                map(a.get("safety")).put(type, str(p, "bind_msg"));
                return null;
            }
            case "user/safetyBind/delete": {
                Map<String, Object> a = user(req);
                String type = code(p, "unbind", true);
                table("safety").remove(type + ":" + str(p, "bind_msg"));
                map(a.get("safety")).remove(type);
                return null;
            }
            case "user/safetyBind/password/reset": {
                String type = code(p, "psw", true);
                Map<String, Object> a = map(table("accounts").get(table("safety").get(type + ":" + str(p, "bind_msg"))));
                a.put("hash", need(p, "new_pwd"));
                return obj("token", token(a));
            }
            case "user/safetyBind/list":
                return safetyList(user(req), true);
            case "user/account/safetyBind/list": {
                Object uid = table("unames").get(need(p, "uname").toLowerCase(Locale.ROOT));
                if (uid == null) {
                    throw new Fail(NO_ACCOUNT, "account does not exist");
                }
                return safetyList(map(table("accounts").get(uid)), false);
            }
            case "platform/config/age":
                return obj("is_show", "JP".equalsIgnoreCase(str(p, "country_code")), "record_birth_url", base + "/page/record_birth",
                        "record_check_url", base + "/page/record_check", "record_finish_url", base + "/page/record_finish",
                        "recharge_limit_url", base + "/page/recharge_limit", "recharge_tips_url", base + "/page/recharge_tips");
            case "userfiles/age/bind": {
                Map<String, Object> a = user(req);
                String birthday = str(p, "birthday");
                a.put("age", birthday != null ? LocalDate.parse(birthday, java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                        .until(LocalDate.now()).getYears() : Integer.parseInt(need(p, "age")));
                return null;
            }
            case "userfiles/recharge": {
                Map<String, Object> a = user(req);
                if (Boolean.TRUE.equals(Standin.table("settings").get("refuse_recharge"))) {
                    throw new Fail(BAD_PARAM, "recharge records unavailable");
                }
                double sum = 0;
                for (Object o : table("orders").values()) {
                    Map<String, Object> order = map(o);
                    if (a.get("uid").equals(order.get("uid")) && order.containsKey("delivered")
                            && YearMonth.now().toString().equals(order.get("month"))) {
                        sum += Double.parseDouble((String) order.get("dmoney"));
                    }
                }
                Object age = a.get("age");
                return obj("age", age == null ? 0 : age, "is_bind", age != null, "is_limit", false,
                        "recharged_num", String.valueOf((long) sum));
            }
            case "platform/config/age_appropriate": {
                Map<String, Object> config = new LinkedHashMap<>(map(gameConfig().get("age_appropriate_config")));
                config.put("icon", base + "/static/age.png");
                return obj("age_appropriate_config", config);
            }
            case "platform/config/float_window":
                return obj("icon_url", base + "/static/float.png", "is_show", true, "menu", list(
                        obj("title", "Notice", "desc", "notice", "icon_url", base + "/static/notice.png", "open_type", 1,
                                "url", base + "/page/notice", "need_red_dot", 1, "unique_title", "notice", "enter_type", 1),
                        obj("title", "Event", "desc", "event", "icon_url", base + "/static/event.png", "open_type", 4,
                                "url", base + "/page/event", "need_red_dot", 1, "unique_title", "event", "enter_type", 2)));
            case "common_red_dot/get": {
                Map<String, Object> dots = map(table("redDots").computeIfAbsent((String) user(req).get("uid"), k -> new ConcurrentHashMap<>()));
                List<Object> list = new ArrayList<>();
                for (String title : need(p, "red_dot_title").split(",")) {
                    Object n = dots.computeIfAbsent(title, k -> table("redDotDefaults").getOrDefault(k, 1));
                    list.add(obj("red_dot_type", 1, "red_dot_title", title, "num", n));
                }
                return obj("res_data", list);
            }
            case "common_red_dot/callback":
                map(table("redDots").computeIfAbsent((String) user(req).get("uid"), k -> new ConcurrentHashMap<>()))
                        .put(need(p, "red_dot_title"), 0);
                return null;
            case "popups/active":
            case "popups/login":
            case "popups/enter":
            case "popups/order":
            case "popups/recharge": {
                String action = path.equals("popups/login") ? need(p, "action_type") : path.substring(7);
                if (!action.equals("active")) {
                    user(req);
                }
                return obj("popups", stored(table("popups").get(action)));
            }
            case "userfiles/agreement/confirm_privacy":
            case "userfiles/agreement/confirm_push":
            case "push/firebase/bind":
            case "report/event":
                record(path, p);
                return null;
            case "activity/sharing": {
                Map<String, Object> a = user(req);
                record(path, p);
                String key = a.get("uid") + ":" + need(p, "act_id");
                int times = (Integer) table("shares").merge(key, 1, (x, y) -> (Integer) x + (Integer) y);
                return obj("act_id", str(p, "act_id"), "share_way", str(p, "share_way"), "times", times);
            }
            case "cp/api_forward":
                need(p, "api_type");
                return p.containsKey("json_data") ? Standin.GSON.fromJson(str(p, "json_data"), Map.class) : obj();
            default:
                return Orders.answer(req, path, p, base);
        }
    }

    /** Keeps what was sent to a path that only takes note of it. */
    @SuppressWarnings("unchecked")
    static void record(String path, Object sent) {
        ((List<Object>) table("records").computeIfAbsent(path, k -> new CopyOnWriteArrayList<>())).add(sent);
    }

    static Map<String, Object> gameConfig() {
        return map(Standin.STATE.computeIfAbsent("game", k -> new ConcurrentHashMap<>(obj(
                "style_config", obj("login_style", obj("enable", true, "feature", 0, "type", list("standard", "google", "facebook", "guest")),
                        "account_style", obj("type", list("reset", "phone", "mail", "terms", "cancel"))),
                "dev_perms_config", obj("enable", false, "trigger_timing", 2, "perms", list()),
                "privacy_popup_config", obj("popup_style", 1),
                "pgs_switch", obj("enable", false),
                "cancel_config", obj("enable", true),
                "google_points_config", obj("enable", true, "role_level", 10),
                "naver_game_config", obj("enable", true),
                "third_party_login_bypass", obj("enable", false, "type", list()),
                "auto_login_config", obj("enable", true),
                "disable_user_protocol_config", obj("enable", false),
                "auto_login_switch_account_switch", obj("enable", true),
                "collect_user_files_config", obj("enable", false),
                "store_tier_config", obj("cron_update_interval", 300, "cron_update_enable", true, "show_enable", true),
                "age_appropriate_config", obj("enable", true, "desc", "12+", "timing", list(1, 2)),
                "game_push_protocol_config", obj("need_show", true, "default_selected", true),
                "touch_config", obj("enable", false)))));
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(List.of(items));
    }

    private static List<Object> stored(Object stored) {
        return stored == null ? new ArrayList<>() : new ArrayList<>((List<?>) stored);
    }

    private static Map<String, Object> newAccount(String type, String uname, String hash) {
        if (uname != null && table("unames").containsKey(uname)) {
            throw new Fail(ACCOUNT_EXISTS, "account already exists");
        }
        String uid = String.valueOf(10000001 + table("accounts").size());
        Map<String, Object> a = new ConcurrentHashMap<>(obj("uid", uid, "type", type, "binds", new ConcurrentHashMap<>(),
                "safety", new ConcurrentHashMap<>()));
        if (uname != null) {
            a.put("uname", uname);
            a.put("hash", hash);
            table("unames").put(uname, uid);
        }
        table("accounts").put(uid, a);
        return a;
    }

    /** A new token for the account; its earlier tokens stop working. */
    private static String token(Map<String, Object> a) {
        table("tokens").values().removeIf(a.get("uid")::equals);
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        table("tokens").put(token, a.get("uid"));
        return token;
    }

    /** The answer to a login of the account, or its ban. */
    private static Map<String, Object> login(Map<String, Object> a, Map<String, Object> extra) {
        if (Boolean.TRUE.equals(a.get("banned"))) {
            throw new Fail(BANNED, "this account is banned");
        }
        Map<String, Object> reply = obj("uid", a.get("uid"), "token", token(a), "is_first_login", a.put("seen", true) == null,
                "guest_limit", "guest".equals(a.get("type")) ? Standin.table("settings").getOrDefault("guest_limit", 0) : 0);
        reply.putAll(extra);
        return reply;
    }

    /** Binds a third-party identity to the account; false if the account already had that type. */
    private static boolean bind(Map<String, Object> a, String type, String key) {
        Object owner = table("ext").get(key);
        if (owner != null && !owner.equals(a.get("uid"))) {
            throw new Fail(ALREADY_BOUND, "bound to another account");
        }
        if (map(a.get("binds")).containsKey(type)) {
            return false;
        }
        map(a.get("binds")).put(type, key);
        table("ext").put(key, a.get("uid"));
        return true;
    }

    /** Checks the code sent to bind_msg (for the scene, if given) and returns its bind type. */
    private static String code(Map<String, Object> p, String scene, boolean use) {
        String msg = need(p, "bind_msg");
        Map<String, Object> sent = map(table("codes").get(msg));
        if (sent == null || !sent.get("code").equals(need(p, "verify_code")) || !sent.get("type").equals(need(p, "bind_type"))
                || scene != null && !scene.equals(sent.get("scene")) || (Long) sent.get("until") < System.currentTimeMillis()) {
            throw new Fail(BAD_CODE, "wrong or expired verification code");
        }
        if (use) {
            table("codes").remove(msg);
        }
        return (String) sent.get("type");
    }

    private static Map<String, Object> safetyList(Map<String, Object> a, boolean withUnbound) {
        List<Object> list = new ArrayList<>();
        for (String type : new String[]{"1", "2"}) {
            Object msg = map(a.get("safety")).get(type);
            if (msg != null || withUnbound) {
                list.add(obj("bind_type", Integer.parseInt(type), "bind_msg", msg == null ? "" : msg, "bind_status", msg == null ? 0 : 1));
            }
        }
        return obj("list", list);
    }

    /**
     * The password hash the app sends (com.cyrelia.common.util.PwdHashUtil: SHA-256 of the lower-case
     * name, ':' and the password), for the guests made here.
     */
    static final class PwdHash {
        static String of(String uname, String pwd) {
            return Standin.hex("SHA-256", uname.toLowerCase(Locale.ROOT) + ":" + pwd);
        }
    }
}
