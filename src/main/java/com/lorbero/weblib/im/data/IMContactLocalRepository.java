/*
 * Keeps one database row per chat partner holding the latest message text, its timestamp, the
 * partner's name and portrait, a pinned flag and an unread count. The update and delete methods
 * all find a row by the same match on login account, server id and peer account, running that
 * query on the calling thread. They then change the entity in memory and queue the write on the
 * shared single-thread executor. The exception is a new partner in updateIMPMessage, which is
 * inserted at once. getContactDataFromDao turns all rows of one login account and server into list
 * items for display.
 */
package com.lorbero.weblib.im.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.DBIMContact;
import com.lorbero.weblib.bean.entity.DBIMContactDao;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.im.model.IMContactItem;
import com.lorbero.weblib.im.model.IMPContactItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Local store of chat contact entries. An entry is identified by login account, server id and peer
 * account. Lookups and inserts run on the calling thread; updates and deletes are queued on one
 * executor thread.
 */
public class IMContactLocalRepository {
    //单例类
    private static IMContactLocalRepository instance;
    //Logcat
    private static final String TAG = "IMContactLocalR";
    //数据库核心类
    private DaoSession mDaoSession;
    //执行异步数据库操作的单线程
    private ExecutorService executor;
    //更新页面的Handler
    private Handler handler;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * callers that go through here share one DaoSession and one executor, and their queued writes
     * run in the order they were submitted.
     */
    public static IMContactLocalRepository getInstance() {
        if (instance == null) {
            instance = new IMContactLocalRepository();
        }
        return instance;
    }

    /**
     * Public, so an instance built here directly gets its own executor, and its queued writes are
     * not ordered against those of the shared instance.
     */
    public IMContactLocalRepository() {
        mDaoSession = WebLibApplication.getMyApplication().getDaoSession();
        // One worker thread runs queued updates and deletes one at a time in submission order, so
        // two changes to the same row land in the order they were made.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 添加新的个人聊天消息
     *
     * @param loginAccount
     * @param serverId
     * @param name
     * @param portrait
     * @param account
     * @param timestamp
     * @param message
     * @param isTopping
     * @param hasRead
     */
    private void insertIMPContact(
            String loginAccount,
            long serverId,
            String name,
            String portrait,
            String account,
            long timestamp,
            String message,
            boolean isTopping,
            boolean hasRead) {
        // Builds a row for a partner with no entry yet; only updateIMPMessage calls this, and it
        // passes isTopping as false, so new entries start unpinned.
        DBIMContact contact = new DBIMContact();
        contact.setLoginAccount(loginAccount);
        contact.setServerId(serverId);
        contact.setId(0L);
        contact.setName(name);
        contact.setPortrait(portrait);
        contact.setAccount(account);
        contact.setTimestamp(timestamp);
        contact.setMessage(message);
        contact.setTopping(isTopping);
        //已读则未读数为0，否则为1
        contact.setHasRead(hasRead ? 0 : 1);
        contact.setType(1); //TODO 这里没有对个人与群聊的消息进行分类
        // 立即插入：调用者随后就会查询列表，下一条消息也要能找到这一行
        mDaoSession.getDBIMContactDao().insert(contact);
    }

    /**
     * 更新某个个人通讯录的最新一条消息记录和未读数
     *
     * @param loginAccount
     * @param serverId
     * @param name
     * @param portrait
     * @param account
     * @param timestamp
     * @param message
     * @param hasRead
     */
    public void updateIMPMessage(
            String loginAccount,
            long serverId,
            String name,
            String portrait,
            String account,
            long timestamp,
            String message,
            boolean hasRead) {

        //检索通讯录
        QueryBuilder<DBIMContact> qb = mDaoSession.getDBIMContactDao().queryBuilder();
        // greenDAO combines the three where calls with AND, so a row matches only when login
        // account, server id and peer account are all equal.
        qb.where(DBIMContactDao.Properties.LoginAccount.eq(loginAccount));
        qb.where(DBIMContactDao.Properties.ServerId.eq(serverId));
        qb.where(DBIMContactDao.Properties.Account.eq(account));
        List<DBIMContact> list = qb.list();

        // No row yet for this partner, so one is created with the given name and portrait; when a
        // row exists, name and portrait are not touched here and updateIMPProfile is what changes
        // them.
        if (list.size() < 1) {
            //不存在该消息，需要新建
            insertIMPContact(
                    loginAccount,
                    serverId,
                    name,
                    portrait,
                    account,
                    timestamp,
                    message,
                    false,
                    hasRead);
        } else {
            //存在该消息，修改
            DBIMContact contact = list.get(0);
            contact.setTimestamp(timestamp);
            contact.setMessage(message);
            //更新未读状态
            if (hasRead) {
                //收到或发出的消息已读，将未读数置于0
                contact.setHasRead(0);
            } else {
                //收到未读消息，未读数+1
                contact.setHasRead(contact.getHasRead() + 1);
            }
            // The entity already holds the new values and only the database write is deferred, so
            // this method returns before the row is saved. Unread count example: a row with 2
            // unread and a call with hasRead false is saved with 3, and a later call with hasRead
            // true saves 0.
            executor.execute(() -> {
                mDaoSession.getDBIMContactDao().update(contact);
            });
        }
    }

    /**
     * 更新通讯录中单条个人信息
     *
     * @param loginAccount
     * @param serverId
     * @param imPContactItem
     */
    public void updateIMPProfile(
            String loginAccount,
            long serverId,
            IMPContactItem imPContactItem) {
        //检索通讯录
        QueryBuilder<DBIMContact> qb = mDaoSession.getDBIMContactDao().queryBuilder();
        // The peer account from the item serves only as the lookup key; only name and portrait are
        // copied onto the row.
        String account = imPContactItem.getAccount();
        String name = imPContactItem.getName();
        String portrait = imPContactItem.getPortrait();
        qb.where(DBIMContactDao.Properties.LoginAccount.eq(loginAccount));
        qb.where(DBIMContactDao.Properties.ServerId.eq(serverId));
        qb.where(DBIMContactDao.Properties.Account.eq(account));
        List<DBIMContact> list = qb.list();

        // Nothing is inserted for an unknown partner; the call only logs and returns.
        if (list.size() < 1) {
            //不存在该消息，不能进行修改操作
            Log.d(TAG, "updateIMPProfile: Error 正在尝试修改不存在消息的个人资料");
        } else {
            //存在该消息，修改
            DBIMContact contact = list.get(0);
            contact.setName(name);
            contact.setPortrait(portrait);
            //更新到数据库
            executor.execute(() -> {
                mDaoSession.getDBIMContactDao().update(contact);
            });
        }
    }

    /**
     * 更新通讯录一条消息的未读状态
     * @param loginAccount
     * @param serverId
     * @param account
     * @param hasRead
     */
    public void updateIMPRead (String loginAccount,
                               long serverId,
                               String account,
                               boolean hasRead) {
        //检索通讯录
        QueryBuilder<DBIMContact> qb = mDaoSession.getDBIMContactDao().queryBuilder();
        qb.where(DBIMContactDao.Properties.LoginAccount.eq(loginAccount));
        qb.where(DBIMContactDao.Properties.ServerId.eq(serverId));
        qb.where(DBIMContactDao.Properties.Account.eq(account));
        List<DBIMContact> list = qb.list();

        // Unlike updateIMPMessage, a missing row is not created here, and timestamp and message
        // stay as they are; only the unread count changes, reset to 0 or raised by one.
        if (list.size() < 1) {
            //不存在该消息，不能进行修改操作
            Log.d(TAG, "updateIMPRead: Error 正在尝试修改不存在消息的已读状态");
        } else {
            //存在该消息，修改
            DBIMContact contact = list.get(0);
            //更新未读状态
            if (hasRead) {
                //收到或发出的消息已读，将未读数置于0
                contact.setHasRead(0);
            } else {
                //收到未读消息，未读数+1
                contact.setHasRead(contact.getHasRead() + 1);
            }
            //更新到数据库
            executor.execute(() -> {
                mDaoSession.getDBIMContactDao().update(contact);
            });
        }
    }

    /**
     * 更新通讯录一条消息的置顶状态
     * @param loginAccount
     * @param serverId
     * @param account
     * @param isTopping
     */
    public void updateIMPTopping(
            String loginAccount,
            long serverId,
            String account,
            boolean isTopping) {
        //检索通讯录
        QueryBuilder<DBIMContact> qb = mDaoSession.getDBIMContactDao().queryBuilder();
        qb.where(DBIMContactDao.Properties.LoginAccount.eq(loginAccount));
        qb.where(DBIMContactDao.Properties.ServerId.eq(serverId));
        qb.where(DBIMContactDao.Properties.Account.eq(account));
        List<DBIMContact> list = qb.list();

        // A missing row is only logged; pinning never creates an entry.
        if (list.size() < 1) {
            //不存在该消息，不能进行修改操作
            Log.d(TAG, "updateIMPRead: Error 正在尝试修改不存在消息的置顶状态");
        } else {
            //存在该消息，修改
            DBIMContact contact = list.get(0);
            //更新置顶状态
            contact.setIsTopping(isTopping);

            //更新到数据库
            executor.execute(() -> {
                mDaoSession.getDBIMContactDao().update(contact);
            });
        }
    }

    /**
     * 获取指定用户的完整通讯录（仅包含个人消息）
     *
     * @param loginAccount
     * @param serverId
     * @return
     */
    public List<IMContactItem> getContactDataFromDao(
            String loginAccount,
            long serverId) {

        //检索数据库
        QueryBuilder<DBIMContact> qb = mDaoSession.getDBIMContactDao().queryBuilder();
        // Both conditions passed in one where call are also ANDed, so every row of this login
        // account and server is read, whatever its peer account.
        qb.where(
                DBIMContactDao.Properties.LoginAccount.eq(loginAccount),
                (DBIMContactDao.Properties.ServerId.eq(serverId)));
        List<DBIMContact> list = qb.list();
        //将查询到的DB对象转换为Item对象
        List<IMContactItem> contactList = new ArrayList<>();
        // Rows of any type other than 1 are skipped; insertIMPContact writes type 1, so every row
        // this class creates is returned. The list keeps the query's order; no sorting by time or
        // pin happens here.
        for (DBIMContact dbContact : list) {
            //目前只考虑个人通讯消息
            if (dbContact.getType() == 1) {
                // The unread count is passed on as the stored number, not turned back into a
                // boolean.
                IMPContactItem imPContactItem = new IMPContactItem(
                        dbContact.getAccount(),
                        dbContact.getName(),
                        dbContact.getPortrait(),
                        dbContact.getTimestamp(),
                        dbContact.getMessage(),
                        dbContact.isTopping(),
                        dbContact.getHasRead());
                contactList.add(imPContactItem);
            }
        }
        return contactList;
    }

    /**
     * 删除某条个人消息
     *
     * @param loginAccount
     * @param serverId
     * @param account
     */
    public void delIMPContact(
            String loginAccount,
            long serverId,
            String account) {
        //检索通讯录
        QueryBuilder<DBIMContact> qb = mDaoSession.getDBIMContactDao().queryBuilder();
        qb.where(DBIMContactDao.Properties.LoginAccount.eq(loginAccount));
        qb.where(DBIMContactDao.Properties.ServerId.eq(serverId));
        qb.where(DBIMContactDao.Properties.Account.eq(account));
        List<DBIMContact> list = qb.list();

        // Only the first matching row is deleted, on the executor thread after this method
        // returns.
        if (list.size() < 1) {
            //不存在该消息，不能进行修改操作
            Log.d(TAG, "updateIMPRead: Error 正在尝试删除不存在的消息");
        } else {
            //存在该消息，删除
            DBIMContact contact = list.get(0);
            //更新到数据库
            executor.execute(() -> {
                mDaoSession.getDBIMContactDao().delete(contact);
            });
        }
    }

}
