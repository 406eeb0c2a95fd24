/*
 * Maps DBWatch objects to rows of the DBWATCH table for greenDAO's AbstractDao, which calls these
 * methods when inserting, updating and loading. The layout is fixed by position: the ten fields
 * occupy cursor columns 0–9 and statement parameters 1–10 in the same order in createTable, both
 * bindValues overloads and both readEntity methods. The four boolean flags are stored as INTEGER 0
 * or 1 and turned back into booleans on read. After an insert, updateKeyAfterInsert writes the
 * generated _id into the entity, and getKey and hasKey report it.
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
 * DAO for table "DBWATCH".
*/
public class DBWatchDao extends AbstractDao<DBWatch, Long> {

    public static final String TABLENAME = "DBWATCH";

    /**
     * Properties of entity DBWatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the field's cursor column; for example, WatchId is ordinal 4, read
         * at offset + 4 and bound at parameter 5.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property LoginAccount = new Property(2, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property WatchId = new Property(4, int.class, "watchId", false, "WATCH_ID");
        public final static Property GroupId = new Property(5, int.class, "groupId", false, "GROUP_ID");
        public final static Property Upload = new Property(6, boolean.class, "upload", false, "UPLOAD");
        /**
         * The column is named DELETE, which is an SQL keyword, so createTable must keep every
         * column name in double quotes.
         */
        public final static Property Delete = new Property(7, boolean.class, "delete", false, "DELETE");
        public final static Property AddDir = new Property(8, boolean.class, "addDir", false, "ADD_DIR");
        public final static Property Modify = new Property(9, boolean.class, "modify", false, "MODIFY");
    }


    public DBWatchDao(DaoConfig config) {
        super(config);
    }
    
    public DBWatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOGIN_ACCOUNT and DISPLAY_NAME are the only nullable columns apart from _id; every other
        // column is NOT NULL, so bindValues always binds it.
        db.execSQL("CREATE TABLE " + constraint + "\"DBWATCH\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"LOGIN_ACCOUNT\" TEXT," + // 2: loginAccount
                "\"DISPLAY_NAME\" TEXT," + // 3: displayName
                "\"WATCH_ID\" INTEGER NOT NULL ," + // 4: watchId
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 5: groupId
                "\"UPLOAD\" INTEGER NOT NULL ," + // 6: upload
                "\"DELETE\" INTEGER NOT NULL ," + // 7: delete
                "\"ADD_DIR\" INTEGER NOT NULL ," + // 8: addDir
                "\"MODIFY\" INTEGER NOT NULL );"); // 9: modify
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBWATCH\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBWatch entity) {
        // Clearing matters because the statement is reused: when loginAccount or displayName is
        // null, its parameter is skipped, and without the clear it would keep the string bound for
        // the previous entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // Leaving _id unbound makes it NULL, so AUTOINCREMENT picks the key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getServerId());
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(3, loginAccount);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }
        stmt.bindLong(5, entity.getWatchId());
        stmt.bindLong(6, entity.getGroupId());
        // Booleans become 1L or 0L; for example, upload true and delete false bind 1 and 0 to
        // parameters 7 and 8.
        stmt.bindLong(7, entity.getUpload() ? 1L: 0L);
        stmt.bindLong(8, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(9, entity.getAddDir() ? 1L: 0L);
        stmt.bindLong(10, entity.getModify() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBWatch entity) {
        // Mirrors the DatabaseStatement overload for an Android SQLiteStatement; the parameter
        // numbers in both must match the column order in createTable.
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
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }
        stmt.bindLong(5, entity.getWatchId());
        stmt.bindLong(6, entity.getGroupId());
        stmt.bindLong(7, entity.getUpload() ? 1L: 0L);
        stmt.bindLong(8, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(9, entity.getAddDir() ? 1L: 0L);
        stmt.bindLong(10, entity.getModify() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBWatch readEntity(Cursor cursor, int offset) {
        // Flags are read with getShort(...) != 0, so any nonzero stored value, such as 2, reads as
        // true and only 0 reads as false.
        DBWatch entity = new DBWatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loginAccount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayName
            cursor.getInt(offset + 4), // watchId
            cursor.getInt(offset + 5), // groupId
            cursor.getShort(offset + 6) != 0, // upload
            cursor.getShort(offset + 7) != 0, // delete
            cursor.getShort(offset + 8) != 0, // addDir
            cursor.getShort(offset + 9) != 0 // modify
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBWatch entity, int offset) {
        // Fills an existing entity in place from the same columns, using the same offsets and null
        // rules as the constructing overload above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setLoginAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWatchId(cursor.getInt(offset + 4));
        entity.setGroupId(cursor.getInt(offset + 5));
        entity.setUpload(cursor.getShort(offset + 6) != 0);
        entity.setDelete(cursor.getShort(offset + 7) != 0);
        entity.setAddDir(cursor.getShort(offset + 8) != 0);
        entity.setModify(cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBWatch entity, long rowId) {
        // The insert's row ID equals _id because _id is the INTEGER PRIMARY KEY.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBWatch entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBWatch entity) {
        // Requires a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
