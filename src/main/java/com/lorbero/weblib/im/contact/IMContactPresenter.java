/*
 * Drives the contact list screen by loading conversation entries from the local contact store and
 * filling each person entry's name and portrait. Those come from the contact cache or, for
 * accounts missing there, from a remote lookup, and are then written back to the store. Incoming
 * messages update both the entry's last-message fields and the per-account chat file, then the
 * list is reloaded from the store. Row actions find the entry by account and change the in-memory
 * list together with the store. Only start() and the remote profile callback check mView for null;
 * every other path calls it directly and expects a view to be attached.
 */
package com.lorbero.weblib.im.contact;

import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.im.data.IMChatLocalRepository;
import com.lorbero.weblib.im.data.IMContactLocalRepository;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.im.model.IMContactItem;
import com.lorbero.weblib.im.model.IMPContactItem;
import com.lorbero.weblib.service.xmpp.XMPPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every contact-store call made here is scoped by the account and server id that are read once in
 * the constructor.
 */
public class IMContactPresenter implements IMContactContract.Presenter{

    public static final String TAG = "IMContactPresenter";

    /* 当前登录用户身份 */
    private String loginAccount;
    /**
     * Id of the server that was current at construction; it is paired with loginAccount on each
     * store read and write.
     */
    private long serverId;
    /* 首页联系人列表数据 */
    private List<IMContactItem> mIMContactList = new ArrayList<>();
    /* 联系人账户对应的名字和头像 */
    private HashMap<String, String[]> mProfileMap = new HashMap<>();

    /* View 层 */
    private IMContactContract.View mView;
    /**
     * Null until setBinder is called; loginToOpenFire does nothing while it is unset.
     */
    private XMPPService.XMPPBinder xmppBinder;

    /**
     *  Construct IMContactPresenter with its view
     */
    public IMContactPresenter(IMContactContract.View imContactView) {
        this.mView = imContactView;
        this.loginAccount = WebLibApplication.getMyApplication().getCurrentServer().getSavedAccount();
        this.serverId = WebLibApplication.getMyApplication().getCurrentServer().get_id();
        // Registers this presenter with the view so the view can call back into it. Account and
        // server are fixed above, so a later change of server is not picked up by this instance.
        imContactView.setPresenter(this);
    }

    @Override
    public void start() {
        // Cached entries are shown first. Only an empty store result turns on the spinner and runs
        // the profile refresh, which on an empty list just redraws it and turns the spinner off
        // again.
        if (mView != null) {
            getLocalContactData();
            if (mIMContactList.size() == 0) {
                mView.setRefreshing(true);
                getOnlineContactData();
            }
        }
    }

    @Override
    public void destroy() {
        mView = null;
    }

    @Override
    public void setBinder(XMPPService.XMPPBinder binder) {
        this.xmppBinder = binder;
    }

    @Override
    public void getLocalContactData() {
        mIMContactList.clear();
        // The field is pointed at the store's returned list, so the clear() above empties only the
        // previous list object.
        mIMContactList = IMContactLocalRepository.getInstance().getContactDataFromDao(loginAccount, serverId);
        mView.showContactList(mIMContactList);
    }

    @Override
    public void getOnlineContactData() {

        // The map is rebuilt on every refresh, so accounts no longer in the list drop out of it.
        mProfileMap.clear();

        /* 收集所有联系人的账户 */
        Set<String> accountSet = new HashSet<>();
        // Only person entries carry an account, and other entry kinds are skipped. The set
        // collapses repeated accounts so each one is looked up only once.
        for (IMContactItem item : mIMContactList) {
            if (item instanceof IMPContactItem){
                String account = ((IMPContactItem) item).getAccount();
                accountSet.add(account);
            }
        }

        /* 存在新好友时使用set去重 */
        Set<String> newContactList = new HashSet<>();
        Member mMember;

        /* 将联系人姓名和头像首先信息放进映射中，新联系人放到待更新列表中 */
        for (String account : accountSet) {
            mMember = ContactRepository.getInstance(
                    ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()
            ).getContactByAccountFromCache(account);
            // On a cache hit the name and portrait go in at once. On a miss, two empty strings
            // blank the entry until the remote answer arrives, and the account is queued for a
            // network lookup.
            if (mMember != null) {
                String[] info = new String[2];
                info[0] = mMember.getName();
                info[1] = mMember.getPortrait();
                mProfileMap.put(account, info);
            } else {
                String[] info = new String[2];
                info[0] = "";
                info[1] = "";
                mProfileMap.put(account, info);
                newContactList.add(account);
            }
        }

        /* 从网络上获取并更新新联系人信息 */
        if (newContactList.size() != 0) {
            // With no current server the remote lookups are skipped, and those accounts keep an
            // empty name and portrait.
            ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
            if (serverInfo != null) {
                for (String account : newContactList) {
                    ContactRepository.getInstance(ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()).
                            getContactByAccount(account, new ContactDataSource.GetContactDataCallback() {
                                @Override
                                public void onLoaded(List<Member> data, ServerInfo requestServerInfo) {
                                    if (data != null) {
                                        // Only the first returned member is used.
                                        Member mMember = data.get(0);
                                        String[] info = new String[2];
                                        info[0] = mMember.getName();
                                        info[1] = mMember.getPortrait();
                                        mProfileMap.put(account, info);
                                        // 异步取回的资料到达后再用到列表上
                                        if (mView != null) {
                                            // Each arrival reapplies the whole map to the list,
                                            // redraws it and writes every person entry back to the
                                            // store.
                                            showProfiles();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(String message, ServerInfo requestServerInfo) {
                                    // A failure is only logged, and the entry keeps the empty name
                                    // and portrait it was given above.
                                    Log.d("RefreshIMData", "onFailed: 新用户" + account + "信息更新失败" + message);
                                }
                            }, serverInfo);
                }
            }
        }
        // Applies the cached values right away; any remote result runs another pass from its
        // callback.
        showProfiles();
    }

    /* 将映射中的姓名和头像用到列表上，显示并写回 */
    private void showProfiles() {
        // An account with no map entry gets the fixed prefix followed by the account as its name,
        // and no portrait. For example, account "bob" missing from the map shows as the prefix
        // plus "bob".
        for (IMContactItem item : mIMContactList) {
            if (item instanceof IMPContactItem) {
                String account = ((IMPContactItem) item).getAccount();
                if (mProfileMap.containsKey(account)) {
                    String[] profile = mProfileMap.get(account);
                    ((IMPContactItem) item).setName(profile[0]);
                    ((IMPContactItem) item).setPortrait(profile[1]);
                } else {
                    ((IMPContactItem) item).setName("新用户" + account);
                    ((IMPContactItem) item).setPortrait("");
                }
            }
        }
        // The list is shown and the spinner stopped before the write-back. Every person entry is
        // then written to the store, including ones whose profile did not change.
        mView.showContactList(mIMContactList);
        mView.setRefreshing(false);
        for (IMContactItem item : mIMContactList) {
            if (item instanceof IMPContactItem) {
                IMContactLocalRepository.getInstance().updateIMPProfile(loginAccount, serverId, (IMPContactItem) item);
            }
        }
    }

    @Override
    public void loginToOpenFire() {
        // Login is requested only once a binder has been supplied.
        if(xmppBinder != null) {
            xmppBinder.login();
        }
    }

    @Override
    public void addNewMessage(String userAccount, String nick, long timeStamp, String body, int type) {

        // Type 0 stores the body as the contact's last message, and type 1 stores the fixed file
        // marker instead. Any other type leaves the contact entry alone but is still appended to
        // the chat file.
        Member mMember = ContactRepository.getInstance(
                ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()
        ).getContactByAccountFromCache(userAccount);

        // An account missing from the cache gets an empty portrait. Both branches use the passed
        // nick as the name, and both append to the chat file with type 1, which selects the
        // person-to-person directory.
        if (mMember == null) {
            /* 临时用户在第一次聊天可能没有登记 */
            if (type == 0) {
                /* 更新联系人聊天记录 */
                IMContactLocalRepository.getInstance().updateIMPMessage(loginAccount, serverId, nick, "", userAccount,
                        timeStamp, body, false);
            } else if (type == 1) {
                IMContactLocalRepository.getInstance().updateIMPMessage(loginAccount, serverId, nick, "", userAccount,
                        timeStamp, "[文件]", false);
            }
            /* 更新聊天记录的写入 */
            IMChatLocalRepository.getInstance().appendRecord(
                    userAccount, 1,
                    new IMChatItem(nick, "", userAccount,
                            body, timeStamp, 0, type));
        } else {
            if (type == 0) {
                /* 更新联系人聊天记录 */
                IMContactLocalRepository.getInstance().updateIMPMessage(loginAccount, serverId, nick, mMember.getPortrait(), userAccount,
                        timeStamp, body, false);
            } else if (type == 1) {
                IMContactLocalRepository.getInstance().updateIMPMessage(loginAccount, serverId, nick, mMember.getPortrait(), userAccount,
                        timeStamp, "[文件]", false);
            }
            /* 更新聊天记录的写入 */
            IMChatLocalRepository.getInstance().appendRecord(
                    userAccount, 1,
                    new IMChatItem(nick, mMember.getPortrait(), userAccount,
                            body, timeStamp, 0, type));
        }

        /* 更新前端界面展示 */
        getLocalContactData();
    }

    /**
     * Unlike the single-message version, the name comes from the cached member or falls back to
     * the account itself. Here msgType 1 becomes the file marker inline, so every other msgType
     * writes its body.
     */
    @Override
    public void addNewMessage(List<IMChatItem> messageList) {
        String userAccount, body;
        long timeStamp;
        // Each message runs a full load, append and rewrite of that account's chat file. The list
        // is reloaded only once, after the loop.
        for (IMChatItem messageItem : messageList){
            userAccount = messageItem.getAccount();
            body = messageItem.getSmsText();
            timeStamp = messageItem.getTimestamp();

            Member mMember = ContactRepository.getInstance(
                    ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance()
            ).getContactByAccountFromCache(userAccount);

            if (mMember == null) {
                /* 临时用户在第一次聊天可能没有登记 */
                /* 更新联系人聊天记录 */
                IMContactLocalRepository.getInstance().updateIMPMessage(loginAccount, serverId, userAccount, "", userAccount,
                        timeStamp, messageItem.getMsgType() == 1 ? "[文件]" : body, false);
                /* 更新聊天记录的写入 */
                IMChatLocalRepository.getInstance().appendRecord(
                        userAccount, 1,
                        new IMChatItem(userAccount, "", userAccount,
                                body, timeStamp, 0, messageItem.getMsgType()));
            } else {
                /* 更新联系人聊天记录 */
                IMContactLocalRepository.getInstance().updateIMPMessage(loginAccount, serverId, mMember.getName(), mMember.getPortrait(), userAccount,
                        timeStamp, messageItem.getMsgType() == 1 ? "[文件]" : body, false);
                /* 更新聊天记录的写入 */
                IMChatLocalRepository.getInstance().appendRecord(
                        userAccount, 1,
                        new IMChatItem(mMember.getName(), mMember.getPortrait(), userAccount,
                                body, timeStamp, 0, messageItem.getMsgType()));
            }

        }

        /* 更新前端界面展示 */
        getLocalContactData();
    }

    /**
     * The read flag is set in the store before the view navigates. Non-person entries go straight
     * to navigation.
     */
    @Override
    public void openChatRoom(IMContactItem imContactItem) {
        /* 既然点击了当前的联系人的IM选项那么就把已读标志位置0（解除红点提醒） */
        if (imContactItem instanceof IMPContactItem) {
            String account = ((IMPContactItem) imContactItem).getAccount();
            /* 更新底层保存的内容 */
            IMContactLocalRepository.getInstance().updateIMPRead(loginAccount, serverId, account, true);
        }
        /* 更新前端界面展示 */
        mView.goToChatRoom(imContactItem);
    }

    /**
     * Action 1 toggles read state, 2 toggles pinning and 3 deletes; other values do nothing. An
     * empty account, or one not found among the person entries, returns without any change.
     */
    @Override
    public void updateContactState(String userAccount, int action) {

        /* 寻找准备修改的对象 */
        int contactIndex = -1;
        if (!userAccount.isEmpty()) {
            for (int i = 0; i < mIMContactList.size(); i++) {
                if (mIMContactList.get(i) instanceof IMPContactItem){
                    // The first entry with a matching account wins.
                    if (((IMPContactItem) mIMContactList.get(i)).getAccount().equals(userAccount)) {
                        /* 保存contact对应的位置 */
                        contactIndex = i;
                        break;
                    }
                }
            }
        } else {
            return;
        }
        if (contactIndex == -1) return;

        switch (action) {

            /* 标记已读和未读 */
            case 1:
                // A value of 1 means unread and 0 means read. For example, 1 becomes 0 and the
                // store is marked read; 0 becomes 1 and the store is marked unread.
                int isUnread = mIMContactList.get(contactIndex).getHasRead();
                /* 1 为未读、0 为已读 */
                if (isUnread > 0) {
                    mIMContactList.get(contactIndex).setHasRead(0);
                    IMContactLocalRepository.getInstance().updateIMPRead(loginAccount, serverId, userAccount, true);
                } else {
                    mIMContactList.get(contactIndex).setHasRead(1);
                    IMContactLocalRepository.getInstance().updateIMPRead(loginAccount, serverId, userAccount, false);
                }
                mView.updateContactAfterAction(mIMContactList, 1);
                break;

            /* 如果是置顶则更新数据库 */
            case 2:
                boolean isTopping = mIMContactList.get(contactIndex).isTopping();
                mIMContactList.get(contactIndex).setTopping(!isTopping);
                mView.updateContactAfterAction(mIMContactList, 2);
                // Here the view is updated before the store write, using the negated old value.
                IMContactLocalRepository.getInstance().updateIMPTopping(loginAccount, serverId, userAccount, !isTopping);
                break;

            /* 如果是删除则更新数据库 */
            case 3:
                // The search above matches only person entries, so this always yields 1. That
                // value selects the person-to-person chat file.
                int targetType;
                if (mIMContactList.get(contactIndex) instanceof IMPContactItem) {
                    targetType = 1;
                } else {
                    targetType = 2;
                }

                // The index is valid because it was found in this same list just above. The entry
                // is removed before the view and store are updated.
                mIMContactList.remove(contactIndex);
                mView.updateContactAfterAction(mIMContactList, 3);
                IMContactLocalRepository.getInstance().delIMPContact(loginAccount, serverId, userAccount);
                if (targetType == 1) {
                    // Returns false when no chat file exists, so a contact that never chatted logs
                    // the failure message.
                    boolean flg = IMChatLocalRepository.getInstance().delLocalRecord(userAccount, targetType);
                    if (flg) {
                        Log.d(TAG, "updateContactState: 对应聊天记录删除成功");
                    } else {
                        Log.d(TAG, "updateContactState: 对应聊天记录删除失败");
                    }
                }
                break;
        }
    }

}
