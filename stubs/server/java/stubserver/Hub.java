// Backend replacement (test code, not part of the app): the live room's SignalR hub
// (/signalr-messagehub, spec/endpoints.md §7) - negotiate, then the SignalR JSON hub protocol over a
// Jetty WebSocket on the same host and port: handshake, pings, the client's EnterChatRoom
// invocation (joins the room's group), and the server-to-client invocations that the Message and
// LiveVideo actions send to a room's group (Live).
package stubserver;

import stubserver.Db.Row;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.ServerUpgradeRequest;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Hub {
    private static final char RS = '\u001e';
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Long> NEGOTIATED = new HashMap<>(); // connection token -> user id
    private static final Map<Long, Set<Conn>> GROUPS = new HashMap<>(); // room id -> connections
    private static final Set<Conn> CONNS = new LinkedHashSet<>();

    private Hub() {
    }

    static Map<String, Object> negotiate(Req r) {
        Row me = r.me();
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        NEGOTIATED.put(token, me.id());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("negotiateVersion", 1L);
        m.put("connectionId", "c" + token);
        m.put("connectionToken", token);
        m.put("availableTransports", Arrays.asList(Db.row("transport", "WebSockets",
                "transferFormats", Arrays.asList("Text", "Binary"))));
        return m;
    }

    /** The endpoint for an upgrade to the hub, or null (no upgrade) without a negotiated id or token. */
    static Object accept(ServerUpgradeRequest rq) {
        Req q = new Req("/signalr-messagehub", "");
        q.addForm(rq.getHttpURI().getQuery());
        String auth = rq.getHeaders().get(HttpHeader.AUTHORIZATION);
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : q.s("access_token");
        synchronized (Db.class) {
            Long userId = NEGOTIATED.remove(q.t("id"));
            Row user = userId != null ? Db.get("User", userId) : Backend.userOfToken(token);
            return user == null ? null : new Conn(user.id());
        }
    }

    /** Sends an invocation of the client method target to every connection in the room. */
    static void toGroup(long roomId, String target, Object... args) {
        Set<Conn> group = GROUPS.get(roomId);
        if (group != null) {
            String msg = invocation(target, args);
            for (Conn c : group) {
                c.send(msg);
            }
        }
    }

    /**
     * The stub sends keep-alive pings but never times out a client that has gone quiet. Its
     * connections close only on a close record (type 7) or a socket close. An ASP.NET Core SignalR
     * server drops a client after its client timeout (30 seconds by default) if nothing arrives in
     * that time.
     */
    static void startPings() {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stubserver-hub-ping");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(() -> {
            synchronized (Db.class) {
                for (Conn c : CONNS) {
                    c.send("{\"type\":6}" + RS);
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    private static String invocation(String target, Object... args) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", 1L);
        m.put("target", target);
        m.put("arguments", Arrays.asList(args));
        return Backend.GSON.toJson(m) + RS;
    }

    /** One hub connection of a user. */
    public static final class Conn extends Session.Listener.AbstractAutoDemanding {
        final long userId;
        boolean handshaken;

        Conn(long userId) {
            this.userId = userId;
        }

        synchronized void send(String text) {
            Session s = getSession();
            if (s != null && s.isOpen()) {
                s.sendText(text, Callback.NOOP);
            }
        }

        @Override
        public void onWebSocketOpen(Session session) {
            super.onWebSocketOpen(session);
            synchronized (Db.class) {
                CONNS.add(this);
            }
        }

        /** The Java client sends its records as binary frames of UTF-8 text. */
        @Override
        public void onWebSocketBinary(ByteBuffer payload, Callback callback) {
            onWebSocketText(StandardCharsets.UTF_8.decode(payload).toString());
            callback.succeed();
        }

        @Override
        public void onWebSocketText(String text) {
            synchronized (Db.class) {
                for (String record : text.split(String.valueOf(RS))) {
                    if (!record.trim().isEmpty()) {
                        handle(record);
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        private void handle(String record) {
            Map<String, Object> m = (Map<String, Object>) Req.parseJson(record);
            if (!handshaken) {
                handshaken = true;
                // A handshake that asks for any protocol but json gets this error record here, but
                // the connection stays open and later records are still handled. An ASP.NET Core
                // SignalR server closes the connection after it sends a handshake error.
                send("json".equals(m.get("protocol")) ? "{}" + RS : "{\"error\":\"Only the json protocol is supported.\"}" + RS);
                return;
            }
            long type = Req.toLong(m.get("type"));
            if (type == 7) {
                getSession().close();
            } else if (type == 1) {
                List<Object> args = (List<Object>) m.get("arguments");
                Object id = m.get("invocationId");
                String error = null;
                if ("EnterChatRoom".equals(m.get("target")) && args != null && !args.isEmpty()) {
                    enter(Req.toLong(args.get(0)));
                } else {
                    error = "Unknown hub method '" + m.get("target") + "'";
                }
                if (id != null) {
                    Map<String, Object> done = new LinkedHashMap<>();
                    done.put("type", 3L);
                    done.put("invocationId", id);
                    done.put(error == null ? "result" : "error", error);
                    send(Backend.GSON.toJson(done) + RS);
                }
            }
        }

        private void enter(long roomId) {
            Row room = Db.get("LiveRoom", roomId);
            if (room == null || !"Running".equals(room.s("status"))) {
                send(invocation("OnEnterRoomFail", "直播间不存在或已结束"));
                return;
            }
            GROUPS.computeIfAbsent(roomId, k -> new LinkedHashSet<>()).add(this);
            toGroup(roomId, "OnEnterRoomSuccess", userId);
        }

        @Override
        public void onWebSocketClose(int status, String reason) {
            synchronized (Db.class) {
                CONNS.remove(this);
                for (Set<Conn> g : GROUPS.values()) {
                    g.remove(this);
                }
            }
        }
    }
}
