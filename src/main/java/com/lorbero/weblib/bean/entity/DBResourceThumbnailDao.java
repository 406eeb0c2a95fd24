/*
 * Maps DBResourceThumbnail objects to rows of the DBRESOURCE_THUMBNAIL table for greenDAO's
 * AbstractDao, which calls these hooks when it inserts, updates and loads. createTable and
 * dropTable manage the schema. The two bindValues overloads copy an entity's fields into the
 * parameters of a prepared statement, and readKey and the readEntity methods copy a cursor row
 * back. All of them share one column order: _id, resourceId, serverId and thumbnailUrl sit at
 * cursor offsets 0–3 and statement parameters 1–4, matching the Property ordinals. After an
 * insert, updateKeyAfterInsert writes the row ID into the entity so that getKey and hasKey can see
 * it.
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
 * DAO for table "DBRESOURCE_THUMBNAIL".
*/
public class DBResourceThumbnailDao extends AbstractDao<DBResourceThumbnail, Long> {

    public static final String TABLENAME = "DBRESOURCE_THUMBNAIL";

    /**
     * Properties of entity DBResourceThumbnail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property equals its cursor column index, so reordering fields here
         * needs the same change in createTable, both bindValues overloads and both readEntity
         * methods.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ResourceId = new Property(1, int.class, "resourceId", false, "RESOURCE_ID");
        public final static Property ServerId = new Property(2, long.class, "serverId", false, "SERVER_ID");
        public final static Property ThumbnailUrl = new Property(3, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
    }


    public DBResourceThumbnailDao(DaoConfig config) {
        super(config);
    }
    
    public DBResourceThumbnailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RESOURCE_ID is UNIQUE, so inserting a second row with the same resourceId fails with a
        // constraint error; THUMBNAIL_URL is the only nullable column apart from _id.
        db.execSQL("CREATE TABLE " + constraint + "\"DBRESOURCE_THUMBNAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"RESOURCE_ID\" INTEGER NOT NULL UNIQUE ," + // 1: resourceId
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 2: serverId
                "\"THUMBNAIL_URL\" TEXT);"); // 3: thumbnailUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBRESOURCE_THUMBNAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBResourceThumbnail entity) {
        // Statements are reused between entities, and SQLite keeps old bindings until they are
        // cleared; without this, a null thumbnailUrl would inherit the previous entity's URL
        // instead of staying NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 unbound, which SQLite treats as NULL, so the AUTOINCREMENT
        // key assigns a fresh ID on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getResourceId());
        stmt.bindLong(3, entity.getServerId());
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(4, thumbnailUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBResourceThumbnail entity) {
        // Same binding as the DatabaseStatement overload above, for a raw Android SQLiteStatement;
        // the parameter numbers in the two must stay in step.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getResourceId());
        stmt.bindLong(3, entity.getServerId());
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(4, thumbnailUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, for example 0 for a plain
        // single-table query; the key is null when the _id column holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBResourceThumbnail readEntity(Cursor cursor, int offset) {
        // Example: with offset 0, the row (5, 42, 7, NULL) gives _id 5, resourceId 42, serverId 7
        // and a null thumbnailUrl; NOT NULL columns are read without a null check.
        DBResourceThumbnail entity = new DBResourceThumbnail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // resourceId
            cursor.getLong(offset + 2), // serverId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // thumbnailUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBResourceThumbnail entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceId(cursor.getInt(offset + 1));
        entity.setServerId(cursor.getLong(offset + 2));
        entity.setThumbnailUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBResourceThumbnail entity, long rowId) {
        // rowId is the SQLite row ID of the insert, which for an INTEGER PRIMARY KEY column is the
        // _id value itself.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBResourceThumbnail entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBResourceThumbnail entity) {
        // Unlike getKey, this dereferences entity, so the caller must pass a non-null entity.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
