// Backend replacement (test code, not part of the app): the teaching actions - Course (courses and
// their schedules, which use up course hours), Homework (one HomeworkDeal per student, completed by
// Dubbing/Create or a SimpleMessage reply, commented and given flowers by the teacher),
// CommentRepository, SimpleMessage and Notice (spec/endpoints.md §9).
package stubserver;

import stubserver.Db.Row;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Schoolwork {
    private Schoolwork() {
    }

    /** The user's deal for the homework, made when a student of its class has none yet. */
    static Row myDeal(Row h, Row u) {
        Row d = Db.first("HomeworkDeal", "homeworkId", h.id(), "userId", u.id());
        if (d == null) {
            if (Db.first("ClassMember", "classId", h.l("classId"), "userId", u.id(), "position", 2L) == null) {
                throw new Fail(403, "这不是你的作业");
            }
            d = newDeal(h, u.id());
        }
        return d;
    }

    static Row newDeal(Row h, long userId) {
        return Db.insert("HomeworkDeal", Db.row("homeworkId", h.id(), "userId", userId, "teacherId", h.l("teacherId"),
                "homeworkType", h.l("homeworkType"), "isComplete", false, "dubbingId", 0L, "simpleMessageSetId", 0L,
                "textComment", null, "audioCommentUrl", null, "flowerCount", 0L, "score", 0L,
                "isTeacherCommented", false, "remindCount", 0L));
    }

    /** Deals of every current student of the homework's class (made for students who joined later). */
    static List<Row> deals(Row h) {
        for (Row u : Dto.studentsOf(h.l("classId"))) {
            if (Db.first("HomeworkDeal", "homeworkId", h.id(), "userId", u.id()) == null) {
                newDeal(h, u.id());
            }
        }
        return Db.where("HomeworkDeal", "homeworkId", h.id());
    }

    static Row deal(Req r) {
        return Db.need("HomeworkDeal", r.l("homeworkDealId"));
    }

    static List<Row> myCourses(Row me) {
        List<Row> out = new ArrayList<>();
        Set<Long> classes = new LinkedHashSet<>();
        for (Row c : Dto.classesOf(me.id())) {
            classes.add(c.id());
        }
        for (Row c : Db.all("Course")) {
            Row cl = Db.get("Class", c.l("classId"));
            boolean mine = Accounts.isTeacher(me)
                    ? c.l("teacherId") == me.id() || (cl != null && cl.l("creatorUserId") == me.id())
                    : classes.contains(c.l("classId"));
            if (mine) {
                out.add(c);
            }
        }
        return out;
    }

    static long hoursOf(Row schedule, long userId) {
        return schedule != null && schedule.list("presentUserIds").contains(userId) ? schedule.l("courseTime") : 0;
    }

    /** Uses up the hours of a new or changed schedule (before: its old fields, or null) from its course and present students. */
    static void consume(Row before, Row schedule) {
        Row course = Db.need("Course", schedule.l("courseId"));
        course.set("consumeCourseTime", course.l("consumeCourseTime") + schedule.l("courseTime") - (before == null ? 0 : before.l("courseTime")));
        Set<Long> people = new LinkedHashSet<>();
        for (Row s : before == null ? Seed.listOf(schedule) : Seed.listOf(before, schedule)) {
            for (Object id : s.list("presentUserIds")) {
                people.add(Req.toLong(id));
            }
        }
        for (long id : people) {
            Row u = Db.get("User", id);
            long hours = hoursOf(schedule, id) - hoursOf(before, id);
            if (u != null && hours != 0) {
                u.set("consumeCourseTime", u.l("consumeCourseTime") + hours);
                Db.insert("Ledger", Db.row("userId", u.id(), "kind", "courseTime", "amount", -hours,
                        "remark", (before == null ? "上课消课：" : "调整消课：") + course.s("title")));
            }
        }
    }

    static Row simpleMessageSet(Row set) {
        Row r = set.pick("id", "title", "desc", "forHomeworkId", "creatorUserId", "creationTime");
        List<Object> list = new ArrayList<>();
        for (Row m : Db.where("SimpleMessage", "simpleMessageSetId", set.id())) {
            Row row = m.pick("id", "simpleMessageSetId", "simpleMessageType", "content", "creatorUserId", "creationTime");
            row.put("creatorUserFk", Dto.user(Db.get("User", m.l("creatorUserId"))));
            list.add(row);
        }
        r.put("simpleMessageList", list);
        return r;
    }

    /** The deal a student's reply set answers, if any. */
    static Row replyDeal(Row set) {
        return set.l("forHomeworkId") <= 0 ? null
                : Db.first("HomeworkDeal", "homeworkId", set.l("forHomeworkId"), "userId", set.l("creatorUserId"));
    }

    static Row addMessage(Row set, Object type, Object content, Row me) {
        Row m = Db.insert("SimpleMessage", Db.row("simpleMessageSetId", set.id(), "simpleMessageType", Req.toLong(type),
                "content", content == null ? "" : String.valueOf(content), "creatorUserId", me.id()));
        Row deal = replyDeal(set);
        if (deal != null && deal.l("simpleMessageSetId") == set.id()) {
            deal.set("isComplete", true);
        }
        return m;
    }

    static void register() {
        // ---- Course ----
        Backend.on("Course/GetAllMyCourses", false, r -> {
            List<Row> out = new ArrayList<>();
            String monthEnd = null;
            if (r.has("Year") && r.has("Month")) {
                monthEnd = LocalDate.of((int) r.l("Year"), (int) r.l("Month"), 1).plusMonths(1).atStartOfDay().format(Db.ISO);
            }
            for (Row c : myCourses(r.me())) {
                boolean finished = c.l("totalCourseTime") > 0 && c.l("consumeCourseTime") >= c.l("totalCourseTime");
                if ((r.has("IsLive") && c.b("isLive") != r.b("IsLive"))
                        || (monthEnd != null && (finished || String.valueOf(c.s("startTime")).compareTo(monthEnd) >= 0))) {
                    continue;
                }
                out.add(Dto.course(c));
            }
            out.sort(Comparator.comparing((Row c) -> String.valueOf(c.s("startTime"))));
            // The interactive-class list pages through SkipCount/MaxResultCount; the result stays an array.
            return r.has("SkipCount") ? r.page(out).get("items") : out;
        });
        Backend.on("Course/Get", false, r -> Dto.course(Db.need("Course", r.l("Id"))));
        Backend.on("Course/Create", false, r -> {
            Row cl = Db.need("Class", r.l("classId"));
            if (!r.has("title")) {
                throw new Fail(500, "请输入课程名称");
            }
            List<Object> books = new ArrayList<>();
            for (long id : r.ids("bookIdList")) {
                books.add(id);
            }
            String start = Accounts.date(r.s("startTime"));
            return Dto.course(Db.insert("Course", Db.row("classId", cl.id(), "teacherId", r.has("teacherId") ? r.l("teacherId") : r.myId(),
                    "title", r.s("title"), "desc", r.t("desc"), "photoCoverUrl", r.s("photoCoverUrl"),
                    "daysInWeek", r.l("daysInWeek"), "startMinutesInDay", r.l("startMinutesInDay"),
                    "endMinutesInDay", r.l("endMinutesInDay"), "startTime", start != null ? start : Db.now(),
                    "isLive", r.b("isLive"), "isDeleted", false, "totalCourseTime", r.l("totalCourseTime"),
                    "consumeCourseTime", 0L, "bookIdList", books)));
        });
        Backend.on("Course/GetAllCourseSchedule", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row s : Db.where("CourseSchedule", "courseId", r.l("CourseId"))) {
                Row d = s.pick("id", "courseId", "startTime", "endTime", "courseTime", "creationTime");
                d.put("signInCount", (long) s.list("presentUserIds").size());
                out.add(d);
            }
            out.sort(Comparator.comparing((Row s) -> String.valueOf(s.s("startTime"))).reversed());
            return r.page(out);
        });
        Backend.on("Course/GetCourseScheduleDetail", false, r -> {
            Row s = Db.need("CourseSchedule", r.l("courseScheduleId"));
            Row course = Db.need("Course", s.l("courseId"));
            Set<Long> people = new LinkedHashSet<>();
            for (Row u : Dto.studentsOf(course.l("classId"))) {
                people.add(u.id());
            }
            for (Object id : s.list("presentUserIds")) {
                people.add(Req.toLong(id));
            }
            List<Row> joins = new ArrayList<>();
            for (long id : people) {
                Row u = Db.get("User", id);
                if (u != null) {
                    joins.add(Db.row("isSignIn", s.list("presentUserIds").contains(id), "user", Dto.user(u)));
                }
            }
            Row d = s.pick("id", "courseId", "startTime", "endTime", "courseTime");
            d.put("userJoinInList", joins);
            return d;
        });
        Backend.on("Course/CreateOrUpdateCourseSchedule", false, r -> {
            Row course = Db.need("Course", r.l("courseId"));
            Row s = r.l("id") > 0 ? Db.need("CourseSchedule", r.l("id")) : null;
            Row before = s == null ? null : s.pick();
            List<Object> present = new ArrayList<>(r.ids("presentUserIdList"));
            List<Object> absent = new ArrayList<>(r.ids("absentUserIdList"));
            Row fields = Db.row("courseId", course.id(), "startTime", Accounts.date(r.s("startTime")),
                    "endTime", Accounts.date(r.s("endTime")), "courseTime", r.l("courseTime"),
                    "presentUserIds", present, "absentUserIds", absent);
            if (s == null) {
                s = Db.insert("CourseSchedule", fields);
            } else {
                s.putAll(fields);
            }
            consume(before, s);
            return s.pick("id", "courseId", "startTime", "endTime", "courseTime");
        });

        // ---- Homework ----
        Backend.on("Homework/Create", false, r -> {
            Row cl = Db.need("Class", r.l("classId"));
            if (!r.has("title")) {
                throw new Fail(500, "请输入作业标题");
            }
            long type = r.l("homeworkType");
            if (type == 2 ? !r.has("simpleMessageSetId") : Db.get("Lesson", r.l("lessonId")) == null) {
                throw new Fail(500, type == 2 ? "请添加作业内容" : "请选择课文");
            }
            Row h = Db.insert("Homework", Db.row("classId", cl.id(), "teacherId", r.myId(), "homeworkType", type,
                    "lessonId", type == 2 ? null : (Object) r.l("lessonId"),
                    "simpleMessageSetId", type == 2 ? (Object) r.l("simpleMessageSetId") : null,
                    "title", r.s("title"), "desc", r.t("desc"), "deadLine", Accounts.date(r.s("deadLine")) != null ? Accounts.date(r.s("deadLine")) : r.s("deadLine"),
                    "isDeleted", false, "creatorUserId", r.myId()));
            deals(h);
            return Dto.homework(h, r.me());
        });
        Backend.on("Homework/GetAllMyAssignedHomework", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row h : Db.where("Homework", "teacherId", r.myId(), "isDeleted", false)) {
                deals(h);
                Row d = Dto.homework(h, r.me());
                if (!r.has("IsCommentAll") || d.b("isCommentAll") == r.b("IsCommentAll")) {
                    out.add(d);
                }
            }
            out.sort(Db.newestFirst());
            return r.page(out);
        });
        Backend.on("Homework/GetAllMyHomework", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row h : Db.where("Homework", "isDeleted", false)) {
                boolean mine = Db.first("ClassMember", "classId", h.l("classId"), "userId", r.myId(), "position", 2L) != null
                        || Db.first("HomeworkDeal", "homeworkId", h.id(), "userId", r.myId()) != null;
                if (mine) {
                    Row d = Dto.homework(h, r.me());
                    if (!r.has("IsComplete") || d.b("isMyComplete") == r.b("IsComplete")) {
                        out.add(d);
                    }
                }
            }
            out.sort(Db.newestFirst());
            return r.page(out);
        });
        Backend.on("Homework/Get", false, r -> Dto.homework(Db.need("Homework", r.l("id")), r.me()));
        Backend.on("Homework/GetAllHomeworkDeal", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row d : deals(Db.need("Homework", r.l("HomeworkId")))) {
                out.add(Dto.deal(d));
            }
            return out;
        });
        Backend.on("Homework/GetHomeworkDeal", false, r -> Dto.deal(deal(r)));
        Backend.on("Homework/GetHomeworkDealDetail", false, r -> {
            Row d = deal(r);
            Row out = Dto.deal(d);
            Row dub = Db.get("Dubbing", d.l("dubbingId"));
            out.put("dubbing", dub == null ? null : Dto.dubbing(dub, r.me()));
            return out;
        });
        Backend.on("Homework/GetMyHomeworkDeal", false, r -> Dto.deal(myDeal(Db.need("Homework", r.l("homeworkId")), r.me())));
        Backend.on("Homework/RemindHomeworkDeal", false, r -> {
            Row h = Db.need("Homework", r.l("homeworkId"));
            for (long id : r.ids("userIds")) {
                Row d = Db.first("HomeworkDeal", "homeworkId", h.id(), "userId", id);
                if (d != null) {
                    d.set("remindCount", d.l("remindCount") + 1);
                }
            }
            return null;
        });
        Backend.on("Homework/TextCommentHomework", false, r -> {
            Row d = deal(r);
            d.set("textComment", r.t("textComment")).set("isTeacherCommented", true);
            return Dto.deal(d);
        });
        Backend.on("Homework/AudioCommentHomework", false, r -> {
            Row d = deal(r);
            d.set("audioCommentUrl", r.t("audioCommentUrl")).set("isTeacherCommented", true);
            return Dto.deal(d);
        });
        Backend.on("Homework/SetHomeworkFlowerCount", false, r -> {
            Row d = deal(r);
            long delta = r.l("flowerCount") - d.l("flowerCount");
            if (delta != 0) {
                Row h = Db.get("Homework", d.l("homeworkId"));
                Db.insert("Ledger", Db.row("userId", d.l("userId"), "kind", "flower", "amount", delta,
                        "remark", "作业红花：" + (h == null ? "" : h.s("title"))));
            }
            d.set("flowerCount", r.l("flowerCount")).set("isTeacherCommented", true);
            return Dto.deal(d);
        });

        // ---- CommentRepository ----
        Backend.on("CommentRepository/GetAllMy", false, r -> {
            List<Row> out = Db.where("CommentTemplate", "userId", r.myId());
            out.sort(Comparator.comparingLong((Row c) -> -c.l("weight")).thenComparing(Db.newestFirst()));
            return r.page(out);
        });
        Backend.on("CommentRepository/Create", false, r -> {
            if (!r.has("content")) {
                throw new Fail(500, "请输入评语");
            }
            return Db.insert("CommentTemplate", Db.row("userId", r.myId(), "content", r.s("content"), "weight", r.l("weight")));
        });
        Backend.on("CommentRepository/Delete", false, r -> {
            Row c = Db.need("CommentTemplate", r.l("Id"));
            if (c.l("userId") != r.myId()) {
                throw new Fail(403, "只能删除自己的评语");
            }
            Db.delete("CommentTemplate", c.id());
            return null;
        });

        // ---- SimpleMessage ----
        Backend.on("SimpleMessage/CreateSimpleMessageSet", false, r -> {
            Row set = Db.insert("SimpleMessageSet", Db.row("title", r.t("title"), "desc", r.t("desc"),
                    "forHomeworkId", r.l("forHomeworkId"), "creatorUserId", r.myId()));
            if (set.l("forHomeworkId") > 0 && !Accounts.isTeacher(r.me())) {
                myDeal(Db.need("Homework", set.l("forHomeworkId")), r.me()).set("simpleMessageSetId", set.id());
            }
            for (Object o : r.list("simpleMessageList")) {
                if (o instanceof java.util.Map) {
                    java.util.Map<?, ?> m = (java.util.Map<?, ?>) o;
                    addMessage(set, m.get("simpleMessageType"), m.get("content"), r.me());
                }
            }
            return set.id();
        });
        Backend.on("SimpleMessage/CreateSimpleMessage", false, r -> {
            Row set = Db.need("SimpleMessageSet", r.l("simpleMessageSetId"));
            if (set.l("creatorUserId") != r.myId()) {
                throw new Fail(403, "只能修改自己的作业内容");
            }
            return addMessage(set, r.p.get("simpleMessageType"), r.s("content"), r.me()).id();
        });
        Backend.on("SimpleMessage/DeleteSimpleMessage", false, r -> {
            Row m = Db.need("SimpleMessage", r.l("id"));
            if (m.l("creatorUserId") != r.myId()) {
                throw new Fail(403, "只能删除自己的内容");
            }
            Db.delete("SimpleMessage", m.id());
            Row set = Db.get("SimpleMessageSet", m.l("simpleMessageSetId"));
            Row deal = set == null ? null : replyDeal(set);
            if (deal != null && deal.l("simpleMessageSetId") == set.id()
                    && Db.where("SimpleMessage", "simpleMessageSetId", set.id()).isEmpty()) {
                deal.set("isComplete", false);
            }
            return null;
        });
        Backend.on("SimpleMessage/GetSimpleMessageSet", false, r -> simpleMessageSet(Db.need("SimpleMessageSet", r.l("id"))));

        // ---- Notice ----
        Backend.on("Notice/GetAllMy", false, r -> {
            Set<Long> classes = new LinkedHashSet<>();
            for (Row c : Dto.classesOf(r.myId())) {
                classes.add(c.id());
            }
            List<Row> out = new ArrayList<>();
            for (Row n : Db.all("Notice")) {
                boolean mine = n.l("creatorUserId") == r.myId();
                for (Object id : n.list("classIdList")) {
                    mine |= classes.contains(Req.toLong(id));
                }
                if (mine) {
                    Row d = n.pick("id", "type", "title", "content", "classIdList", "creatorUserId", "creationTime");
                    d.put("createTime", n.s("creationTime"));
                    out.add(d);
                }
            }
            out.sort(Db.newestFirst());
            return r.page(out);
        });
        Backend.on("Notice/Create", false, r -> {
            if (!r.has("title") || r.ids("classIdList").isEmpty()) {
                throw new Fail(500, r.has("title") ? "请选择班级" : "请输入标题");
            }
            return Db.insert("Notice", Db.row("type", r.l("type"), "title", r.s("title"), "content", r.t("content"),
                    "classIdList", new ArrayList<Object>(r.ids("classIdList")), "creatorUserId", r.myId()));
        });
    }
}
