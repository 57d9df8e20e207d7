// Backend replacement (test code, not part of the app): the content actions - App, Banner, FAQ,
// File (uploads kept in memory and served back at /files/<id>/<name>), Category, Book, Lesson,
// MediaToolAppServeice (teachers' own books and lessons) and Dubbing (spec/endpoints.md §9).
package stubserver;

import stubserver.Db.Row;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Catalog {
    private Catalog() {
    }

    /** The category and the ids of all categories under it. */
    static List<Long> subtree(long categoryId) {
        List<Long> ids = new ArrayList<>();
        ids.add(categoryId);
        for (int i = 0; i < ids.size(); i++) {
            for (Row c : Db.where("Category", "parentId", ids.get(i))) {
                ids.add(c.id());
            }
        }
        return ids;
    }

    static List<Row> topCategories() {
        List<Row> out = Db.where("Category", "parentId", null);
        out.sort(Comparator.comparingLong((Row c) -> c.l("weight")).thenComparingLong(Row::id));
        return out;
    }

    /** Books of the catalogue and the caller's own. */
    static List<Row> visibleBooks(Row caller) {
        List<Row> out = new ArrayList<>();
        for (Row b : Db.all("Book")) {
            if (b.get("creatorUserId") == null || b.l("creatorUserId") == caller.id()) {
                out.add(b);
            }
        }
        return out;
    }

    static List<Row> banners(String kind) {
        List<Row> out = new ArrayList<>();
        for (Row b : Db.where("Banner", "kind", kind)) {
            out.add(b.pick("id", "title", "photoCoverUrl", "targetUrl"));
        }
        return out;
    }

    /** Catalogue lessons of one kind (video or picture), the most dubbed first. */
    static List<Row> hotLessons(Row caller, boolean video, int max) {
        List<Row> out = new ArrayList<>();
        for (Row l : Db.where("Lesson", "isVideo", video)) {
            if (l.get("creatorUserId") == null) {
                out.add(Dto.lesson(l, caller));
            }
        }
        out.sort(Comparator.comparingLong((Row l) -> -l.l("dubbingCount")).thenComparingLong(Row::id));
        return out.subList(0, Math.min(max, out.size()));
    }

    static Row ownBook(Req r, long bookId) {
        Row b = Db.need("Book", bookId);
        if (b.l("creatorUserId") != r.myId()) {
            throw new Fail(403, "只能修改自己制作的教材");
        }
        return b;
    }

    /** Lesson fields from the request; numbers sent as strings become numbers. */
    static Row lessonFields(Req r, Row l) {
        for (String k : new String[]{"title", "desc", "groupTitle", "photoCoverUrl", "photoCoverLandscapeUrl"}) {
            if (r.p.containsKey(k)) {
                l.set(k, r.s(k));
            }
        }
        for (String k : new String[]{"weight", "difficultyLevel"}) {
            if (r.p.containsKey(k)) {
                l.set(k, r.l(k));
            }
        }
        for (String k : new String[]{"videoUrls", "audioUrls", "photoUrls", "pointReads"}) {
            if (r.p.containsKey(k) || !l.containsKey(k)) {
                l.set(k, new ArrayList<>(r.list(k)));
            }
        }
        List<Object> next = new ArrayList<>();
        for (Object page : r.list("audio2PhotoNext")) {
            List<Object> times = new ArrayList<>();
            for (Object t : page instanceof List ? (List<?>) page : Seed.list(page)) {
                times.add(Req.toDouble(t));
            }
            next.add(times);
        }
        List<Object> subs = new ArrayList<>();
        for (Object page : r.list("subtitles")) {
            List<Object> lines = new ArrayList<>();
            for (Object o : page instanceof List ? (List<?>) page : Seed.list(page)) {
                if (o instanceof Map) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    lines.add(Db.row("orgText", m.get("orgText"), "transText", m.get("transText"),
                            "inTime", Req.toDouble(m.get("inTime")), "outTime", Req.toDouble(m.get("outTime"))));
                }
            }
            subs.add(lines);
        }
        if (r.p.containsKey("audio2PhotoNext") || !l.containsKey("audio2PhotoNext")) {
            l.set("audio2PhotoNext", next);
        }
        if (r.p.containsKey("subtitles") || !l.containsKey("subtitles")) {
            l.set("subtitles", subs);
        }
        l.set("isVideo", !l.list("videoUrls").isEmpty());
        return l;
    }

    static void register() {
        // ---- App, Banner, FAQ ----
        Backend.on("App/GetAppInfo", true, r -> Seed.app);
        Backend.on("App/GetAboutInfo", false, r -> Seed.app.pick("name", "website", "phone", "address", "logoUrl"));
        Backend.on("App/GetOpenScreenAdBannerList", true, r -> banners("ad"));
        Backend.on("App/GetHomeBannerList", false, r -> banners("home"));
        Backend.on("Banner/GetAll", false, r -> {
            List<Row> all = banners("ad");
            all.addAll(banners("home"));
            return r.page(all);
        });
        Backend.on("FAQ/GetAll", false, r -> r.page(Db.all("Faq")));
        Backend.on("App/FindHomeInfo", false, r -> {
            List<Row> homeCategories = new ArrayList<>();
            List<Row> tops = new ArrayList<>();
            for (Row top : topCategories()) {
                tops.add(Dto.category(top, false));
                List<Row> books = new ArrayList<>();
                List<Long> ids = subtree(top.id());
                for (Row b : Db.all("Book")) {
                    if (b.get("categoryId") != null && ids.contains(b.l("categoryId"))) {
                        books.add(Dto.book(b));
                    }
                }
                homeCategories.add(Db.row("category", Dto.category(top, false), "books", books));
            }
            List<Row> recommended = new ArrayList<>();
            for (Row l : Db.all("Lesson")) {
                if (l.get("creatorUserId") == null) {
                    recommended.add(Dto.lesson(l, r.me()));
                }
            }
            recommended.sort(Comparator.comparingLong((Row l) -> -l.l("readCount")).thenComparingLong(Row::id));
            return Db.row("hotLessonVideoList", hotLessons(r.me(), true, 6), "hotLessonPictureList", hotLessons(r.me(), false, 6),
                    "homeCategoryList", homeCategories, "topLevelCategoryList", tops,
                    "recomentLessonList", recommended.subList(0, Math.min(4, recommended.size())));
        });
        Backend.on("App/CategoryList", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : topCategories()) {
                out.add(Dto.category(c, true));
            }
            return out;
        });
        Backend.on("App/DubbingRankList", false, r -> {
            List<Row> out = new ArrayList<>();
            List<Row> rows = Db.where("Dubbing", "isPublic", true);
            rows.sort(Db.newestFirst());
            for (Row d : rows) {
                Row u = Db.get("User", d.l("userId"));
                if (u != null && u.l("schoolId") == r.me().l("schoolId")) {
                    out.add(Dto.dubbing(d, r.me()));
                }
            }
            out.sort(Comparator.comparingLong((Row d) -> -d.l("likeCount")));
            return r.page(out);
        });

        // ---- File ----
        Backend.on("File/Upload", false, r -> {
            if (r.file == null) {
                throw new Fail(500, "没有上传文件");
            }
            String name = r.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            if (name.isEmpty()) {
                name = "file";
            }
            int dot = name.lastIndexOf('.');
            String type = r.fileType != null && !r.fileType.startsWith("application/octet") ? r.fileType : Backend.contentType(name);
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(r.file)));
            Row f = Db.insert("UploadedFile", Db.row("fileName", name, "fileExtension", dot < 0 ? "" : name.substring(dot),
                    "contentType", type, "contentLength", (long) r.file.length, "mD5", md5, "bytes", r.file, "userId", r.myId()));
            String path = "/files/" + f.id() + "/" + name;
            f.set("filePath", path).set("url", r.base + path);
            return f.pick("id", "url", "filePath", "fileName", "contentLength", "contentType", "fileExtension", "mD5");
        });

        // ---- Category, Book, Lesson ----
        Backend.on("Category/GetAll", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : r.has("ParentId") ? Db.where("Category", "parentId", r.l("ParentId")) : Db.all("Category")) {
                out.add(Dto.category(c, true));
            }
            return r.page(out);
        });
        Backend.on("Book/GetAll", false, r -> {
            List<Long> cats = r.has("CategoryId") ? subtree(r.l("CategoryId")) : null;
            String kw = r.t("Keyword").trim().toLowerCase();
            List<Row> out = new ArrayList<>();
            for (Row b : visibleBooks(r.me())) {
                if ((cats == null || (b.get("categoryId") != null && cats.contains(b.l("categoryId"))))
                        && (kw.isEmpty() || b.s("title").toLowerCase().contains(kw))) {
                    out.add(Dto.book(b));
                }
            }
            return r.page(out);
        });
        Backend.on("Lesson/GetAll", false, r -> {
            String kw = r.t("Keyword").trim().toLowerCase();
            List<Row> out = new ArrayList<>();
            for (Row l : r.has("BookId") ? Db.where("Lesson", "bookId", r.l("BookId")) : Db.all("Lesson")) {
                Row b = Db.get("Book", l.l("bookId"));
                boolean visible = b != null && (b.get("creatorUserId") == null || b.l("creatorUserId") == r.myId());
                if (visible && (kw.isEmpty() || l.s("title").toLowerCase().contains(kw))) {
                    out.add(Dto.lesson(l, r.me()));
                }
            }
            out.sort(Comparator.comparingLong((Row l) -> l.l("weight")).thenComparingLong(Row::id));
            return r.page(out);
        });
        Backend.on("Lesson/Get", false, r -> {
            Row l = Db.need("Lesson", r.l("Id"));
            l.set("readCount", l.l("readCount") + 1);
            return Dto.lesson(l, r.me());
        });

        // ---- MediaToolAppServeice ----
        Backend.on("MediaToolAppServeice/CreateBook", false, r -> {
            if (!r.has("title")) {
                throw new Fail(500, "请输入教材名称");
            }
            return Dto.book(Db.insert("Book", Db.row("categoryId", null, "title", r.s("title"), "desc", r.t("desc"),
                    "photoCoverUrl", r.s("photoCoverUrl"),
                    "photoCoverLandscapeUrl", r.has("photoCoverLandscapeUrl") ? r.s("photoCoverLandscapeUrl") : r.s("photoCoverUrl"),
                    "bookType", r.has("bookType") ? r.s("bookType") : "PictureBook", "creatorUserId", r.myId())));
        });
        Backend.on("MediaToolAppServeice/DeleteBook", false, r -> {
            Row b = ownBook(r, r.l("Id"));
            for (Row l : Db.where("Lesson", "bookId", b.id())) {
                Db.delete("Lesson", l.id());
            }
            Db.delete("Book", b.id());
            return null;
        });
        Backend.on("MediaToolAppServeice/CreateLesson", false, r -> {
            Row b = ownBook(r, r.l("bookId"));
            Row l = Db.row("bookId", b.id(), "title", null, "desc", "", "groupTitle", b.s("title"), "weight", 1L,
                    "difficultyLevel", 0L, "photoCoverUrl", b.s("photoCoverUrl"), "photoCoverLandscapeUrl", b.s("photoCoverUrl"),
                    "readCount", 0L, "creatorUserId", r.myId());
            lessonFields(r, l);
            if (l.get("title") == null || l.s("title").isEmpty()) {
                throw new Fail(500, "请输入单元名称");
            }
            return Dto.lesson(Db.insert("Lesson", l), r.me());
        });
        Backend.on("MediaToolAppServeice/UpdateLesson", false, r -> {
            Row l = Db.need("Lesson", r.l("id"));
            ownBook(r, l.l("bookId"));
            return Dto.lesson(lessonFields(r, l), r.me());
        });
        Backend.on("MediaToolAppServeice/DeleteLesson", false, r -> {
            Row l = Db.need("Lesson", r.l("Id"));
            ownBook(r, l.l("bookId"));
            Db.delete("Lesson", l.id());
            return null;
        });

        // ---- Dubbing ----
        Backend.on("Dubbing/GetDubbingRank", false, r -> {
            List<Row> out = new ArrayList<>();
            List<Row> rows = Db.where("Dubbing", "lessonId", r.l("LessonId"), "isPublic", true);
            rows.sort(Db.newestFirst());
            for (Row d : rows) {
                out.add(Dto.dubbing(d, r.me()));
            }
            if (r.l("SortType") != 1) {
                out.sort(Comparator.comparingLong((Row d) -> -d.l("likeCount")));
            }
            return r.page(out);
        });
        Backend.on("Dubbing/Get", false, r -> {
            Row d = Db.need("Dubbing", r.has("dubbingId") ? r.l("dubbingId") : r.l("Id"));
            d.set("playCount", d.l("playCount") + 1);
            return Dto.dubbing(d, r.me());
        });
        Backend.on("Dubbing/Create", false, r -> {
            Row lesson = Db.need("Lesson", r.l("lessonId"));
            List<Object> urls = new ArrayList<>(r.list("dubbingUrls"));
            if (urls.isEmpty()) {
                throw new Fail(500, "没有配音文件");
            }
            Row d = Db.insert("Dubbing", Db.row("lessonId", lesson.id(), "userId", r.myId(), "isPublic", r.b("isPublic"),
                    "accuracyLevel", r.l("accuracyLevel"), "fluentLevel", r.l("fluentLevel"),
                    "completionLevel", r.l("completionLevel"), "forHomeworkId", r.l("forHomeworkId"),
                    "dubbingUrls", urls, "playCount", 0L));
            long score = Math.round((r.l("accuracyLevel") + r.l("fluentLevel") + r.l("completionLevel")) / 3.0);
            Db.insert("Ledger", Db.row("userId", r.myId(), "kind", "score", "amount", score,
                    "remark", "配音：" + lesson.s("title")));
            if (r.l("forHomeworkId") > 0) {
                Row deal = Schoolwork.myDeal(Db.need("Homework", r.l("forHomeworkId")), r.me());
                deal.set("isComplete", true).set("dubbingId", d.id()).set("score", score);
            }
            return d.id();
        });
        Backend.on("Dubbing/GetAllDubbingComment", false, r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : Db.where("DubbingComment", "dubbingId", r.l("DubbingId"))) {
                out.add(Dto.comment(c, r.me()));
            }
            if (r.t("Sorting").toLowerCase().contains("likecount")) {
                out.sort(Comparator.comparingLong((Row c) -> -c.l("likeCount")).thenComparingLong(Row::id));
            }
            return r.page(out);
        });
        Backend.on("Dubbing/LikeDubbing", false, r -> like(r, "dubbing", Db.need("Dubbing", r.l("dubbingId")).id()));
        Backend.on("Dubbing/LikeDubbingComment", false, r -> like(r, "comment", Db.need("DubbingComment", r.l("dubbingCommentId")).id()));
        Backend.on("Dubbing/CreateComment", false, r -> {
            Row d = Db.need("Dubbing", r.l("dubbingId"));
            if (!r.has("content") && !r.has("audioCommentUrl")) {
                throw new Fail(500, "请输入评论内容");
            }
            Row c = Db.insert("DubbingComment", Db.row("dubbingId", d.id(), "dubbingCommentId", r.l("dubbingCommentId"),
                    "userId", r.myId(), "content", r.t("content"), "audioCommentUrl", r.t("audioCommentUrl")));
            return Dto.comment(c, r.me());
        });
    }

    private static Object like(Req r, String kind, long targetId) {
        Row mine = Db.first("Like", "kind", kind, "targetId", targetId, "userId", r.myId());
        if (r.b("isLike") && mine == null) {
            Db.insert("Like", Db.row("kind", kind, "targetId", targetId, "userId", r.myId()));
        } else if (!r.b("isLike") && mine != null) {
            Db.delete("Like", mine.id());
        }
        return null;
    }
}
