// Stand-in for the community module's hosts (see Standin): the lounge API (apis.portal.example:
// banners, downtime notice, a quick menu's feeds, a temporary feed's id, feed writing, photo
// upload; requests refused unless signed as the app signs them), the lounge web pages
// (web.portal.example) and the statistics log (scv.groups.example, /jackpotlog.../v1/logs). Each
// lounge starts with one welcome post; posts written to it are listed newest first, 20 a page,
// and its banners lead to them. API answers are the JSON the
// module's converter reads: {"code": 200, "message": ..., "data": ...}; the log answers
// {"code": 0, "message": ...} (code 2 would ask for a resend).
package standin;

import static standin.Standin.map;
import static standin.Standin.obj;
import static standin.Standin.table;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Lounge implements Https.Handler {

    private static final Pattern QUICK_MENU = Pattern.compile(".*/sdk/quickMenu/(\\d+)/now");
    private static final Pattern TEMP_FEED = Pattern.compile(".*/community/lounge/([^/]+)/tempFeed/(\\d+)/feedId");
    private static final Pattern WRITE = Pattern.compile(".*/community/lounge/([^/]+)");
    private static final int PAGE = 20;
    private static final String PHOTOS = "https://apis.portal.example/photos/";

    @Override
    @SuppressWarnings("unchecked")
    public Https.Resp handle(Https.Req req) throws Exception {
        synchronized (Standin.STATE) {
            if (req.host.startsWith("scv.")) {
                Map<String, Object> body = map(Standin.GSON.fromJson(req.text(), Map.class));
                if (!req.path.endsWith("/v1/logs") || body == null || !(body.get("events") instanceof List)) {
                    return reply(400, obj("code", 1, "message", "no events"));
                }
                for (Object event : (List<?>) body.get("events")) {
                    SdkApi.record("jackpot", obj("client", body.get("client"), "event", event));
                }
                return reply(200, obj("code", 0, "message", "ok"));
            }
            if (req.host.startsWith("web.")) {
                return Standin.page(req);
            }
            if (req.path.startsWith("/photos/")) {
                Object photo = table("photos").get(req.path.substring(8));
                return photo == null ? reply(404, obj("code", 404, "message", "no such photo"))
                        : new Https.Resp(200, "image/png", (byte[]) photo);
            }
            String refused = refused(req);
            if (refused != null) {
                return reply(401, obj("code", 401, "message", refused));
            }
            String lounge = req.query.get("loungeId");
            Matcher m;
            if (req.path.endsWith("/sdk/v1/banners") && lounge != null) {
                return data(banners(lounge));
            } else if (req.path.endsWith("/sdk/v1/downtime") && lounge != null) {
                Object notice = table("downtime").get(lounge);
                Object item = obj("title", "Maintenance", "url", notice, "landingType", "FEED", "imageWidth", 0,
                        "imageHeight", 0, "feedId", 0, "quickMenuId", 0);
                return data(obj("layoutType", "LANDSCAPE", "templateType", "SINGLE", "banners", notice == null ? List.of()
                        : List.of(obj("bannerType", "NOTICE_SINGLE", "list", List.of(item)))));
            } else if ((m = QUICK_MENU.matcher(req.path)).matches() && lounge != null) {
                List<Object> now = new ArrayList<>();
                List<Map<String, Object>> feeds = feeds(lounge);
                // offset is the page number (the app counts pages), count the feeds of this page (0 ends the paging)
                int offset = Integer.parseInt(req.query.getOrDefault("offset", "0")) * PAGE;
                for (Map<String, Object> feed : feeds.subList(Math.min(offset, feeds.size()), Math.min(offset + PAGE, feeds.size()))) {
                    List<?> contents = (List<?>) feed.get("contents");
                    now.add(obj("user", obj("nickname", feed.get("nickname")), "buff", obj("buffCount", 0),
                            "comment", obj("totalCount", 0), "feedRepresentation", obj("feedBadgeImageUrl", ""),
                            "feed", obj("feedId", feed.get("feedId"), "title", feed.get("title"), "createdDate", feed.get("createdDate"),
                                    "contents", contents, "attachmentCount", contents.size())));
                }
                return data(obj("feedLabel", obj("labelName", "Menu " + m.group(1)),
                        "feedListResponse", obj("now", now, "count", now.size())));
            } else if ((m = TEMP_FEED.matcher(req.path)).matches()) {
                for (Map<String, Object> feed : feeds(m.group(1))) {
                    if (m.group(2).equals(String.valueOf(feed.get("tempFeedId")))) {
                        return data(obj("feedId", feed.get("feedId")));
                    }
                }
                return reply(404, obj("code", 404, "message", "no such feed"));
            } else if (req.path.endsWith("/remote/photo/uploadToken")) {
                return data(obj("sessionKey", Long.toHexString(System.nanoTime())));
            } else if (req.path.endsWith("/remote/photo/upload") && req.method.equals("POST")) {
                return data(upload(req));
            } else if (req.path.endsWith("/now") && req.path.contains("/community/lounge/")) {
                return data(true);
            } else if ((m = WRITE.matcher(req.path)).matches() && req.method.equals("POST")) {
                Map<String, Object> detail = map(Standin.GSON.fromJson(req.text(), Map.class));
                if (detail == null || !(detail.get("contents") instanceof List)) {
                    return reply(400, obj("code", 400, "message", "no contents"));
                }
                post(m.group(1), (String) detail.get("title"), (List<?>) detail.get("contents"), "me");
                return data(null);
            }
            return reply(404, obj("code", 404, "message", "no such api"));
        }
    }

    /**
     * Why the gateway refuses the request, or null: it must carry the lounge's client headers and
     * be signed as signing.RequestSigner signs it, md = Base64(HmacSHA1(key, first 255 characters
     * of the URL + msgpad)), with the key of the bundled NHNAPIGatewayKey.properties.
     */
    private static String refused(Https.Req req) throws Exception {
        if (req.header("X-Naver-Client-Id") == null || req.header("X-Naver-Client-Secret") == null) {
            return "no client id";
        }
        Properties key = new Properties();
        try (InputStream in = Lounge.class.getResourceAsStream("/NHNAPIGatewayKey.properties")) {
            if (in == null) {
                return null;
            }
            key.load(in);
        }
        String target = req.path + req.rawQuery;
        int at = Math.max(target.indexOf("?msgpad="), target.indexOf("&msgpad="));
        if (at < 0 || req.query.get("md") == null) {
            return "not signed";
        }
        String url = "https://" + req.host + target.substring(0, at);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getProperty("key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signed = url.substring(0, Math.min(255, url.length())) + req.query.get("msgpad");
        return Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)))
                .equals(req.query.get("md")) ? null : "bad signature";
    }

    private static Https.Resp data(Object data) {
        return new Https.Resp(200, "application/json; charset=utf-8",
                "{\"code\":200,\"message\":\"OK\",\"data\":" + Standin.json(data) + "}");
    }

    private static Https.Resp reply(int status, Map<String, Object> body) {
        return new Https.Resp(status, "application/json; charset=utf-8", Standin.json(body));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> feeds(String lounge) {
        List<Map<String, Object>> feeds = (List<Map<String, Object>>) table("lounges").get(lounge);
        if (feeds == null) {
            table("lounges").put(lounge, feeds = new CopyOnWriteArrayList<>());
            post(lounge, "Welcome to lounge " + lounge, null, "lounge");
        }
        return feeds;
    }

    @SuppressWarnings("unchecked")
    private static void post(String lounge, String title, List<?> contents, String nickname) {
        List<Map<String, Object>> feeds = feeds(lounge);
        long id = 1 + table("lounges").values().stream().mapToInt(f -> ((List<?>) f).size()).sum();
        if (title == null) {
            title = "Post " + id;
        }
        try {
            table("photos").put("feed" + id + ".png", Standin.png(title, 640, 360));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (contents == null) {
            contents = List.of(obj("content", obj("type", "PHOTO", "metaData", obj("width", 640, "height", 360),
                    "fileName", "feed" + id + ".png", "url", PHOTOS + "feed" + id + ".png", "imageType", "PNG")));
        }
        feeds.add(0, Standin.copy(obj("feedId", id, "tempFeedId", 1_000_000 + id, "title", title, "contents", contents,
                "nickname", nickname, "createdDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")))));
    }

    private static Map<String, Object> banners(String lounge) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> feed : feeds(lounge)) {
            Object image = PHOTOS + "feed" + feed.get("feedId") + ".png";
            for (Object content : (List<?>) feed.get("contents")) {
                Map<String, Object> c = map(map(content).get("content"));
                if (c != null && "PHOTO".equals(c.get("type")) && c.get("url") != null) {
                    image = c.get("url");
                    break;
                }
            }
            items.add(obj("title", feed.get("title"), "imageUrl", image,
                    "imageWidth", 640, "imageHeight", 360, "landingType", "FEED", "feedId", feed.get("feedId"),
                    "url", "https://web.portal.example/inapp_lounge/" + lounge + "/now/" + feed.get("feedId"), "quickMenuId", 0));
        }
        if (items.size() == 1) {
            return obj("layoutType", "LANDSCAPE", "templateType", "SINGLE",
                    "banners", List.of(obj("bannerType", "IMAGE_SINGLE", "list", items)));
        }
        items.add(obj("title", "Community", "landingType", "MENU", "quickMenuId", 1, "imageWidth", 0, "imageHeight", 0, "feedId", 0));
        return obj("layoutType", "LANDSCAPE", "templateType", "DUAL", "banners", List.of(
                obj("bannerType", "IMAGE_DUAL_MAIN", "list", items.subList(0, 1)),
                obj("bannerType", "IMAGE_DUAL_SUB", "list", items.subList(1, items.size()))));
    }

    /** Keeps each file part of the multipart body and describes it. */
    private static List<Object> upload(Https.Req req) throws Exception {
        String type = String.valueOf(req.header("Content-Type"));
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(req.body, StandardCharsets.ISO_8859_1), mark = new String(boundary, StandardCharsets.ISO_8859_1);
        List<Object> uploaded = new ArrayList<>();
        for (String part : body.split(Pattern.quote(mark))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            byte[] data = Arrays.copyOfRange(part.getBytes(StandardCharsets.ISO_8859_1), split + 4, part.length() - 2);
            String fileName = "p" + (table("photos").size() + 1) + "_" + name.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
            table("photos").put(fileName, data);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            uploaded.add(obj("width", image == null ? 0 : image.getWidth(), "height", image == null ? 0 : image.getHeight(),
                    "fileName", fileName, "url", PHOTOS + fileName,
                    "imageType", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase() : "JPG"));
        }
        return uploaded;
    }
}
