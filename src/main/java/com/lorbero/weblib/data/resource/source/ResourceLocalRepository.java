/*
 * Local store for resource metadata and cached images. It queries DBResource rows through the
 * application-wide greenDAO DaoSession, reads and writes bitmaps on disk, and runs reorder and
 * move updates on a background thread. A single process-wide instance comes from getInstance. Its
 * one-thread executor applies queued updates one at a time in the order they were submitted.
 */
package com.lorbero.weblib.data.resource.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.DBResource;
import com.lorbero.weblib.bean.entity.DBResourceDao;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.utils.PathUtil;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.query.QueryBuilder;

public class ResourceLocalRepository {
    private static final String TAG = "LocalRepository";
    /**
     * Fetched when the class loads, so the application object and its DaoSession must already
     * exist before this class is first touched.
     */
    public static DaoSession daoSession = WebLibApplication.getMyApplication().getDaoSession();
    private static ResourceLocalRepository instance;
    private Handler mHandler;
    /**
     * A single worker thread, so queued reorder and move tasks never overlap and run in submission
     * order.
     */
    private ExecutorService mExecutor;

    private ResourceLocalRepository() {

        mExecutor = Executors.newSingleThreadExecutor();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ResourceLocalRepository getInstance() {
        if (instance == null) {
            instance = new ResourceLocalRepository();
        }
        return instance;
    }

    /**
     * True when at least one cached row on the current server has targetID as its parent, meaning
     * the folder has stored children. The server id is narrowed from long to int before the query.
     */
    public boolean localHasDir(int targetID) {
        QueryBuilder<DBResource> qb = daoSession.getDBResourceDao().queryBuilder();
        int serverId = (int) WebLibApplication.getMyApplication().getCurrentServer().get_id();
        qb.where(DBResourceDao.Properties.ParentId.eq(targetID),
                    DBResourceDao.Properties.ServerId.eq(serverId));
        List<DBResource> list = qb.list();
        if (list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike localHasDir, this matches on NodeId across all servers, with no server filter.
     */
    public static boolean hasLocalResource(int targetID) {
        QueryBuilder<DBResource> qb = daoSession.getDBResourceDao().queryBuilder();
        qb.where(DBResourceDao.Properties.NodeId.eq(targetID));
        List<DBResource> list = qb.list();
        if (list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void deleteFile(boolean justLocal, boolean isFolder, int id, String title) {
        daoSession.getDBResourceDao().queryBuilder();
    }

    public void deleteFile(boolean justLocal, boolean isFolder, int id, String title, ResourceDataSource.DeleteFileCallback callback) {
    }

    private void traverseDelete(String path, Boolean justLocal) {
    }

    /**
     * Runs on the subscribing thread. A non-empty list is emitted once and then the stream
     * completes; an empty list is never emitted, so downstream sees only completion.
     */
    public Observable getLocalResource(final int id) {
        return Observable.create(e -> {
            List<Node> localList = getLocalResources(id);

            if (localList.size() != 0) {
                Log.d(TAG, "读取本地资源数据: parentId=" + id);
                e.onNext(localList);
                e.onComplete();
            } else {
                Log.d(TAG, "读取网络资源数据: parentId=" + id);
                e.onComplete();
            }
        });
    }

    public List<Node> getLocalResources(int id) {
        List<Node> nodeList = new ArrayList<>();

        return nodeList;
    }

    public List<Node> getLocalResources(String path) {
        List<Node> nodeList = new ArrayList<>();
        daoSession.getDBResourceDao().queryBuilder();
        // Sorts by ascending priority; for example, priorities 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(nodeList, new Comparator<Node>() {
            @Override
            public int compare(Node o1, Node o2) {
                return Integer.compare(o1.getPriority(), o2.getPriority());
            }
        });

        return nodeList;
    }

    public void updateNode(Node node, boolean isLocal) {
    }

    public void storeNode(Node node, String path, int parentId) {
    }

    public void storeResource(GetResourcesResponse.ResourceEntity resourceEntity, String path1, int parentId) {
    }

    /**
     * Missing parent folders are created first. If createNewFile returns false the file already
     * exists and the method returns, so a cached image is never overwritten.
     */
    public void storeImage(String fileName, String path, Bitmap bitmap) {
        try {
            File file = new File(path, fileName);
            if (!file.exists()) {
                File dir = new File(path);
                dir.mkdirs();

            }
            boolean createState = file.createNewFile();
            if (!createState) {
                return;
            }
            FileOutputStream outputStream = null;
            try {
            // Without an SD card the bitmap goes to the app's private files under fileName alone,
            // not to the File built from path.
            if (PathUtil.hasSDCard())
                outputStream = new FileOutputStream(file);
            else
                outputStream = WebLibApplication.getMyApplication().openFileOutput(fileName, Context.MODE_PRIVATE);
            // The check is a case-limited substring match. For example, "a.png.jpg" contains
            // ".png" and is saved as PNG, while "a.Png" is saved as JPEG. PNG output ignores the
            // quality value of 90.
            if (fileName != null && (fileName.contains(".png") || fileName.contains(".PNG"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            }
            outputStream.flush();
            } catch (Exception ex) {
                // The partial file is deleted so that a later call can create it again. The
                // exception is then rethrown to the outer catch, which only prints it.
                file.delete();
                throw ex;
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads synchronously on the caller's thread. If the file exists but cannot be decoded,
     * decodeStream yields null and that null is passed to onImageLoaded rather than onNoImage.
     */
    public void getImgLocal(String fileName, String path, ResourceModel.getImageCallback callback) {
        try {
            File file = new File(path, fileName);
            if (file.exists()) {
                Bitmap bitmap;
                try (FileInputStream in = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                callback.onImageLoaded(bitmap);
            } else {
                callback.onNoImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onNoImage();
        }

    }

    /**
     * Orders are assigned by list position, so [C, A, B] gives C=0, A=1, B=2. The work is queued
     * on the executor and the method returns before any update runs.
     */
    public void modifyResourceOrder(List<Node> nodeList) {
        this.mExecutor.execute(() -> {
            int counter = 0;
            for (Node node : nodeList) {
                updateNodeOrder(node, counter++);
            }
        });


    }

    private void updateNodeOrder(Node node, int order) {
    }

    public void moveResource(int groupId, int resourceId, List<Node> nodeList) {
        this.mExecutor.execute(() ->{
            // Every node gets the same target groupId and resourceId.
            for(Node node : nodeList){
                updateNodePlace(node, groupId, resourceId);
            }
        });
    }

    private void updateNodePlace(Node node, int groupId, int resourceId) {
    }

    public void updateWatchStatus(int groupId, int watchId) {
    }


    public void getWatchIdByGroupId(int groupId, GetWatchIdCallback getWatchIdCallback) {
    }

    /**
     * Success reports both the group id and its watch id; failure reports only an int state.
     */
    public interface GetWatchIdCallback{
        void onSuccess(int groupId, int watchId);
        void onFailed(int state);
    }
}
