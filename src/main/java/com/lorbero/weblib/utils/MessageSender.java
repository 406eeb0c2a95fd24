/*
 * Forwards messages to a Handler that an Activity supplies through setActivityHandler. Until one
 * is set, or after it is set to null, sendMessage and sendEmptyMessage drop the message silently;
 * isActivityHandlerExist lets callers check this beforehand.
 */
package com.lorbero.weblib.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 提供了和Activity通信的方法
 */

public class MessageSender {

    private static final String TAG = "MessageSender";
    private static final boolean LOG = true;
    private Handler activityHandler;
    private long lastSendTime = 0;

    public void setActivityHandler(Handler activityHandler) {
        this.activityHandler = activityHandler;
    }

    public boolean isActivityHandlerExist() {
        return activityHandler != null;
    }

    public void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessage(msg);
    }

    public void sendMessage(Message msg) {
        if (activityHandler == null) {
            return;
        }
        activityHandler.sendMessage(msg);
    }

}
