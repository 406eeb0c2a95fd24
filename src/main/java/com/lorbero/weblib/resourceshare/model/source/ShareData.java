/*
 * Fetches shared resources for a member id with start and limit values, reporting the response or
 * an error string to a callback.
 */
package com.lorbero.weblib.resourceshare.model.source;

import com.lorbero.weblib.bean.response.GetMySharedResponse;

public interface ShareData {
    interface GetDataCallback{
        void onLoaded(GetMySharedResponse response);
        void onFailed(String error);
    }

    void getData(int memberId, int start, int limit, GetDataCallback getMySharedCallback);
}
