/*
 * Deletes one shared item by its string id and reports either the response or an error string to a
 * callback.
 */
package com.lorbero.weblib.resourceshare.model.source;

import com.lorbero.weblib.bean.response.DeleteSharedResponse;

public interface DeleteSharedData {
    interface DeleteSharedCallback{
        void onLoaded(DeleteSharedResponse response);
        void onFailed(String error);
    }

    void deleteShared(String id, DeleteSharedCallback deleteSharedCallback);
}
