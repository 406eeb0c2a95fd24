/*
 * App-wide values: root and placeholder ids, the local database name and version, a page-size
 * limit, server base addresses and two line ids.
 */
package com.lorbero.weblib.data.constant;

/**
 * 常量类
 */
public class Constant {
    public static final int COMMON_REPOSITORY_ROOT_ID = 0;
    public static final String ORGANIZATION_ROOT_ID = "0";
    public static final int NONEXISTENT_WATCH_ID = 0;
    /**
     * These fields are non-final, so any code can reassign them at runtime.
     */
    public static int DB_VERSION = 2;
    public static String DB_NAME = "webdbb";

    public static int LIMIT = 50;

    public static String SCN_URL = "https://library-one.example/";
    public static String CCNL_URL = "https://library-two.example/";
    public static String CERPARK_URL = "http://portal.example/";

    public static String SERVER_URL = "";

    public static int SCN_ID = 0;
    public static int CCNL_ID = 1;
}
