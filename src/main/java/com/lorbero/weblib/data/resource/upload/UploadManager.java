/*
 * Uploads local files as multipart form requests, one independent request per UploadEntity,
 * through the single instance returned by getInstance. uploadFile builds each body from the
 * entity's file path, group id and parent id, and picks the API interface by
 * LoginActivity.systemVersion. It subscribes the entity's own observer, so each file's result or
 * error reaches its own caller. Requests run on the network I/O executor and results are delivered
 * on the Android main thread.
 */
package com.lorbero.weblib.data.resource.upload;

import android.util.Log;

import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.api.ResourceApiService;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.retrofit.UploadRequestBody;
import com.lorbero.weblib.utils.RetrofitUtils;
import com.lorbero.weblib.utils.ThreadManager.AppExecutors;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.MultipartBody;

public class UploadManager {
    private ResourceApiService httpService;
    private NewResourceService newhttpService;
    private CompareTime compareTime;
    private String TAG = "UploadManager";
    private static UploadManager instance;
    private UploadManager(){
        if (LoginActivity.systemVersion >= 5) {
            if (newhttpService != null) {
                newhttpService = RetrofitUtils.createService(NewResourceService.class);
            }
        } else {
        if (httpService != null){
            httpService = RetrofitUtils.createService(ResourceApiService.class);
        }
    }
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static UploadManager getInstance() {
        if (instance == null) instance = new UploadManager();
        return instance;
    }

    /**
     * Each entity starts its own request in list order, but the requests are not chained, so they
     * can finish in any order; an empty list sends nothing.
     */
    public void uploadFile(List<UploadEntity> entityList) {
        Executor executor = AppExecutors.getInstance().networkIO();
        for (UploadEntity entity : entityList) {
            File file = new File(entity.getFilePath());

            // The entity's observer is handed to the request body here and is also subscribed to
            // the response below.
            UploadRequestBody fileBody = new UploadRequestBody(file, entity.getObserver());

            // The form fields are groupId, parentId and the file part named Filedata, which
            // carries the file's own name.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("groupId", String.valueOf(entity.getGroupId()))
                    .addFormDataPart("parentId", String.valueOf(entity.getParentId()))
                    .addFormDataPart("Filedata", file.getName(), fileBody);

            // contentLength can throw IOException; the exception is only printed and the upload
            // still goes ahead.
            try {
                Log.d(TAG, String.valueOf(fileBody.contentLength()) + "  111111");
            } catch (IOException e) {
                e.printStackTrace();
            }

            httpService = RetrofitUtils.createService(ResourceApiService.class);
            if (LoginActivity.systemVersion >= 5) {
                newhttpService = RetrofitUtils.createService(NewResourceService.class);
                compareTime=new CompareTime();
                // compare runs only when CompareTime's static lasttime and currenttime differ; a
                // null lasttime would make equals throw here.
                if(!CompareTime.lasttime.equals(CompareTime.currenttime)){
                    compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);
                }
                // On this branch the session token from weiServicePressenter is sent with the
                // parts; the other branch sends only the parts.
                newhttpService.uploadResource(weiServicePressenter.token, builder.build().parts())
                        .subscribeOn(Schedulers.from(executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity.getObserver());
                Log.d(TAG,"newhttpService 成功");
            } else {
                if (httpService == null) httpService = RetrofitUtils.createService(ResourceApiService.class);
                httpService.uploadResource(builder.build().parts())
                        .subscribeOn(Schedulers.from(executor))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity.getObserver());
            }
        }
    }

}
