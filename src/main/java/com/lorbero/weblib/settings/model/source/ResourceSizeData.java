package com.lorbero.weblib.settings.model.source;

import com.lorbero.weblib.bean.response.resource.GetResourceSizeResponse;

/**
 * Source of a group's storage usage figures, delivered asynchronously through GetDataCallback.
 */
public interface ResourceSizeData {

    interface GetDataCallback {
        /**
         * On resource data loaded.
         *
         * @param response the response
         */
        void onLoaded(GetResourceSizeResponse response);

        /**
         * On failed to load resource data.
         *
         * @param msg the failed message
         */
        void onFailed(String msg);

    }

    /**
     * Gets resource size data.
     *
     * @param groupId  the group id
     * @param callback the callback
     */
    void getData(int groupId, GetDataCallback callback);

}
