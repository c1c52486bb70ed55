// Stand-in for the game's servers (not rebuilt): the SDK's platform server (https://sdk-api.<host>,
// SdkApi), its long connection (wss://<wsHost>/sub, SdkWs), the community's lounge API, web and
// statistics hosts (Lounge) and the crash-report host (buglessHost, kept), all on port 443 of one loopback address, answering from what they are
// sent, with accounts, codes, orders and posts kept in memory.
//
// How runs reach them: start() binds a free 127.x.y.z address and writes the JVM's hosts file (the
// file named by -Djdk.net.hosts.file) so that the names the settings give (assets/multiconfig's
// host and wsHost, the community's fixed hosts) resolve to it. The build (tools/prepare-android.sh)
// makes a self-signed certificate for those names, server.p12, and trust.p12, which the JVM trusts
// through -Djavax.net.ssl.trustStore; both files sit in target/standin. pom.xml's surefire argLine
// sets the three properties, and so must the start command.
//
// The servers' state lives in JDK maps held in the system properties, so one JVM has one server
// even when Robolectric loads these classes in more than one sandbox.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Standin {

    /** The community's hosts (com.navercorp.nng.android.sdk.api.Host, real mode). */
    static final String[] LOUNGE_HOSTS = {"apis.portal.example", "web.portal.example", "scv.groups.example"};

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    @SuppressWarnings("unchecked")
    static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("standin.state", k -> new ConcurrentHashMap<String, Object>());

    private Standin() {
    }

    /**
     * Brings the servers up once per JVM; later calls return at once. Needs the properties above
     * and the build's certificate, and root for port 443.
     */
    public static void start() {
        synchronized (STATE) {
            if (STATE.containsKey("address")) {
                return;
            }
            try {
                String hostsFile = System.getProperty("jdk.net.hosts.file");
                String trust = System.getProperty("javax.net.ssl.trustStore");
                if (hostsFile == null || trust == null) {
                    throw new IllegalStateException("run with -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore");
                }
                Properties settings = new Properties();
                File multiconfig = new File("src/main/assets/multiconfig");
                if (multiconfig.exists()) {
                    try (InputStream in = new FileInputStream(multiconfig)) {
                        settings.load(in);
                    }
                }
                String api = "sdk-api." + settings.getProperty("host", "sdk-host.example");
                String ws = settings.getProperty("wsHost");
                Map<String, Https.Handler> handlers = new LinkedHashMap<>();
                handlers.put(api, new SdkApi());
                Lounge lounge = new Lounge();
                for (String host : LOUNGE_HOSTS) {
                    handlers.put(host, lounge);
                }
                String bugless = settings.getProperty("buglessHost");
                if (bugless != null) {
                    handlers.put(bugless, req -> {
                        SdkApi.record("bugless", req.text());
                        return new Https.Resp(200, "text/plain", "ok");
                    });
                }
                Map<String, Https.SocketHandler> sockets = new LinkedHashMap<>();
                if (ws != null) {
                    sockets.put(ws, new SdkWs());
                }
                SSLContext tls = serverTls(new File(new File(trust).getParentFile(), "server.p12"));
                Random random = new Random();
                for (int tries = 0; ; tries++) {
                    InetAddress address = InetAddress.getByAddress(new byte[]{127,
                            (byte) (1 + random.nextInt(250)), (byte) random.nextInt(256), (byte) (1 + random.nextInt(250))});
                    try {
                        new Https(tls, address, handlers, sockets);
                    } catch (BindException e) {
                        if (tries < 20) {
                            continue;
                        }
                        throw e;
                    }
                    File machine = new File("/proc/sys/kernel/hostname");
                    StringBuilder hosts = new StringBuilder("127.0.0.1 localhost " + (machine.exists()
                            ? new String(Files.readAllBytes(machine.toPath()), StandardCharsets.UTF_8).trim() : "") + "\n");
                    List<String> names = new ArrayList<>(handlers.keySet());
                    names.addAll(sockets.keySet());
                    for (String name : names) {
                        hosts.append(address.getHostAddress()).append(' ').append(name).append('\n');
                    }
                    Files.write(new File(hostsFile).toPath(), hosts.toString().getBytes(StandardCharsets.UTF_8));
                    STATE.put("address", address.getHostAddress());
                    return;
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in servers did not start", e);
            }
        }
    }

    private static SSLContext serverTls(File keystore) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    // ---- what tests and the start command may ask of the servers ----

    /** Forgets every account, code, order, post and setting, as a freshly started server has none. */
    public static void reset() {
        synchronized (STATE) {
            STATE.keySet().removeIf(k -> !k.equals("address") && !k.equals("push"));
        }
    }

    /** The last verification code sent to a phone number or e-mail address, or null. */
    public static String sentCode(String to) {
        Map<String, Object> sent = map(table("codes").get(to));
        return sent == null ? null : (String) sent.get("code");
    }

    /**
     * Bars an account from logging in, as the operators do; its logins then fail with a code
     * starting with 8.
     */
    public static void ban(String uname) {
        synchronized (STATE) {
            for (Object account : table("accounts").values()) {
                if (uname.equalsIgnoreCase((String) map(account).get("uname"))) {
                    map(account).put("banned", true);
                }
            }
        }
    }

    /**
     * Adds {@code number} new items under a red dot's title for everyone: to its counts in the
     * red-dot API, and as a push on the long connection to each client subscribed to
     * {@code appId}'s red dots ("platform" for the SDK's, "<pid>_<gid>" for the game's).
     */
    @SuppressWarnings("unchecked")
    public static void redDot(String appId, String title, int number) {
        synchronized (STATE) {
            table("redDotDefaults").merge(title, number, (a, b) -> (Integer) a + (Integer) b);
            for (Object dots : table("redDots").values()) {
                map(dots).merge(title, number, (a, b) -> (Integer) a + (Integer) b);
            }
            Object push = STATE.get("push");
            if (push != null) {
                ((BiConsumer<String, String>) push).accept(appId,
                        json(obj("title", title, "number", number)));
            }
        }
    }

    /** Replaces a section of the platform's game config, as sent by active/m ("game"). */
    public static void setGameConfig(String key, Map<String, Object> value) {
        SdkApi.gameConfig().put(key, value);
    }

    /**
     * Adds a popup that the platform shows on an action (active, login, register, enter, order,
     * recharge): type 1 is a web page (content = its URL), 2 is text.
     */
    @SuppressWarnings("unchecked")
    public static void addPopup(String action, int type, String content) {
        ((List<Object>) table("popups").computeIfAbsent(action, k -> new java.util.concurrent.CopyOnWriteArrayList<>()))
                .add(obj("popup_type", type, "popup_content", content));
    }

    /** Lists a game product in the pay products (pay_app_product/list) with its store product id. */
    public static void addProduct(String gameProductId, String storeProductId) {
        table("products").put(gameProductId, storeProductId);
    }

    /** Adds an announcement of active/s, shown before_login or after_login. */
    @SuppressWarnings("unchecked")
    public static void addAnnouncement(String when, String title, String desc, int optType) {
        ((List<Object>) table("announcements").computeIfAbsent(when, k -> new java.util.concurrent.CopyOnWriteArrayList<>()))
                .add(obj("title", title, "desc", desc, "opt_type", optType));
    }

    /**
     * Sets a server setting, e.g. the pay ways of new orders ("toggle", "gp_disable": their "ps"),
     * "refuse_init" (active/m answers with that error code), "privacy_version" (active/s asks for a
     * resign of the agreements at that version), "refuse_recharge" (userfiles/recharge answers with
     * an error), "pgs_switch" (true: active/m turns PGS login on).
     */
    public static void setSetting(String key, Object value) {
        table("settings").put(key, value);
    }

    /** Puts a lounge under maintenance, its notice at the given page (null: open again). */
    public static void setDowntime(String loungeId, String noticeUrl) {
        if (noticeUrl == null) {
            table("downtime").remove(loungeId);
        } else {
            table("downtime").put(loungeId, noticeUrl);
        }
    }

    /**
     * What the servers were sent and only took note of, oldest first: by API path (e.g.
     * "report/event", "userfiles/agreement/confirm_push", "push/firebase/bind"), "jackpot" for the
     * statistics log's events, "bugless" for crash reports.
     */
    public static List<Object> received(String what) {
        Object list = table("records").get(what);
        return list == null ? new ArrayList<>() : new ArrayList<>((List<?>) list);
    }

    // ---- helpers of the servers ----

    /** A named table of the shared state. */
    static Map<String, Object> table(String name) {
        return map(STATE.computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>()));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** An ordered map of the given keys and values (null values left out). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** A shared copy of the map, without its null values. */
    static Map<String, Object> copy(Map<String, Object> m) {
        Map<String, Object> c = new ConcurrentHashMap<>();
        m.forEach((k, v) -> {
            if (v != null) {
                c.put(k, v);
            }
        });
        return c;
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one colour, made from the name so that different names look different. */
    static byte[] png(String name, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A plain page standing in for the web pages the servers name. */
    static Https.Resp page(Https.Req req) {
        String title = req.path.substring(req.path.lastIndexOf('/') + 1);
        return new Https.Resp(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + req.host + req.path + "</p></body></html>");
    }
}
