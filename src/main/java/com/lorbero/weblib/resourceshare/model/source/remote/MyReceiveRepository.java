/*
 * Loads a member's received resources over Retrofit and passes them to a GetDataCallback. The
 * constructor prepares two service clients for the current server URL. getData builds one Call
 * from the client chosen by LoginActivity.systemVersion and enqueues it through a single shared
 * Callback. A response with a body goes to onLoaded, followed by a CompareTime check. Any other
 * outcome goes to onFailed.
 */
package com.lorbero.weblib.resourceshare.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.GetMyReceiveResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.resourceshare.model.source.ReceiveData;
import com.lorbero.weblib.utils.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyReceiveRepository implements ReceiveData{
    private static MyReceiveRepository INSTANCE = null;
    private ApiService mApiService;
    private NewResourceService mNewRedourceService;
    private CompareTime compareTime;
    /**
     * Returns INSTANCE if non-null, otherwise a newly built repository with its own service
     * clients.
     */
    public static MyReceiveRepository getINSTANCE(){
        if (INSTANCE == null) {
            return new MyReceiveRepository();
        }else{
            return INSTANCE;
        }
    }

    public MyReceiveRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewRedourceService = RetrofitUtils.createService(NewResourceService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }

    @Override
    public void getData(int memberId, int start, int limit, final GetDataCallback getMyReceiveCallback) {
        // Exactly one of the two branches assigns call, so it is never null at enqueue. Version 5
        // and up adds weiServicePressenter.token to the same memberId, start and limit.
        Call<GetMyReceiveResponse> call = null;
        if(LoginActivity.systemVersion >= 5) {
            call = mNewRedourceService.getMyReceiveResources(weiServicePressenter.token,memberId, start, limit);
        }else{
            call = mApiService.getMyReceiveResources(memberId, start, limit);
        }
        call.enqueue(new Callback<GetMyReceiveResponse>() {
            @Override
            public void onResponse(Call<GetMyReceiveResponse> call, Response<GetMyReceiveResponse> response) {
                // A null body means an unsuccessful status or an empty reply.
                if (response.body() != null) {
                    GetMyReceiveResponse data = response.body();
                    getMyReceiveCallback.onLoaded(data);

                    // Follows onLoaded, so it runs only if the callback returns without throwing.
                    // compare runs only when the two times differ.
                    compareTime = new CompareTime();
                    if(!(compareTime.lasttime).equals(compareTime.currenttime)){
                        compareTime.compare(compareTime.lasttime,compareTime.currenttime);
                    }

                } else {
                    // Passes the HTTP status message, not the whole response text, and that
                    // message can be empty.
                    getMyReceiveCallback.onFailed(response.message());
                }
            }

            @Override
            public void onFailure(Call<GetMyReceiveResponse> call, Throwable t) {
                // This fires for transport or parsing errors. The message passed on may be null.
                getMyReceiveCallback.onFailed(t.getMessage());
            }
        });
    }
}
