/*
 * Loads the details of one share over Retrofit and passes them to a GetDataCallback. Two service
 * clients are created in the constructor for the current server URL. getData picks one by
 * LoginActivity.systemVersion, builds a single Call and enqueues it with one Callback. A bodied
 * reply goes to onLoaded and then to a CompareTime check. Other replies and failures go to
 * onFailed.
 */
package com.lorbero.weblib.resourceshare.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.GetMySharedDetailsResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.resourceshare.model.source.ShareDetailData;
import com.lorbero.weblib.retrofit.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MySharedDetailsRepository implements ShareDetailData {
    private static MySharedDetailsRepository INSTANCE = null;
    private ApiService mApiService;
    private NewResourceService mNewResourceService;
    /**
     * Reassigned on each reply that has a body, and shared by all requests sent through this
     * instance.
     */
    private CompareTime compareTime;

    /**
     * Returns INSTANCE when set, otherwise a new repository with freshly built clients.
     */
    public static MySharedDetailsRepository getINSTANCE(){
        if (INSTANCE == null) {
            return new MySharedDetailsRepository();
        }else{
            return INSTANCE;
        }
    }

    /**
     * Both clients capture the server URL once, at construction.
     */
    public MySharedDetailsRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewResourceService = RetrofitUtils.createService(NewResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }


    @Override
    public void getData(boolean onlyResponse, int shareId, final GetDataCallback getMySharedDetailsCallback) {
        // Each branch assigns call, so enqueue always has a request. onlyResponse and shareId are
        // forwarded unchanged, and only version 5 or above adds the token.
        Call<GetMySharedDetailsResponse> call = null;
        if(LoginActivity.systemVersion >= 5) {
            call = mNewResourceService.getMySharedDetailsResources(weiServicePressenter.token,onlyResponse, shareId);
        }else{
            call = mApiService.getMySharedDetailsResources(onlyResponse, shareId);
        }
        call.enqueue(new Callback<GetMySharedDetailsResponse>() {
            @Override
            public void onResponse(Call<GetMySharedDetailsResponse> call, Response<GetMySharedDetailsResponse> response) {
                // Error status codes and empty replies have a null body and go to the else branch.
                if (response.body() != null) {
                    GetMySharedDetailsResponse data = response.body();
                    getMySharedDetailsCallback.onLoaded(data);

                    // Runs after onLoaded, so an exception inside the callback prevents it.
                    // compare is called only when lasttime and currenttime are not equal.
                    compareTime = new CompareTime();
                    if(!(compareTime.lasttime).equals(compareTime.currenttime)){
                        compareTime.compare(compareTime.lasttime,compareTime.currenttime);
                    }

                } else {
                    // Sends the HTTP reason phrase, which may be empty, instead of the full
                    // response text.
                    getMySharedDetailsCallback.onFailed(response.message());
                }
            }

            @Override
            public void onFailure(Call<GetMySharedDetailsResponse> call, Throwable t) {
                // Receives transport and conversion errors. getMessage can be null.
                getMySharedDetailsCallback.onFailed(t.getMessage());
            }
        });
    }
}
