/*
 * Maps DBResource objects to the fourteen-column DBRESOURCE table, keyed by the nullable Long _id.
 * Column positions in Properties match the createTable order, the bind slots (position plus one)
 * and the cursor reads (offset plus position). Here serverId comes before loginAccount, unlike the
 * chat tables. createTable also builds a unique index over server, login account and node. A row
 * with the same triple as an existing one therefore conflicts with that row instead of coexisting
 * with it. After an insert, the new row id is copied back into the entity.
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
 * DAO for table "DBRESOURCE".
*/
public class DBResourceDao extends AbstractDao<DBResource, Long> {

    /**
     * Must match the table name written in the SQL below.
     */
    public static final String TABLENAME = "DBRESOURCE";

    /**
     * Properties of entity DBResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Position is the first argument. For example, NodeId at position 3 is bound to slot 4 and
         * read at offset + 3.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property LoginAccount = new Property(2, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property NodeId = new Property(3, int.class, "nodeId", false, "NODE_ID");
        public final static Property ParentId = new Property(4, int.class, "parentId", false, "PARENT_ID");
        public final static Property Priority = new Property(5, int.class, "priority", false, "PRIORITY");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property Size = new Property(7, int.class, "size", false, "SIZE");
        public final static Property GroupId = new Property(8, int.class, "groupId", false, "GROUP_ID");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(10, String.class, "desc", false, "DESC");
        public final static Property NodePath = new Property(11, String.class, "nodePath", false, "NODE_PATH");
        /**
         * A boolean stored as INTEGER 1 or 0; any nonzero value reads back as true.
         */
        public final static Property Owner = new Property(12, boolean.class, "owner", false, "OWNER");
        public final static Property CreationDate = new Property(13, String.class, "creationDate", false, "CREATION_DATE");
    }


    /**
     * Passes the configuration and session to AbstractDao unchanged.
     */
    public DBResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index, so a repeated call with true skips
        // both, and with false both fail if they already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The nine primitive fields are NOT NULL, so readEntity reads them without null checks.
        // The five text columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DBRESOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"LOGIN_ACCOUNT\" TEXT," + // 2: loginAccount
                "\"NODE_ID\" INTEGER NOT NULL ," + // 3: nodeId
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 4: parentId
                "\"PRIORITY\" INTEGER NOT NULL ," + // 5: priority
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"SIZE\" INTEGER NOT NULL ," + // 7: size
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 8: groupId
                "\"NAME\" TEXT," + // 9: name
                "\"DESC\" TEXT," + // 10: desc
                "\"NODE_PATH\" TEXT," + // 11: nodePath
                "\"OWNER\" INTEGER NOT NULL ," + // 12: owner
                "\"CREATION_DATE\" TEXT);"); // 13: creationDate
        // One row per node for each server and login account: insertOrReplace of a node that is
        // already stored, e.g. under another parent, replaces that row instead of adding one.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DBRESOURCE_SERVER_ID_LOGIN_ACCOUNT_NODE_ID ON \"DBRESOURCE\"" +
                " (\"SERVER_ID\" ASC,\"LOGIN_ACCOUNT\" ASC,\"NODE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its unique index, so no separate DROP INDEX
        // is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBRESOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBResource entity) {
        // Clearing the bindings first makes each null String field bind as NULL rather than a
        // value left from the previous entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // With no _id bound, slot 1 stays NULL and SQLite assigns the next row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getServerId());
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            // If loginAccount is null, LOGIN_ACCOUNT stores NULL. SQLite treats NULLs as distinct
            // in a unique index, so two rows with the same server and node but a null account do
            // not conflict.
            stmt.bindString(3, loginAccount);
        }
        stmt.bindLong(4, entity.getNodeId());
        stmt.bindLong(5, entity.getParentId());
        stmt.bindLong(6, entity.getPriority());
        stmt.bindLong(7, entity.getType());
        // For a folder, the stored size is its child count as set on the entity; nothing here
        // recomputes it.
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getGroupId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
 
        String nodePath = entity.getNodePath();
        if (nodePath != null) {
            stmt.bindString(12, nodePath);
        }
        // Owner is written as 1 or 0 because the column is INTEGER NOT NULL.
        stmt.bindLong(13, entity.getOwner() ? 1L: 0L);
 
        String creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindString(14, creationDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBResource entity) {
        // Same binding as the DatabaseStatement overload, but for the Android statement type; edit
        // both together.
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
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getGroupId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
 
        String nodePath = entity.getNodePath();
        if (nodePath != null) {
            stmt.bindString(12, nodePath);
        }
        stmt.bindLong(13, entity.getOwner() ? 1L: 0L);
 
        String creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindString(14, creationDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBResource readEntity(Cursor cursor, int offset) {
        // Values go to the constructor in column order from offset. With offset 0, for example,
        // nodePath comes from cursor column 11.
        DBResource entity = new DBResource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loginAccount
            cursor.getInt(offset + 3), // nodeId
            cursor.getInt(offset + 4), // parentId
            cursor.getInt(offset + 5), // priority
            cursor.getInt(offset + 6), // type
            cursor.getInt(offset + 7), // size
            cursor.getInt(offset + 8), // groupId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // desc
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // nodePath
            cursor.getShort(offset + 12) != 0, // owner
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // creationDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBResource entity, int offset) {
        // Overwrites every field of an existing object, using the constructor's column mapping.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setLoginAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNodeId(cursor.getInt(offset + 3));
        entity.setParentId(cursor.getInt(offset + 4));
        entity.setPriority(cursor.getInt(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setSize(cursor.getInt(offset + 7));
        entity.setGroupId(cursor.getInt(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDesc(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setNodePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any nonzero stored value is read as true.
        entity.setOwner(cursor.getShort(offset + 12) != 0);
        entity.setCreationDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBResource entity, long rowId) {
        // Writes the inserted row id into the entity so the object now carries its key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBResource entity) {
        // Null-safe: returns null for a null entity as well as for an unsaved one.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBResource entity) {
        // Requires a non-null entity; true once _id has been set.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks resource rows as updatable by _id through this DAO.
        return true;
    }
    
}
