/*
 * Maps DBIMContact objects to rows of the DBIMCONTACT SQLite table through greenDAO's AbstractDao,
 * keyed by the nullable Long _id. Properties fixes each field's column position. createTable lays
 * the columns out in that same order. The two bindValues methods write an entity into statement
 * slots numbered position plus one, and the two readEntity methods read it back at a cursor offset
 * plus position. After an insert the new row id is copied into the entity, so getKey and hasKey
 * then report it. All of these orderings must change together, or values land in the wrong
 * columns.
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
 * DAO for table "DBIMCONTACT".
*/
public class DBIMContactDao extends AbstractDao<DBIMContact, Long> {

    /**
     * Must equal the table name written literally in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "DBIMCONTACT";

    /**
     * Properties of entity DBIMContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position shared by createTable, bindValues and
         * readEntity. For example, Message has position 8, so it is bound to slot 9 and read at
         * offset + 8. Only _id is flagged as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property LoginAccount = new Property(1, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property ServerId = new Property(2, long.class, "serverId", false, "SERVER_ID");
        public final static Property Id = new Property(3, long.class, "id", false, "ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Portrait = new Property(5, String.class, "portrait", false, "PORTRAIT");
        public final static Property Account = new Property(6, String.class, "account", false, "ACCOUNT");
        public final static Property Timestamp = new Property(7, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Message = new Property(8, String.class, "message", false, "MESSAGE");
        /**
         * Declared boolean but stored as an INTEGER: it is bound as 1 or 0, and any nonzero value
         * reads back as true.
         */
        public final static Property IsTopping = new Property(9, boolean.class, "isTopping", false, "IS_TOPPING");
        public final static Property HasRead = new Property(10, int.class, "hasRead", false, "HAS_READ");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
    }


    /**
     * Hands the configuration and session to AbstractDao; the table itself is created separately
     * through createTable.
     */
    public DBIMContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, execSQL fails when the table already exists; with true, the
        // statement does nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties positions. Primitive fields are NOT NULL, so
        // readEntity reads them without a null check, while String fields may hold NULL.
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"DBIMCONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"LOGIN_ACCOUNT\" TEXT," + // 1: loginAccount
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 2: serverId
                "\"ID\" INTEGER NOT NULL ," + // 3: id
                "\"NAME\" TEXT," + // 4: name
                "\"PORTRAIT\" TEXT," + // 5: portrait
                "\"ACCOUNT\" TEXT," + // 6: account
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 7: timestamp
                "\"MESSAGE\" TEXT," + // 8: message
                "\"IS_TOPPING\" INTEGER NOT NULL ," + // 9: isTopping
                "\"HAS_READ\" INTEGER NOT NULL ," + // 10: hasRead
                "\"TYPE\" INTEGER NOT NULL );"); // 11: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; with ifExists false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBIMCONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBIMContact entity) {
        // The statement can be reused. Clearing it first means a field that is null now gets NULL
        // instead of the previous entity's value, because unbound slots read as NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves slot 1 NULL, so SQLite assigns the next row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(2, loginAccount);
        }
        stmt.bindLong(3, entity.getServerId());
        stmt.bindLong(4, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(6, portrait);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(7, account);
        }
        stmt.bindLong(8, entity.getTimestamp());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(9, message);
        }
        // Written as 1 or 0 into the NOT NULL IS_TOPPING column.
        stmt.bindLong(10, entity.isTopping() ? 1L: 0L);
        stmt.bindLong(11, entity.getHasRead());
        stmt.bindLong(12, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBIMContact entity) {
        // Same binding as the DatabaseStatement overload above, but for the Android statement
        // type; any change must be made in both methods.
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
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(6, portrait);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(7, account);
        }
        stmt.bindLong(8, entity.getTimestamp());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(9, message);
        }
        stmt.bindLong(10, entity.isTopping() ? 1L: 0L);
        stmt.bindLong(11, entity.getHasRead());
        stmt.bindLong(12, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null for a NULL _id instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBIMContact readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. The offset lets this row start after
        // other columns, as in a joined query; with offset 5, for example, message is read from
        // cursor column 13.
        DBIMContact entity = new DBIMContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginAccount
            cursor.getLong(offset + 2), // serverId
            cursor.getLong(offset + 3), // id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // portrait
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // account
            cursor.getLong(offset + 7), // timestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // message
            cursor.getShort(offset + 9) != 0, // isTopping
            cursor.getInt(offset + 10), // hasRead
            cursor.getInt(offset + 11) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBIMContact entity, int offset) {
        // Overwrites every field of an existing object, using the same column mapping as the
        // constructor form above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.getLong(offset + 2));
        entity.setId(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPortrait(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccount(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimestamp(cursor.getLong(offset + 7));
        entity.setMessage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Any nonzero stored value reads back as true.
        entity.setIsTopping(cursor.getShort(offset + 9) != 0);
        entity.setHasRead(cursor.getInt(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBIMContact entity, long rowId) {
        // Copies the database's new row id into the entity, so later updates and deletes can find
        // the row by _id.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBIMContact entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBIMContact entity) {
        // Unlike getKey, this needs a non-null entity; a null _id means the entity has no row yet.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks DBIMContact rows as updatable by key through this DAO.
        return true;
    }
    
}
