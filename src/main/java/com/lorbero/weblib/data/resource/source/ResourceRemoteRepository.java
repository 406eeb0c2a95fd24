/*
 * Wraps the resource server's HTTP API behind one shared object that lists directory trees and
 * group resources, creates, recycles, moves, copies and reorders them, and fetches thumbnails.
 * Every operation first checks LoginActivity.systemVersion. Below 5 it calls ApiService without a
 * token; otherwise it calls NewShareResourceService with weiServicePressenter.token as the first
 * argument. Listings return RxJava Observables whose steps turn response entities into Node
 * objects, while the changing calls enqueue Retrofit calls and report through callback interfaces.
 * Many success paths then run CompareTime.compare when the static lasttime and currenttime differ.
 * Both service proxies are static, and clear() drops them together with the singleton.
 */
package com.lorbero.weblib.data.resource.source;

import android.content.Context;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewShareResourceService;
import com.lorbero.weblib.bean.response.RecycleResponse;
import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.bean.response.resource.CreateDirResponse;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.bean.response.resource.GetTreesResponse;
import com.lorbero.weblib.bean.response.resource.ModifyResourceOrderResponse;
import com.lorbero.weblib.bean.response.resource.MoveResourceResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.resource.Node;
import com.lorbero.weblib.data.resource.NodeWrap;
import com.lorbero.weblib.data.resource.ResourceNode;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.utils.ThreadManager.AppExecutors;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lazily built singleton. The instance field holds it, and getInstance replaces it when it or
 * either cached service is null.
 */
public class ResourceRemoteRepository {
    private static final String TAG = "ResourceRemoteRepo";

    /**
     * Context passed to RetrofitUtils.createService whenever a cached service has to be rebuilt.
     * It is the one given to the constructor that created the current instance.
     */
    private Context mContext;

    private static ResourceRemoteRepository instance;
    /**
     * Proxy for the pre-version-5 API. It is static, so it outlives a single instance, and each
     * method recreates it with the current server URL only if it is null.
     */
    private static ApiService httpService;
    /**
     * Proxy for the version-5-and-later API, whose calls take weiServicePressenter.token first. It
     * is recreated lazily like httpService.
     */
    private static NewShareResourceService mNewShareResourceService;

    public static int k = 0;

    /**
     * Replaced with a fresh CompareTime on every timestamp check, including checks made from
     * Retrofit callbacks and Rx threads, so it holds only the latest check's object.
     */
    private CompareTime compareTime;

    private long onDownloadProgressTime = 0;
    List<Node> nodeList = new ArrayList<>();

    /**
     * Reads the current server URL once and builds each static service only if it is still null,
     * so an existing proxy keeps whatever URL it was created with.
     */
    private ResourceRemoteRepository(Context context) {
        WebLibApplication application = WebLibApplication.getMyApplication();
        String host_url = application.getCurrentServer().getServerURL();

        mContext = context;
        if (httpService == null) {
            httpService = RetrofitUtils.createService(ApiService.class, host_url, context);
        }
        if (mNewShareResourceService == null) {
            mNewShareResourceService = RetrofitUtils.createService(NewShareResourceService.class,
                    host_url, context);
        }
        mContext=context;
    }

    /**
     * Rebuilds the instance on first use, after clear(), or when either static service has been
     * nulled, so callers get an object whose services are set.
     */
    public static ResourceRemoteRepository getInstance(Context context) {
        if (instance == null || httpService == null  || mNewShareResourceService == null) {
                instance = new ResourceRemoteRepository(context);
        }
        return instance;
    }
    /**
     * Drops the singleton and both services. The next getInstance call then builds new ones from
     * the server URL current at that moment.
     */
    public void clear(){
        this.instance = null;
        this.httpService = null;
        this.mNewShareResourceService = null;
    }

    /**
     * Emits one NodeWrap per child of the given directory, categories first and then groups, each
     * paired with its position in that combined order.
     */
    public Observable<NodeWrap> remoteGetDir(int directory) {
        // Used only when the chosen service is null and must be created here. An existing proxy is
        // reused as it is.
        String host_url= WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        // systemVersion below 5 selects the tokenless ApiService, and 5 and above selects
        // NewShareResourceService with the shared token. Every method here branches on this same
        // test.
        if(LoginActivity.systemVersion<5){
            if (httpService == null) {
                    httpService = RetrofitUtils.createService(ApiService.class, host_url, mContext);
                }
                // getTrees is called with both boolean flags false. flatMap, not map, lets one
                // response become many emissions, and the request runs on a new thread while
                // results arrive through the app's main-thread executor.
                return httpService
                        .getTrees(directory, false,false)
                        .flatMap(new Function<GetTreesResponse, Observable<NodeWrap>>() {
                            @Override
                            public Observable<NodeWrap> apply(GetTreesResponse getTreesResponse) throws Exception {
                                List<NodeWrap> nodeWraps = new ArrayList<>();

                                List<GetTreesResponse.CategoryEntity> categoryEntities = getTreesResponse.getCategory();
                                // Declared outside the loop so that, once the loop ends, i equals
                                // the number of categories and becomes the starting index for
                                // groups. With a null or empty category list, i stays 0.
                                int i = 0;
                                if (categoryEntities != null && !categoryEntities.isEmpty()) {
                                    for (; i < categoryEntities.size(); i++) {
                                        nodeWraps.add(
                                                new NodeWrap(EntityUtil.convertCategoryEntityToResourceNode(categoryEntities.get(i)), i));
                                    }
                                }

                                List<GetTreesResponse.GroupEntity> groupEntities = getTreesResponse.getGroup();
                                if (groupEntities != null && !groupEntities.isEmpty()) {
                                    // Group indexes continue after the categories. For example, 3
                                    // categories and 2 groups give indexes 0, 1, 2 for the
                                    // categories and 3, 4 for the groups.
                                    for (int j = 0; j < groupEntities.size(); j++) {
                                        nodeWraps.add(
                                                new NodeWrap(
                                                        EntityUtil.convertGroupEntityToResourceNode(groupEntities.get(j)),
                                                        i + j));
                                    }
                                }
                                // Runs inside flatMap, so it happens on the subscribeOn thread
                                // once the response arrives. equals is called on lasttime, so
                                // lasttime must not be null.
                                compareTime = new CompareTime(); // 时间戳
                                if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {  // 时间戳
                                    compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);    //时间戳
                                }
                                // An empty list yields an Observable that completes without
                                // emitting anything.
                                return Observable.fromIterable(nodeWraps);
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.from(AppExecutors.getInstance().mainThread()));

        }else {
            if (mNewShareResourceService == null) {
                    mNewShareResourceService = RetrofitUtils.createService(NewShareResourceService.class, host_url, mContext);
                }
                // Same conversion as the branch above, using the token-taking service. Any change
                // to NodeWrap ordering has to be made in both branches to keep them consistent.
                return mNewShareResourceService
                        .getTrees(weiServicePressenter.token,directory, false,false)
                        .flatMap(new Function<GetTreesResponse, Observable<NodeWrap>>() {
                            @Override
                            public Observable<NodeWrap> apply(GetTreesResponse getTreesResponse) throws Exception {
                                List<NodeWrap> nodeWraps = new ArrayList<>();

                                List<GetTreesResponse.CategoryEntity> categoryEntities = getTreesResponse.getCategory();
                                int i = 0;
                                if (categoryEntities != null && !categoryEntities.isEmpty()) {
                                    for (; i < categoryEntities.size(); i++) {
                                        nodeWraps.add(
                                                new NodeWrap(EntityUtil.convertCategoryEntityToResourceNode(categoryEntities.get(i)), i));
                                    }
                                }

                                List<GetTreesResponse.GroupEntity> groupEntities = getTreesResponse.getGroup();
                                if (groupEntities != null && !groupEntities.isEmpty()) {
                                    for (int j = 0; j < groupEntities.size(); j++) {
                                        nodeWraps.add(
                                                new NodeWrap(
                                                        EntityUtil.convertGroupEntityToResourceNode(groupEntities.get(j)),
                                                        i + j));
                                    }
                                }

                                compareTime=new CompareTime(); //时间戳
                                if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                                    compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                                }
                                return Observable.fromIterable(nodeWraps);
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.from(AppExecutors.getInstance().mainThread()));
        }
    }

    /**
     * Returns the resources of one group as a single list of Nodes, each with a priority equal to
     * its position in the server response.
     */
    public Observable<List<Node>> getResources(int groupId) {
        String host_url= WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        //老接口
        if(LoginActivity.systemVersion<5){
                if (httpService == null) {
                    httpService = RetrofitUtils.createService(ApiService.class, host_url, mContext);
                }
                // Unlike remoteGetDir, the timestamp check runs when this method is called, before
                // the request is subscribed, not when the response arrives.
                compareTime=new CompareTime(); //时间戳
                if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                    compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                }
                // getResources_nolimit is called with a second argument of 0. No subscribeOn or
                // observeOn is added here, unlike in remoteGetDir.
                return httpService
                        .getResources_nolimit(groupId, 0)
                        .map(new Function<GetResourcesResponse, List<GetResourcesResponse.ResourceEntity>>() {
                            @Override
                            public List<GetResourcesResponse.ResourceEntity> apply(GetResourcesResponse getResourcesResponse) throws Exception {
                                // If the server omits the list, this returns null. RxJava 2
                                // rejects null map results, so the stream ends with an error
                                // instead of an empty list.
                                return getResourcesResponse.getResources();
                            }
                        })
                        .map(resourceEntities -> {
                            List<Node> nodeList = new ArrayList<>();
                            for (int i = 0; i < resourceEntities.size(); i++) {
                                // Each node is built with both boolean flags true and tagged with
                                // the group id it was loaded from.
                                Node node = new ResourceNode(resourceEntities.get(i), true,true, groupId);
                                // Priority is the list index: for three returned resources,
                                // priorities are 0, 1 and 2, in response order.
                                node.setPriority(i);
                                nodeList.add(node);
                            }
                            return nodeList;
                        });
        }else {
            if (mNewShareResourceService == null) {
                   mNewShareResourceService = RetrofitUtils.createService(NewShareResourceService.class, host_url, mContext);
               }
            compareTime=new CompareTime(); //时间戳
            if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
            }
            // Token variant of the same pipeline. Its two map steps need to stay in step with the
            // branch above.
            return mNewShareResourceService
                    .getResources_nolimit(weiServicePressenter.token,groupId, 0)
                    .map(new Function<GetResourcesResponse, List<GetResourcesResponse.ResourceEntity>>() {
                        @Override
                        public List<GetResourcesResponse.ResourceEntity> apply(GetResourcesResponse getResourcesResponse) throws Exception {
                            return getResourcesResponse.getResources();
                        }
                    })
                    .map(resourceEntities -> {
                        List<Node> nodeList = new ArrayList<>();
                        for (int i = 0; i < resourceEntities.size(); i++) {
                            Node node = new ResourceNode(resourceEntities.get(i), true,true, groupId);
                            node.setPriority(i);
                            nodeList.add(node);
                        }
                        return nodeList;
                    });
        }
    }

    /**
     * Creates a folder named name under directory at displayIndex and reports the new folder's id
     * through callback.
     */
    public void createDir(int directory, String name, int displayIndex,
                 final ResourceDataSource.NewFolderCallback callback) {
        // Starts null and is assigned by one of the two branches before the shared enqueue below.
        Call<CreateDirResponse> res = null;
        String host_url= WebLibApplication.getMyApplication().getCurrentServer().getServerURL();

        if(LoginActivity.systemVersion<5){
            if (httpService == null) {
                    httpService = RetrofitUtils.createService(ApiService.class, host_url, mContext);
                }
                // Only builds the Call. Nothing is sent until enqueue, which both branches share.
                res = httpService.createDir(directory, name, displayIndex);
        }else {
            if (mNewShareResourceService == null) {
                    mNewShareResourceService = RetrofitUtils.createService(NewShareResourceService.class, host_url, mContext);
                }
                res = mNewShareResourceService.createDir(weiServicePressenter.token,directory, name, displayIndex);
        }

        // Retrofit delivers these callbacks asynchronously; on Android they normally arrive on the
        // main thread.
        res.enqueue(new Callback<CreateDirResponse>() {
                @Override
                public void onResponse(Call<CreateDirResponse> call, Response<CreateDirResponse> response) {
                    // A null body covers non-2xx responses as well as an empty success. Both are
                    // reported with the HTTP status message.
                    if (response.body() == null) {
                        callback.onFailed(response.message());
                        return;
                    }
                    android.util.Log.d(TAG, "onResponse: " + response.body().getId());
                    // The callback fires before the timestamp check, so the check runs after
                    // whatever the callback does.
                    callback.onSuccess(response.body().getId());
                    compareTime=new CompareTime(); //时间戳
                    if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                        compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                    }
                }

                @Override
                public void onFailure(Call<CreateDirResponse> call, Throwable t) {
                    // Network or conversion failures report the throwable's message, which may be
                    // null.
                    callback.onFailed(t.getMessage());
                }

            });
    }

    /**
     * Sends the resource with this id to the recycle bin through recycleResource and reports the
     * outcome through callback.
     */
    public void deleteFileRemote(int id, ResourceDataSource.DeleteFileCallback callback) {
        Call<RecycleResponse> res = null;
        String host_url= WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        if(LoginActivity.systemVersion<5){
            if (httpService == null) {
                    httpService = RetrofitUtils.createService(ApiService.class, host_url, mContext);
                }
                res = httpService.recycleResource(id);
        }else {
            if (mNewShareResourceService == null) {
                    mNewShareResourceService = RetrofitUtils.createService(NewShareResourceService.class, host_url, mContext);
                }
                res = mNewShareResourceService.recycleResource(weiServicePressenter.token,id);
        }
            res.enqueue(new Callback<RecycleResponse>() {
                @Override
                public void onResponse(Call<RecycleResponse> call, Response<RecycleResponse> response) {
                    RecycleResponse res1 = response.body();
                    // A null body, which includes any non-2xx response, gets a fixed server-error
                    // message rather than the HTTP status.
                    if (res1 == null) {
                        callback.onFail("服务器返回错误");
                        return;
                    }
                    // Success comes from the body's own flag, so a 200 response can still fail and
                    // pass the server's detail text to onFail.
                    if (res1.isSuccess()) {
                        callback.onSuccess(true);
                        compareTime=new CompareTime(); //时间戳
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                            compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                        }
                    } else {
                        callback.onFail(res1.getDetail());
                    }
                }

                @Override
                public void onFailure(Call<RecycleResponse> call, Throwable t) {
                    // Transport failures get a fixed connection-error message, and the throwable
                    // is dropped.
                    callback.onFail("服务器连接错误");
                }
            });
    }

    /**
     * Looks up a thumbnail location for the resource with this id, then hands the download to
     * ImgDownload along with the callback.
     */
    public void getImgRemote(int id, String name, String path, ResourceModel.getImageCallback callback) {
        Call<ResponseBody> res = null;
        String host_url= WebLibApplication.getMyApplication().getCurrentServer().getServerURL();

       if(LoginActivity.systemVersion<5) {
           if (httpService == null) {
                   httpService = RetrofitUtils.createService(ApiService.class, host_url, mContext);
               }
               // getThumbnail is called with the same fixed numeric arguments in both branches.
               res = httpService.getThumbnail(id, 128, 128, 80);
       }else {
           if (mNewShareResourceService == null) {
                   mNewShareResourceService = RetrofitUtils.createService(NewShareResourceService.class, host_url, mContext);
               }
               res = mNewShareResourceService.getThumbnail(weiServicePressenter.token,id, 128, 128, 80);
       }

        res.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body, whether from no image or an HTTP error, ends in onNoImage,
                        // the same outcome as a parse or I/O failure.
                        if (response.body() == null) {
                            callback.onNoImage();
                        } else {
                            // The body is read whole and decoded with the platform default
                            // charset. It must be a JSON array whose first object carries a
                            // thumbUrl string.
                            String result = new String(response.body().bytes());
                            JSONObject obj = (JSONObject) new JSONArray(result).get(0);
                            String url = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
                            // Drops the last character of the server URL before appending
                            // thumbUrl. A base ending in "/" joined with a thumbUrl of "/a.png"
                            // therefore gives a single slash between them.
                            String HOST_URL = url.substring(0, url.length() - 1);
                            String imgUrl = HOST_URL  + obj.getString("thumbUrl");
                            // ImgDownload receives the same callback, so a successful image is
                            // reported from there, not from this method.
                            ImgDownload imgDownload = new ImgDownload(imgUrl, callback);
                            imgDownload.execute();
                            compareTime=new CompareTime(); //时间戳
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                                compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        // An empty array or a missing thumbUrl each throw JSONException and end up
                        // here, treated as no image.
                        callback.onNoImage();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    callback.onNoImage();
                }
            });
    }

    /**
     * Moves the given nodes under parentResId in groupId with one request carrying all their ids.
     * On success it echoes the same arguments back.
     */
    public void moveResource(final int groupId,
                                    final int parentResId,
                                    final List<Node> nodeList,
                                    final ResourceDataSource.MoveOrCopyResourceCallback callback) {
        // Ids are copied in list order; an empty list sends an empty array.
        int nodeCount = nodeList.size();
        int[] ids = new int[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            ids[i] = nodeList.get(i).getId();
        }
        // Both proxies are built fresh on every call with the two-argument createService,
        // bypassing the cached services and the context, although only one of them is used.
        ApiService resourceService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        NewShareResourceService resourceService1 = RetrofitUtils.createService(NewShareResourceService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        if(LoginActivity.systemVersion<5) {
            resourceService.moveResource(groupId, parentResId, ids).enqueue(new Callback<MoveResourceResponse>() {
                @Override
                public void onResponse(Call<MoveResourceResponse> call, Response<MoveResourceResponse> response) {
                    if (response.isSuccessful()) {
                        // Success needs both a 2xx HTTP status and a body code of 200. Any other
                        // body code is reported with the body's detail text.
                        if (response.body().getCode() == 200) {
                            callback.onSuccess(groupId, parentResId, nodeList);
                            // Only this pre-version-5 branch runs the timestamp check after a
                            // move; the token branch below does not.
                            compareTime=new CompareTime(); //时间戳
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                                compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                            }
                        } else {
                            android.util.Log.e(TAG, "move resource response code failed. code: " + response.body().getCode() + " detail: " + response.body().getDetail());
                            callback.onFailed(response.body().getDetail());
                        }
                    } else {
                        android.util.Log.e(TAG, "move resource response failed. " + response.toString());
                        // Non-2xx responses pass the Response's toString text, not the server's
                        // detail, to onFailed.
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<MoveResourceResponse> call, Throwable t) {
                    android.util.Log.e(TAG, "move resource request failed. " + t.toString());
                    callback.onFailed(t.getMessage());
                }
            });
        }else {
            // Token variant with the same success rule; it reports the same arguments on success.
            resourceService1.moveResource(weiServicePressenter.token,groupId, parentResId, ids).enqueue(new Callback<MoveResourceResponse>() {
                @Override
                public void onResponse(Call<MoveResourceResponse> call, Response<MoveResourceResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getCode() == 200) {
                            callback.onSuccess(groupId, parentResId, nodeList);
                        } else {
                            android.util.Log.e(TAG, "move resource response code failed. code: " + response.body().getCode() + " detail: " + response.body().getDetail());
                            callback.onFailed(response.body().getDetail());
                        }
                    } else {
                        android.util.Log.e(TAG, "move resource response failed. " + response.toString());
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<MoveResourceResponse> call, Throwable t) {
                    android.util.Log.e(TAG, "move resource request failed. " + t.toString());
                    callback.onFailed(t.getMessage());
                }
            });
        }
    }

    /**
     * Copies the given nodes under parentResId in groupId, following the same request, success and
     * error rules as moveResource, including the same log text.
     */
    public void copyResource(int groupId,
                                    int parentResId,
                                    List<Node> nodeList,
                                    ResourceDataSource.MoveOrCopyResourceCallback callback) {
        int nodeCount = nodeList.size();
        int[] ids = new int[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            ids[i] = nodeList.get(i).getId();
        }
        ApiService resourceService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        NewShareResourceService resourceService1 = RetrofitUtils.createService(NewShareResourceService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        if(LoginActivity.systemVersion<5) {
            // Body code 200 is the success signal here too. On success, the original groupId,
            // parentResId and nodeList are handed back unchanged.
            resourceService.copyResource(groupId, parentResId, ids).enqueue(new Callback<CopyResourceResponse>() {
                @Override
                public void onResponse(Call<CopyResourceResponse> call, Response<CopyResourceResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getCode() == 200) {
                            callback.onSuccess(groupId, parentResId, nodeList);
                            compareTime=new CompareTime(); //时间戳
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                                compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                            }
                        } else {
                            android.util.Log.e(TAG, "move resource response code failed. code: " + response.body().getCode() + " detail: " + response.body().getDetail());
                            callback.onFailed(response.body().getDetail());
                        }
                    } else {
                        android.util.Log.e(TAG, "move resource response failed. " + response.toString());
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<CopyResourceResponse> call, Throwable t) {
                    android.util.Log.e(TAG, "move resource request failed. " + t.toString());
                    callback.onFailed(t.getMessage());
                }
            });
        }else {
            // Token variant. Like moveResource's token branch, it skips the timestamp check on
            // success.
            resourceService1.copyResource(weiServicePressenter.token,groupId, parentResId, ids).enqueue(new Callback<CopyResourceResponse>() {
                @Override
                public void onResponse(Call<CopyResourceResponse> call, Response<CopyResourceResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getCode() == 200) {
                            callback.onSuccess(groupId, parentResId, nodeList);
                        } else {
                            android.util.Log.e(TAG, "move resource response code failed. code: " + response.body().getCode() + " detail: " + response.body().getDetail());
                            callback.onFailed(response.body().getDetail());
                        }
                    } else {
                        android.util.Log.e(TAG, "move resource response failed. " + response.toString());
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<CopyResourceResponse> call, Throwable t) {
                    android.util.Log.e(TAG, "move resource request failed. " + t.toString());
                    callback.onFailed(t.getMessage());
                }
            });
        }
    }

    /**
     * Stores a new order for the given nodes by sending two parallel arrays, in which each node's
     * priority is its index in nodeList.
     */
    public void modifyResourceOrder(List<Node> nodeList,
                                    final ResourceDataSource.ModifyResourceOrderCallback callback) {
        int nodeCount = nodeList.size();
        int[] ids = new int[nodeCount];
        int[] priorities = new int[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            Node node = nodeList.get(i);
            ids[i] = node.getId();
            // For example, nodes with ids 42, 7 and 15, in that order, send ids [42, 7, 15] and
            // priorities [0, 1, 2].
            priorities[i] = i;
        }
        // As in moveResource, both proxies are built fresh per call without the context, and the
        // version test only chooses which one sends.
        ApiService resourceService = RetrofitUtils.createService(ApiService.class,
                                                                 WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        NewShareResourceService resourceService1 = RetrofitUtils.createService(NewShareResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        if(LoginActivity.systemVersion<5) {
            resourceService.modifyResourceOrder(ids, priorities).enqueue(new Callback<ModifyResourceOrderResponse>() {
                @Override
                public void onResponse(Call<ModifyResourceOrderResponse> call, Response<ModifyResourceOrderResponse> response) {
                    // A non-2xx status, a missing body or a body whose success flag is false each
                    // count as failure, reported with the HTTP status message.
                    if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                        android.util.Log.e(TAG, "fail to modify resource order. " + response.toString());
                        callback.onFailed(response.message());
                    } else {
                        // Returns the same list, so the caller's in-memory order matches what was
                        // sent.
                        callback.onSuccess(nodeList);
                        compareTime=new CompareTime(); //时间戳
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)){  //时间戳
                            compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);   //时间戳
                        }
                    }
                }

                @Override
                public void onFailure(Call<ModifyResourceOrderResponse> call, Throwable t) {
                    android.util.Log.e(TAG, "fail to modify resource order. " + t.toString());
                    callback.onFailed(t.getMessage());
                }
            });
        }else {
            // Token variant with the same checks, but it runs no timestamp check on success.
            resourceService1.modifyResourceOrder(weiServicePressenter.token,ids, priorities).enqueue(new Callback<ModifyResourceOrderResponse>() {
                @Override
                public void onResponse(Call<ModifyResourceOrderResponse> call, Response<ModifyResourceOrderResponse> response) {
                    if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()) {
                        android.util.Log.e(TAG, "fail to modify resource order. " + response.toString());
                        callback.onFailed(response.message());
                    } else {
                        callback.onSuccess(nodeList);
                    }
                }

                @Override
                public void onFailure(Call<ModifyResourceOrderResponse> call, Throwable t) {
                    android.util.Log.e(TAG, "fail to modify resource order. " + t.toString());
                    callback.onFailed(t.getMessage());
                }
            });
        }
    }

    // used to convert bean's entity to node
    private static class EntityUtil {

        /**
         * Builds a category node with id, name, description and the upload, delete and modify
         * flags, typed "category". No watch id or add flag is set.
         */
        public static ResourceNode convertCategoryEntityToResourceNode(GetTreesResponse.CategoryEntity categoryEntity) {
            ResourceNode resourceNode = new ResourceNode();

            resourceNode.setId(categoryEntity.getId());
            resourceNode.setDisplayName(categoryEntity.getDisplayName());
            resourceNode.setDesc(categoryEntity.getDesc());

            resourceNode.setUpload(categoryEntity.isUpload());
            resourceNode.setDelete(categoryEntity.isDelete());
            resourceNode.setModify(categoryEntity.isModify());

            resourceNode.setType("category");

            return resourceNode;
        }

        /**
         * Builds a group node with the same fields as a category plus watchId and an add flag
         * taken from isAddDir, typed "group".
         */
        public static ResourceNode convertGroupEntityToResourceNode(GetTreesResponse.GroupEntity groupEntity) {
            ResourceNode resourceNode = new ResourceNode();

            resourceNode.setId(groupEntity.getId());
            resourceNode.setWatchId(groupEntity.getWatchId());
            resourceNode.setDisplayName(groupEntity.getDisplayName());
            resourceNode.setDesc(groupEntity.getDesc());

            resourceNode.setUpload(groupEntity.isUpload());
            resourceNode.setDelete(groupEntity.isDelete());
            resourceNode.setAdd(groupEntity.isAddDir());
            resourceNode.setModify(groupEntity.isModify());

            resourceNode.setType("group");

            return resourceNode;
        }
    }
}
