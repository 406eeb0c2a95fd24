/*
 * Deletes one received item by its string id and reports either the response or an error string to
 * a callback.
 */
package com.lorbero.weblib.resourceshare.model.source;

import com.lorbero.weblib.bean.response.DeleteReceivedResponse;

public interface DeleteReceivedData {
    interface DeleteReceivedCallback{
        void onLoaded(DeleteReceivedResponse response);
        void onFailed(String error);
    }

    void deleteReceived(String id, DeleteReceivedCallback deleteReceivedCallback);
}
