// Backend replacement (test code, not part of the app): the live-class actions - LiveVideo (rooms,
// their members and the RTC join parameters; the RTC cloud itself is out of reach, so its channel,
// app id and token are made up here) and Message (the room's chat and call commands, relayed to
// the room's SignalR group by Hub) (spec/endpoints.md §7, §9).
package stubserver;

import stubserver.Db.Row;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Live {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Live() {
    }

    static Row newRoom(Row me, Row course) {
        Row room = Db.insert("LiveRoom", Db.row("courseId", course == null ? null : (Object) course.id(),
                "title", course == null ? me.s("surname") + "的直播间" : course.s("title"),
                "photoCoverUrl", course == null ? me.s("avatarUrl") : course.s("photoCoverUrl"),
                "broadcasterId", me.id(), "status", "Running", "isPublic", course == null,
                "appID", "stub-rtc-app", "startTime", Db.now(), "endTime", null, "memberUserIds", new ArrayList<Object>()));
        room.set("channelId", "room-" + room.id());
        return room;
    }

    static Row room(Req r) {
        return Db.need("LiveRoom", r.l("roomId"));
    }

    /** Rooms a user may see: own broadcasts, rooms of courses of the user's classes, public rooms of the school. */
    static boolean visible(Row room, Row me) {
        if (room.l("broadcasterId") == me.id()) {
            return true;
        }
        if (room.get("courseId") != null) {
            Row course = Db.get("Course", room.l("courseId"));
            return course != null && Schoolwork.myCourses(me).contains(course);
        }
        Row b = Db.get("User", room.l("broadcasterId"));
        return room.b("isPublic") && b != null && b.l("schoolId") == me.l("schoolId");
    }

    static List<Row> newestFirst(List<Row> rooms) {
        List<Row> out = new ArrayList<>();
        rooms.sort(Db.newestFirst());
        for (Row room : rooms) {
            out.add(Dto.room(room));
        }
        return out;
    }

    static void register() {
        Backend.on("LiveVideo/CreateLiveRoom", false, r -> Dto.room(newRoom(r.me(), null)));
        Backend.on("LiveVideo/CreateLiveRoomForCourse", false, r -> {
            Row course = Db.need("Course", r.l("courseId"));
            if (Db.first("LiveRoom", "courseId", course.id(), "status", "Running") != null) {
                throw new Fail(500, "该课程正在直播中");
            }
            return Dto.room(newRoom(r.me(), course));
        });
        Backend.on("LiveVideo/GetAllMyLiveRoom", false, r -> {
            List<Row> rooms = new ArrayList<>();
            for (Row room : Db.all("LiveRoom")) {
                if ((!r.has("CourseId") || Db.same(room.get("courseId"), r.l("CourseId"))) && visible(room, r.me())) {
                    rooms.add(room);
                }
            }
            return r.page(newestFirst(rooms));
        });
        Backend.on("LiveVideo/GetAllLiveRoomForCourse", false, r -> r.page(newestFirst(Db.where("LiveRoom", "courseId", r.l("CourseId")))));
        Backend.on("LiveVideo/JoinRoom", false, r -> {
            Row room = room(r);
            if (!"Running".equals(room.s("status"))) {
                throw new Fail(500, "直播已结束");
            }
            if (!room.list("memberUserIds").contains(r.myId())) {
                room.list("memberUserIds").add(r.myId());
            }
            byte[] b = new byte[16];
            RANDOM.nextBytes(b);
            StringBuilder token = new StringBuilder();
            for (byte x : b) {
                token.append(String.format("%02x", x));
            }
            return Db.row("channelId", room.s("channelId"), "appId", room.s("appID"), "token", token.toString(),
                    "nonce", "AK-" + token.substring(0, 8), "userId", String.valueOf(r.myId()),
                    "gslbs", Arrays.asList("https://rtc.school-app.example/gslb"),
                    "timestamp", System.currentTimeMillis() / 1000 + 48 * 3600);
        });
        Backend.on("LiveVideo/GetRoomUserList", false, r -> {
            Row room = room(r);
            List<Row> out = new ArrayList<>();
            for (Object id : room.list("memberUserIds")) {
                Row u = Db.get("User", Req.toLong(id));
                if (u != null && u.id() != room.l("broadcasterId")) {
                    out.add(Dto.user(u));
                }
            }
            return out;
        });
        Backend.on("LiveVideo/GetRoomUserInfo", false, r -> Dto.user(Db.need("User", r.l("id"))));
        Backend.on("LiveVideo/GetBook", false, r -> {
            Row room = room(r);
            Row course = room.get("courseId") == null ? null : Db.get("Course", room.l("courseId"));
            Set<Long> ids = new LinkedHashSet<>();
            for (Object id : course == null ? new ArrayList<>() : course.list("bookIdList")) {
                ids.add(Req.toLong(id));
            }
            List<Row> out = new ArrayList<>();
            for (long id : ids) {
                Row b = Db.get("Book", id);
                if (b != null) {
                    out.add(Dto.book(b));
                }
            }
            return out;
        });
        Backend.on("LiveVideo/FinishLiveRoom", false, r -> {
            Row room = room(r);
            if (room.l("broadcasterId") != r.myId()) {
                throw new Fail(403, "只有主播可以结束直播");
            }
            if ("Running".equals(room.s("status"))) {
                room.set("status", "Complete").set("endTime", Db.now());
                Hub.toGroup(room.id(), "OnFinishLive");
            }
            return null;
        });

        // ---- Message ----
        Backend.on("Message/SendMessage", false, r -> {
            if (!r.has("content")) {
                throw new Fail(500, "请输入内容");
            }
            Hub.toGroup(room(r).id(), "OnMessage", String.valueOf(r.myId()), r.s("content"));
            return null;
        });
        Backend.on("Message/InvitConnect", false, r -> {
            Hub.toGroup(room(r).id(), "OnInvitConnect", Db.need("User", r.l("userId")).id());
            return null;
        });
        Backend.on("Message/AgreeInvitConnect", false, r -> {
            Hub.toGroup(room(r).id(), r.b("isAgree") ? "OnAgreeInvitConnect" : "OnDisAgreeInvitConnect", r.myId());
            return null;
        });
        Backend.on("Message/DisConnect", false, r -> {
            Hub.toGroup(room(r).id(), "OnDisConnect", Db.need("User", r.l("userId")).id());
            return null;
        });
        Backend.on("Message/ExitConnect", false, r -> {
            Row room = room(r);
            room.list("memberUserIds").remove(Long.valueOf(r.myId()));
            Hub.toGroup(room.id(), "OnExitRoom", r.myId());
            return null;
        });
    }
}
