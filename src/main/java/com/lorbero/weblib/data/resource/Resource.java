/*
 * Tree node for a folder or file, created only through newFolderInstance or newFileInstance, which
 * fix the type. Besides fixed server metadata it keeps mutable local state: a local counter and
 * file path set by setLocalInfo or clearLocalInfo, and download state, progress and size copied
 * from a matching DownloadInfo by updateDownloadInfo. The name helpers split a file's display name
 * at its last dot.
 */
package com.lorbero.weblib.data.resource;

import android.support.annotation.NonNull;

import com.lorbero.weblib.data.resource.download.DownloadInfo;

public class Resource extends NewNode {

    /**
     * Download states copied from DownloadInfo; STATE_IDLE is the initial value.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_DOWNLOADING = 1;

    public static final int STATE_PAUSE = 2;

    public static final int STATE_WAITING = 3;

    private final int groupId;
    private final boolean owner;
    private final String creationDate;
    /**
     * 0 or 1 for a file, and a count of local resources inside it for a folder; isLocal treats any
     * non-zero value as local.
     */
    private int local = 0;
    private String localFilePath = null;
    private int size;
    private String thumbnailUrl = null;
    private long downloadSize = 0;
    private long downloadProgress = 0;
    private int downloadState = STATE_IDLE;

    private Resource(
            int id,
            @NonNull String displayName,
            String desc,
            String nodePath,
            int type,
            int parentId,
            int priority,
            int groupId,
            int size,
            boolean owner,
            @NonNull String creationDate) {
        super(id, displayName, desc, nodePath, type, parentId, priority);

        this.groupId = groupId;
        this.size = size;
        this.owner = owner;
        this.creationDate = creationDate;
    }

    public static Resource newFolderInstance(
            int id,
            @NonNull String displayName,
            String desc,
            String nodePath,
            int parentId,
            int priority,
            int groupId,
            boolean owner,
            @NonNull String creationDate) {

        // Folders always get size 0.
        return new Resource(
                id,
                displayName,
                desc,
                nodePath,
                TYPE_FOLDER,
                parentId,
                priority,
                groupId,
                0,
                owner,
                creationDate);
    }

    public static Resource newFileInstance(
            int id,
            @NonNull String displayName,
            String desc,
            String nodePath,
            int parentId,
            int priority,
            int groupId,
            int size,
            boolean owner,
            @NonNull String creationDate) {

        return new Resource(
                id,
                displayName,
                desc,
                nodePath,
                TYPE_FILE,
                parentId,
                priority,
                groupId,
                size,
                owner,
                creationDate);
    }



    public int getGroupId() {
        return groupId;
    }

    public boolean isOwner() {
        return owner;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public boolean isLocal() {

        return this.local != 0;
    }

    public int getLocalResourceNumInFolder() {
        return this.local;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getDownloadProgress() {
        return downloadProgress;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /**
     * A folder stores the count passed in, while a file always stores 1 and ignores the count; for
     * example, a folder with 3 local files gives local 3.
     */
    public void setLocalInfo(@NonNull String filePath, int localResourceNumInFolder) {
        if (getType() == TYPE_FOLDER) {
            this.local = localResourceNumInFolder;
        } else {
            this.local = 1;
        }

        this.localFilePath = filePath;
    }

    public void clearLocalInfo() {
        this.local = 0;
        this.localFilePath = null;
    }

    public void updateDownloadInfo(DownloadInfo downloadInfo) {
        // Info for another resource id is ignored, leaving this object unchanged.
        if (this.getId() != downloadInfo.getResourceId()) {
            return;
        }

        this.downloadState = downloadInfo.getDownloadState();

        this.downloadProgress = downloadInfo.getProgress();
        // A reported size of 0 is stored as 1, so downloadSize is never 0 after an update;
        // progress 0 with size 0 becomes progress 0 of size 1.
        if (downloadInfo.getSize() == 0) {
            this.downloadSize = 1;
        } else {
            this.downloadSize = downloadInfo.getSize();
        }
        // These overwrite whatever setLocalInfo stored before.
        this.local = downloadInfo.getLocal();
        this.localFilePath = downloadInfo.getLocalFilePath();
    }


    public String getPrefixName() {
        // Only files are split; folder names come back whole even when they contain dots.
        if (this.getType() == TYPE_FILE) {
            String displayName = getDisplayName();
            // Splits at the last dot: "report.tar.gz" gives "report.tar", and ".bashrc" gives an
            // empty prefix.
            int index = displayName.lastIndexOf('.');
            if (index == -1) {
                return displayName;
            }
            return displayName.substring(0, index);
        }
        return getDisplayName();
    }

    public String getSuffixName() {
        // The suffix excludes the dot: "report.tar.gz" gives "gz", "notes." gives "", and a name
        // with no dot or a folder gives "".
        if (this.getType() == TYPE_FILE) {
            String displayName = getDisplayName();
            int index = displayName.lastIndexOf('.');
            if (index == -1 || index >= displayName.length()) {
                return "";
            }
            return displayName.substring(index + 1);
        }
        return "";
    }


}
