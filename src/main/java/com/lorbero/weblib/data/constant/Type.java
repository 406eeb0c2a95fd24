/*
 * String tags for node and list-row kinds, two int error kinds, sort clauses, and a mapping from
 * old numeric node types to these tags.
 */
package com.lorbero.weblib.data.constant;

/**
 * 常量类
 */
public class Type {
    public static final String category = "category";
    public static final String group = "group";
    public static final String folder = "1";
    public static final String file = "2";
    public static final String LINK = "3";
    public static final String listFoot = "listFoot";
    public static final String PERSONAL_LIB = "personalLib";
    public static final String PUBLIC_LIB = "publicLib";
    public static final String LOCAL_FILE = "localFile";

    public static final int SERVER_ERROR = 1;
    public static final int NO_DATA = 2;

    /**
     * Entries come in pairs per field: an even index sorts ascending and an odd index descending,
     * so index 3 gives "size desc".
     */
    public static final String[] ORDER_BY = {"creationDate asc", "creationDate desc", "size asc", "size desc", "name asc", "name desc"};

    public static final String IMAGE = "image/*";

    /**
     * Old values 0 to 3 map to category, group, "1" and "2", and any other value falls to file. So
     * old 2 yields "1", and 7 yields "2".
     */
    public static String convertNewNodeType(int oldNodeType) {
        switch (oldNodeType) {
            case 0:
                return Type.category;
            case 1:
                return Type.group;
            case 2:
                return Type.folder;
            case 3:
                return Type.file;
            default:
                return Type.file;
        }
    }
}
