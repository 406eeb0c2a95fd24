/*
 * Publishes the application Context in a static field once the process starts, for code without a
 * Context; userId is never assigned here.
 */
package com.lorbero.weblib.utils.photopicker;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context ApplicationContext;
    public static String userId;
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext = getApplicationContext();
    }
}
