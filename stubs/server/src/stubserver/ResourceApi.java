/*
 * A stand-in for the document-library server, which cannot be had here.
 * This file: the resource tree (categories, groups, folders, files), its changes (new folder,
 * rename, recycle, order, move, copy, upload), downloads with Range, thumbnails scaled from the
 * stored images, space use, and watches ("收藏") of groups.
 */
package stubserver;

import stubserver.LibraryServer.ApiError;
import stubserver.LibraryServer.Reply;
import stubserver.State.Group;
import stubserver.State.Resource;
import stubserver.State.User;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stubserver.LibraryServer.fail;
import static stubserver.LibraryServer.obj;
import static stubserver.LibraryServer.ok;

final class ResourceApi {

    static void register(LibraryServer s) {
        State st = s.state;

        // ---- tree and listing
        s.route("POST", "/group/trees_v2.action", true, req -> {
            User u = req.user();
            int cat = req.num("categoryId", 0);
            List<Object> cats = new ArrayList<>(), groups = new ArrayList<>();
            for (State.Category c : st.categories)
                if (c.parentId == cat && (!c.album || req.bool("containAblumCategory")))
                    cats.add(obj("id", c.id, "displayName", c.name, "desc", c.desc,
                            "upload", c.upload, "delete", c.delete, "modify", c.modify));
            for (Group g : st.groups)
                if (st.sees(u, g) && (g.personal == null ? g.categoryId == cat : cat == 0 && req.bool("containPersonGroup")))
                    groups.add(groupEntity(st, u, g));
            return ok("category", cats, "group", groups);
        });
        // a group's top level is asked for as parentId = -groupId
        s.route("POST", "/group/getResources_v2.action", true, req -> {
            User u = req.user();
            int parentId = req.num("parentId"), start = Math.max(0, req.num("start", 0)), limit = req.num("limit", 20);
            List<Resource> kids;
            if (parentId < 0) {
                kids = st.children(st.visibleGroup(u, -parentId).id, 0);
            } else {
                Resource p = st.resource(parentId);
                if (p == null || !p.folder) throw fail(404, "文件夹不存在或已删除");
                kids = st.children(st.visibleGroup(u, p.groupId).id, p.id);
            }
            List<Object> page = new ArrayList<>();
            for (int i = start; i < kids.size() && i < start + Math.max(limit, 0); i++) page.add(entity(st, u, kids.get(i)));
            return ok("totalCount", kids.size(), "resources", page);
        });

        // ---- changes
        s.route("POST", "/group/createDir_v2.action", true, req -> {
            User u = req.user();
            String name = req.str("name", "").trim();
            if (name.isEmpty()) throw fail(400, "文件夹名不可以为空");
            int[] t = st.target(u, req.num("groupId", 0), req.num("parentId"));
            st.require(u, st.group(t[0]), "addDir", "没有在此新建文件夹的权限");
            Resource r = newResource(st, u, t, name);
            r.folder = true;
            return ok(entity(st, u, r));
        });
        s.route("POST", "/group/modifyResource_v2.action", true, req -> {
            User u = req.user();
            Resource r = editable(st, u, req.num("id"), "modify", "没有修改此资源的权限");
            String name = req.str("name", "").trim();
            if (name.isEmpty()) throw fail(400, "名称不可以为空");
            // the app sends a file's name without its extension; the file keeps its extension
            int dot = r.name.lastIndexOf('.');
            if (!r.folder && dot > 0 && !name.toLowerCase().endsWith(r.name.substring(dot).toLowerCase()))
                name += r.name.substring(dot);
            r.name = name;
            r.desc = req.str("desc", r.desc);
            return ok("success", true, "id", r.id, "displayName", r.name, "desc", r.desc);
        });
        s.route("POST", "/group/recycleResource.action", true, req -> {
            Resource r = editable(st, req.user(), req.num("id"), "delete", "没有删除此资源的权限");
            for (Resource x : st.subtree(r)) x.recycled = true;
            return ok("success", true);
        });
        s.route("POST", "/group/modifyResourceOrder.action", true, req -> {
            List<Integer> ids = req.nums("id"), orders = req.nums("orders");
            if (ids.size() != orders.size()) throw fail(400, "id 与 orders 数量不一致");
            List<Resource> rs = new ArrayList<>();
            for (int id : ids) rs.add(editable(st, req.user(), id, "modify", "没有修改排序的权限"));
            for (int i = 0; i < rs.size(); i++) rs.get(i).priority = orders.get(i);
            return ok("success", true);
        });
        s.route("POST", "/group/moveResource_v2.action", true, req -> {
            User u = req.user();
            int[] t = st.target(u, req.num("groupId", 0), req.num("parentId"));
            st.require(u, st.group(t[0]), "upload", "没有移动到此处的权限");
            List<Resource> rs = new ArrayList<>();
            for (int id : req.nums("id")) {
                Resource r = editable(st, u, id, "modify", "没有移动此资源的权限");
                if (t[1] != 0 && st.subtree(r).contains(st.resource(t[1])))
                    throw fail(400, "不能移动到自身或其子文件夹中");
                rs.add(r);
            }
            if (rs.isEmpty()) throw fail(400, "请先选择至少一项资源");
            for (Resource r : rs) {
                if (r.parentId == t[1] && r.groupId == t[0]) continue;
                for (Resource x : st.subtree(r)) x.groupId = t[0];
                r.parentId = t[1];
                r.priority = st.nextPriority(t[0], t[1]);
            }
            return ok("success", true);
        });
        // also how a received share is saved ("group/copyResource_v2.action", relative path)
        s.route("POST", "/group/copyResource_v2.action", true, req -> {
            User u = req.user();
            int[] t = st.target(u, req.num("groupId", 0), req.num("parentId"));
            Group g = st.group(t[0]);
            st.require(u, g, "upload", "没有复制到此处的权限");
            List<Resource> rs = new ArrayList<>();
            long size = 0;
            for (int id : req.nums("id")) {
                Resource r = st.readableResource(u, id);
                rs.add(r);
                for (Resource x : st.subtree(r)) size += x.folder ? 0 : x.size;
            }
            if (rs.isEmpty()) throw fail(400, "请先选择至少一项资源");
            checkSpace(st, g, size);
            for (Resource r : rs) {
                Map<Integer, Integer> ids = new HashMap<>();
                for (Resource x : st.subtree(r)) {   // parents come before their children
                    Resource c = newResource(st, u, new int[]{t[0], x == r ? t[1] : ids.get(x.parentId)}, x.name);
                    c.folder = x.folder;
                    c.desc = x.desc;
                    c.file = x.file;
                    c.size = x.size;
                    ids.put(x.id, c.id);
                }
            }
            return ok("success", true);
        });
        // multipart groupId, parentId, Filedata; the app counts any 2xx as success, so refusals are 4xx
        s.route("POST", "/group/uploadResource_v2.action", true, req -> {
            try {
                User u = req.user();
                LibraryServer.Part part = req.files.get("Filedata");
                if (part == null) throw fail(400, "没有上传文件 Filedata");
                int[] t = st.target(u, req.num("groupId", 0), req.num("parentId"));
                Group g = st.group(t[0]);
                st.require(u, g, "upload", "没有在此上传的权限");
                checkSpace(st, g, part.data.length);
                String name = Paths.get(part.filename.isEmpty() ? "未命名" : part.filename).getFileName().toString();
                Resource r = newResource(st, u, t, name);
                Path dir = Files.createDirectories(st.dataDir.resolve("blobs"));
                Path blob = dir.resolve(r.id + "_" + name);
                Files.write(blob, part.data);
                r.file = blob.toAbsolutePath().toString();
                r.size = part.data.length;
                return ok(entity(st, u, r));
            } catch (ApiError e) {
                throw asHttp(e);
            }
        });

        // ---- downloads (ResourceApiService has no ".action", NewResourceService has it)
        LibraryServer.Handler download = req -> {
            try {
                Resource r = st.readableResource(req.user(), req.num("id"));
                if (r.folder) throw fail(400, "文件夹不能直接下载");
                return Reply.file(st.blob(r), r.name);
            } catch (ApiError e) {
                throw asHttp(e);
            }
        };
        s.route("GET", "/group/downloadResource_v2", true, download);
        s.route("GET", "/group/downloadResource_v2.action", true, download);

        // ---- thumbnails: a JSON array, one entry per image among the ids
        s.route("POST", "/group/getThumbnail.action", true, req -> {
            int w = req.num("width", 0), h = req.num("height", 0), q = req.num("quality", 90);
            List<Object> out = new ArrayList<>();
            for (int id : req.nums("id")) {
                Resource r = st.resource(id);
                if (r == null || r.folder || !st.readable(req.user(), r)) continue;
                String name = thumbnail(st, r, w > 0 ? w : 128, h > 0 ? h : 128, Math.min(Math.max(q, 1), 100));
                if (name != null) out.add(ok("id", id, "thumbUrl", "/group/thumbnail/" + name));
            }
            return out;
        });
        // fetched by Fresco without a session
        s.route("GET", "/group/thumbnail/", false, req -> GlobalApi.servedFile(st.dataDir.resolve("thumbs"), req, "/group/thumbnail/"));

        s.route("POST", "/group/getResourceSize.action", true, req -> {
            Group g = st.visibleGroup(req.user(), req.num("groupId"));
            // in KB: the app formats both with StringUtil.SizeFormat, which takes KB
            return ok("resourcesSize", st.used(g.id) / 1024, "totalSize", quota(st, g) / 1024);
        });

        // ---- watches
        s.route("POST", "/user/addWatch_v2.action", true, req -> {
            if (!"group".equals(req.str("type", "group"))) throw fail(400, "只能收藏协同组");
            Group g = st.visibleGroup(req.user(), req.num("id"));
            int watchId = watchId(st, req.user(), g.id);
            if (watchId == 0) {
                State.Watch w = new State.Watch();
                w.id = watchId = st.nextId();
                w.groupId = g.id;
                w.account = req.user().account;
                st.watches.add(w);
            }
            return ok("watchId", watchId);
        });
        s.route("POST", "/user/deleteWatch_v2.action", true, req -> {
            int id = req.num("id");
            for (Iterator<State.Watch> it = st.watches.iterator(); it.hasNext(); ) {
                State.Watch w = it.next();
                if (w.id == id && w.account.equals(req.user().account)) {
                    it.remove();
                    return ok();
                }
            }
            throw fail(404, "收藏不存在");
        });
        s.route("POST", "/user/getWatchByGroup_v2.action", true, req ->
                ok("watchId", watchId(st, req.user(), st.visibleGroup(req.user(), req.num("groupId")).id)));
        s.route("POST", "/user/getWatches_v2.action", true, req -> {
            List<Object> list = new ArrayList<>();
            for (State.Watch w : st.watches) {
                Group g = st.group(w.groupId);
                if (!w.account.equals(req.user().account) || g == null || !st.sees(req.user(), g)) continue;
                Map<String, Object> e = obj("displayName", g.name, "desc", g.desc, "watchId", w.id, "groupId", g.id);
                for (String f : new String[]{"upload", "delete", "addDir", "modify"}) e.put(f, st.may(req.user(), g, f));
                list.add(e);
            }
            return ok("totalCount", list.size(), "watches", list);
        });
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> groupEntity(State st, User u, Group g) {
        Map<String, Object> e = obj("id", g.id, "displayName", g.name, "desc", g.desc);
        for (String f : new String[]{"upload", "delete", "addDir", "modify"}) e.put(f, st.may(u, g, f));
        e.put("watchId", watchId(st, u, g.id));
        return e;
    }

    /** A resource as getResources_v2 lists it; a folder's size is its number of children, a
     *  file's its length in KB, rounded up (the app shows it through StringUtil.SizeFormat, which
     *  takes KB). */
    static Map<String, Object> entity(State st, User u, Resource r) {
        return obj("id", r.id, "displayName", r.name, "desc", r.desc, "type", r.folder ? "1" : "2",
                "parentId", r.parentId, "groupId", r.groupId, "priority", r.priority,
                "owner", u.account.equals(r.owner), "creationDate", r.created,
                "size", r.folder ? st.children(r.groupId, r.id).size() : (r.size + 1023) / 1024);
    }

    private static Resource newResource(State st, User u, int[] target, String name) {
        Resource r = new Resource();
        r.id = st.nextId();
        r.groupId = target[0];
        r.parentId = target[1];
        r.priority = st.nextPriority(target[0], target[1]);
        r.name = name;
        r.owner = u.account;
        r.created = State.now();
        st.resources.add(r);
        return r;
    }

    /** A live resource in a group the user sees, which the user owns or the group lets him change. */
    private static Resource editable(State st, User u, int id, String what, String detail) {
        Resource r = st.resource(id);
        if (r == null) throw fail(404, "资源不存在或已删除");
        Group g = st.visibleGroup(u, r.groupId);
        if (!u.account.equals(r.owner) && !st.may(u, g, what)) throw fail(403, detail);
        return r;
    }

    private static long quota(State st, Group g) {
        User owner = g.personal == null ? null : st.user(g.personal);
        return owner != null ? owner.quota : g.quota;
    }

    private static void checkSpace(State st, Group g, long more) {
        if (st.used(g.id) + more > quota(st, g)) throw fail(507, "空间不足");
    }

    private static int watchId(State st, User u, int groupId) {
        for (State.Watch w : st.watches) if (w.groupId == groupId && w.account.equals(u.account)) return w.id;
        return 0;
    }

    /** A refusal sent with its code as HTTP status (for callers that only look at the status). */
    private static ApiError asHttp(ApiError e) {
        return new ApiError(e.code >= 400 && e.code < 600 ? e.code : 400, e.code, e.getMessage());
    }

    /** Scales the stored image into w x h (keeping its proportions) as a JPEG in the data folder;
     *  returns its file name, or null if the file is not an image. */
    private static String thumbnail(State st, Resource r, int w, int h, int quality) throws IOException {
        String name = r.id + "_" + w + "x" + h + "_" + quality + ".jpg";
        Path out = Files.createDirectories(st.dataDir.resolve("thumbs")).resolve(name);
        if (Files.exists(out)) return name;
        BufferedImage src = ImageIO.read(st.blob(r).toFile());
        if (src == null) return null;
        double scale = Math.min(1.0, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
        int tw = Math.max(1, (int) Math.round(src.getWidth() * scale)), th = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage dst = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, tw, th);
        g.drawImage(src, 0, 0, tw, th, null);
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out.toFile())) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(dst, null, null), param);
        } finally {
            writer.dispose();
        }
        return name;
    }
}
