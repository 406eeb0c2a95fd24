/*
 * Copies the listed resource ids from the sourceDirId directory into the destDirId one, reporting
 * a copy response or an error string to a callback.
 */
package com.lorbero.weblib.resourceshare.model.source;

import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;

public interface SaveReceivedData {
    interface SaveReceivedCallback{
        void onLoaded(CopyResourceResponse response);
        void onFailed(String error);
    }

    void saveReceived(int destDirId, int sourceDirId, int[] resourceId, SaveReceivedCallback saveReceivedCallback);
}
