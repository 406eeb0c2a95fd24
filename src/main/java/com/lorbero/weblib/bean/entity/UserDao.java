/*
 * Maps User objects to rows of the USER table for greenDAO's AbstractDao. bindValues copies the
 * eight fields into an insert or update statement. readKey and the two readEntity methods rebuild
 * them from a cursor, and updateKeyAfterInsert puts the new row id back on the entity. Column
 * index, statement position and cursor offset all follow one order: _id, account, password,
 * serverId, name, profilePicName, personGroupId, memberId.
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
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index, and the bind position is that index
         * plus one, so memberId at index 7 is bound at position 8 and read from offset plus 7.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property ServerId = new Property(3, int.class, "serverId", false, "SERVER_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property ProfilePicName = new Property(5, String.class, "profilePicName", false, "PROFILE_PIC_NAME");
        public final static Property PersonGroupId = new Property(6, int.class, "personGroupId", false, "PERSON_GROUP_ID");
        public final static Property MemberId = new Property(7, int.class, "memberId", false, "MEMBER_ID");
    }


    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, in which case the CREATE fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and the four String columns allow NULL; the int fields map to NOT NULL columns
        // because they always hold a value.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"PASSWORD\" TEXT," + // 2: password
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 3: serverId
                "\"NAME\" TEXT," + // 4: name
                "\"PROFILE_PIC_NAME\" TEXT," + // 5: profilePicName
                "\"PERSON_GROUP_ID\" INTEGER NOT NULL ," + // 6: personGroupId
                "\"MEMBER_ID\" INTEGER NOT NULL );"); // 7: memberId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clears values left from the previous entity bound to this reused statement, so each
        // position left unbound below inserts NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // An unbound _id inserts NULL, and SQLite then picks the row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String account = entity.getAccount();
        // Null Strings are skipped rather than bound, so after the clear above they reach the
        // table as NULL.
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        // The int is widened to long for binding, so no value can be lost.
        stmt.bindLong(4, entity.getServerId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String profilePicName = entity.getProfilePicName();
        if (profilePicName != null) {
            stmt.bindString(6, profilePicName);
        }
        stmt.bindLong(7, entity.getPersonGroupId());
        stmt.bindLong(8, entity.getMemberId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Mirrors the DatabaseStatement overload for the plain Android statement; any column
        // change must be made in both.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        stmt.bindLong(4, entity.getServerId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String profilePicName = entity.getProfilePicName();
        if (profilePicName != null) {
            stmt.bindString(6, profilePicName);
        }
        stmt.bindLong(7, entity.getPersonGroupId());
        stmt.bindLong(8, entity.getMemberId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: with offset 2, the key is
        // column 2 and memberId is column 9.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // isNull guards only the nullable columns; getInt on the three NOT NULL columns never
        // meets a NULL.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.getInt(offset + 3), // serverId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // profilePicName
            cursor.getInt(offset + 6), // personGroupId
            cursor.getInt(offset + 7) // memberId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User in place, using the same offsets as the
        // constructor path.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServerId(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProfilePicName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPersonGroupId(cursor.getInt(offset + 6));
        entity.setMemberId(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the generated id so that hasKey turns true and the same object can later be
        // updated or deleted by key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(User entity) {
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows of this table to be updated through the DAO.
        return true;
    }
    
}
