/*
 * Holds one DAO for each of eleven entity types, all working on the single Database passed to the
 * constructor. For each DAO the constructor takes its configuration from the shared map and clones
 * it, so this session owns a separate identity scope. It then sets up that scope with the
 * requested type, builds the DAO on the clone, and registers the DAO under its entity class with
 * the base session. clear() empties every one of those scopes, and the getters hand out the DAO
 * instances built in the constructor.
 */
package com.lorbero.weblib.bean.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Cloned configurations owned by this session; their identity scopes cache entities that are
     * loaded or saved through the matching DAO.
     */
    private final DaoConfig dBCategoryDaoConfig;
    private final DaoConfig dBContactDaoConfig;
    private final DaoConfig dBGroupDaoConfig;
    private final DaoConfig dBIMContactDaoConfig;
    private final DaoConfig dBIMTopicDaoConfig;
    private final DaoConfig dBResourceDaoConfig;
    private final DaoConfig dBResourceLocalInfoDaoConfig;
    private final DaoConfig dBResourceThumbnailDaoConfig;
    private final DaoConfig dBWatchDaoConfig;
    private final DaoConfig serverInfoDaoConfig;
    private final DaoConfig userDaoConfig;

    private final DBCategoryDao dBCategoryDao;
    private final DBContactDao dBContactDao;
    private final DBGroupDao dBGroupDao;
    private final DBIMContactDao dBIMContactDao;
    private final DBIMTopicDao dBIMTopicDao;
    private final DBResourceDao dBResourceDao;
    private final DBResourceLocalInfoDao dBResourceLocalInfoDao;
    private final DBResourceThumbnailDao dBResourceThumbnailDao;
    private final DBWatchDao dBWatchDao;
    private final ServerInfoDao serverInfoDao;
    private final UserDao userDao;

    /**
     * daoConfigMap must contain an entry for each of the eleven DAO classes; if one is missing,
     * get returns null and the clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared map's configuration untouched, so several sessions built from
        // the same map each get their own identity scope.
        dBCategoryDaoConfig = daoConfigMap.get(DBCategoryDao.class).clone();
        // AbstractDao takes its identity scope from its config when it is constructed, so every
        // scope is set up here before the DAOs are built below.
        dBCategoryDaoConfig.initIdentityScope(type);

        dBContactDaoConfig = daoConfigMap.get(DBContactDao.class).clone();
        dBContactDaoConfig.initIdentityScope(type);

        dBGroupDaoConfig = daoConfigMap.get(DBGroupDao.class).clone();
        dBGroupDaoConfig.initIdentityScope(type);

        dBIMContactDaoConfig = daoConfigMap.get(DBIMContactDao.class).clone();
        dBIMContactDaoConfig.initIdentityScope(type);

        dBIMTopicDaoConfig = daoConfigMap.get(DBIMTopicDao.class).clone();
        dBIMTopicDaoConfig.initIdentityScope(type);

        dBResourceDaoConfig = daoConfigMap.get(DBResourceDao.class).clone();
        dBResourceDaoConfig.initIdentityScope(type);

        dBResourceLocalInfoDaoConfig = daoConfigMap.get(DBResourceLocalInfoDao.class).clone();
        dBResourceLocalInfoDaoConfig.initIdentityScope(type);

        dBResourceThumbnailDaoConfig = daoConfigMap.get(DBResourceThumbnailDao.class).clone();
        dBResourceThumbnailDaoConfig.initIdentityScope(type);

        dBWatchDaoConfig = daoConfigMap.get(DBWatchDao.class).clone();
        dBWatchDaoConfig.initIdentityScope(type);

        serverInfoDaoConfig = daoConfigMap.get(ServerInfoDao.class).clone();
        serverInfoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        dBCategoryDao = new DBCategoryDao(dBCategoryDaoConfig, this);
        dBContactDao = new DBContactDao(dBContactDaoConfig, this);
        dBGroupDao = new DBGroupDao(dBGroupDaoConfig, this);
        dBIMContactDao = new DBIMContactDao(dBIMContactDaoConfig, this);
        dBIMTopicDao = new DBIMTopicDao(dBIMTopicDaoConfig, this);
        dBResourceDao = new DBResourceDao(dBResourceDaoConfig, this);
        dBResourceLocalInfoDao = new DBResourceLocalInfoDao(dBResourceLocalInfoDaoConfig, this);
        dBResourceThumbnailDao = new DBResourceThumbnailDao(dBResourceThumbnailDaoConfig, this);
        dBWatchDao = new DBWatchDao(dBWatchDaoConfig, this);
        serverInfoDao = new ServerInfoDao(serverInfoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Registration lets base-session methods that take only an entity, such as insert or
        // delete, find the right DAO from the entity's class.
        registerDao(DBCategory.class, dBCategoryDao);
        registerDao(DBContact.class, dBContactDao);
        registerDao(DBGroup.class, dBGroupDao);
        registerDao(DBIMContact.class, dBIMContactDao);
        registerDao(DBIMTopic.class, dBIMTopicDao);
        registerDao(DBResource.class, dBResourceDao);
        registerDao(DBResourceLocalInfo.class, dBResourceLocalInfoDao);
        registerDao(DBResourceThumbnail.class, dBResourceThumbnailDao);
        registerDao(DBWatch.class, dBWatchDao);
        registerDao(ServerInfo.class, serverInfoDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Drops the cached entities from all eleven identity scopes, so later loads read rows from the
     * database again instead of returning previously cached instances.
     */
    public void clear() {
        dBCategoryDaoConfig.clearIdentityScope();
        dBContactDaoConfig.clearIdentityScope();
        dBGroupDaoConfig.clearIdentityScope();
        dBIMContactDaoConfig.clearIdentityScope();
        dBIMTopicDaoConfig.clearIdentityScope();
        dBResourceDaoConfig.clearIdentityScope();
        dBResourceLocalInfoDaoConfig.clearIdentityScope();
        dBResourceThumbnailDaoConfig.clearIdentityScope();
        dBWatchDaoConfig.clearIdentityScope();
        serverInfoDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public DBCategoryDao getDBCategoryDao() {
        return dBCategoryDao;
    }

    public DBContactDao getDBContactDao() {
        return dBContactDao;
    }

    public DBGroupDao getDBGroupDao() {
        return dBGroupDao;
    }

    public DBIMContactDao getDBIMContactDao() {
        return dBIMContactDao;
    }

    public DBIMTopicDao getDBIMTopicDao() {
        return dBIMTopicDao;
    }

    public DBResourceDao getDBResourceDao() {
        return dBResourceDao;
    }

    public DBResourceLocalInfoDao getDBResourceLocalInfoDao() {
        return dBResourceLocalInfoDao;
    }

    public DBResourceThumbnailDao getDBResourceThumbnailDao() {
        return dBResourceThumbnailDao;
    }

    public DBWatchDao getDBWatchDao() {
        return dBWatchDao;
    }

    public ServerInfoDao getServerInfoDao() {
        return serverInfoDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
