/*
 * A stand-in for the document-library server, which cannot be had here.
 * This file: contacts - every account, the organisation tree (folders > teams > members, root
 * id "0") and the recent contacts computed from the user's share records.
 */
package stubserver;

import stubserver.State.OrgNode;
import stubserver.State.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.LibraryServer.fail;
import static stubserver.LibraryServer.obj;
import static stubserver.LibraryServer.ok;

final class ContactApi {

    static void register(LibraryServer s) {
        State st = s.state;

        s.route("POST", "/user/getAccounts_v2.action", true, req -> {
            List<Object> list = new ArrayList<>();
            for (User u : st.users) list.add(member(u));
            return ok("accounts", list);
        });
        // the app uses the first non-empty of folder, team, members
        s.route("POST", "/user/getMyContactTree.action", true, req -> {
            String id = req.str("id", "0");
            OrgNode node = st.orgNode(id);
            if (!"0".equals(id) && node == null) throw fail(404, "组织不存在");
            boolean folderOnly = req.bool("folderOnly"), withoutLeaf = req.bool("withoutLeaf");
            List<Object> folders = new ArrayList<>(), teams = new ArrayList<>(), members = new ArrayList<>();
            for (OrgNode n : st.org) {
                if (!n.parent.equals(id)) continue;
                if ("team".equals(n.kind)) {
                    if (!folderOnly) teams.add(obj("id", n.id, "text", n.name));
                } else folders.add(obj("id", n.id, "text", n.name));
            }
            if (node != null && "team".equals(node.kind) && !folderOnly && !withoutLeaf)
                for (String account : node.members) {
                    User u = st.user(account);
                    if (u == null) continue;
                    Map<String, Object> m = obj("id", String.valueOf(u.memberId), "text", u.account, "fullName", u.name);
                    m.putAll(member(u));
                    m.remove("account");
                    m.remove("name");
                    members.add(m);
                }
            return ok("folder", folders, "team", teams, "members", members);
        });
        // teams and people the user shared to, and people who shared to the user, newest first
        s.route("POST", "/group/getRecentContacts.action", true, req -> {
            String me = req.user().account;
            Set<String> teams = new LinkedHashSet<>(), accounts = new LinkedHashSet<>();
            for (int i = st.shares.size() - 1; i >= 0; i--) {
                State.Share sh = st.shares.get(i);
                if (sh.provider.equals(me)) {
                    teams.addAll(sh.teams);
                    accounts.addAll(sh.accounts);
                } else if (st.receipt(sh, me) != null) accounts.add(sh.provider);
            }
            accounts.remove(me);
            List<Object> teamList = new ArrayList<>(), accountList = new ArrayList<>();
            for (String t : teams) {
                OrgNode n = st.orgNode(t);
                if (n != null) teamList.add(obj("id", n.id, "signature", n.name));
            }
            for (String a : accounts) {
                User u = st.user(a);
                if (u != null) accountList.add(member(u));
            }
            return ok("teams", teamList, "accounts", accountList);
        });
    }

    /** An account as the contact list reads it. */
    static Map<String, Object> member(User u) {
        return obj("account", u.account, "name", u.name, "company", u.company, "department", u.department,
                "position", u.position, "email", u.email, "im", u.im, "phone", u.phone, "mobile", u.mobile,
                "picUrl", u.picUrl);
    }
}
