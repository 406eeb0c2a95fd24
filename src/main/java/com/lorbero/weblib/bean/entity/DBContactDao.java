/*
 * Maps DBContact objects to and from the DBCONTACT SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable issue the schema statements. On writes, greenDAO calls bindValues to
 * copy the fourteen fields into a prepared statement, and after an insert it calls
 * updateKeyAfterInsert so the entity receives its generated row id. On reads, readKey and the two
 * readEntity methods pull the same columns back from a Cursor. The Properties ordinals,
 * createTable's column list, the 1-based bind indices and the 0-based cursor offsets all follow
 * one order, so adding or moving a column means editing all of them together.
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
 * DAO for table "DBCONTACT".
*/
public class DBContactDao extends AbstractDao<DBContact, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DBCONTACT";

    /**
     * Properties of entity DBContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the cursor column that readEntity uses and is one less than the bind
         * index, so Name at ordinal 4 is bound at index 5.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ServerId = new Property(1, long.class, "serverId", false, "SERVER_ID");
        public final static Property LoginAccount = new Property(2, String.class, "loginAccount", false, "LOGIN_ACCOUNT");
        public final static Property Account = new Property(3, String.class, "account", false, "ACCOUNT");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Company = new Property(5, String.class, "company", false, "COMPANY");
        public final static Property Department = new Property(6, String.class, "department", false, "DEPARTMENT");
        public final static Property Position = new Property(7, String.class, "position", false, "POSITION");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
        public final static Property Im = new Property(9, String.class, "im", false, "IM");
        public final static Property Phone = new Property(10, String.class, "phone", false, "PHONE");
        public final static Property Mobile = new Property(11, String.class, "mobile", false, "MOBILE");
        public final static Property PicUrl = new Property(12, String.class, "picUrl", false, "PIC_URL");
        public final static Property SortLetters = new Property(13, String.class, "sortLetters", false, "SORT_LETTERS");
    }


    public DBContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only SERVER_ID is NOT NULL, matching the one primitive field, and every TEXT column
        // accepts NULL. AUTOINCREMENT on _id makes SQLite issue a new key that is never reused
        // whenever the key is left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"SERVER_ID\" INTEGER NOT NULL ," + // 1: serverId
                "\"LOGIN_ACCOUNT\" TEXT," + // 2: loginAccount
                "\"ACCOUNT\" TEXT," + // 3: account
                "\"NAME\" TEXT," + // 4: name
                "\"COMPANY\" TEXT," + // 5: company
                "\"DEPARTMENT\" TEXT," + // 6: department
                "\"POSITION\" TEXT," + // 7: position
                "\"EMAIL\" TEXT," + // 8: email
                "\"IM\" TEXT," + // 9: im
                "\"PHONE\" TEXT," + // 10: phone
                "\"MOBILE\" TEXT," + // 11: mobile
                "\"PIC_URL\" TEXT," + // 12: picUrl
                "\"SORT_LETTERS\" TEXT);"); // 13: sortLetters
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBContact entity) {
        // A reused statement keeps its earlier bindings. Clearing them first is what makes a
        // skipped null field go in as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null key is left unbound, so column 1 is NULL and SQLite assigns the next row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // serverId is a primitive, so it is bound without a null check. Bind indices are 1-based,
        // one above the column's ordinal.
        stmt.bindLong(2, entity.getServerId());
 
        // Each String field is bound only when it is non-null; for example, sortLetters at ordinal
        // 13 lands at index 14.
        String loginAccount = entity.getLoginAccount();
        if (loginAccount != null) {
            stmt.bindString(3, loginAccount);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(4, account);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(6, company);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(7, department);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(8, position);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String im = entity.getIm();
        if (im != null) {
            stmt.bindString(10, im);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(11, phone);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(12, mobile);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(13, picUrl);
        }
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(14, sortLetters);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBContact entity) {
        // Same bindings as the DatabaseStatement overload, but for Android's own SQLiteStatement.
        // The two must stay identical, or stored data would differ depending on which statement
        // type greenDAO uses.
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
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(4, account);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(6, company);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(7, department);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(8, position);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String im = entity.getIm();
        if (im != null) {
            stmt.bindString(10, im);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(11, phone);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(12, mobile);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(13, picUrl);
        }
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(14, sortLetters);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. The key is read from
        // offset + 0 and comes back null when the cell is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBContact readEntity(Cursor cursor, int offset) {
        // Each TEXT column is checked with isNull so that SQL NULL becomes Java null. serverId is
        // read directly because its column is NOT NULL. With offset 0, cursor columns 0 to 13 feed
        // the constructor's parameters in order.
        DBContact entity = new DBContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // loginAccount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // account
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // company
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // department
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // position
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // email
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // im
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // phone
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mobile
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // picUrl
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // sortLetters
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBContact entity, int offset) {
        // Fills an existing instance instead of creating one, using the same offsets. Every field
        // is overwritten, so none of the object's earlier values survive.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setLoginAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompany(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDepartment(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPosition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIm(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMobile(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPicUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSortLetters(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBContact entity, long rowId) {
        // greenDAO calls this after an insert with the row id SQLite returned. Storing it lets
        // later updates and deletes find the same row; for example, an insert given row id 42
        // leaves get_id() returning 42.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBContact entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBContact entity) {
        // Unlike getKey, this dereferences entity without a check, so entity must not be null. It
        // returns true once the object carries a row key.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for DBContact objects.
        return true;
    }
    
}
