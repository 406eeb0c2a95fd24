/*
 * Fetches received resources for a member id with start and limit values, reporting the response
 * or an error string to a callback.
 */
package com.lorbero.weblib.resourceshare.model.source;

import com.lorbero.weblib.bean.response.GetMyReceiveResponse;

public interface ReceiveData {
    interface GetDataCallback{
        void onLoaded(GetMyReceiveResponse response);
        void onFailed(String error);
    }

    void getData(int memberId, int start, int limit,GetDataCallback getMyReceiveCallback);
}
