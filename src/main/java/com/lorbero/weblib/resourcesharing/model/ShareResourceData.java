/*
 * Contract for sending a share request for resources to members and reporting the server's reply
 * or a failure message through a callback.
 */
package com.lorbero.weblib.resourcesharing.model;

import com.lorbero.weblib.bean.response.ShareResourceResponse;

public interface ShareResourceData {
    void shareResource(String memberName, String memberIds, String resourceIds, String desc, int groupId, ShareResourceDataCallback callback);

    interface ShareResourceDataCallback {
        void onLoaded(ShareResourceResponse response);

        void onFailed(String msg);
    }
}
