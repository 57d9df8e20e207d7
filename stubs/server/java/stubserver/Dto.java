// Backend replacement (test code, not part of the app): builds the answers (ABP DTOs) from the
// stored rows, with the field names and JSON types the app reads (spec/endpoints.md §10.2);
// counts, sums and rates are computed from what is stored.
package stubserver;

import stubserver.Db.Row;

import java.util.ArrayList;
import java.util.List;

final class Dto {
    private Dto() {
    }

    static Row user(Row u) {
        if (u == null) {
            return null;
        }
        Row r = u.pick("id", "userName", "name", "surname", "englishName", "emailAddress", "phoneNumber",
                "avatarUrl", "sex", "birthday", "schoolId", "schoolPosition", "isActive", "creationTime");
        r.put("fullName", (u.s("name") + " " + u.s("surname")).trim());
        return r;
    }

    // ---- users' derived numbers ----

    static long ledgerSum(long userId, String kind) {
        long sum = 0;
        for (Row e : Db.where("Ledger", "userId", userId, "kind", kind)) {
            sum += e.l("amount");
        }
        return sum;
    }

    static long likesReceived(long userId) {
        long sum = 0;
        for (Row d : Db.where("Dubbing", "userId", userId)) {
            sum += Db.where("Like", "kind", "dubbing", "targetId", d.id()).size();
        }
        return sum;
    }

    /** Classes the user belongs to (as a teacher or a student), oldest first. */
    static List<Row> classesOf(long userId) {
        List<Row> out = new ArrayList<>();
        for (Row c : Db.all("Class")) {
            if (c.l("creatorUserId") == userId || Db.first("ClassMember", "classId", c.id(), "userId", userId) != null) {
                out.add(c);
            }
        }
        return out;
    }

    static List<Row> studentsOf(long classId) {
        List<Row> out = new ArrayList<>();
        for (Row m : Db.where("ClassMember", "classId", classId, "position", 2L)) {
            Row u = Db.get("User", m.l("userId"));
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    static Row studentProfile(Row u) {
        Row r = new Row();
        r.put("id", u.id());
        r.put("userId", u.id());
        r.put("userFk", user(u));
        r.put("totalScore", ledgerSum(u.id(), "score"));
        r.put("totalFlower", ledgerSum(u.id(), "flower"));
        r.put("totalLike", likesReceived(u.id()));
        r.put("totalCourseTime", u.l("totalCourseTime"));
        r.put("consumeCourseTime", u.l("consumeCourseTime"));
        r.put("expirationDate", u.get("expirationDate"));
        List<Row> classes = classesOf(u.id());
        r.put("classId", classes.isEmpty() ? null : (Object) classes.get(0).id());
        return r;
    }

    static Row teacherProfile(Row u) {
        List<Row> classes = taughtClasses(u.id());
        long students = 0;
        for (Row c : classes) {
            students += studentsOf(c.id()).size();
        }
        return Db.row("classCount", (long) classes.size(), "studentCount", students,
                "homeworkPublishCount", (long) Db.where("Homework", "teacherId", u.id()).size());
    }

    /** Classes a teacher created or teaches in. */
    static List<Row> taughtClasses(long teacherId) {
        List<Row> out = new ArrayList<>();
        for (Row c : Db.all("Class")) {
            if (c.l("creatorUserId") == teacherId
                    || Db.first("ClassMember", "classId", c.id(), "userId", teacherId, "position", 1L) != null) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- classes and catalogue ----

    static Row clazz(Row c) {
        Row r = c.pick("id", "schoolId", "title", "desc", "photoCoverUrl", "inviteCode", "creatorUserId", "creationTime");
        r.put("studentCount", (long) studentsOf(c.id()).size());
        Row creator = Db.get("User", c.l("creatorUserId"));
        r.put("creatorUserName", creator == null ? null : creator.s("surname"));
        return r;
    }

    static Row classWithStudents(Row c) {
        Row r = clazz(c);
        List<Object> list = new ArrayList<>();
        for (Row u : studentsOf(c.id())) {
            list.add(studentProfile(u));
        }
        r.put("studentProfileDtoList", list);
        return r;
    }

    static Row category(Row c, boolean children) {
        Row r = c.pick("id", "parentId", "title", "desc", "categoryType", "weight", "hide", "creationTime");
        r.put("isDeleted", false);
        if (children) {
            List<Object> list = new ArrayList<>();
            for (Row k : Db.where("Category", "parentId", c.id())) {
                list.add(category(k, true));
            }
            r.put("children", list);
        }
        return r;
    }

    static Row book(Row b) {
        return b.pick("id", "categoryId", "title", "desc", "photoCoverUrl", "photoCoverLandscapeUrl", "bookType",
                "creatorUserId", "creationTime");
    }

    static Row lesson(Row l, Row caller) {
        Row r = l.pick("id", "bookId", "title", "desc", "groupTitle", "weight", "difficultyLevel", "photoCoverUrl",
                "photoCoverLandscapeUrl", "isVideo", "readCount", "videoUrls", "audioUrls", "photoUrls",
                "audio2PhotoNext", "subtitles", "pointReads", "creatorUserId", "creationTime");
        r.put("hasPointRead", !l.list("pointReads").isEmpty());
        r.put("dubbingCount", (long) Db.where("Dubbing", "lessonId", l.id()).size());
        Row b = Db.get("Book", l.l("bookId"));
        r.put("bookType", b == null ? null : b.get("bookType"));
        if (caller != null) {
            r.put("isFavirated", Db.first("FavoriteLesson", "userId", caller.id(), "lessonId", l.id()) != null);
        }
        return r;
    }

    // ---- dubbings ----

    static Row dubbing(Row d, Row caller) {
        Row r = d.pick("id", "lessonId", "userId", "isPublic", "accuracyLevel", "fluentLevel", "completionLevel",
                "forHomeworkId", "dubbingUrls", "playCount");
        r.put("createTime", d.get("creationTime"));
        r.put("likeCount", (long) Db.where("Like", "kind", "dubbing", "targetId", d.id()).size());
        r.put("isMyLiked", caller != null && Db.first("Like", "kind", "dubbing", "targetId", d.id(), "userId", caller.id()) != null);
        r.put("commentCount", (long) Db.where("DubbingComment", "dubbingId", d.id()).size());
        r.put("shareUrl", Backend.HOST + "/pages/dubbing-" + d.id() + ".html");
        r.put("shareText", "{#}的英语配音作品，快来听听吧！");
        r.put("user", user(Db.get("User", d.l("userId"))));
        Row l = Db.get("Lesson", d.l("lessonId"));
        r.put("lesson", l == null ? null : lesson(l, null).pick("id", "title", "photoCoverUrl", "isVideo", "bookId", "bookType"));
        return r;
    }

    static Row comment(Row c, Row caller) {
        Row r = c.pick("id", "dubbingId", "dubbingCommentId", "content", "audioCommentUrl");
        r.put("createTime", c.get("creationTime"));
        r.put("likeCount", (long) Db.where("Like", "kind", "comment", "targetId", c.id()).size());
        boolean mine = caller != null && Db.first("Like", "kind", "comment", "targetId", c.id(), "userId", caller.id()) != null;
        r.put("isMyLiked", mine);
        r.put("myLiked", mine);
        Row u = user(Db.get("User", c.l("userId")));
        r.put("userFK", u);
        r.put("userFk", u);
        return r;
    }

    // ---- courses, homework, live rooms ----

    static Row course(Row c) {
        Row r = c.pick("id", "classId", "teacherId", "title", "desc", "photoCoverUrl", "daysInWeek", "startMinutesInDay",
                "endMinutesInDay", "startTime", "isLive", "isDeleted", "totalCourseTime", "consumeCourseTime",
                "bookIdList", "creationTime");
        Row cl = Db.get("Class", c.l("classId"));
        r.put("className", cl == null ? null : cl.s("title"));
        Row t = Db.get("User", c.l("teacherId"));
        r.put("teacher", t == null ? null : t.s("surname"));
        return r;
    }

    static Row homework(Row h, Row caller) {
        Row r = h.pick("id", "classId", "teacherId", "lessonId", "homeworkType", "simpleMessageSetId", "title", "desc",
                "deadLine", "isDeleted", "creatorUserId", "creationTime");
        Row cl = Db.get("Class", h.l("classId"));
        r.put("className", cl == null ? null : cl.s("title"));
        Row l = Db.get("Lesson", h.l("lessonId"));
        r.put("photoCoverUrl", l != null ? l.s("photoCoverUrl") : cl != null ? cl.s("photoCoverUrl") : null);
        Row mine = caller == null ? null : Db.first("HomeworkDeal", "homeworkId", h.id(), "userId", caller.id());
        r.put("myDubbingId", mine == null ? 0L : mine.l("dubbingId"));
        r.put("isMyComplete", mine != null && mine.b("isComplete"));
        r.put("isCommentForMe", mine != null && mine.b("isTeacherCommented"));
        boolean all = true;
        for (Row d : Db.where("HomeworkDeal", "homeworkId", h.id())) {
            all &= d.b("isTeacherCommented");
        }
        r.put("isCommentAll", all);
        return r;
    }

    static Row deal(Row d) {
        Row r = d.pick("id", "homeworkId", "userId", "teacherId", "homeworkType", "isComplete", "dubbingId",
                "simpleMessageSetId", "textComment", "audioCommentUrl", "flowerCount", "score", "isTeacherCommented",
                "remindCount", "creationTime");
        Row u = Db.get("User", d.l("userId"));
        r.put("studentUserSureName", u == null ? null : u.s("surname"));
        return r;
    }

    static Row room(Row room) {
        Row r = room.pick("id", "courseId", "title", "photoCoverUrl", "broadcasterId", "status", "isPublic", "channelId",
                "appID", "startTime", "endTime", "creationTime");
        r.put("broadcaster", user(Db.get("User", room.l("broadcasterId"))));
        return r;
    }
}
