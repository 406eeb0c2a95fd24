/*
 * Fetches and uploads the user's avatar over Retrofit, choosing between two service interfaces by
 * the static LoginActivity.systemVersion. At 5 or above it uses the newApiService calls carrying
 * weiServicePressenter.token, and below 5 the ApiService calls without a token. getAvatarData
 * enqueues an asynchronous call and reports through a GetProfilePicCallback. uploadAvatarData
 * returns an Observable that runs on the network executor and delivers on the Android main thread.
 * After a successful fetch, CompareTime.compare runs when the two static timestamps differ.
 */
package com.lorbero.weblib.settings.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.newApiService;
import com.lorbero.weblib.bean.response.GetProfilePicResponse;
import com.lorbero.weblib.bean.response.UploadProfilePicResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.retrofit.UploadRequestBody;
import com.lorbero.weblib.settings.model.source.ProfilePicData;
import com.lorbero.weblib.utils.ThreadManager.AppExecutors;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Executor;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePicRepository implements ProfilePicData {

    private static ProfilePicRepository INSTANCE = null;
    private ApiService mApiService;
    private newApiService mNewApiService;
    private CompareTime compareTime;

    public static ProfilePicRepository getINSTANCE(){
        if(INSTANCE == null)
            return new ProfilePicRepository();
        return INSTANCE;
    }
    /**
     * Both services are bound to the server WebLibApplication reports as current at construction
     * time, so a repository keeps that URL even if the current server changes later.
     */
    public ProfilePicRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewApiService = RetrofitUtils.createService(newApiService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }

    @Override
    public void getAvatarData(String userAccount, final GetProfilePicCallback callback) {
        Call<GetProfilePicResponse> profilePicCallData ;
        // systemVersion and the token are read when the call is built, not when it is sent.
        if (LoginActivity.systemVersion>=5) {
            profilePicCallData = mNewApiService.getProfilePicResources(weiServicePressenter.token, userAccount);
        }else{
            profilePicCallData = mApiService.getProfilePicResources(userAccount);
        }

        // enqueue returns at once; on Android, Retrofit delivers onResponse and onFailure on the
        // main thread by default.
        profilePicCallData.enqueue(new Callback<GetProfilePicResponse>() {
            @Override
            public void onResponse(Call<GetProfilePicResponse> call, Response<GetProfilePicResponse> response) {
                // A response without a body, such as a non-2xx status, is reported through
                // onFailed.
                if (response.body() != null) {
                    callback.onLoaded(response.body());
                    // The timestamp comparison runs only after the caller's onLoaded has returned,
                    // and only when lasttime and currenttime differ.
                    compareTime = new CompareTime();
                    if (!CompareTime.lasttime.equals(CompareTime.currenttime)){
                        compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);
                    }
                } else {
                    callback.onFailed(response.message());
                }
            }
            @Override
            public void onFailure(Call<GetProfilePicResponse> call, Throwable t) {
                // Transport errors and exceptions end here; getMessage may be null, and onFailed
                // receives it as is.
                callback.onFailed(t.getMessage());
            }
        });
    }
    @Override
    public Observable<UploadProfilePicResponse> uploadAvatarData(File uploadFile){
        // The executor becomes the subscribeOn scheduler, so the file is read and sent on the
        // network I/O thread, not the caller's.
        Executor executor = AppExecutors.getInstance().networkIO();
        UploadRequestBody requestFile = new UploadRequestBody(uploadFile, null);
        // The single form part is named filedata and uses the file's own name as filename; parts()
        // gives the service the list of parts without the multipart wrapper.
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("filedata", uploadFile.getName(), requestFile);

        Observable<UploadProfilePicResponse> uploadProfilePicResponseObserver;
        if (LoginActivity.systemVersion<5) {
            // The fallback builds the service through the RetrofitUtils in
            // com.lorbero.weblib.utils, which is given no server URL.
            if (mApiService == null) {
                mApiService = com.lorbero.weblib.utils.RetrofitUtils.createService(ApiService.class);
            }
            // Nothing is sent until the returned Observable is subscribed, and each subscription
            // starts a new upload.
            uploadProfilePicResponseObserver = mApiService
                    .uploadProfilePicResources(builder.build().parts())
                    .subscribeOn(Schedulers.from(executor))
                    .observeOn(AndroidSchedulers.mainThread());
        }else{
            if (mNewApiService==null){
                mNewApiService = com.lorbero.weblib.utils.RetrofitUtils.createService(newApiService.class);
            }
            uploadProfilePicResponseObserver = mNewApiService
                    .uploadProfilePicResources(weiServicePressenter.token,builder.build().parts())
                    .subscribeOn(Schedulers.from(executor))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return uploadProfilePicResponseObserver;
    }
}
