/*
 * Loads a member's shared resources over Retrofit and passes them to a GetDataCallback. Service
 * clients for the current server URL are created in the constructor. getData builds a Call on each
 * client and then enqueues one of them according to LoginActivity.systemVersion. In both paths a
 * reply with a body reaches onLoaded and then a CompareTime check, and anything else reaches
 * onFailed.
 */
package com.lorbero.weblib.resourceshare.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.GetMySharedResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.resourceshare.model.source.ShareData;
import com.lorbero.weblib.retrofit.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MySharedRepository implements ShareData{
    private static MySharedRepository INSTANCE = null;
    private ApiService mApiService;
    private NewResourceService mNewResourceService;
    /**
     * Set afresh on each bodied response, and shared by all getData calls on this instance.
     */
    private CompareTime compareTime;
    /**
     * Returns INSTANCE when present. Otherwise it constructs a new repository, which means two new
     * service clients.
     */
    public static MySharedRepository getINSTANCE(){
        if (INSTANCE == null) {
            return new MySharedRepository();
        }else{
            return INSTANCE;
        }
    }

    public MySharedRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewResourceService = RetrofitUtils.createService(NewResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }

    @Override
    public void getData(int memberId, int start, int limit, final GetDataCallback getMySharedCallback) {
        // Building a Retrofit Call sends nothing. Only the Call passed to enqueue below produces a
        // request, and the other is simply discarded.
        Call<GetMySharedResponse> call = mApiService.getMySharedResources(memberId, start, limit);
        Call<GetMySharedResponse> calla = mNewResourceService.getMySharedResources(weiServicePressenter.token,memberId, start, limit);
        // Version 5 or higher sends calla, the token-bearing request. Lower versions send call,
        // which carries memberId, start and limit only.
        if(LoginActivity.systemVersion >= 5) {
            calla.enqueue(new Callback<GetMySharedResponse>() {
                @Override
                public void onResponse(Call<GetMySharedResponse> call, Response<GetMySharedResponse> response) {
                    // A null body means a non-2xx status or an empty reply.
                    if (response.body() != null) {
                        GetMySharedResponse data = response.body();
                        getMySharedCallback.onLoaded(data);

                        // Reached only after onLoaded returns. compare runs only when lasttime and
                        // currenttime differ.
                        compareTime = new CompareTime();
                        if (!(compareTime.lasttime).equals(compareTime.currenttime)) {
                            compareTime.compare(compareTime.lasttime, compareTime.currenttime);
                        }
                    } else {
                        // Reports the HTTP status message, which may be empty, rather than the
                        // response's toString.
                        getMySharedCallback.onFailed(response.message());
                    }
                }

                @Override
                public void onFailure(Call<GetMySharedResponse> call, Throwable t) {
                    // Fires on network or parsing failure. The message can be null.
                    getMySharedCallback.onFailed(t.getMessage());
                }
            });
        }else {
            // The legacy path handles responses exactly as the token path does.
            call.enqueue(new Callback<GetMySharedResponse>() {
                @Override
                public void onResponse(Call<GetMySharedResponse> call, Response<GetMySharedResponse> response) {
                    if (response.body() != null) {
                        GetMySharedResponse data = response.body();
                        getMySharedCallback.onLoaded(data);

                        compareTime = new CompareTime();
                        if (!(compareTime.lasttime).equals(compareTime.currenttime)) {
                            compareTime.compare(compareTime.lasttime, compareTime.currenttime);
                        }
                    } else {
                        getMySharedCallback.onFailed(response.message());
                    }
                }

                @Override
                public void onFailure(Call<GetMySharedResponse> call, Throwable t) {
                    getMySharedCallback.onFailed(t.getMessage());
                }
            });
        }
    }
}
