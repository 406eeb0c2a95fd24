/*
 * Immutable snapshot of one resource's download: its id, a state code, byte progress and size, and
 * for finished items a local value and file path. Instances come only from the static factories,
 * each of which fixes the state and zeroes the fields that state does not use.
 */
package com.lorbero.weblib.data.resource.download;

import android.support.annotation.NonNull;

public class DownloadInfo {

    /**
     * Codes stored in downloadState. STATE_IDLE is shared by the empty, success, file-cancel and
     * folder-cancel instances, and only success and folder-cancel carry a path.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_WAITING = 3;

    /**
     * All fields are final and set only by the private constructor, so a state change means
     * building a new instance.
     */
    private final int resourceId;
    private final int local;
    private final String localFilePath;
    private final int downloadState;
    private final long progress;
    private final long size;

    /**
     * Progress and size are kept as given, so a percentage comes from progress / size; for
     * example, 512 of 2048 gives 25%.
     */
    public static DownloadInfo newDownloadingInstance(int id, long progress, long size) {
        return new DownloadInfo(id, 0, null, STATE_DOWNLOADING, progress, size);
    }

    public static DownloadInfo newPausedInstance(int id, long progress, long size) {
        return new DownloadInfo(id, 0, null, STATE_PAUSE, progress, size);
    }

    /**
     * Progress and size are reset to 0 here, so a percentage computed from a success instance
     * would divide 0 by 0.
     */
    public static DownloadInfo newSuccessInstance(int id, int local, @NonNull String localFilePath) {
        return new DownloadInfo(id, local, localFilePath, STATE_IDLE, 0, 0);
    }

    /**
     * A cancelled file is left with the same fields as an empty instance: idle, no path and zero
     * progress.
     */
    public static DownloadInfo newFileCancelInstance(int id) {
        return newEmptyInstance(id);
    }

    /**
     * A cancelled folder keeps its local value and path, giving the same fields as a success
     * instance, so the state code alone cannot tell them apart.
     */
    public static DownloadInfo newFolderCanceledInstance(int id, int local, @NonNull String localFilePath) {
        return new DownloadInfo(id, local, localFilePath, STATE_IDLE, 0, 0);
    }

    public static DownloadInfo newWaitingInstance(int id) {
        return new DownloadInfo(id, 0, null, STATE_WAITING, 0, 0);
    }

    public static DownloadInfo newEmptyInstance(int id) {
        return new DownloadInfo(id, 0, null, STATE_IDLE, 0, 0);
    }

    private DownloadInfo(int resourceId, int local, String localFilePath, int downloadState, long progress, long size) {
        this.resourceId = resourceId;
        this.local = local;
        this.localFilePath = localFilePath;
        this.downloadState = downloadState;
        this.progress = progress;
        this.size = size;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getProgress() {
        return progress;
    }

    public long getSize() {
        return size;
    }

    public int getLocal() {
        return local;
    }

    /**
     * Null on every instance except those built by the success and folder-cancel factories.
     */
    public String getLocalFilePath() {
        return localFilePath;
    }
}
