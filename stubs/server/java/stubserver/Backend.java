// Backend replacement (test code, not part of the app): a small working stand-in for the app's ABP
// backend, which can't be had. Tests call Backend.start() once per JVM; it listens on the address
// that stubs/hosts gives the app's host names (127.0.0.1), ports 80 (http) and 443 (https, stubs/server/keystore.jks) and answers every host name of
// stubs/hosts: the ABP actions (/api/services/app/<Service>/<Action>, /api/TokenAuth/<Action>)
// routed by path whatever the method and answered in ABP's envelope, the uploaded files and seed
// media it hands out, small HTML pages, the SignalR hub of the live room (Hub) and the two
// iFlytek web APIs (Xfyun). State is in memory (Db), seeded by Seed.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    /** One ABP action: computes the "result" from the request and the stored state. */
    interface Action {
        Object run(Req r) throws Exception;
    }

    private static final Map<String, Action> ACTIONS = new HashMap<>();
    private static final Map<String, Boolean> ANONYMOUS = new HashMap<>();
    private static final Map<String, Long> TOKENS = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>(); // phone|event -> code
    private static final SecureRandom RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Base of the URLs of the seed media and pages. */
    static final String HOST = "http://api.school-app.example";
    private static Server server;

    private Backend() {
    }

    /**
     * Starts the server once per JVM; later calls do nothing, also from another class loader (each
     * Robolectric sandbox loads its own copy of this class), hence the marker in the system properties.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (server == null && System.getProperty("stubserver.started") == null) {
                run();
                System.setProperty("stubserver.started", "true");
            }
        }
    }

    private static void run() {
        try {
            Seed.load();
            QueuedThreadPool pool = new QueuedThreadPool();
            pool.setDaemon(true);
            pool.setName("stubserver");
            Server s = new Server(pool, new ScheduledExecutorScheduler("stubserver-timer", true), null);
            ServerConnector http = new ServerConnector(s);
            http.setHost(address());
            http.setPort(80);
            // The TLS context of the first security provider: the JDK's, or Conscrypt inside a
            // Robolectric sandbox (where the JDK's TLS classes can no longer start).
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(new File(dir(), "server/keystore.jks"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext tlsContext = SSLContext.getInstance("TLS");
            tlsContext.init(kmf.getKeyManagers(), null, null);
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            ssl.setSslContext(tlsContext);
            HttpConfiguration tls = new HttpConfiguration();
            tls.addCustomizer(new SecureRequestCustomizer(false, false, -1, false));
            ServerConnector https = new ServerConnector(s, ssl, new HttpConnectionFactory(tls));
            https.setHost(address());
            https.setPort(443);
            s.addConnector(http);
            s.addConnector(https);
            WebSocketUpgradeHandler ws = WebSocketUpgradeHandler.from(s, c -> {
                c.setIdleTimeout(Duration.ofMinutes(10));
                c.addMapping("/signalr-messagehub", (rq, rs, cb) -> Hub.accept(rq));
            });
            ws.setHandler(new Handler.Abstract() {
                @Override
                public boolean handle(Request rq, Response rs, Callback cb) {
                    Backend.handle(rq, rs, cb);
                    return true;
                }
            });
            s.setHandler(ws);
            s.start();
            Hub.startPings();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    /**
     * The latest SMS code sent to the phone (the server stands in for the phone), or null. Kept as a
     * system property so that a copy of this class in another class loader reads it too.
     */
    public static String lastSmsCode(String phone) {
        return System.getProperty("stubserver.sms." + phone);
    }

    /** The address the hosts file gives the app's host names. */
    private static String address() throws java.net.UnknownHostException {
        return java.net.InetAddress.getByName("api.school-app.example").getHostAddress();
    }

    /** The stubs/ folder: beside the hosts file the JVM was pointed at, else ./stubs. */
    static File dir() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        return hosts != null ? new File(hosts).getAbsoluteFile().getParentFile() : new File("stubs");
    }

    static void on(String key, boolean anonymous, Action a) {
        ACTIONS.put(key.toLowerCase(), a);
        ANONYMOUS.put(key.toLowerCase(), anonymous);
    }

    static {
        Accounts.register();
        Catalog.register();
        Schoolwork.register();
        Live.register();
    }

    // ---- sessions and SMS codes (called with the Db lock held) ----

    static Map<String, Object> issueToken(Db.Row user) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        TOKENS.put(token, user.id());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accessToken", token);
        m.put("encryptedAccessToken", Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        m.put("expireInSeconds", 86400L);
        m.put("userId", user.id());
        m.put("schoolId", user.l("schoolId"));
        m.put("schoolPosition", user.s("schoolPosition"));
        return m;
    }

    static Db.Row userOfToken(String token) {
        Long id = token == null ? null : TOKENS.get(token);
        return id == null ? null : Db.get("User", id);
    }

    static String newSmsCode(String phone, String event) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(phone + "|" + event, code);
        System.setProperty("stubserver.sms." + phone, code);
        return code;
    }

    /** Checks and uses up the code last sent to the phone for the event. */
    static void useSmsCode(String phone, String event, String code) {
        String k = phone + "|" + event;
        if (code == null || !code.equals(SMS.get(k))) {
            throw new Fail(500, "验证码错误");
        }
        SMS.remove(k);
    }

    // ---- HTTP ----

    private static void handle(Request rq, Response rs, Callback cb) {
        String path = rq.getHttpURI().getDecodedPath();
        String host = Request.getServerName(rq);
        String base = (rq.isSecure() ? "https://" : "http://") + host;
        try {
            byte[] body = Request.asInputStream(rq).readAllBytes();
            String ct = rq.getHeaders().get(HttpHeader.CONTENT_TYPE);
            if (host.endsWith("xfyun.cn")) {
                Req r = request(path, base, rq, body, ct);
                send(rs, cb, 200, "application/json; charset=utf-8", Xfyun.answer(r, host));
            } else if (path.startsWith("/api/")) {
                api(path, base, rq, body, ct, rs, cb);
            } else if (path.equals("/signalr-messagehub/negotiate")) {
                Req r = request(path, base, rq, body, ct);
                String answer;
                synchronized (Db.class) {
                    answer = GSON.toJson(Hub.negotiate(r));
                }
                send(rs, cb, 200, "application/json; charset=utf-8", answer);
            } else if (path.startsWith("/files/")) {
                Db.Row f;
                synchronized (Db.class) {
                    f = Db.get("UploadedFile", Req.toLong(path.split("/")[2]));
                }
                if (f == null) {
                    send(rs, cb, 404, "text/plain", "not found");
                } else {
                    send(rs, cb, 200, f.s("contentType"), (byte[]) f.get("bytes"));
                }
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                File f = new File(dir(), "server" + path);
                if (f.isFile()) {
                    send(rs, cb, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                } else {
                    send(rs, cb, 404, "text/plain", "not found");
                }
            } else if (path.startsWith("/pages/")) {
                String html;
                synchronized (Db.class) {
                    html = Seed.page(path.substring(7));
                }
                if (html == null) {
                    send(rs, cb, 404, "text/plain", "not found");
                } else {
                    send(rs, cb, 200, "text/html; charset=utf-8", html);
                }
            } else {
                send(rs, cb, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(rs, cb, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Req request(String path, String base, Request rq, byte[] body, String ct) {
        Req r = new Req(path, base);
        r.addForm(rq.getHttpURI().getQuery());
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            r.addMultipart(body, ct);
        } else if (body.length > 0) {
            r.addBody(new String(body, StandardCharsets.UTF_8), ct);
        }
        String auth = rq.getHeaders().get(HttpHeader.AUTHORIZATION);
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : r.s("access_token");
        synchronized (Db.class) {
            r.user = userOfToken(token);
        }
        return r;
    }

    private static void api(String path, String base, Request rq, byte[] body, String ct, Response rs, Callback cb) {
        String[] seg = path.split("/");
        String key = seg.length >= 5 && "services".equalsIgnoreCase(seg[2]) && seg.length >= 6
                ? seg[4] + "/" + seg[5]
                : seg.length >= 4 && "TokenAuth".equalsIgnoreCase(seg[2]) ? "TokenAuth/" + seg[3] : path;
        Map<String, Object> env = new LinkedHashMap<>();
        int status = 200;
        try {
            Req r = request(path, base, rq, body, ct);
            Action a = ACTIONS.get(key.toLowerCase());
            if (a == null) {
                throw new Fail(404, "没有这个接口: " + path);
            }
            Object result;
            synchronized (Db.class) {
                if (!ANONYMOUS.get(key.toLowerCase())) {
                    r.me();
                }
                result = a.run(r);
            }
            env.put("result", result);
            env.put("targetUrl", null);
            env.put("success", true);
            env.put("error", null);
            env.put("unAuthorizedRequest", false);
        } catch (Exception e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(500, String.valueOf(e));
            if (!(e instanceof Fail)) {
                e.printStackTrace();
            }
            status = f.status;
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("code", 0L);
            err.put("message", f.getMessage());
            err.put("details", status == 401 ? "Current user did not login to the application!" : null);
            err.put("validationErrors", null);
            env.put("result", null);
            env.put("targetUrl", null);
            env.put("success", false);
            env.put("error", err);
            env.put("unAuthorizedRequest", status == 401);
        }
        env.put("__abp", true);
        send(rs, cb, status, "application/json; charset=utf-8", GSON.toJson(env));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        String[][] types = {{".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"},
                {".gif", "image/gif"}, {".mp3", "audio/mpeg"}, {".wav", "audio/wav"}, {".aac", "audio/aac"},
                {".m4a", "audio/mp4"}, {".amr", "audio/amr"}, {".mp4", "video/mp4"}, {".html", "text/html"}};
        for (String[] t : types) {
            if (n.endsWith(t[0])) {
                return t[1];
            }
        }
        return "application/octet-stream";
    }

    private static void send(Response rs, Callback cb, int status, String type, String text) {
        send(rs, cb, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Response rs, Callback cb, int status, String type, byte[] bytes) {
        rs.setStatus(status);
        rs.getHeaders().put(HttpHeader.CONTENT_TYPE, type);
        rs.getHeaders().put(HttpHeader.CONTENT_LENGTH, bytes.length);
        rs.write(true, ByteBuffer.wrap(bytes), cb);
    }
}
