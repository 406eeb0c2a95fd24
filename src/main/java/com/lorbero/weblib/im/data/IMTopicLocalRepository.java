/*
 * Stores topic cards, each with a keyword and a note, in rows that also carry login account,
 * server id, an Id and a peer account. Peer-to-peer lookups require Id 0 plus the peer account,
 * and group lookups match a given Id. Reads run on the calling thread and build IMTopicItem
 * objects from each row's _id, while writes go to one single-thread executor. getNewP2PTopic_id
 * creates a card and hands its generated _id to a callback, and putP2PTopicDataToDao later matches
 * on that key.
 */
package com.lorbero.weblib.im.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.DBIMTopic;
import com.lorbero.weblib.bean.entity.DBIMTopicDao;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.im.model.IMTopicItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

public class IMTopicLocalRepository {
    //Log Tag
    public static final String TAG = "IMTopicLocalRepository";

    //单例类
    private static IMTopicLocalRepository instance;
    //数据库核心类
    private DaoSession mDaoSession;
    //执行异步数据库操作的单线程
    private ExecutorService executor;
    //更新页面的Handler
    private Handler handler;

    /**
     * Returns one shared instance, created on the first call, so its callers share one executor
     * and their writes run in order.
     */
    public static IMTopicLocalRepository getInstance() {
        if (instance == null) {
            instance = new IMTopicLocalRepository();
        }
        return instance;
    }

    public IMTopicLocalRepository() {
        mDaoSession = WebLibApplication.getMyApplication().getDaoSession();
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 根据账号、对方账号获取该话题卡
     *
     * @param loginAccount
     * @param serverId
     * @param account
     * @return
     */
    public List<IMTopicItem> getP2PTopicDataFromDao(
            String loginAccount,
            long serverId,
            String account) {
        //检索数据库
        QueryBuilder<DBIMTopic> qb = mDaoSession.getDBIMTopicDao().queryBuilder();
        // All four conditions are ANDed; Id 0 picks the peer-to-peer cards, which is the Id
        // getNewP2PTopic_id writes.
        qb.where(
                DBIMTopicDao.Properties.LoginAccount.eq(loginAccount),
                DBIMTopicDao.Properties.ServerId.eq(serverId),
                (DBIMTopicDao.Properties.Id.eq(0)),
                (DBIMTopicDao.Properties.Account.eq(account)));
        List<DBIMTopic> list = qb.list();
        //将查询到的DB对象转换为Item对象
        List<IMTopicItem> topicList = new ArrayList<>();
        // Only keyword and note are copied, so the item carries no account or server.
        for (DBIMTopic imTopic : list) {
            //从话题卡中选出点对点卡片，转换后加入表格
            IMTopicItem topicItem = new IMTopicItem(imTopic.get_id());
            topicItem.setKeyword(imTopic.getKeyword());
            topicItem.setNote(imTopic.getNote());
            topicList.add(topicItem);
        }
        return topicList;
    }

    /**
     * 根据话题id更新某一条点对点卡
     *
     * @param topicItem
     */
    public void putP2PTopicDataToDao(IMTopicItem topicItem) {
        //检索数据库
        QueryBuilder<DBIMTopic> qb = mDaoSession.getDBIMTopicDao().queryBuilder();
        // Matches on the _id column alone, without login account or server.
        qb.where(DBIMTopicDao.Properties._id.eq(topicItem.getTopicId()));
        List<DBIMTopic> list;
        // An unknown id is only logged; no card is created here.
        if ((list = qb.list()).size() == 0) {
            Log.d(TAG, "putP2PTopicDataToDao: ERROR找不到对应话题");
        } else {
            //拿到需更新的话题
            DBIMTopic imTopic = list.get(0);
            //更新关键词和便签
            imTopic.setKeyword(topicItem.getKeyword());
            imTopic.setNote(topicItem.getNote());
            // Fields are set on the calling thread and the write is queued, so the method returns
            // before the row is saved.
            executor.execute(() -> {
                mDaoSession.getDBIMTopicDao().update(imTopic);
            });
        }
    }

    /**
     * 添加新的点对点话题记录，通过回调返回新记录的id
     *
     * @param loginAccount
     * @param serverId
     * @param account
     * @param callback
     */
    public void getNewP2PTopic_id(
            String loginAccount,
            long serverId,
            String account,
            AddTopicItemCallback callback) {

        //初始化该话题的卡片
        DBIMTopic topic = new DBIMTopic();
        topic.setLoginAccount(loginAccount);
        topic.setServerId(serverId);
        // Id 0 makes getP2PTopicDataFromDao find this card; keyword and note are not set here.
        topic.setId(0L);
        topic.setAccount(account);
        executor.execute(() -> {
            // greenDAO's insert returns the new row id, which reaches the callback on the
            // executor's worker thread rather than the main thread, so callers that touch views
            // must switch threads themselves.
            long topicId = mDaoSession.getDBIMTopicDao().insert(topic);
            callback.onResult(topicId);
        });
    }

    /**
     * 根据群id获取话题记录
     *
     * @param loginAccount
     * @param serverId
     * @param id
     * @return
     */
    public List<IMTopicItem> getP2GTopicDataFromDao(
            String loginAccount,
            long serverId,
            long id) {
        //检索数据库
        QueryBuilder<DBIMTopic> qb = mDaoSession.getDBIMTopicDao().queryBuilder();
        // No peer-account condition here: every card of this login account and server with the
        // given Id is returned.
        qb.where(
                DBIMTopicDao.Properties.LoginAccount.eq(loginAccount),
                DBIMTopicDao.Properties.ServerId.eq(serverId),
                DBIMTopicDao.Properties.Id.eq(id));
        List<DBIMTopic> list = qb.list();
        //将查询到的DB对象转换为Item对象
        List<IMTopicItem> topicList = new ArrayList<>();
        for (DBIMTopic imTopic : list) {
            IMTopicItem topicItem = new IMTopicItem(imTopic.get_id());
            topicItem.setKeyword(imTopic.getKeyword());
            topicItem.setNote(imTopic.getNote());
            topicList.add(topicItem);
        }
        return topicList;
    }


    /**
     * Receives the id of a newly inserted card from getNewP2PTopic_id, on the executor's worker
     * thread.
     */
    public interface AddTopicItemCallback {
        void onResult(long newId);
    }
}
