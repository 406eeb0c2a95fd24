/*
 * Fetches the details of one share by shareId, passing an onlyResponse flag along, and reports the
 * details response or an error string to a callback.
 */
package com.lorbero.weblib.resourceshare.model.source;

import com.lorbero.weblib.bean.response.GetMySharedDetailsResponse;

public interface ShareDetailData {
    interface GetDataCallback{
        void onLoaded(GetMySharedDetailsResponse response);
        void onFailed(String error);
    }

    void getData(boolean onlyResponse, int shareId, GetDataCallback getMySharedDetailsCallback);
}
