/*
 * Stores and loads ServerInfo objects in the SQLite table SERVER_INFO through greenDAO's
 * AbstractDao, which calls the overrides here. The Properties ordinals set one column order that
 * is shared by the CREATE TABLE statement, the 1-based parameter indexes in bindValues and the
 * cursor offsets in readEntity, so a column's bind index is always its ordinal plus one. Null
 * strings are left unbound and read back as null. The three booleans are always written as 1 or 0
 * and read back as true for any non-zero value. The long _id is the key, and after an insert the
 * row id that SQLite assigns is copied into the entity.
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
 * DAO for table "SERVER_INFO".
*/
public class ServerInfoDao extends AbstractDao<ServerInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which spell the name out
     * instead of using this constant.
     */
    public static final String TABLENAME = "SERVER_INFO";

    /**
     * Properties of entity ServerInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property records the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor offset used in readEntity, so reordering these without
         * also changing both bindValues methods and readEntity misaligns every column.
         */
        public final static Property _id = new Property(0, long.class, "_id", true, "_id");
        public final static Property ServerDesc = new Property(1, String.class, "serverDesc", false, "SERVER_DESC");
        public final static Property ServerName = new Property(2, String.class, "serverName", false, "SERVER_NAME");
        public final static Property ServerURL = new Property(3, String.class, "serverURL", false, "SERVER_URL");
        public final static Property SavedAccount = new Property(4, String.class, "savedAccount", false, "SAVED_ACCOUNT");
        public final static Property IsSelected = new Property(5, boolean.class, "isSelected", false, "IS_SELECTED");
        public final static Property IsHTTPS = new Property(6, boolean.class, "isHTTPS", false, "IS_HTTPS");
        public final static Property IsSSL = new Property(7, boolean.class, "isSSL", false, "IS_SSL");
        public final static Property ServerIconPath = new Property(8, String.class, "serverIconPath", false, "SERVER_ICON_PATH");
    }


    public ServerInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Ties the DAO to a DaoSession by passing it on to AbstractDao.
     */
    public ServerInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "SERVER_INFO"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The boolean columns are NOT NULL because bindValues always binds them, while the text
        // columns allow NULL because a null string is never bound.
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: _id
                "\"SERVER_DESC\" TEXT," + // 1: serverDesc
                "\"SERVER_NAME\" TEXT," + // 2: serverName
                "\"SERVER_URL\" TEXT," + // 3: serverURL
                "\"SAVED_ACCOUNT\" TEXT," + // 4: savedAccount
                "\"IS_SELECTED\" INTEGER NOT NULL ," + // 5: isSelected
                "\"IS_HTTPS\" INTEGER NOT NULL ," + // 6: isHTTPS
                "\"IS_SSL\" INTEGER NOT NULL ," + // 7: isSSL
                "\"SERVER_ICON_PATH\" TEXT);"); // 8: serverIconPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ServerInfo entity) {
        // The statement can be reused across entities, so clearing first makes every skipped null
        // string bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.get_id());
 
        String serverDesc = entity.getServerDesc();
        if (serverDesc != null) {
            stmt.bindString(2, serverDesc);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(3, serverName);
        }
 
        String serverURL = entity.getServerURL();
        if (serverURL != null) {
            stmt.bindString(4, serverURL);
        }
 
        String savedAccount = entity.getSavedAccount();
        if (savedAccount != null) {
            stmt.bindString(5, savedAccount);
        }
        // Booleans are stored as 1L or 0L because SQLite has no boolean type.
        stmt.bindLong(6, entity.getIsSelected() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsHTTPS() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsSSL() ? 1L: 0L);
 
        String serverIconPath = entity.getServerIconPath();
        if (serverIconPath != null) {
            stmt.bindString(9, serverIconPath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ServerInfo entity) {
        // Binds exactly as the DatabaseStatement overload does, but for the Android
        // SQLiteStatement type. The two must stay identical or rows would differ by statement
        // type.
        stmt.clearBindings();
        stmt.bindLong(1, entity.get_id());
 
        String serverDesc = entity.getServerDesc();
        if (serverDesc != null) {
            stmt.bindString(2, serverDesc);
        }
 
        String serverName = entity.getServerName();
        if (serverName != null) {
            stmt.bindString(3, serverName);
        }
 
        String serverURL = entity.getServerURL();
        if (serverURL != null) {
            stmt.bindString(4, serverURL);
        }
 
        String savedAccount = entity.getSavedAccount();
        if (savedAccount != null) {
            stmt.bindString(5, savedAccount);
        }
        stmt.bindLong(6, entity.getIsSelected() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsHTTPS() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsSSL() ? 1L: 0L);
 
        String serverIconPath = entity.getServerIconPath();
        if (serverIconPath != null) {
            stmt.bindString(9, serverIconPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, and _id sits at
        // offset + 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ServerInfo readEntity(Cursor cursor, int offset) {
        // Values are read by position: with offset 0, serverURL comes from column 3 and isSSL from
        // column 7. A null text column gives null rather than an empty string.
        ServerInfo entity = new ServerInfo( //
            cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverDesc
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // serverName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // serverURL
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // savedAccount
            cursor.getShort(offset + 5) != 0, // isSelected
            cursor.getShort(offset + 6) != 0, // isHTTPS
            cursor.getShort(offset + 7) != 0, // isSSL
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // serverIconPath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ServerInfo entity, int offset) {
        // Overwrites every field of an existing entity from the row, in the same column order as
        // the constructor-based readEntity above.
        entity.set_id(cursor.getLong(offset + 0));
        entity.setServerDesc(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSavedAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsSelected(cursor.getShort(offset + 5) != 0);
        entity.setIsHTTPS(cursor.getShort(offset + 6) != 0);
        entity.setIsSSL(cursor.getShort(offset + 7) != 0);
        entity.setServerIconPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ServerInfo entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the row id, so the rowId
        // passed in is the entity's key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ServerInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ServerInfo entity) {
        // Every call throws UnsupportedOperationException, whatever entity is passed.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that ServerInfo rows may be updated in place.
        return true;
    }
    
}
