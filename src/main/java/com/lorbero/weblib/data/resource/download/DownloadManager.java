/*
 * Contract for starting, pausing and cancelling resource downloads and for reporting their
 * progress to listeners registered per node id. It also lists the DownloadInfo items held for a
 * node.
 */
package com.lorbero.weblib.data.resource.download;

import com.lorbero.weblib.data.resource.Resource;

import java.util.List;

public interface DownloadManager {
    interface DownloadListener {
        /* 正在下载，返回下载进度 */
        void onProgress(DownloadInfo downloadInfo);

        void onPrepared(DownloadInfo downloadInfo);

        /* 下载失败，返回失败资源的ID和原因 */
        void onFailed(int resourceId, String msg);

        /* 暂停后，返回当前已下载的进度 */
        void onPaused(DownloadInfo downloadInfo);

        /* 取消后，返回被取消资源的下载信息 */
        void onCanceled(DownloadInfo downloadInfo);

        void onSuccess(DownloadInfo downloadInfo);

    }

    void startDownload(Resource resource);

    void pauseDownload(Resource resource);

    void cancelDownload(Resource resource);

    List<DownloadInfo> getDownloadInfoInNode(int nodeId);

    /**
     * Listeners are keyed by nodeId, and unregistering needs the same id and listener that were
     * passed when registering.
     */
    void registerListener(int nodeId, DownloadListener listener);

    void unregisterListener(int nodeId, DownloadListener listener);

    void cancelAll();
}
