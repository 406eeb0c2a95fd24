/*
 * Maps DBGroup objects to the DBGROUP SQLite table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. For writes, greenDAO calls bindValues, which puts the fourteen
 * fields into a prepared statement with booleans turned into 1 or 0; after an insert,
 * updateKeyAfterInsert copies the new row id into the entity. readKey and the two readEntity
 * methods read the same columns back from a Cursor, turning the stored integers back into
 * booleans. The Properties ordinals, createTable's column list, the 1-based bind indices and the
 * 0-based cursor offsets share one order and must change together.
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
 * DAO for table "DBGROUP".
*/
public class DBGroupDao extends AbstractDao<DBGroup, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "DBGROUP";

    /**
     * Properties of entity DBGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 13 and equal the cursor column read for each field; the bind index is
         * ordinal plus one, so WatchId at ordinal 6 is bound at index 7.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property LoginAccount = new Property(2, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property NodeId = new Property(3, int.class, "nodeId", false, "NODE_ID");
        public final static Property ParentId = new Property(4, int.class, "parentId", false, "PARENT_ID");
        public final static Property Priority = new Property(5, int.class, "priority", false, "PRIORITY");
        public final static Property WatchId = new Property(6, int.class, "watchId", false, "WATCH_ID");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        /**
         * DESC and DELETE are SQL keywords. createTable wraps every column name in double quotes,
         * which is what allows them to be used as column names.
         */
        public final static Property Desc = new Property(8, String.class, "desc", false, "DESC");
        public final static Property NodePath = new Property(9, String.class, "nodePath", false, "NODE_PATH");
        public final static Property Upload = new Property(10, boolean.class, "upload", false, "UPLOAD");
        public final static Property Delete = new Property(11, boolean.class, "delete", false, "DELETE");
        public final static Property AddDir = new Property(12, boolean.class, "addDir", false, "ADD_DIR");
        public final static Property Modify = new Property(13, boolean.class, "modify", false, "MODIFY");
    }


    public DBGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeated
        // call does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id, LOGIN_ACCOUNT, NAME, DESC and NODE_PATH is NOT NULL, one for
        // each primitive field. For this reason, bindValues binds all of those primitive columns
        // for every row. The boolean fields use INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"DBGROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"LOGIN_ACCOUNT\" TEXT," + // 2: loginAccount
                "\"NODE_ID\" INTEGER NOT NULL ," + // 3: nodeId
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 4: parentId
                "\"PRIORITY\" INTEGER NOT NULL ," + // 5: priority
                "\"WATCH_ID\" INTEGER NOT NULL ," + // 6: watchId
                "\"NAME\" TEXT," + // 7: name
                "\"DESC\" TEXT," + // 8: desc
                "\"NODE_PATH\" TEXT," + // 9: nodePath
                "\"UPLOAD\" INTEGER NOT NULL ," + // 10: upload
                "\"DELETE\" INTEGER NOT NULL ," + // 11: delete
                "\"ADD_DIR\" INTEGER NOT NULL ," + // 12: addDir
                "\"MODIFY\" INTEGER NOT NULL );"); // 13: modify
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBGroup entity) {
        // Bindings persist on a reused statement, so clearing them makes a skipped null String go
        // in as NULL instead of the previous row's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null key stays unbound, so column 1 is NULL and SQLite assigns the next row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getServerId());
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(3, loginAccount);
        }
        // The four ints are bound without null checks at indices 4 to 7, one above their ordinals
        // 3 to 6, and bindLong widens each one to long.
        stmt.bindLong(4, entity.getNodeId());
        stmt.bindLong(5, entity.getParentId());
        stmt.bindLong(6, entity.getPriority());
        stmt.bindLong(7, entity.getWatchId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(9, desc);
        }
 
        String nodePath = entity.getNodePath();
        if (nodePath != null) {
            stmt.bindString(10, nodePath);
        }
        // Booleans are written as 1L or 0L. For example, upload true goes to index 11 as 1;
        // readEntity later reads column offset + 10 as 1 and returns true.
        stmt.bindLong(11, entity.getUpload() ? 1L: 0L);
        stmt.bindLong(12, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(13, entity.getAddDir() ? 1L: 0L);
        stmt.bindLong(14, entity.getModify() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBGroup entity) {
        // Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement. Keep the
        // two identical so both statement types store the same row.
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
        stmt.bindLong(5, entity.getParentId());
        stmt.bindLong(6, entity.getPriority());
        stmt.bindLong(7, entity.getWatchId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(9, desc);
        }
 
        String nodePath = entity.getNodePath();
        if (nodePath != null) {
            stmt.bindString(10, nodePath);
        }
        stmt.bindLong(11, entity.getUpload() ? 1L: 0L);
        stmt.bindLong(12, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(13, entity.getAddDir() ? 1L: 0L);
        stmt.bindLong(14, entity.getModify() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 0 and is null when the cell is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBGroup readEntity(Cursor cursor, int offset) {
        // Boolean columns come back through getShort(...) != 0, so any nonzero stored value reads
        // as true. Int and long columns use plain getters without isNull checks because the schema
        // makes them NOT NULL.
        DBGroup entity = new DBGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loginAccount
            cursor.getInt(offset + 3), // nodeId
            cursor.getInt(offset + 4), // parentId
            cursor.getInt(offset + 5), // priority
            cursor.getInt(offset + 6), // watchId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // desc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nodePath
            cursor.getShort(offset + 10) != 0, // upload
            cursor.getShort(offset + 11) != 0, // delete
            cursor.getShort(offset + 12) != 0, // addDir
            cursor.getShort(offset + 13) != 0 // modify
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGroup entity, int offset) {
        // Overwrites every field of an existing instance from the same columns the constructor
        // form reads.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setLoginAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNodeId(cursor.getInt(offset + 3));
        entity.setParentId(cursor.getInt(offset + 4));
        entity.setPriority(cursor.getInt(offset + 5));
        entity.setWatchId(cursor.getInt(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDesc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNodePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpload(cursor.getShort(offset + 10) != 0);
        entity.setDelete(cursor.getShort(offset + 11) != 0);
        entity.setAddDir(cursor.getShort(offset + 12) != 0);
        entity.setModify(cursor.getShort(offset + 13) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBGroup entity, long rowId) {
        // Stores the row id SQLite returned after an insert, so later updates and deletes target
        // that row.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBGroup entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBGroup entity) {
        // No null check here, unlike getKey, so entity must not be null.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for DBGroup objects.
        return true;
    }
    
}
