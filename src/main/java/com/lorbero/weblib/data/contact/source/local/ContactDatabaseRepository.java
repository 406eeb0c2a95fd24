/*
 * Keeps a local copy of contacts in greenDAO DBContact rows, kept apart by server id and login
 * account. Saves, reads and portrait updates all run as tasks on one single-thread executor, so
 * they run off the main thread and in the order they were submitted. Read results are posted to
 * the main looper before the callback runs. A save replaces every row for the given server and
 * account. A read turns the matching rows back into Member objects with the same fields.
 */
package com.lorbero.weblib.data.contact.source.local;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.DBContact;
import com.lorbero.weblib.bean.entity.DBContactDao;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class ContactDatabaseRepository implements StorableContactDataSource {

    private static final String TAG = "ContactDatabaseR";

    /**
     * Built when the class first loads. The constructor reads the DAO session from the application
     * object, so that object must exist by then.
     */
    private static final ContactDatabaseRepository INSTANCE = new ContactDatabaseRepository();

    /**
     * One worker thread means queued tasks never overlap, so a read submitted after a save sees
     * the saved rows.
     */
    private ExecutorService mExecutorService;
    /**
     * Bound to the main looper so that read callbacks run on the UI thread.
     */
    private Handler mHandler;

    private DaoSession mDaoSession;

    private ContactDatabaseRepository() {
        mDaoSession = WebLibApplication.getMyApplication().getDaoSession();

        mExecutorService = Executors.newSingleThreadExecutor();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static ContactDatabaseRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once and does its work on the executor. A null or empty list skips the task body
     * entirely, so the existing rows are kept rather than cleared.
     */
    @Override
    public void saveData(final @NonNull List<Member> data, final @NonNull ServerInfo dataServerInfo) {
        mExecutorService.execute(() -> {
            if (data != null && data.size() != 0) {
                // Deletes only rows whose server id and login account both match, so copies saved
                // for other servers or accounts survive. The delete must come before the inserts,
                // or the old rows would stay next to the new ones.
                DeleteQuery<DBContact> deleteQuery = mDaoSession.getDBContactDao().queryBuilder().where(
                        DBContactDao.Properties.ServerId.eq(dataServerInfo.get_id()),
                        DBContactDao.Properties.LoginAccount.eq(dataServerInfo.getSavedAccount())
                ).buildDelete();
                // Runs as a bulk delete. Entities already held in greenDAO's session cache are not
                // detached.
                deleteQuery.executeDeleteWithoutDetachingEntities();

                // Each member becomes one new row. For example, three members give three inserts,
                // all tagged with the same server id and login account.
                for (Member mMember : data) {
                    DBContact dbContact = EntityUtil.createDBContactFromContact(mMember, dataServerInfo.get_id(), dataServerInfo.getSavedAccount());
                    mDaoSession.getDBContactDao().insert(dbContact);
                }
            }
        });
    }

    /**
     * Queries on the worker thread and delivers on the main thread. When no rows match, the
     * callback still fires, with an empty list.
     */
    @Override
    public void getContactData(final @NonNull GetContactDataCallback callback,
                               final @NonNull ServerInfo curServerInfo) {
        mExecutorService.execute(() -> {
            QueryBuilder<DBContact> queryBuilder = mDaoSession.getDBContactDao().queryBuilder();
            Log.i(TAG, "serverId: " + curServerInfo.get_id() + " account: " + curServerInfo.getSavedAccount());
            queryBuilder.where(
                    DBContactDao.Properties.ServerId.eq(curServerInfo.get_id()),
                    DBContactDao.Properties.LoginAccount.eq(curServerInfo.getSavedAccount())
            );
            List<DBContact> localData = queryBuilder.list();

            List<Member> data = new ArrayList<>();
            if (localData != null) {
                for (DBContact dbContact : localData) {
                    data.add(createContactFromDBContact(dbContact));
                }
            }
            // Posting here means callback.onLoaded never runs on the executor thread.
            mHandler.post(() -> callback.onLoaded(data, curServerInfo));
        });
    }

    /**
     * Matches on the server id and the contact's own account, not on the login account. Every
     * stored copy of that contact on that server therefore gets the new picture URL, whichever
     * login account saved it.
     */
    @Override
    public void updateContactPortrait(final @NonNull String account, final @NonNull String portrait,
                                      final @NonNull ServerInfo curServerInfo) {
        mExecutorService.execute(() -> {
            QueryBuilder<DBContact> queryBuilder = mDaoSession.getDBContactDao().queryBuilder();
            queryBuilder.where(
                    DBContactDao.Properties.ServerId.eq(curServerInfo.get_id()),
                    DBContactDao.Properties.Account.eq(account)
            );
            List<DBContact> localData = queryBuilder.list();

            if (localData != null) {
                for (DBContact localContact : localData) {
                    localContact.setPicUrl(portrait);
                    mDaoSession.getDBContactDao().update(localContact);
                }
            }
        });
    }

    /**
     * Copies DBContact fields into a Member in the constructor's argument order. The portrait
     * comes from the stored picture URL.
     */
    private static Member createContactFromDBContact(DBContact dbContact) {
        return new Member(
                dbContact.getAccount(),
                dbContact.getName(),
                dbContact.getCompany(),
                dbContact.getDepartment(),
                dbContact.getPosition(),
                dbContact.getEmail(),
                dbContact.getIm(),
                dbContact.getPhone(),
                dbContact.getMobile(),
                dbContact.getPicUrl(),
                dbContact.getSortLetters()
        );
    }

    /**
     * Builds a row from a Member and adds the server id and login account that saveData and
     * getContactData filter on. The Member portrait is stored as the picture URL.
     */
    private static class EntityUtil {
        static DBContact createDBContactFromContact(Member member, long serverId, String account) {
            DBContact dbContact = new DBContact();
            dbContact.setServerId(serverId);
            dbContact.setLoginAccount(account);
            dbContact.setAccount(member.getAccount());
            dbContact.setCompany(member.getCompany());
            dbContact.setDepartment(member.getDepartment());
            dbContact.setEmail(member.getEmail());
            dbContact.setIm(member.getIm());
            dbContact.setMobile(member.getMobile());
            dbContact.setName(member.getName());
            dbContact.setPhone(member.getPhone());
            dbContact.setPicUrl(member.getPortrait());
            dbContact.setPosition(member.getPosition());
            dbContact.setSortLetters(member.getSortLetters());

            return dbContact;
        }
    }
}
