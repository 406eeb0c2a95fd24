/*
 * Receives the result of an avatar upload and passes the returned URL to a SettingsFragment held
 * only through a weak reference, so a fragment that has been collected is skipped. Progress and
 * failure events are ignored. After every success the shared CompareTime timestamps are compared,
 * as the repositories do after a successful fetch.
 */
package com.lorbero.weblib.settings.observer;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorbero.weblib.bean.response.UploadProfilePicResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.resource.upload.UploadObserver;
import com.lorbero.weblib.settings.SettingsFragment;

import java.lang.ref.WeakReference;

/**
 * The type of Upload avatar observer.
 */
public class UploadAvatarObserver extends UploadObserver<UploadProfilePicResponse>{
    private CompareTime compareTime;

    /**
     * The Wf.用于在成功的回调中调用fragment的changeAvatarByRetUri更新头像
     */
    WeakReference<SettingsFragment> wf;

    /**
     * The caller creates the WeakReference, and the observer never holds the fragment strongly.
     */
    public UploadAvatarObserver(WeakReference<SettingsFragment> context){
        wf = context;
    }

    @Override
    public void onProgressChange(long bytesWritten, long totalSize) {

    }

    @Override
    public void onUploadFailed(Throwable e) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onUploadSuccess(UploadProfilePicResponse uploadProfilePicResponse) {
        // get() returns null once the fragment has been garbage-collected.
        SettingsFragment fragment = wf.get();
        if (uploadProfilePicResponse != null && fragment != null)
            fragment.changeAvatarByRetUri(uploadProfilePicResponse.getUrl());
        // This runs even when the fragment is gone or the response is null.
        compareTime = new CompareTime();
        if (!CompareTime.lasttime.equals(CompareTime.currenttime)){
            compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);
        }
    }

}
