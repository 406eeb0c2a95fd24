/*
 * A stand-in for the document-library server, which cannot be had here.
 * This file: shares - sending resources to accounts and teams (a team share reaches every member),
 * the received and sent lists, the sender's view of the replies, replying, deleting on either side
 * and the count of new receipts.
 */
package stubserver;

import stubserver.LibraryServer.Req;
import stubserver.State.Item;
import stubserver.State.Receipt;
import stubserver.State.Resource;
import stubserver.State.Share;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stubserver.LibraryServer.fail;
import static stubserver.LibraryServer.obj;
import static stubserver.LibraryServer.ok;

final class ShareApi {

    static void register(LibraryServer s) {
        State st = s.state;

        // memberName = "acc1;acc2;", memberIds = team ids "t1;t2;", resourceIds = "id1;id2;"
        s.route("POST", "/group/shareResourceToMember_v3.action", true, req -> {
            Share sh = new Share();
            sh.provider = req.user().account;
            sh.accounts = req.list("memberName");
            sh.teams = req.list("memberIds");
            sh.resources = req.nums("resourceIds");
            sh.remark = req.str("desc", "");
            if (sh.accounts.isEmpty() && sh.teams.isEmpty()) throw fail(400, "成员列表为空，请添加后再分享。");
            if (sh.resources.isEmpty()) throw fail(400, "资源列表为空，请添加后再分享。");
            for (String a : sh.accounts) if (st.user(a) == null) throw fail(404, "用户 " + a + " 不存在");
            for (String t : sh.teams)
                if (st.orgNode(t) == null || !"team".equals(st.orgNode(t).kind)) throw fail(404, "用户组 " + t + " 不存在");
            for (int id : sh.resources) st.readableResource(req.user(), id);
            sh.id = st.nextId();
            sh.date = State.now();
            st.deliver(sh);
            if (sh.receipts.isEmpty()) throw fail(400, "没有可以接收的成员");
            st.shares.add(sh);
            return ok("shareId", sh.id);
        });

        s.route("POST", "/group/getMyReceive.action", true, req -> {
            checkMember(req);
            List<Map<String, Object>> records = new ArrayList<>();
            List<List<Item>> recordItems = new ArrayList<>();
            for (int i = st.shares.size() - 1; i >= 0; i--) {
                Share sh = st.shares.get(i);
                Receipt rc = st.receipt(sh, req.user().account);
                if (rc == null) continue;
                List<Object> items = new ArrayList<>();
                List<Item> live = new ArrayList<>();
                for (Item it : rc.items) {
                    if (it.deleted) continue;
                    Map<String, Object> e = resource(st, it.resourceId);
                    e.put("id", it.id);
                    e.put("sizeX", e.get("size"));
                    e.put("typeX", e.get("type"));
                    e.put("status", it.status);
                    items.add(e);
                    live.add(it);
                }
                if (items.isEmpty()) continue;
                records.add(obj("shareId", sh.id, "provider", sh.provider, "shareDate", sh.date,
                        "remark", sh.remark, "response", rc.response, "resources", items));
                recordItems.add(live);
            }
            List<Map<String, Object>> page = page(records, req);
            int first = Math.min(start(req), records.size());
            for (int i = first; i < first + page.size(); i++)
                for (Item it : recordItems.get(i)) it.status = 1;   // listed once = seen
            return ok("totalCount", records.size(), "shareRecords", page);
        });

        s.route("POST", "/group/getMyShared.action", true, req -> {
            checkMember(req);
            List<Map<String, Object>> records = new ArrayList<>();
            for (int i = st.shares.size() - 1; i >= 0; i--) {
                Share sh = st.shares.get(i);
                if (!sh.provider.equals(req.user().account)) continue;
                StringBuilder teams = new StringBuilder(), recipients = new StringBuilder();
                for (String t : sh.teams) teams.append(teams.length() > 0 ? ";" : "").append(st.orgNode(t).name);
                for (Receipt rc : sh.receipts) recipients.append(rc.account).append(';');
                List<Object> items = new ArrayList<>();
                for (int id : sh.resources) items.add(resource(st, id));
                records.add(obj("shareId", sh.id, "shareDate", sh.date, "remark", sh.remark,
                        "groupReceivers", teams.toString(), "recipients", recipients.toString(), "resources", items));
            }
            return ok("totalCount", records.size(), "shareRecords", page(records, req));
        });

        // the receivers of one of my shares with their replies (onlyResponse: only those who replied)
        s.route("POST", "/group/getMySharedDetails.action", true, req -> {
            Share sh = st.share(req.num("shareId"));
            if (sh == null || !sh.provider.equals(req.user().account)) throw fail(404, "分享不存在");
            List<Object> list = new ArrayList<>();
            for (Receipt rc : sh.receipts)
                if (!req.bool("onlyResponse") || !rc.response.isEmpty())
                    list.add(obj("account", rc.account, "name", st.user(rc.account).name,
                            "response", rc.response, "responseDate", rc.responseDate));
            return ok("responses", list);
        });

        // success is detail == "ok" (ReplyShareResponse)
        s.route("POST", "/group/replyShare.action", true, req -> {
            Share sh = st.share(req.num("shareId"));
            Receipt rc = sh == null ? null : st.receipt(sh, req.user().account);
            if (rc == null) return obj("ok", "false", "detail", "分享不存在或您不是接收人");
            rc.response = req.str("replyContent", "");
            rc.responseDate = State.now();
            return obj("ok", "true", "detail", "ok");
        });

        // id = the per-item ids of received resources, "301,302"
        s.route("POST", "/group/deleteReceivedResource_v2.action", true, req -> {
            List<Integer> ids = req.nums("id");
            int n = 0;
            for (Share sh : st.shares) {
                Receipt rc = st.receipt(sh, req.user().account);
                if (rc != null) for (Item it : rc.items)
                    if (!it.deleted && ids.contains(it.id)) {
                        it.deleted = true;
                        n++;
                    }
            }
            if (n == 0) throw fail(404, "没有找到要删除的接收资源");
            return ok("count", n);
        });

        // id = share id(s) of my own shares; the receivers lose them too
        s.route("POST", "/group/deleteSharedResource_v3.action", true, req -> {
            List<Integer> ids = req.nums("id");
            int n = 0;
            for (Iterator<Share> it = st.shares.iterator(); it.hasNext(); ) {
                Share sh = it.next();
                if (ids.contains(sh.id) && sh.provider.equals(req.user().account)) {
                    it.remove();
                    n++;
                }
            }
            if (n == 0) throw fail(404, "分享不存在");
            return ok("count", n);
        });

        // received shares that hold an item not yet listed by getMyReceive
        s.route("POST", "/group/getMyNewReceiveCount.action", true, req -> {
            int n = 0;
            for (Share sh : st.shares) {
                Receipt rc = st.receipt(sh, req.user().account);
                if (rc != null && rc.items.stream().anyMatch(it -> !it.deleted && it.status == 0)) n++;
            }
            return ok("count", n);
        });
    }

    /** A shared resource: type 1 = folder, 2 = file (as the app's Type reads them); a file's size
     *  in KB (StringUtil.SizeFormat shows KB), a folder's the number of its children. */
    private static Map<String, Object> resource(State st, int id) {
        Resource r = st.anyResource(id);
        return obj("resourceId", id, "displayName", r == null ? "" : r.name,
                "size", r == null ? 0 : r.folder ? st.children(r.groupId, r.id).size() : (r.size + 1023) / 1024,
                "type", r != null && r.folder ? 1 : 2);
    }

    /** The list and receive queries carry the member id of the session (memberId). */
    private static void checkMember(Req req) {
        if (req.num("memberId", req.session.memberId) != req.session.memberId)
            throw fail(403, "memberId 与登录成员不符");
    }

    /** start counts from 1 (the app asks 0 first, then the number it holds + 1); 0 is the first too. */
    private static int start(Req req) {
        return Math.max(1, req.num("start", 1)) - 1;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Req req) {
        int start = start(req), limit = req.num("limit", 20);
        return all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(0, limit)));
    }
}
