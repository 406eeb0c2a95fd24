/*
 * A stand-in for the document-library server, which cannot be had here.
 * This file: global data (system version and config, APK version and download, home modules,
 * static files), login (alive, authenticate, selectMember, status) and the user's own settings
 * (password, profile picture).
 */
package stubserver;

import stubserver.LibraryServer.Reply;
import stubserver.LibraryServer.Req;
import stubserver.LibraryServer.Session;
import stubserver.State.User;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.LibraryServer.ApiError;
import static stubserver.LibraryServer.fail;
import static stubserver.LibraryServer.obj;
import static stubserver.LibraryServer.ok;

final class GlobalApi {

    static void register(LibraryServer s) {
        State st = s.state;

        // ---- global (no session needed)
        s.route("POST", "/global/getSystemVersion", false, req -> obj(
                "systemVersion", s.settings.systemVersion,
                "defaultConfig", obj(
                        "casLoginUrl", st.casLoginUrl,
                        "moduleUrl", withBase(st.moduleUrl, req),
                        // LoginAgain cuts the last character off the port, so it ends in "/";
                        // an empty imsHost gives an empty ims (no chat on this server)
                        "serviceUrl", obj("ims", s.settings.imsHost.isEmpty() ? ""
                                : s.settings.imsHost + ":" + s.settings.imsPort + "/"),
                        "thumbnail", st.thumbnail)));
        s.route("POST", "/global/getApkNewVersion", false, req -> obj(
                "apkCode", s.settings.apkCode, "apkVersion", s.settings.apkVersion));
        s.route("GET", "/group/downloadApk", false, req -> {
            String file = st.apks.get(req.str("type", ""));
            if (file == null) throw new ApiError(404, 404, "没有这个安装包");
            Path p = st.seedDir.resolve(file);
            return Reply.file(p, p.getFileName().toString());
        });
        s.route("GET", "/static/", false, req -> servedFile(st.seedDir.resolve("files/static"), req, "/static/"));
        s.route("POST", "/global/getAllAppModule.action", true, req -> {
            List<Object> list = new ArrayList<>();
            for (State.Module m : st.modules)
                list.add(obj("name", m.name, "url", m.url.replace("{base}", req.base()),
                        "logo", m.logo, "schema", m.schema));
            return ok("appModules", list);
        });

        // ---- login
        s.route("POST", "/user/alive.action", false, req -> obj("type", "success"));
        s.route("POST", "/login/authenticate.action", false, req -> {
            User u = st.user(req.str("account", ""));
            if (u == null || !u.password.equals(req.str("password", "")))
                throw new ApiError(401, 401, "账号或密码错误");
            Session session = s.openSession(req, u);
            Map<String, Object> answer = ok("account", u.account, "name", u.name,
                    "members", List.of(obj("id", u.memberId, "account", u.account, "name", u.name,
                            "personGroupId", u.personGroupId)));
            if (s.settings.tokenSessions()) answer.put("token", session.id);
            return answer;
        });
        s.loginStep("/login/selectMember.action");
        s.loginStep("/user/status_v2.action");
        s.route("POST", "/login/selectMember.action", true, req -> {
            int memberId = req.num("memberId");
            if (memberId != req.user().memberId) throw fail(404, "该账号没有这个成员");
            req.session.memberId = memberId;
            return ok("memberId", memberId);
        });
        // every key WebLibStatus.parseJSON reads; status is "login" only with a valid session
        s.route("POST", "/user/status_v2.action", false, req -> {
            User u = req.session == null ? null : req.user();
            return obj("account", u == null ? "" : u.account,
                    "addGroup", u != null && u.addGroup,
                    "isAdmin", u != null && u.isAdmin,
                    "isApplicationAdmin", u != null && u.isAdmin,
                    "largeAttachId", 0,
                    "name", u == null ? "" : u.name,
                    "personGroupId", u == null ? 0 : u.personGroupId,
                    "picUrl", u == null ? "" : u.picUrl,
                    "status", u == null ? "logout" : "login");
        });
        s.route("POST", "/lms/htmlLogin", false, req -> {
            User u = st.user(req.str("username", ""));
            return obj("result", u != null && u.password.equals(req.str("password", "")) ? "success" : "fail");
        });

        // ---- the user's own settings
        s.route("POST", "/user/modifyPassword_v2.action", true, req -> {
            User u = req.user();
            if (!u.password.equals(req.str("password", ""))) return obj("result", "false", "message", "旧密码错误！");
            String next = req.str("newPassword", "");
            if (next.isEmpty()) return obj("result", "false", "message", "新密码不能为空！");
            u.password = next;
            return obj("result", "true", "message", "密码修改成功！");
        });
        s.route("POST", "/user/uploadProfilePic.action", true, req -> {
            LibraryServer.Part part = req.files.get("filedata");
            if (part == null || part.data.length == 0) throw new ApiError(400, 400, "没有上传图片");
            String name = part.filename == null ? "" : part.filename;
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
            String file = req.user().account + "_" + st.nextId() + ext;
            Path dir = Files.createDirectories(st.dataDir.resolve("avatars"));
            Files.write(dir.resolve(file), part.data);
            req.user().picUrl = "/user/profilePic/" + file;
            return ok("url", req.user().picUrl);
        });
        s.route("POST", "/user/getProfilePic.action", true, req -> {
            User u = st.user(req.str("account"));
            if (u == null) throw fail(404, "用户不存在");
            return ok("account", u.account, "url", u.picUrl);
        });
        // pictures are fetched without a session (Fresco sends no cookie)
        s.route("GET", "/user/profilePic/", false, req -> servedFile(st.dataDir.resolve("avatars"), req, "/user/profilePic/"));
    }

    /** moduleUrl with "{base}" replaced by this server's URL. */
    private static Map<String, Object> withBase(Map<String, String> urls, Req req) {
        Map<String, Object> m = obj();
        for (Map.Entry<String, String> e : urls.entrySet()) m.put(e.getKey(), e.getValue().replace("{base}", req.base()));
        return m;
    }

    /** A file directly inside dir, named by the rest of the path after prefix. */
    static Reply servedFile(Path dir, Req req, String prefix) {
        String name = req.path.substring(req.path.indexOf(prefix) + prefix.length());
        Path p = dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !p.startsWith(dir) || !Files.isRegularFile(p))
            throw new ApiError(404, 404, "文件不存在");
        return Reply.file(p, null);
    }
}
