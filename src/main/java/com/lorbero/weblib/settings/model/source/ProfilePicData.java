package com.lorbero.weblib.settings.model.source;

import com.lorbero.weblib.bean.response.GetProfilePicResponse;
import com.lorbero.weblib.bean.response.UploadProfilePicResponse;

import io.reactivex.Observable;

import java.io.File;

/**
 * Source of the user's avatar. Fetching reports through a callback, while uploading returns an
 * Observable the caller subscribes to.
 */
public interface ProfilePicData {

    interface GetProfilePicCallback {
        /**
         * On avatar data loaded.
         *
         * @param response the response
         */
        void onLoaded(GetProfilePicResponse response);

        /**
         * On failed to load avatar data.
         *
         * @param msg the failed message
         */
        void onFailed(String msg);

    }

    /**
     * Gets avatar data.
     *
     * @param userAccount the user account
     * @param callback    the callback
     */
    void getAvatarData(String userAccount, GetProfilePicCallback callback);

    /**
     * Upload avatar data Observable.
     *
     * @param uploadFile the upload file
     * @return the Observable
     */
    Observable<UploadProfilePicResponse> uploadAvatarData(File uploadFile);

}
