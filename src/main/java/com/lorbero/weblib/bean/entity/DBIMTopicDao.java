/*
 * Maps DBIMTopic objects to the seven-column DBIMTOPIC table, keyed by the nullable Long _id.
 * Column positions in Properties, the column order in createTable, the bind slots (position plus
 * one) and the cursor reads (offset plus position) all line up. When an insert returns a row id,
 * it is written back into the entity, so the object is keyed from then on.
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
 * DAO for table "DBIMTOPIC".
*/
public class DBIMTopicDao extends AbstractDao<DBIMTopic, Long> {

    /**
     * Has to match the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DBIMTOPIC";

    /**
     * Properties of entity DBIMTopic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 to 6 mirror the createTable columns. For example, Keyword at position 5 is
         * bound to slot 6 and read at offset + 5.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property LoginAccount = new Property(1, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property ServerId = new Property(2, long.class, "serverId", false, "SERVER_ID");
        public final static Property Id = new Property(3, long.class, "id", false, "ID");
        public final static Property Account = new Property(4, String.class, "account", false, "ACCOUNT");
        public final static Property Keyword = new Property(5, String.class, "keyword", false, "KEYWORD");
        public final static Property Note = new Property(6, String.class, "note", false, "NOTE");
    }


    /**
     * Passes the configuration and session straight to AbstractDao.
     */
    public DBIMTopicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // A true ifNotExists makes the call harmless when the table already exists; false makes
        // execSQL fail in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only SERVER_ID and ID are NOT NULL, matching their primitive long fields. The other
        // columns accept NULL and are read back as null.
        db.execSQL("CREATE TABLE " + constraint + "\"DBIMTOPIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"LOGIN_ACCOUNT\" TEXT," + // 1: loginAccount
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 2: serverId
                "\"ID\" INTEGER NOT NULL ," + // 3: id
                "\"ACCOUNT\" TEXT," + // 4: account
                "\"KEYWORD\" TEXT," + // 5: keyword
                "\"NOTE\" TEXT);"); // 6: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops only this table; with ifExists false, a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBIMTOPIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBIMTopic entity) {
        // Clearing the bindings first makes every null String field bind as NULL instead of
        // keeping the value from an earlier entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves slot 1 unbound, so on insert SQLite picks the next row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(2, loginAccount);
        }
        stmt.bindLong(3, entity.getServerId());
        // The primitive fields are always bound, so a topic with id 0 stores 0, not NULL.
        stmt.bindLong(4, entity.getId());
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(5, account);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(6, keyword);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBIMTopic entity) {
        // Mirrors the DatabaseStatement overload for the Android statement type; both must stay
        // identical.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(2, loginAccount);
        }
        stmt.bindLong(3, entity.getServerId());
        stmt.bindLong(4, entity.getId());
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(5, account);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(6, keyword);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null rather than 0 when the key column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBIMTopic readEntity(Cursor cursor, int offset) {
        // The cursor columns map to constructor arguments in order, starting at offset; for
        // example, offset 2 puts note at cursor column 8.
        DBIMTopic entity = new DBIMTopic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginAccount
            cursor.getLong(offset + 2), // serverId
            cursor.getLong(offset + 3), // id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // account
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // keyword
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBIMTopic entity, int offset) {
        // Refills an existing object with the same column mapping as the constructor form.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.getLong(offset + 2));
        entity.setId(cursor.getLong(offset + 3));
        entity.setAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKeyword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBIMTopic entity, long rowId) {
        // Stores the row id from the insert in the entity so that it now has a key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBIMTopic entity) {
        // A null entity yields null here, whereas hasKey needs a non-null entity.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBIMTopic entity) {
        // False until the entity has been inserted or has had its _id set.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks topic rows as updatable by key.
        return true;
    }
    
}
