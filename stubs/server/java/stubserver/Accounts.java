// Backend replacement (test code, not part of the app): the people actions - TokenAuth, Sms,
// Account, School, Profile, SchoolAffair, Teacher, Student and Class (spec/endpoints.md §9).
package stubserver;

import stubserver.Db.Row;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers and the register() table of people actions. Each action body runs under Backend's
 * lock on Db.class, and a thrown Fail reaches the app as the ABP error envelope with its status
 * and message.
 */
final class Accounts {
    /**
     * 32 symbols, leaving out I, O, 0 and 1; six of them allow 32^6, about 1.07 billion, codes.
     */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private Accounts() {
    }

    /**
     * Linear scan: the first user whose phoneNumber equals the text exactly, or whose userName
     * equals it ignoring case, wins, and a null phone finds nobody. newUser stores the phone in
     * both fields, so either check finds accounts made there.
     */
    static Row userByPhone(String phone) {
        for (Row u : Db.all("User")) {
            if (phone != null && (phone.equals(u.s("phoneNumber")) || phone.equalsIgnoreCase(u.s("userName")))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match; any other position, null included, counts as a student here.
     */
    static boolean isTeacher(Row u) {
        return "Teacher".equals(u.s("schoolPosition"));
    }

    /** Membership position in a class: 1 teacher, 2 student. */
    static long positionOf(Row u) {
        return isTeacher(u) ? 1L : 2L;
    }

    /**
     * Callers trim the phone; this method does not. A blank phone, or one userByPhone already
     * finds, fails with a 500 Fail before anything is stored.
     */
    static Row newUser(long schoolId, String phone, String password, String surname, String position) {
        if (phone == null || phone.trim().isEmpty()) {
            throw new Fail(500, "请输入手机号");
        }
        if (userByPhone(phone) != null) {
            throw new Fail(500, "该手机号已注册");
        }
        // An empty or null surname falls back to the phone for both surname and name.
        String name = surname == null || surname.isEmpty() ? phone : surname;
        // New accounts start active, with zero course time, no expiration date and the seed
        // avatar.
        return Db.insert("User", Db.row("schoolId", schoolId, "userName", phone, "phoneNumber", phone,
                "emailAddress", null, "password", password, "surname", name, "name", name, "englishName", null,
                "sex", null, "birthday", null, "avatarUrl", Seed.media("avatar.png"), "schoolPosition", position,
                "isActive", true, "totalCourseTime", 0L, "consumeCourseTime", 0L, "expirationDate", null));
    }

    /**
     * Adds the user once: an existing ClassMember row for the pair is left as is, so its position
     * is not refreshed if the user's role has changed since.
     */
    static void addMember(long classId, Row u) {
        Db.need("Class", classId);
        if (Db.first("ClassMember", "classId", classId, "userId", u.id()) == null) {
            Db.insert("ClassMember", Db.row("classId", classId, "userId", u.id(), "position", positionOf(u)));
        }
    }

    /**
     * Redraws the whole six-symbol code while Db.first finds a class already holding it, so the
     * code returned is unused among the stored classes.
     */
    static String randomCode() {
        StringBuilder sb = new StringBuilder();
        java.util.Random rnd = new java.security.SecureRandom();
        do {
            sb.setLength(0);
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(rnd.nextInt(CODE_CHARS.length())));
            }
        } while (Db.first("Class", "inviteCode", sb.toString()) != null);
        return sb.toString();
    }

    /** Any date text (yyyy-MM-dd, yyyy/MM/dd HH:mm, ISO with zone, ...) as yyyy-MM-ddTHH:mm:ss. */
    static String date(String text) {
        // Reads the first six digit runs as year, month, day, hour, minute and second. Fewer than
        // three runs gives null, and missing time parts become zero, so 7/8/9 12:30 becomes
        // 0007-08-09T12:30:00. A zone offset or a fraction of a second would be a seventh run and
        // is dropped without conversion.
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile("\\d+").matcher(text);
        List<Integer> n = new ArrayList<>();
        while (m.find() && n.size() < 6) {
            n.add(Integer.parseInt(m.group()));
        }
        if (n.size() < 3) {
            return null;
        }
        while (n.size() < 6) {
            n.add(0);
        }
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d", n.get(0), n.get(1), n.get(2), n.get(3), n.get(4), n.get(5));
    }

    static LocalDateTime time(String iso) {
        return iso == null ? null : LocalDateTime.parse(iso, Db.ISO);
    }

    /** The start of the rank period: 0 all time, 1 this month, 2 this week (from Monday). */
    static String since(long range) {
        // Local midnight today. Both period starts are formatted with Db.ISO so rank can compare
        // them with creationTime as text.
        LocalDateTime d = LocalDateTime.now().toLocalDate().atStartOfDay();
        if (range == 1) {
            return d.withDayOfMonth(1).format(Db.ISO);
        }
        if (range == 2) {
            // getValue runs from 1 for Monday to 7 for Sunday, so a Wednesday steps back 2 days
            // and a Sunday 6, both landing on Monday.
            return d.minusDays(d.getDayOfWeek().getValue() - 1).format(Db.ISO);
        }
        // Any other range gives the empty string, which every string compares at or above, so
        // rank's creationTime test counts all rows.
        return "";
    }

    /**
     * Math.round rounds half up, and a zero whole gives 0%: 2 of 3 is 66.67, printed as 67%.
     */
    static String pct(long part, long whole) {
        return (whole == 0 ? 0 : Math.round(part * 100.0 / whole)) + "%";
    }

    /** The teaching figures of one teacher, over the homework created in [from, to). */
    static Row teachingIndex(Row t, String from, String to) {
        // Class and student counts ignore the period. A student in two taught classes counts twice
        // because the class sizes are summed.
        List<Row> classes = Dto.taughtClasses(t.id());
        long students = 0;
        for (Row c : classes) {
            students += Dto.studentsOf(c.id()).size();
        }
        long published = 0;
        long deals = 0;
        long done = 0;
        long commented = 0;
        for (Row h : Db.where("Homework", "teacherId", t.id())) {
            String at = h.s("creationTime");
            // A null bound leaves that side open. The text comparison follows time order only
            // while both sides share one ISO form.
            if ((from != null && at.compareTo(from) < 0) || (to != null && at.compareTo(to) >= 0)) {
                continue;
            }
            published++;
            for (Row d : Db.where("HomeworkDeal", "homeworkId", h.id())) {
                deals++;
                done += d.b("isComplete") ? 1 : 0;
                commented += d.b("isTeacherCommented") ? 1 : 0;
            }
        }
        double completeRate = deals == 0 ? 0 : (double) done / deals;
        // Comments counted on incomplete deals can push commented above done, hence the cap at 1;
        // the rate text built below is not capped.
        double commentRate = done == 0 ? 0 : Math.min(1, (double) commented / done);
        // The coefficient is (completeRate + commentRate) times 2.5 at one decimal, so it runs
        // from 0 to 5. Rates of 0.8 and 0.5 give 32.5, rounded to 33, then 3.3.
        return Db.row("userFk", Dto.user(t), "teachingCoefficient", Math.round((completeRate + commentRate) * 25) / 10.0,
                "classCount", (long) classes.size(), "studentCount", students, "homeworkPublishCount", published,
                "homeworkCommentCount", commented, "homeworkCommentRate", pct(commented, done),
                "homeworkCompleteRate", pct(done, deals));
    }

    /**
     * The amount is renamed to addedScore for score, addedFlower for flower and addedCourseTime
     * for any other kind.
     */
    static List<Row> ledger(long userId, String kind) {
        List<Row> rows = Db.where("Ledger", "userId", userId, "kind", kind);
        rows.sort(Db.newestFirst());
        List<Row> out = new ArrayList<>();
        String field = kind.equals("score") ? "addedScore" : kind.equals("flower") ? "addedFlower" : "addedCourseTime";
        for (Row e : rows) {
            out.add(Db.row("id", e.id(), field, e.l("amount"), "remark", e.s("remark"), "createTime", e.s("creationTime")));
        }
        return out;
    }

    /**
     * Keys are stored lowercased. For actions not marked anonymous, Backend calls r.me() to
     * resolve the caller before running the body.
     */
    static void register() {
        // A wrong password breaks out of the loop. It then ends in the same error as an unknown
        // name, and a later user matching the same name is never tried. The active check comes
        // only after a correct password.
        Backend.on("TokenAuth/Authenticate", true, r -> {
            String name = r.t("userNameOrEmailAddress");
            for (Row u : Db.all("User")) {
                if (name.equalsIgnoreCase(u.s("userName")) || name.equals(u.s("phoneNumber"))
                        || name.equalsIgnoreCase(u.s("emailAddress"))) {
                    if (!r.t("password").equals(u.s("password"))) {
                        break;
                    }
                    if (!u.b("isActive")) {
                        throw new Fail(500, "账号已停用");
                    }
                    return Backend.issueToken(u);
                }
            }
            throw new Fail(500, "用户名或密码错误");
        });
        // The phone must be registered before the code is checked, and useSmsCode removes a code
        // only when it matches.
        Backend.on("TokenAuth/AuthenticateByPhoneCode", true, r -> {
            Row u = userByPhone(r.t("phone"));
            if (u == null) {
                throw new Fail(500, "该手机号未注册");
            }
            Backend.useSmsCode(r.t("phone"), "Login", r.s("code"));
            return Backend.issueToken(u);
        });
        // The code is kept under the trimmed phone and the event, Login when none is named;
        // another send for the same pair replaces it.
        Backend.on("Sms/Send", true, r -> {
            if (!r.has("phone")) {
                throw new Fail(500, "请输入手机号");
            }
            Backend.newSmsCode(r.t("phone").trim(), r.has("event") ? r.s("event") : "Login");
            return null;
        });
        // Registration and the new password are checked before the code, so either failure leaves
        // it unspent; the code must come from a Login send.
        Backend.on("Account/ResetPasswordByPhone", true, r -> {
            Row u = userByPhone(r.t("phone"));
            if (u == null) {
                throw new Fail(500, "该手机号未注册");
            }
            if (!r.has("newPassword")) {
                throw new Fail(500, "请输入新密码");
            }
            Backend.useSmsCode(r.t("phone"), "Login", r.s("phoneCode"));
            u.set("password", r.s("newPassword"));
            return null;
        });
        Backend.on("Account/RegisterByInvite", true, r -> {
            Row c = null;
            for (Row x : Db.all("Class")) {
                // The loop does not stop at a hit, so if two classes shared a code, the later one
                // in Db.all order would win.
                if (x.s("inviteCode").equalsIgnoreCase(r.t("inviteCode").trim())) {
                    c = x;
                }
            }
            if (c == null) {
                throw new Fail(500, "邀请码无效");
            }
            if (userByPhone(r.t("phone")) != null) {
                throw new Fail(500, "该手机号已注册");
            }
            if (!r.has("password")) {
                throw new Fail(500, "请输入密码");
            }
            // Runs after the invite, phone and password checks, so a failed request keeps the
            // code; the code must come from a Register send.
            Backend.useSmsCode(r.t("phone"), "Register", r.s("phoneCode"));
            // The account joins the class's school as a Student, with the phone as its surname and
            // name.
            Row u = newUser(c.l("schoolId"), r.t("phone").trim(), r.s("password"), null, "Student");
            addMember(c.id(), u);
            return Dto.user(u);
        });
        Backend.on("School/GetMySchool", false, r -> Db.row("school", Db.need("School", r.me().l("schoolId")).pick("id", "title")));

        // ---- Profile ----
        Backend.on("Profile/GetMyUserInfo", false, r -> {
            // Only the profile matching the role is filled; the other key is sent as null because
            // Backend's Gson serializes nulls.
            Row u = Dto.user(r.me());
            u.put("studentProfile", isTeacher(r.me()) ? null : Dto.studentProfile(r.me()));
            u.put("teacherProfile", isTeacher(r.me()) ? Dto.teacherProfile(r.me()) : null);
            return u;
        });
        Backend.on("Profile/UpdateUserInfo", false, r -> {
            Row u = r.me();
            // A key present in the request is written whatever its value. schoolPosition,
            // phoneNumber and password cannot be changed here.
            for (String k : new String[]{"avatarUrl", "surname", "name", "sex", "englishName", "emailAddress", "userName"}) {
                if (r.p.containsKey(k)) {
                    u.set(k, r.s(k));
                }
            }
            if (r.p.containsKey("birthday")) {
                // A birthday that date() cannot read, with fewer than three numbers, is stored as
                // null.
                u.set("birthday", date(r.s("birthday")));
            }
            return Dto.user(u);
        });
        Backend.on("Profile/GetAllFeedback", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row f : Db.where("Feedback", "userId", r.myId())) {
                // The poster is cut down to id, surname and avatarUrl, or is null once that user
                // is gone.
                Row u = Db.get("User", f.l("postMsgUserId"));
                out.add(Db.row("id", f.id(), "content", f.s("content"), "createTime", f.s("creationTime"),
                        "postMsgUser", u == null ? null : Dto.user(u).pick("id", "surname", "avatarUrl")));
            }
            return r.page(out);
        });
        Backend.on("Profile/CreateFeedback", false, r -> {
            if (!r.has("content")) {
                throw new Fail(500, "请输入内容");
            }
            return Db.insert("Feedback", Db.row("userId", r.myId(), "postMsgUserId", r.myId(), "content", r.s("content"))).pick("id", "content", "creationTime");
        });
        Backend.on("Profile/FavoriteLessonList", false, r -> {
            List<Row> favs = Db.where("FavoriteLesson", "userId", r.myId());
            favs.sort(Db.newestFirst());
            List<Row> out = new ArrayList<>();
            for (Row f : favs) {
                Row l = Db.get("Lesson", f.l("lessonId"));
                out.add(Db.row("id", f.id(), "lessonId", f.l("lessonId"), "creationTime", f.s("creationTime"),
                        "lesson", l == null ? null : Dto.lesson(l, null).pick("id", "title", "photoCoverUrl", "isVideo", "bookId", "bookType")));
            }
            return r.page(out);
        });
        Backend.on("Profile/SetFavoriteLesson", false, r -> {
            Row l = Db.need("Lesson", r.l("lessonId"));
            // Favouriting twice returns the existing row instead of adding another.
            Row f = Db.first("FavoriteLesson", "userId", r.myId(), "lessonId", l.id());
            return (f != null ? f : Db.insert("FavoriteLesson", Db.row("userId", r.myId(), "lessonId", l.id()))).pick("id", "lessonId");
        });
        Backend.on("Profile/UnFavoriteLesson", false, r -> {
            // The app sends a favourite id (my collection) or a lesson id (lesson page); favourite ids
            // are numbered from 10001 (Seed) so the two never meet.
            long v = r.l("favoriteLessonId");
            // Every favourite of the caller matching either way is removed, so one call can drop
            // several.
            for (Row f : Db.where("FavoriteLesson", "userId", r.myId())) {
                if (f.id() == v || f.l("lessonId") == v) {
                    Db.delete("FavoriteLesson", f.id());
                }
            }
            return null;
        });
        // The three ledgers differ only by kind, which also names the amount field.
        Backend.on("Profile/UserScoreList", false, r -> r.page(ledger(r.myId(), "score")));
        Backend.on("Profile/UserFlowerList", false, r -> r.page(ledger(r.myId(), "flower")));
        Backend.on("Profile/CourseTimeList", false, r -> r.page(ledger(r.myId(), "courseTime")));
        Backend.on("Profile/GetAllMyBook", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row b : Db.where("Book", "creatorUserId", r.myId())) {
                out.add(Dto.book(b));
            }
            out.sort(Db.newestFirst());
            return r.page(out);
        });
        Backend.on("Profile/UserDubbingList", false, r -> {
            List<Row> ds = Db.where("Dubbing", "userId", r.myId());
            ds.sort(Db.newestFirst());
            List<Row> out = new ArrayList<>();
            for (Row d : ds) {
                out.add(Dto.dubbing(d, r.me()));
            }
            return r.page(out);
        });

        // ---- SchoolAffair ----
        Backend.on("SchoolAffair/GetAllUser", false, r -> {
            // Keyword is trimmed and matched case-sensitively as a substring of surname, name,
            // userName and phoneNumber joined by bars. PositionFilter 1 keeps teachers, 2 keeps
            // students, and any other value keeps everyone.
            String kw = r.t("Keyword").trim();
            long pos = r.l("PositionFilter");
            List<Row> out = new ArrayList<>();
            for (Row u : Db.where("User", "schoolId", r.me().l("schoolId"))) {
                if ((pos == 1 && !isTeacher(u)) || (pos == 2 && isTeacher(u))) {
                    continue;
                }
                if (!kw.isEmpty() && !(u.s("surname") + "|" + u.s("name") + "|" + u.s("userName") + "|" + u.s("phoneNumber")).contains(kw)) {
                    continue;
                }
                Row d = Dto.user(u);
                // Students carry their profile under studentProfileDto, not under GetMyUserInfo's
                // studentProfile key.
                d.put("studentProfileDto", isTeacher(u) ? null : Dto.studentProfile(u));
                out.add(d);
            }
            return r.page(out);
        });
        Backend.on("SchoolAffair/SetUserClass", false, r -> {
            addMember(r.l("classId"), Db.need("User", r.l("userId")));
            return null;
        });
        Backend.on("SchoolAffair/MoveToUserClass", false, r -> {
            // The user and target class are looked up first. When from and to are the same class,
            // the row is deleted and then added again.
            Row u = Db.need("User", r.l("userId"));
            Db.need("Class", r.l("toClassId"));
            for (Row m : Db.where("ClassMember", "classId", r.l("fromClassId"), "userId", u.id())) {
                Db.delete("ClassMember", m.id());
            }
            addMember(r.l("toClassId"), u);
            return null;
        });
        Backend.on("SchoolAffair/MoveOutUserClass", false, r -> {
            for (long id : r.ids("userIds")) {
                for (Row m : Db.where("ClassMember", "classId", r.l("classId"), "userId", id)) {
                    Db.delete("ClassMember", m.id());
                }
            }
            return null;
        });
        Backend.on("SchoolAffair/SetStudentResource", false, r -> {
            Row u = Db.need("User", r.l("userId"));
            long n = r.l("addedTotalCourseTime");
            // A nonzero change, negative included, adjusts totalCourseTime and logs one courseTime
            // ledger entry, which CourseTimeList shows; zero writes nothing.
            if (n != 0) {
                u.set("totalCourseTime", u.l("totalCourseTime") + n);
                Db.insert("Ledger", Db.row("userId", u.id(), "kind", "courseTime", "amount", n, "remark", "购买课时"));
            }
            if (r.has("expirationDate")) {
                u.set("expirationDate", date(r.s("expirationDate")));
            }
            return Dto.studentProfile(u);
        });
        Backend.on("SchoolAffair/CreateUser", false, r -> {
            if (!r.has("password")) {
                throw new Fail(500, "请输入密码");
            }
            // Teacher when position is the number 1 or the text Teacher in any case; otherwise
            // Student.
            String position = r.l("position") == 1 || "Teacher".equalsIgnoreCase(r.t("position")) ? "Teacher" : "Student";
            return Dto.user(newUser(r.me().l("schoolId"), r.t("phone").trim(), r.s("password"), r.s("surname"), position));
        });

        // ---- Teacher ----
        Backend.on("Teacher/GetAllTeachingIndex", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row u : Db.where("User", "schoolId", r.me().l("schoolId"), "schoolPosition", "Teacher")) {
                out.add(teachingIndex(u, null, null));
            }
            return out;
        });
        Backend.on("Teacher/GetTeachingIndex", false, r -> {
            // TeacherId defaults to the caller. A StartTime or EndTime that date() turns into null
            // leaves that side open.
            Row t = Db.need("User", r.has("TeacherId") ? r.l("TeacherId") : r.myId());
            return teachingIndex(t, date(r.s("StartTime")), date(r.s("EndTime")));
        });
        Backend.on("Teacher/GetClassList", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : Dto.taughtClasses(r.has("TeacherId") ? r.l("TeacherId") : r.myId())) {
                out.add(Dto.classWithStudents(c));
            }
            return out;
        });

        // ---- Student ----
        Backend.on("Student/GetStudentProfile", false, r -> Dto.studentProfile(Db.need("User", r.has("Id") ? r.l("Id") : r.myId())));
        // Likes count Like rows on the user's dubbings, while flowers and scores sum ledger
        // amounts of that kind; all three put the value under likeCount.
        Backend.on("Student/UserLikeRank", false, r -> rank(r, "like"));
        Backend.on("Student/UserFlowerRank", false, r -> rank(r, "flower"));
        Backend.on("Student/UserScoreRank", false, r -> rank(r, "score"));

        // ---- Class ----
        Backend.on("Class/MyClasses", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : isTeacher(r.me()) ? Dto.taughtClasses(r.myId()) : Dto.classesOf(r.myId())) {
                out.add(Dto.clazz(c));
            }
            return out;
        });
        Backend.on("Class/GetClassDetail", false, r -> {
            Row c = Db.need("Class", r.l("classId"));
            Row d = Dto.classWithStudents(c);
            // Book ids from every course of the class, without repeats and in first-seen order;
            // ids with no Book row are skipped.
            Set<Long> books = new LinkedHashSet<>();
            for (Row course : Db.where("Course", "classId", c.id())) {
                for (Object id : course.list("bookIdList")) {
                    books.add(Req.toLong(id));
                }
            }
            List<Row> list = new ArrayList<>();
            for (long id : books) {
                Row b = Db.get("Book", id);
                if (b != null) {
                    list.add(Dto.book(b));
                }
            }
            d.put("bookList", list);
            return d;
        });
        Backend.on("Class/Create", false, r -> {
            // The title is required; the invite code comes fresh from randomCode, and the creator
            // joins with position 1 as a teacher, else 2.
            if (!r.has("title")) {
                throw new Fail(500, "请输入班级名称");
            }
            Row c = Db.insert("Class", Db.row("schoolId", r.me().l("schoolId"), "title", r.s("title"), "desc", r.t("desc"),
                    "photoCoverUrl", r.s("photoCoverUrl"), "inviteCode", randomCode(), "creatorUserId", r.myId()));
            addMember(c.id(), r.me());
            return Dto.clazz(c);
        });
        Backend.on("Class/Update", false, r -> {
            Row c = Db.need("Class", r.l("id"));
            for (String k : new String[]{"title", "desc", "photoCoverUrl"}) {
                if (r.p.containsKey(k)) {
                    c.set(k, r.s(k));
                }
            }
            return Dto.clazz(c);
        });
        Backend.on("Class/InviteUser", false, r -> {
            Row c = Db.need("Class", r.l("classId"));
            // An existing account is added as it is, whatever its school or role.
            Row u = userByPhone(r.t("phone").trim());
            if (u == null) {
                // A new account for the phone; its owner signs in with an SMS code.
                u = newUser(c.l("schoolId"), r.t("phone").trim(), Long.toHexString(new java.security.SecureRandom().nextLong()), null, "Student");
            }
            addMember(c.id(), u);
            return Dto.user(u);
        });
    }

    /** Students of the school (userRangType 0) or of the caller's classes (1) by likes, flowers or score. */
    private static List<Row> rank(Req r, String what) {
        String from = since(r.l("timeRangType"));
        Set<Row> people = new LinkedHashSet<>();
        // userRangType 1 gathers the students of the caller's classes, and the set drops repeated
        // entries. Any other value takes every non-teacher of the school.
        if (r.l("userRangType") == 1) {
            for (Row c : Dto.classesOf(r.myId())) {
                people.addAll(Dto.studentsOf(c.id()));
            }
        } else {
            for (Row u : Db.where("User", "schoolId", r.me().l("schoolId"))) {
                if (!isTeacher(u)) {
                    people.add(u);
                }
            }
        }
        List<Row> out = new ArrayList<>();
        for (Row u : people) {
            long v = 0;
            if (what.equals("like")) {
                for (Row d : Db.where("Dubbing", "userId", u.id())) {
                    // One point per like created since the period start.
                    for (Row like : Db.where("Like", "kind", "dubbing", "targetId", d.id())) {
                        v += like.s("creationTime").compareTo(from) >= 0 ? 1 : 0;
                    }
                }
            } else {
                for (Row e : Db.where("Ledger", "userId", u.id(), "kind", what)) {
                    v += e.s("creationTime").compareTo(from) >= 0 ? e.l("amount") : 0;
                }
            }
            out.add(Db.row("userFk", Dto.user(u), "likeCount", v));
        }
        // Highest first. List.sort is stable, so equal values keep the order the people were
        // gathered in.
        out.sort(Comparator.comparingLong((Row x) -> -x.l("likeCount")));
        return out;
    }
}
