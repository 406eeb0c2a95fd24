/*
 * Maps DBResourceLocalInfo objects to rows of DBRESOURCE_LOCAL_INFO for greenDAO's AbstractDao.
 * Writes go through bindValues, which places each field at a statement position one above its
 * column index. Reads go through readKey and readEntity, which take columns from a cursor at a
 * given offset in that same order. After an insert, updateKeyAfterInsert stores the generated row
 * id on the entity so later updates and deletes can find the row by key.
 */
package com.lorbero.weblib.bean.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBRESOURCE_LOCAL_INFO".
*/
public class DBResourceLocalInfoDao extends AbstractDao<DBResourceLocalInfo, Long> {

    public static final String TABLENAME = "DBRESOURCE_LOCAL_INFO";

    /**
     * Properties of entity DBResourceLocalInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index; bindValues uses that index plus one as the
         * statement position and readEntity reads offset plus that index, so all three must change
         * together.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property LoginAccount = new Property(2, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property NodeId = new Property(3, int.class, "nodeId", false, "NODE_ID");
        public final static Property Local = new Property(4, int.class, "local", false, "LOCAL");
        public final static Property LocalFilePath = new Property(5, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
    }


    public DBResourceLocalInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns because the entity can never hold null for them;
        // only _id and the two String columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DBRESOURCE_LOCAL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"LOGIN_ACCOUNT\" TEXT," + // 2: loginAccount
                "\"NODE_ID\" INTEGER NOT NULL ," + // 3: nodeId
                "\"LOCAL\" INTEGER NOT NULL ," + // 4: local
                "\"LOCAL_FILE_PATH\" TEXT);"); // 5: localFilePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBRESOURCE_LOCAL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBResourceLocalInfo entity) {
        // The statement is reused, so clearing first makes every parameter left unbound below,
        // such as a null loginAccount, go in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound and so inserts NULL, which lets SQLite assign the next row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getServerId());
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(3, loginAccount);
        }
        stmt.bindLong(4, entity.getNodeId());
        stmt.bindLong(5, entity.getLocal());
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(6, localFilePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBResourceLocalInfo entity) {
        // Same bindings as the DatabaseStatement overload, for the raw Android statement type; the
        // two must stay in step when a column changes.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getServerId());
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(3, loginAccount);
        }
        stmt.bindLong(4, entity.getNodeId());
        stmt.bindLong(5, entity.getLocal());
 
        String localFilePath = entity.getLocalFilePath();
        if (localFilePath != null) {
            stmt.bindString(6, localFilePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in the row: with offset 3, the key
        // is read from column 3 and localFilePath from column 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBResourceLocalInfo readEntity(Cursor cursor, int offset) {
        // Only the nullable columns are checked with isNull; the NOT NULL ones are read straight
        // as long or int.
        DBResourceLocalInfo entity = new DBResourceLocalInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loginAccount
            cursor.getInt(offset + 3), // nodeId
            cursor.getInt(offset + 4), // local
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // localFilePath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBResourceLocalInfo entity, int offset) {
        // Fills an existing instance in place, in the same column order, instead of creating a new
        // one.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setLoginAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNodeId(cursor.getInt(offset + 3));
        entity.setLocal(cursor.getInt(offset + 4));
        entity.setLocalFilePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBResourceLocalInfo entity, long rowId) {
        // Without this the entity keeps a null _id, hasKey stays false, and the object cannot be
        // updated or deleted by key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBResourceLocalInfo entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBResourceLocalInfo entity) {
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update rows of this table in place.
        return true;
    }
    
}
