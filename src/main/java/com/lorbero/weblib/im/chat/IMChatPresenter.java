/*
 * Presents one chat conversation to an IMChatContract.View, keyed by the peer account and a type
 * that selects one-to-one (1) or group (2) topic data. The constructor loads saved messages and
 * topics from the local repositories into two in-memory lists that every later call reads or
 * edits. Sending, receiving, topic sorting and profile refresh each change the message list and
 * then push it, or the changed item, to the view. Topic positions coming from the view are offset
 * by one: position 0 is the catch-all topic with id -1, and position n maps to topic list entry
 * n-1. setBinder must run before sending or reconnecting, and destroy detaches the view so that
 * asynchronous callbacks skip their UI work.
 */
package com.lorbero.weblib.im.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.im.data.IMChatLocalRepository;
import com.lorbero.weblib.im.data.IMContactLocalRepository;
import com.lorbero.weblib.im.data.IMTopicLocalRepository;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.im.model.IMTopicInfo;
import com.lorbero.weblib.im.model.IMTopicItem;
import com.lorbero.weblib.service.xmpp.XMPPService;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.MyUtil;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class IMChatPresenter implements IMChatContract.Presenter {

    public final static int NUM_PER_PULL = 20;
    public final static String TAG = "IMChatPresenter";
    /**
     * Read once, when the class loads, from the "chat_data_save" preference, falling back to 30;
     * it caps how many messages updateLocalRecord persists.
     */
    private static final int NUM_DATA_SAVE = SpUtil.getInstance().getIntValue("chat_data_save", 30);

    private IMChatContract.View mView;
    /**
     * The conversation's messages in the order they were loaded or appended; the view, topic info
     * and persistence all read this same list.
     */
    private ArrayList<IMChatItem> mChatItemList;
    private String mLoginAccount;
    private long mServerId;
    private String mLoginPortrait;
    private String mLoginName;
    private ServerInfo mServerInfo;

    private String account;
    private String name;
    private String portrait;
    private int type;

    private long id;

    /**
     * Indexed with a shift of one relative to view positions, because view position 0 is the
     * catch-all topic that has no entry here.
     */
    private List<IMTopicItem> mTopicItemList;

    private Comparator<IMChatItem> IMChatComparator;

    private XMPPService.XMPPBinder xmppBinder;

    /**
     * The login user and current server are read before the two init calls because
     * initTopicItemList queries by mLoginAccount and mServerId; account and type must also be set
     * first, since both loaders key on them.
     */
    IMChatPresenter(IMChatContract.View mView, String account, String name, String portrait, int type) {
        this.mView = mView;
        this.mChatItemList = new ArrayList<>();
        this.mView.setPresenter(this);
        User mLoginUser = MyUtil.getInstance().getLoginUser();
        mLoginPortrait = mLoginUser.getProfilePicName();
        mLoginName = mLoginUser.getName();
        mLoginAccount = mLoginUser.getAccount();
        mServerInfo = WebLibApplication.getMyApplication().getCurrentServer();
        mServerId = mServerInfo.get_id();

        this.account = account;
        this.name = name;
        this.portrait = portrait;
        this.type = type;
        initChatItemList();
        initTopicItemList();
        // Orders messages by ascending timestamp, e.g. 1000 before 1005.
        this.IMChatComparator = (o1, o2) -> Long.compare(o1.getTimestamp(), o2.getTimestamp()); //比较时间戳大小
    }


    @Override
    public void start() {
        // Both spinner calls run synchronously around showChatList, because the list is already in
        // memory from the constructor.
        mView.setRefreshing(true); // Show the loading spinner
        mView.showChatList(mChatItemList);
        mView.setRefreshing(false); // Hide the loading spinner
    }

    @Override
    public void destroy() {
        // Async callbacks in addPointItem, addCardItem and refreshChatList check for a null view,
        // so clearing it here makes them skip UI updates after the screen is gone.
        if (mView != null) {
            mView = null;
        }
    }

    @Override
    public void setBinder(XMPPService.XMPPBinder binder) {
        xmppBinder = binder;
    }

    private void initChatItemList() {
        // The saved record is looked up by the peer account and the chat type; a null result
        // leaves the list empty.
        List<IMChatItem> resultList = IMChatLocalRepository.getInstance().loadLocalRecord(account, type);
        if (resultList != null) {
            mChatItemList.addAll(resultList);
        }
    }

    private void initTopicItemList() {
        // For any type other than 1 or 2, nothing is loaded here.
        if (type == 1) { // 点对点
            List<IMTopicItem> resultList = IMTopicLocalRepository.getInstance().
                    getP2PTopicDataFromDao(mLoginAccount, mServerId, account);
            if (resultList != null) {
                mTopicItemList = resultList;
            }
        } else if (type == 2) { //点对群组
            List<IMTopicItem> resultList = IMTopicLocalRepository.getInstance().
                    getP2GTopicDataFromDao(mLoginAccount, mServerId, id);
            if (resultList != null) {
                mTopicItemList = resultList;
            }
        }
    }

    @Override
    public void runTopicSort() {
        mView.showTopicSortLayout(mChatItemList, mTopicItemList);
    }

    @Override
    public void addPointItem() {
        // The repository returns the new topic row id through a callback; only a positive id is
        // treated as success, and only then is an item appended.
        IMTopicLocalRepository.getInstance(). //获取新的 id
                getNewP2PTopic_id(mLoginAccount, mServerId, account, row_id -> {
            if (row_id > 0) {
                Log.d("Topic_Sort", "addPointItem: 新的 row_id" + row_id);
                IMTopicItem item = new IMTopicItem(row_id);
                mTopicItemList.add(item);
                // The view update is posted to the main looper and checks the view again at that
                // point, because the screen may be destroyed before the post runs.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mView == null) return;
                    mView.showTopicAddPoint(mTopicItemList);
                });
            }
        });
    }

    @Override
    public void addCardItem() {
        IMTopicLocalRepository.getInstance(). //获取新的 id
                getNewP2PTopic_id(mLoginAccount, mServerId, account, row_id -> {
            if (row_id > 0) {
                Log.d("Topic_Sort", "addPointItem: 新的 row_id" + row_id);
                IMTopicItem item = new IMTopicItem(row_id);
                mTopicItemList.add(item);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mView == null) return;
                    mView.showTopicAddCard(mTopicItemList);
                });
            }
        });
    }

    @Override
    public void runPointToCard() {
        mView.showTopicCardLayout(mChatItemList, mTopicItemList);
    }

    @Override
    public void runCardToPoint() {
        mView.showTopicPointLayout(mChatItemList, mTopicItemList);
    }

    @Override
    public void getSpecificTopic(int position) {
        long topic_id;
        // Example: position 3 reads mTopicItemList.get(2), while position 0 selects the catch-all
        // topic id -1.
        if (position > 0) {
            topic_id = mTopicItemList.get(position - 1).getTopicId();
        } else { // 当位置为第一个元素的时候，即 其他 Topic 对应的话题id
            topic_id = -1L;
        }
        mView.showSpecificTopicItem(topic_id);
    }

    @Override
    public void runTopicEdit(int position) {
        if (position > 0) {
            IMTopicItem topicItem = mTopicItemList.get(position - 1);
            // The dialog also receives a summary computed from the messages tagged with this
            // topic's id, plus the original position so the save step can find the item again.
            mView.showTopicEditDialog(topicItem, getTopicInfo(mTopicItemList.get(position - 1).getTopicId()), position);
        } else {
            mView.showTopicEditDialog(null, getTopicInfo(-1L), position);
        }
    }

    @Override
    public void runTopicSave(int position, String keyword, String note) {
        // Position must be at least 1, because it is shifted down by one to index the topic list;
        // the edited item is shown first and then written to the repository.
        IMTopicItem item = mTopicItemList.get(position - 1);
        item.setKeyword(keyword);
        item.setNote(note);
        mView.showTopicAfterEdit(mTopicItemList, position);
        IMTopicLocalRepository.getInstance().
                putP2PTopicDataToDao(item);
    }

    @Override
    public void addNewMessage(String toAccount, String name, long time, String text, int msgType) {
        // Peer accounts are compared case-insensitively. msgType 0 is a text message and 1 is a
        // file; any other value is dropped without notice.
        if (toAccount.equalsIgnoreCase(account)) {
            if (msgType == 0) {
                // An incoming item takes the sender name from the message but this chat's portrait
                // and account, so refreshChatList can later rewrite it by account.
                IMChatItem item = new IMChatItem(name, portrait, account, text, time, 0); // 默认不属于任何群组
                mChatItemList.add(item);
                mView.showChatAfterAdd(item);
            } else if (msgType == 1) {
                IMChatItem item = new IMChatItem(name, portrait, account, text, time, 0, 1);
                mChatItemList.add(item);
                mView.showChatAfterAdd(item);
            }
        } else {
            // Messages for another conversation are not stored in this list; only a snackbar
            // appears, with file messages shown as a placeholder text.
            if (msgType == 0) { // 收到的不是当前聊天窗口的消息，弹出 SnackBar
                mView.showSnackBar(name, text, null);
            } else if (msgType == 1) {
                mView.showSnackBar(name, "[文件]", null);
            }
        }
    }

    @Override
    public void addNewServerMessage(int serverType) {
        // The reconnect click calls into the binder, so setBinder must have run before the
        // snackbar is tapped.
        View.OnClickListener listener = (v) -> {
            xmppBinder.login();
        };

        // Only server types 1 and 3 produce a snackbar; other values are ignored.
        if (serverType == 1) {
            mView.showSnackBar(null, "连接中断，点击重连", listener);
        }
        if (serverType == 3) {
            mView.showSnackBar(null, "检测到您的账号在多台设备上登录，连接中断，点击重连", listener);
        }
    }

    @Override
    public void gotoContactDetail() {
        mView.showContactDetailView(account);
    }

    @Override
    public void sendSms(String sms) {
        // One timestamp is shared by the outgoing message and the local item, so both carry the
        // same time.
        long cur_time = TimeUtil.getCurTimestamp10();
        xmppBinder.sendSms(account, mLoginName, cur_time, sms);
        IMChatItem item = new IMChatItem(mLoginName, mLoginPortrait,
                mLoginAccount, sms, cur_time, 1); // 默认不属于任何群组
        mChatItemList.add(item);
        mView.showChatAfterAdd(item);
    }

    @Override
    public void sendFiles(ArrayList<String> filePathList) {
        for (String file_path : filePathList) {
            long cur_time = TimeUtil.getCurTimestamp10();
            Log.d("xmpp", "sendFiles: 准备发送文件：" + file_path);
            xmppBinder.getOnlineContact();
            // The binder send is issued before the path is checked, so a missing file is still
            // handed to sendFile; only the local chat item depends on the check below.
            xmppBinder.sendFile(file_path, account, mLoginName);
            File mFile = new File(file_path);
            if (mFile.isFile() && mFile.exists()) {
                String file_name = mFile.getName();
                String file_size = FileUtil.formatFileSize(FileUtil.getFileSize(mFile));
                Log.d("xmpp", "sendFiles: 伪发送文件成功" + file_name + file_size);
                IMChatItem item = new IMChatItem(mLoginName, mLoginPortrait, mLoginAccount,
                        file_name + "##&&" + file_size, cur_time, 1,1); //传入文件的名字和大小，以 “ ##&& ” 连接
                mChatItemList.add(item);
                mView.showChatAfterAdd(item);
            } else {
                Log.d("xmpp", "sendFiles: 文件路径有误，发送中止");
                // The first path that is not an existing regular file stops the loop, so later
                // paths in the list are neither sent nor shown.
                break;
            }
        }
    }

    @Override
    public void updateLatestMessage() {// 刷新聊天列表最新信息
        // With an empty list nothing is written; otherwise only the newest item updates the
        // contact entry, with file messages stored as a placeholder rather than the encoded name
        // and size.
        if (mChatItemList.size() >= 1) {
            IMChatItem lastItem = mChatItemList.get(mChatItemList.size() - 1);
            if (lastItem.getMsgType() == 0) {
                IMContactLocalRepository.getInstance()
                        .updateIMPMessage(
                                mLoginAccount,
                                mServerId,
                                name,
                                portrait,
                                account,
                                lastItem.getTimestamp(),
                                lastItem.getSmsText(),
                                true);
            }else if (lastItem.getMsgType() == 1)
            {
                IMContactLocalRepository.getInstance()
                        .updateIMPMessage(
                                mLoginAccount,
                                mServerId,
                                name,
                                portrait,
                                account,
                                lastItem.getTimestamp(),
                                "[文件]",
                                true);
            }
        }
    }

    @Override
    public void refreshChatList()  // 刷新聊天窗口状态 尚未完成
    {
        if (type == 1) {
            // The cached contact is tried first; on a hit, names and portraits are rewritten and
            // the view refreshed synchronously, with no network request.
            Member mMember = ContactRepository.getInstance(
                    ContactRemoteRepository.getInstance(),
                    ContactDatabaseRepository.getInstance())
                    .getContactByAccountFromCache(account);
            if (mMember != null) {
                name = mMember.getName();
                portrait = mMember.getPortrait();
                for (IMChatItem item : mChatItemList) //修改用户的名字与头像
                {
                    if (item.getAccount().equals(account)) {
                        item.setName(name);
                        item.setPortrait(portrait);
                    }
                }
                mView.showChatList(mChatItemList);
                mView.setRefreshing(false);
            } else {
                ContactRepository.getInstance(
                        ContactRemoteRepository.getInstance(),
                        ContactDatabaseRepository.getInstance())
                        .getContactByAccount(account, new ContactDataSource.GetContactDataCallback() {
                            @Override
                            public void onLoaded(List<Member> data, ServerInfo requestServerInfo) {
                                // With no data, the current name and portrait are kept, and the
                                // loop below simply writes the existing values back onto the
                                // items.
                                if (data != null && !data.isEmpty()) {
                                    Member mMember = data.get(0);
                                    name = mMember.getName();
                                    portrait = mMember.getPortrait();
                                }

                                for (IMChatItem item : mChatItemList) //修改用户的名字与头像，若是旧的则修改过一次刚好改回来，新的则是名字和头像都变了
                                {
                                    // Only items whose account equals the peer account are
                                    // changed, so the login user's own messages keep their name
                                    // and portrait.
                                    if (item.getAccount().equals(account)) {
                                        item.setName(name);
                                        item.setPortrait(portrait);
                                    }
                                }

                                if (mView == null) return;
                                mView.showChatList(mChatItemList);
                                mView.setRefreshing(false);
                            }

                            @Override
                            public void onFailed(String message, ServerInfo requestServerInfo) {
                                // On failure the items are left unchanged; only the spinner is
                                // stopped, if the view still exists.
                                Log.d("RefreshIMData", "onFailed: 新用户" + account + "信息更新失败" + message);
                                if (mView == null) return;
                                mView.setRefreshing(false);
                            }
                        }, mServerInfo);
            }
        } else //群组
        {

        }
    }

    @Override
    public void updateLocalRecord() {
        //当聊天窗口被关闭时，更新本地存储的消息记录,最多存储 NUM_DATA_SAVE 条记录
        if (mChatItemList.size() >= 1) {
            List<IMChatItem> mSaveList;
            int len = mChatItemList.size();
            if (len > NUM_DATA_SAVE) { //当消息数大于给定的存储数的时候，进行截断
                // subList returns a view of the newest items: with 45 messages and a cap of 30, it
                // covers indices 15 to 44.
                mSaveList = mChatItemList.subList(len - NUM_DATA_SAVE, len);
            } else {
                mSaveList = mChatItemList;
            }
            IMChatLocalRepository.getInstance().
                    saveLocalRecord(account, type, mSaveList);
        }
    }

    @Override
    public void updateItemTopic(int topicPos, int chatItemPos) {
        long id;
        // View position 0 maps to the catch-all id -1; any other position n takes the id of topic
        // list entry n-1.
        if (topicPos == 0) { //-1 代表 “其他”  Topic
            id = -1L;
        } else {
            id = mTopicItemList.get(topicPos - 1).getTopicId();
        }
        Log.d("Topic_Sort", "updateItemTopic: 选中的 topic_id 为" + id);
        IMChatItem new_item = mChatItemList.get(chatItemPos);
        Log.d("Topic_Sort", "updateItemTopic: 此 item 原来的 topic_id 为" + new_item.getTopicId());
        new_item.setTopicId(id);
        // The item is changed in place, so set stores the same object again; the view then redraws
        // only that position.
        mChatItemList.set(chatItemPos, new_item);
        mView.refreshItemAfterTopicSort(mChatItemList, chatItemPos);
    }

    /**
     * Returns null for an empty chat; otherwise it scans messages in list order to find the first
     * and last timestamps tagged with the topic id, plus the set of distinct portraits.
     */
    private IMTopicInfo getTopicInfo(long topic_id) {
        if (mChatItemList.size() == 0) {
            return null;
        } else {
            boolean isFirstItem = true;
            long startTs = mChatItemList.get(0).getTimestamp();
            // These defaults stay in place when no message matches, so an unused topic reports the
            // first message's timestamp as both its start and its end.
            long endTs = mChatItemList.get(0).getTimestamp();
            HashSet<String> mPortraitSet = new HashSet<>();
            for (IMChatItem item : mChatItemList) {
                if (item.getTopicId() == topic_id) {
                    if (isFirstItem) {
                        startTs = item.getTimestamp();
                        isFirstItem = false;
                    }
                    // A HashSet removes duplicate portraits, so a topic with ten messages from two
                    // people yields two portraits, in no fixed order.
                    mPortraitSet.add(item.getPortrait());
                    endTs = item.getTimestamp();
                }
            }
            ArrayList<String> mPortraitList = new ArrayList<>(mPortraitSet);
            IMTopicInfo topicInfo = new IMTopicInfo(mPortraitList, startTs, endTs);
            return topicInfo;
        }
    }
}
