/*
 * Relays a copy request for received resources to a SaveReceivedCallback. The constructor sets up
 * two clients against the current server URL. saveReceived chooses the request with one
 * conditional expression and shares a single Callback for both paths. A reply with a body is
 * passed to onLoaded and then triggers a CompareTime check, and anything else is passed to
 * onFailed.
 */
package com.lorbero.weblib.resourceshare.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewShareResourceService;
import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.resourceshare.model.source.SaveReceivedData;
import com.lorbero.weblib.retrofit.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Copies received resources into one of the user's folders. From system version 5 on it goes
 * through NewShareResourceService with the token; older servers take ApiService without one.
 */
public class SaveReceivedRepository implements SaveReceivedData {
    private static SaveReceivedRepository INSTANCE = null;
    private ApiService mApiService;
    private NewShareResourceService mNewShareResourceService;
    /**
     * Replaced on each bodied response and shared by all saves made through this instance.
     */
    private CompareTime compareTime;
    /**
     * Returns INSTANCE when non-null, otherwise a newly constructed repository with new clients.
     */
    public static SaveReceivedRepository getINSTANCE(){
        if (INSTANCE == null) {
            return new SaveReceivedRepository();
        }else{
            return INSTANCE;
        }
    }

    /**
     * Both clients keep the server URL that is current when the repository is created.
     */
    public SaveReceivedRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewShareResourceService = RetrofitUtils.createService(NewShareResourceService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }

    @Override
    public void saveReceived(int destDirId, int sourceDirId, int[] resourceId, final SaveReceivedCallback callback) {
        // The resourceId array is forwarded as it is, and nothing here checks its length or
        // contents. The two directory ids go in the same destination-then-source order on both
        // paths.
        Call<CopyResourceResponse> call = LoginActivity.systemVersion >= 5
                ? mNewShareResourceService.copyResource(weiServicePressenter.token, destDirId, sourceDirId, resourceId)
                : mApiService.copyResource(destDirId,sourceDirId,resourceId);
        // enqueue is asynchronous, so saveReceived returns before the copy result arrives.
        call.enqueue(new Callback<CopyResourceResponse>() {
            @Override
            public void onResponse(Call<CopyResourceResponse> call, Response<CopyResourceResponse> response) {
                // A null body covers error status codes and empty replies, and onFailed then gets
                // the response's toString text.
                if (response.body() != null) {
                    CopyResourceResponse data = response.body();
                    callback.onLoaded(data);
                    // Runs after onLoaded, so a throwing callback skips it. compare is called only
                    // when lasttime and currenttime differ.
                    compareTime = new CompareTime();
                    if(!(compareTime.lasttime).equals(compareTime.currenttime)){
                        compareTime.compare(compareTime.lasttime,compareTime.currenttime);
                    }
                } else {
                    callback.onFailed(response.toString());
                }
            }

            @Override
            public void onFailure(Call<CopyResourceResponse> call, Throwable t) {
                // Network or conversion failure. The message handed to the callback may be null.
                callback.onFailed(t.getMessage());
            }
        });
    }
}
