/*
 * Sends a share request through Retrofit, choosing between two service interfaces by
 * LoginActivity.systemVersion. A reply with a body is passed to onLoaded, and then a CompareTime
 * comparison runs when its last and current times differ. A reply without a body and a network
 * failure are both reported through onFailed with a message.
 */
package com.lorbero.weblib.resourcesharing.model;

import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.ShareResourceResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.retrofit.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareResourceRepository implements ShareResourceData {
    private String TAG="ShareResourceRepository";
    private ApiService mApiService;
    private NewResourceService  mNewResourceService;
    private static ShareResourceRepository INSTANCE = null;

    /**
     * Replaced with a new instance on each successful reply.
     */
    private CompareTime compareTime;

    public static ShareResourceRepository getINSTANCE() {
        if (INSTANCE == null) {
            return new ShareResourceRepository();
        } else {
            return INSTANCE;
        }
    }

    /**
     * Both services are bound to the current server's URL at construction time, so later server
     * changes do not reach an existing instance.
     */
    public ShareResourceRepository() {
        mApiService = RetrofitUtils.createService(ApiService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewResourceService=RetrofitUtils.createService(NewResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }

    @Override
    public void shareResource(String memberName, String memberIds, String resourceIds, String desc, int groupId, ShareResourceDataCallback callback) {
        // Servers at version 5 or above use the newer service, which takes the login token as its
        // first argument.
        if(LoginActivity.systemVersion>=5){
            Call<ShareResourceResponse> call=mNewResourceService.shareResource(weiServicePressenter.token,memberName, memberIds, resourceIds, desc,  groupId);
            call.enqueue(new Callback<ShareResourceResponse>() {
                @Override
                public void onResponse(Call<ShareResourceResponse> call, Response<ShareResourceResponse> response) {
                    // Retrofit leaves the body null for unsuccessful HTTP responses, so error
                    // statuses end up in onFailed with the response's text.
                    if(response.body()!=null) {

                        Log.d(TAG, response.body().toString());
                        callback.onLoaded(response.body());

                        //当前时间和上一次操作时间不同时进行比较
                        compareTime = new CompareTime();
                        // The comparison runs only when the last recorded time differs from the
                        // current one.
                        if(!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }

                    }else {
                        Log.d(TAG, "下载失败");
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ShareResourceResponse> call, Throwable t) {
                    // Called for network or conversion errors; the message passed on may be null.
                    callback.onFailed(t.getMessage());
                    Log.d("sdsddsds", "出现错误");
                }
            });

        }else {
            // Older servers use the original service, which takes no token.
            Call<ShareResourceResponse> call = mApiService.shareResource(memberName, memberIds, resourceIds, desc, groupId);
            call.enqueue(new Callback<ShareResourceResponse>() {
                @Override
                public void onResponse(Call<ShareResourceResponse> call, Response<ShareResourceResponse> response) {
                    if (response.body() != null) {
                        callback.onLoaded(response.body());
                        compareTime = new CompareTime();
                        //当前时间和上一次操作时间不同时进行比较
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                    } else {
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ShareResourceResponse> call, Throwable t) {
                    callback.onFailed(t.getMessage());
                }
            });
        }
    }
}
