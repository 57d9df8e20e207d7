// Backend replacement (test code, not part of the app): the seed data loaded at start (one school,
// a teacher and two students with passwords, one class, a small catalogue of categories, books and
// lessons whose media files are stubs/server/media/*, the app info, banners and FAQs) and the small
// HTML pages the app opens in a WebView (privacy, about, banner/ad targets, share pages).
package stubserver;

import stubserver.Db.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Seed {
    static final String TEACHER_PHONE = "13800000001";
    static final String STUDENT_PHONE = "13800000002";
    static final String STUDENT2_PHONE = "13800000003";
    static Row app;

    private Seed() {
    }

    static String media(String name) {
        return Backend.HOST + "/media/" + name;
    }

    static String pageUrl(String name) {
        return Backend.HOST + "/pages/" + name;
    }

    static void load() {
        synchronized (Db.class) {
            Db.firstId("FavoriteLesson", 10001);
            Row school = Db.insert("School", Db.row("title", "阳光英语学校"));
            Row teacher = user(school, TEACHER_PHONE, "teacher123", "王芳", "芳", "Amy", "Femail", "Teacher");
            Row s1 = user(school, STUDENT_PHONE, "student123", "李雷", "雷", "Tom", "Male", "Student");
            Row s2 = user(school, STUDENT2_PHONE, "student123", "韩梅梅", "梅梅", "Lily", "Femail", "Student");
            s1.set("totalCourseTime", 20L);
            s2.set("totalCourseTime", 20L);
            Row cls = Db.insert("Class", Db.row("schoolId", school.id(), "title", "三年级一班", "desc", "英语配音班",
                    "photoCoverUrl", media("banner.png"), "inviteCode", "SUN001", "creatorUserId", teacher.id()));
            Db.insert("ClassMember", Db.row("classId", cls.id(), "userId", teacher.id(), "position", 1L));
            Db.insert("ClassMember", Db.row("classId", cls.id(), "userId", s1.id(), "position", 2L));
            Db.insert("ClassMember", Db.row("classId", cls.id(), "userId", s2.id(), "position", 2L));
            Db.insert("Ledger", Db.row("userId", s1.id(), "kind", "courseTime", "amount", 20L, "remark", "购买课时"));
            Db.insert("Ledger", Db.row("userId", s2.id(), "kind", "courseTime", "amount", 20L, "remark", "购买课时"));

            Row video = category(null, "视频配音", "VideoBook", 1);
            Row cartoons = category(video.id(), "动画片", "VideoBook", 1);
            Row picture = category(null, "绘本", "PictureBook", 2);
            Row stories = category(picture.id(), "故事绘本", "PictureBook", 1);
            Row b1 = book(cartoons, "Peppa Pig", "小猪佩奇动画配音", "VideoBook", "cover-video.png");
            Row b2 = book(stories, "The Little Red Hen", "小红母鸡绘本", "PictureBook", "cover-picture.png");

            Db.insert("Lesson", Db.row("bookId", b1.id(), "title", "Muddy Puddles", "desc", "跳泥坑",
                    "groupTitle", "Peppa Pig", "weight", 1L, "difficultyLevel", 2L,
                    "photoCoverUrl", media("lesson-video.png"), "photoCoverLandscapeUrl", media("lesson-video.png"),
                    "isVideo", true, "readCount", 0L,
                    "videoUrls", list(media("video.mp4")), "audioUrls", list(media("video-bg.mp3")),
                    "photoUrls", list(), "audio2PhotoNext", list(),
                    "subtitles", list(list(line("I'm Peppa Pig.", "我是佩奇。", 0.0, 1.4),
                            line("I love jumping in muddy puddles.", "我喜欢跳泥坑。", 1.5, 2.9))),
                    "pointReads", list(), "creatorUserId", null));
            Db.insert("Lesson", Db.row("bookId", b2.id(), "title", "Who will help me?", "desc", "谁来帮我？",
                    "groupTitle", "The Little Red Hen", "weight", 1L, "difficultyLevel", 1L,
                    "photoCoverUrl", media("lesson-picture.png"), "photoCoverLandscapeUrl", media("lesson-picture.png"),
                    "isVideo", false, "readCount", 0L,
                    "videoUrls", list(), "audioUrls", list(media("page-1.mp3"), media("page-2.mp3")),
                    "photoUrls", list(media("page-1.jpg"), media("page-2.jpg")),
                    "audio2PhotoNext", list(list(-1.0), list(-1.0)),
                    "subtitles", list(list(line("The little red hen found some wheat.", "小红母鸡发现了一些麦子。", 0.0, 1.9)),
                            list(line("Who will help me plant it?", "谁来帮我种麦子？", 0.0, 1.9))),
                    "pointReads", list(), "creatorUserId", null));

            Db.insert("Banner", Db.row("kind", "ad", "title", "开学季", "photoCoverUrl", media("ad.png"), "targetUrl", pageUrl("ad.html")));
            Db.insert("Banner", Db.row("kind", "home", "title", "英语配音大赛", "photoCoverUrl", media("banner.png"), "targetUrl", pageUrl("banner.html")));
            Db.insert("Faq", Db.row("title", "如何完成配音作业？", "content", "<p>在首页点开作业，跟读每一句并录音，完成后提交即可。</p>"));
            Db.insert("Faq", Db.row("title", "忘记密码怎么办？", "content", "<p>在登录页点“忘记密码”，用手机验证码重设密码。</p>"));
            Db.insert("Faq", Db.row("title", "如何加入班级？", "content", "<p>向老师索取班级邀请码，在注册页填写即可加入。</p>"));

            app = Db.row("name", "阳光英语", "website", Backend.HOST, "phone", "400-800-0000", "address", "北京市海淀区学院路1号",
                    "logoUrl", media("logo.png"), "shareUrl", pageUrl("share.html"),
                    "shareText", "阳光英语：英语配音、绘本跟读，快来一起学吧！", "contact", "400-800-0000",
                    "privacyInfoUrl", pageUrl("privacy.html"), "aboutInfoUrl", pageUrl("about.html"));
        }
    }

    private static Row user(Row school, String phone, String password, String surname, String name, String english,
                            String sex, String position) {
        return Db.insert("User", Db.row("schoolId", school.id(), "userName", phone, "phoneNumber", phone,
                "emailAddress", phone + "@school.example", "password", password, "surname", surname, "name", name,
                "englishName", english, "sex", sex, "birthday", "2015-03-01T00:00:00", "avatarUrl", media("avatar.png"),
                "schoolPosition", position, "isActive", true, "totalCourseTime", 0L, "consumeCourseTime", 0L,
                "expirationDate", null));
    }

    private static Row category(Long parent, String title, String type, long weight) {
        return Db.insert("Category", Db.row("parentId", parent, "title", title, "desc", title, "categoryType", type,
                "weight", weight, "hide", false));
    }

    private static Row book(Row category, String title, String desc, String type, String cover) {
        return Db.insert("Book", Db.row("categoryId", category.id(), "title", title, "desc", desc,
                "photoCoverUrl", media(cover), "photoCoverLandscapeUrl", media(cover), "bookType", type, "creatorUserId", null));
    }

    private static Row line(String org, String trans, double in, double out) {
        return Db.row("orgText", org, "transText", trans, "inTime", in, "outTime", out);
    }

    static List<Row> listOf(Row... rows) {
        return Arrays.asList(rows);
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The HTML of /pages/<name>, or null. */
    static String page(String name) {
        String title;
        String body;
        if (name.equals("privacy.html")) {
            title = "隐私政策";
            body = "<p>" + app.s("name") + "只收集完成学习所需的信息：手机号、昵称、头像和作业录音。</p>";
        } else if (name.equals("about.html")) {
            title = "关于我们";
            body = "<p>" + app.s("name") + "</p><p>电话：" + app.s("phone") + "</p><p>地址：" + app.s("address") + "</p>";
        } else if (name.equals("share.html")) {
            title = app.s("name");
            body = "<p>" + app.s("shareText") + "</p>";
        } else if (name.equals("ad.html") || name.equals("banner.html")) {
            Row b = Db.first("Banner", "kind", name.equals("ad.html") ? "ad" : "home");
            title = b.s("title");
            body = "<img src=\"" + b.s("photoCoverUrl") + "\"><p>" + b.s("title") + "</p>";
        } else if (name.matches("dubbing-\\d+\\.html")) {
            Row d = Db.get("Dubbing", Req.toLong(name.replaceAll("\\D", "")));
            if (d == null) {
                return null;
            }
            Row u = Db.get("User", d.l("userId"));
            Row l = Db.get("Lesson", d.l("lessonId"));
            title = u.s("surname") + "的配音：" + (l == null ? "" : l.s("title"));
            StringBuilder sb = new StringBuilder();
            for (Object url : d.list("dubbingUrls")) {
                sb.append(String.valueOf(url).endsWith(".mp4") ? "<video controls src=\"" : "<audio controls src=\"")
                        .append(url).append("\"></").append(String.valueOf(url).endsWith(".mp4") ? "video" : "audio").append(">");
            }
            body = sb.toString();
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
