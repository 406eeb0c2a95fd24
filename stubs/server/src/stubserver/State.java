/*
 * A stand-in for the document-library server, which cannot be had here.
 * This file: the server's state - accounts, organisation tree, categories, groups, resources,
 * watches, shares and modules - loaded from seed.json (field names below are the seed's keys) and
 * then changed in memory only; uploaded bytes, thumbnails and profile pictures go to the data
 * folder. Callers hold the State's monitor (LibraryServer runs every handler synchronized on it).
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

    static final class User {
        String account, password, name;
        int memberId, personGroupId;
        String company = "", department = "", position = "", email = "", phone = "", mobile = "", im = "";
        /** Path of the profile picture on this server ("" = none). */
        String picUrl = "";
        boolean isAdmin, addGroup = true;
        /** Space of the personal group, bytes. */
        long quota = 1L << 30;
    }

    /** Organisation tree node: a folder (holds folders or teams) or a team (holds member accounts). */
    static final class OrgNode {
        String id, parent = "0", kind = "folder", name;
        List<String> members = new ArrayList<>();
    }

    static final class Category {
        int id, parentId;
        String name, desc = "";
        boolean upload, delete, modify, album;
    }

    static final class Group {
        int id, categoryId;
        String name, desc = "";
        /** Owner account of a personal group; null for a shared group. */
        String personal;
        /** Accounts that see the group; null = every account. */
        List<String> members;
        boolean upload, delete, addDir, modify;
        long quota = 10L << 30;
    }

    static final class Resource {
        int id, groupId, parentId, priority;
        String name, desc = "", owner, created;
        boolean folder, recycled;
        /** Seed-relative or absolute path of the bytes (files only). */
        String file;
        long size;
    }

    static final class Watch {
        int id, groupId;
        String account;
    }

    static final class Share {
        int id;
        String provider, date, remark = "";
        List<String> accounts = new ArrayList<>(), teams = new ArrayList<>();
        List<Integer> resources = new ArrayList<>();
        List<Receipt> receipts = new ArrayList<>();
    }

    /** What one receiver got from a share: one item per resource, and the receiver's reply. */
    static final class Receipt {
        String account, response = "", responseDate = "";
        List<Item> items = new ArrayList<>();
    }

    static final class Item {
        int id, resourceId;
        /** 0 = new (not yet listed by the receiver), 1 = seen. */
        int status;
        boolean deleted;
    }

    /** The thumbnail settings the system config reports. */
    static final class Thumbnail {
        int thumbnailMaxWidth = 1024, thumbnailMaxHeight = 1024, thumbnailMaxLength = 1 << 20, thumbnailQuality = 90,
                thumbnailDefaultWidth = 128, thumbnailDefaultHeight = 128, thumbnailMinWidth = 32, thumbnailMinHeight = 32;
        float thumbnailProportion = 1f;
    }

    static final class Module {
        String name, url, logo, schema;
    }

    List<User> users = new ArrayList<>();
    List<OrgNode> org = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Resource> resources = new ArrayList<>();
    List<Watch> watches = new ArrayList<>();
    List<Share> shares = new ArrayList<>();
    List<Module> modules = new ArrayList<>();
    Map<String, String> moduleUrl = new LinkedHashMap<>();
    Thumbnail thumbnail = new Thumbnail();
    String casLoginUrl = "";
    /** APK files by download type (GET /group/downloadApk?type=...). */
    Map<String, String> apks = new LinkedHashMap<>();

    transient Path seedDir, dataDir;
    private transient int seq;

    static State load(Path seed, Path dataDir) throws IOException {
        State s;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, State.class);
        }
        s.seedDir = seed.toAbsolutePath().getParent();
        s.dataDir = dataDir;
        for (Resource r : s.resources) {
            s.seq = Math.max(s.seq, r.id);
            if (!r.folder) r.size = Files.size(s.blob(r));
        }
        for (Watch w : s.watches) s.seq = Math.max(s.seq, w.id);
        for (Share sh : s.shares) {
            s.seq = Math.max(s.seq, sh.id);
            for (Receipt rc : sh.receipts) for (Item it : rc.items) s.seq = Math.max(s.seq, it.id);
        }
        for (Share sh : s.shares) if (sh.receipts.isEmpty()) s.deliver(sh);
        return s;
    }

    /** A new id, unique over resources, watches, shares and share items. */
    int nextId() {
        return ++seq;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    Path blob(Resource r) {
        return seedDir.resolve(r.file);
    }

    // ---------------------------------------------------------------- people

    User user(String account) {
        for (User u : users) if (u.account.equals(account)) return u;
        return null;
    }

    OrgNode orgNode(String id) {
        for (OrgNode n : org) if (n.id.equals(id)) return n;
        return null;
    }

    // ---------------------------------------------------------------- groups and permissions

    Group group(int id) {
        for (Group g : groups) if (g.id == id) return g;
        return null;
    }

    boolean sees(User u, Group g) {
        if (g.personal != null) return g.personal.equals(u.account);
        return g.members == null || g.members.contains(u.account);
    }

    /** A group the user sees, or a refusal. */
    Group visibleGroup(User u, int id) {
        Group g = group(id);
        if (g == null || !sees(u, g)) throw LibraryServer.fail(404, "协同组不存在或无权访问");
        return g;
    }

    /** The group's flag for this user: a personal group's owner may do everything. */
    boolean may(User u, Group g, String what) {
        if (g.personal != null) return g.personal.equals(u.account);
        switch (what) {
            case "upload": return g.upload;
            case "delete": return g.delete;
            case "addDir": return g.addDir;
            default: return g.modify;
        }
    }

    void require(User u, Group g, String what, String detail) {
        if (!may(u, g, what)) throw LibraryServer.fail(403, detail);
    }

    // ---------------------------------------------------------------- resources

    Resource resource(int id) {
        for (Resource r : resources) if (r.id == id && !r.recycled) return r;
        return null;
    }

    /** Live children of a folder (parentId > 0) or of a group's top level (parentId 0). */
    List<Resource> children(int groupId, int parentId) {
        List<Resource> out = new ArrayList<>();
        for (Resource r : resources)
            if (!r.recycled && r.parentId == parentId && (parentId > 0 || r.groupId == groupId)) out.add(r);
        out.sort(Comparator.<Resource>comparingInt(r -> r.priority).thenComparingInt(r -> r.id));
        return out;
    }

    /** The resource and everything below it. */
    List<Resource> subtree(Resource root) {
        List<Resource> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++)
            if (out.get(i).folder) out.addAll(children(out.get(i).groupId, out.get(i).id));
        return out;
    }

    /** Readable: its group is visible to the user, or it (or a folder above it) was shared to the user. */
    boolean readable(User u, Resource r) {
        Group g = group(r.groupId);
        if (g != null && sees(u, g)) return true;
        for (Resource x = r; x != null; x = x.parentId > 0 ? resource(x.parentId) : null)
            for (Share sh : shares)
                if (sh.resources.contains(x.id))
                    for (Receipt rc : sh.receipts) if (rc.account.equals(u.account)) return true;
        return false;
    }

    Resource readableResource(User u, int id) {
        Resource r = resource(id);
        if (r == null || !readable(u, r)) throw LibraryServer.fail(404, "资源不存在或已删除");
        return r;
    }

    /** Where a new child goes: parentId <= 0 is the top level of groupId (the app sends -groupId),
     *  parentId > 0 a folder, whose own group wins. Returns {groupId, parentId}. */
    int[] target(User u, int groupId, int parentId) {
        if (parentId > 0) {
            Resource p = resource(parentId);
            if (p == null || !p.folder) throw LibraryServer.fail(404, "目标文件夹不存在");
            visibleGroup(u, p.groupId);
            return new int[]{p.groupId, p.id};
        }
        int g = parentId < 0 ? -parentId : groupId;
        visibleGroup(u, g);
        return new int[]{g, 0};
    }

    int nextPriority(int groupId, int parentId) {
        int max = 0;
        for (Resource r : children(groupId, parentId)) max = Math.max(max, r.priority);
        return max + 1;
    }

    long used(int groupId) {
        long sum = 0;
        for (Resource r : resources) if (!r.recycled && !r.folder && r.groupId == groupId) sum += r.size;
        return sum;
    }

    // ---------------------------------------------------------------- shares

    /** Fills a share's receipts from its direct accounts and the members of its teams (not the sender). */
    void deliver(Share sh) {
        Set<String> to = new LinkedHashSet<>(sh.accounts);
        for (String t : sh.teams) {
            OrgNode team = orgNode(t);
            if (team != null) to.addAll(team.members);
        }
        to.remove(sh.provider);
        for (String account : to) {
            if (user(account) == null) continue;
            Receipt rc = new Receipt();
            rc.account = account;
            for (int id : sh.resources) {
                Item it = new Item();
                it.id = nextId();
                it.resourceId = id;
                rc.items.add(it);
            }
            sh.receipts.add(rc);
        }
    }

    Receipt receipt(Share sh, String account) {
        for (Receipt rc : sh.receipts) if (rc.account.equals(account)) return rc;
        return null;
    }

    Share share(int id) {
        for (Share sh : shares) if (sh.id == id) return sh;
        return null;
    }

    /** A resource as a share lists it, even when it was recycled later. */
    Resource anyResource(int id) {
        for (Resource r : resources) if (r.id == id) return r;
        return null;
    }
}
