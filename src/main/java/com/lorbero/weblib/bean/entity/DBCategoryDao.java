/*
 * Maps DBCategory entities to rows of the DBCATEGORY SQLite table for greenDAO. The Properties
 * ordinals fix each column's position. bindValues writes a field at bind index ordinal plus one,
 * and readEntity reads it at cursor offset plus ordinal. So createTable, Properties, both
 * bindValues and both readEntity methods must keep the same column order. Booleans are stored as 0
 * or 1, and null strings and a null key are left unbound. After an insert, the generated row id is
 * written back into the entity.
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
 * DAO for table "DBCATEGORY".
*/
public class DBCategoryDao extends AbstractDao<DBCategory, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DBCATEGORY";

    /**
     * Properties of entity DBCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary-key property. It is a boxed Long, so an entity not yet inserted can
         * hold null and let SQLite assign the id.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property LoginAccount = new Property(2, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property NodeId = new Property(3, int.class, "nodeId", false, "NODE_ID");
        public final static Property ParentId = new Property(4, int.class, "parentId", false, "PARENT_ID");
        public final static Property Priority = new Property(5, int.class, "priority", false, "PRIORITY");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property NodePath = new Property(8, String.class, "nodePath", false, "NODE_PATH");
        /**
         * Upload, Delete and Modify are Java booleans kept in INTEGER NOT NULL columns as 1 or 0.
         * createTable quotes every column name, which lets the SQL keyword DELETE serve as one.
         */
        public final static Property Upload = new Property(9, boolean.class, "upload", false, "UPLOAD");
        public final static Property Delete = new Property(10, boolean.class, "delete", false, "DELETE");
        public final static Property Modify = new Property(11, boolean.class, "modify", false, "MODIFY");
    }


    public DBCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public DBCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in Properties ordinal order 0 to 11. AUTOINCREMENT on _id gives a NULL
        // key on insert a fresh id that is never reused. Columns backed by Java primitives are NOT
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"LOGIN_ACCOUNT\" TEXT," + // 2: loginAccount
                "\"NODE_ID\" INTEGER NOT NULL ," + // 3: nodeId
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 4: parentId
                "\"PRIORITY\" INTEGER NOT NULL ," + // 5: priority
                "\"NAME\" TEXT," + // 6: name
                "\"DESC\" TEXT," + // 7: desc
                "\"NODE_PATH\" TEXT," + // 8: nodePath
                "\"UPLOAD\" INTEGER NOT NULL ," + // 9: upload
                "\"DELETE\" INTEGER NOT NULL ," + // 10: delete
                "\"MODIFY\" INTEGER NOT NULL );"); // 11: modify
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBCategory entity) {
        // Clearing first matters because a null field is skipped below. Without this reset, a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null key stays unbound, so SQLite sees NULL and the AUTOINCREMENT column assigns a new
        // id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bind indices are 1-based, one more than the Properties ordinal: serverId, ordinal 1,
        // binds at index 2.
        stmt.bindLong(2, entity.getServerId());
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(3, loginAccount);
        }
        stmt.bindLong(4, entity.getNodeId());
        stmt.bindLong(5, entity.getParentId());
        stmt.bindLong(6, entity.getPriority());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
 
        String nodePath = entity.getNodePath();
        if (nodePath != null) {
            stmt.bindString(9, nodePath);
        }
        // Booleans become 1L or 0L, and readEntity turns any non-zero value back into true.
        stmt.bindLong(10, entity.getUpload() ? 1L: 0L);
        stmt.bindLong(11, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(12, entity.getModify() ? 1L: 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, applied to a raw Android SQLiteStatement,
     * so any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBCategory entity) {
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
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
 
        String nodePath = entity.getNodePath();
        if (nodePath != null) {
            stmt.bindString(9, nodePath);
        }
        stmt.bindLong(10, entity.getUpload() ? 1L: 0L);
        stmt.bindLong(11, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(12, entity.getModify() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at column offset + 0. A NULL _id returns null instead of calling getLong on a
        // NULL cell.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBCategory readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so this entity's row can start at any column of the
        // cursor. With offset 12, for example, name is read from column 18 (12 + 6).
        DBCategory entity = new DBCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loginAccount
            cursor.getInt(offset + 3), // nodeId
            cursor.getInt(offset + 4), // parentId
            cursor.getInt(offset + 5), // priority
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // desc
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nodePath
            cursor.getShort(offset + 9) != 0, // upload
            cursor.getShort(offset + 10) != 0, // delete
            cursor.getShort(offset + 11) != 0 // modify
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBCategory entity, int offset) {
        // Fills an existing entity in place, using the same column mapping and null checks as the
        // constructor-based readEntity above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setLoginAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNodeId(cursor.getInt(offset + 3));
        entity.setParentId(cursor.getInt(offset + 4));
        entity.setPriority(cursor.getInt(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNodePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // getShort != 0 maps a stored 0 to false and 1, or any other non-zero value, to true.
        entity.setUpload(cursor.getShort(offset + 9) != 0);
        entity.setDelete(cursor.getShort(offset + 10) != 0);
        entity.setModify(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBCategory entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key, so a
        // freshly inserted DBCategory holds its _id afterwards.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBCategory entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBCategory entity) {
        // Unlike getKey, this dereferences the entity, so it must not be null. It returns true
        // only once _id is set, for example after updateKeyAfterInsert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates against existing rows of this table.
        return true;
    }
    
}
