/*
 * Loads the resource size figures for a group from the current server and reports them through a
 * GetDataCallback. It picks NewResourceService with weiServicePressenter.token when
 * LoginActivity.systemVersion is 5 or more, and ApiService otherwise. Both services are built in
 * the constructor against the server URL current at that moment. A successful response runs
 * CompareTime.compare when the static lasttime and currenttime differ. A missing body or a
 * transport error ends in onFailed.
 */
package com.lorbero.weblib.settings.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.resource.GetResourceSizeResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.settings.model.source.ResourceSizeData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceSizeRepository implements ResourceSizeData {

    private ApiService mApiService;
    private CompareTime compareTime;
    private static ResourceSizeRepository INSTANCE = null;
    private NewResourceService mNewResourceService;

    public static ResourceSizeRepository getINSTANCE(){
        if(INSTANCE == null)
            return new ResourceSizeRepository();
        return INSTANCE;
    }

    /**
     * The server URL is captured once here, so a later server switch needs a new repository.
     */
    public ResourceSizeRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewResourceService = RetrofitUtils.createService(NewResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }
    @Override
    public void getData(int groupId, final GetDataCallback callback) {
        Call<GetResourceSizeResponse> resourceSizeCallData ;
        if (LoginActivity.systemVersion>=5) {
            resourceSizeCallData = mNewResourceService.getResourceSize(weiServicePressenter.token,groupId);
        }else{
            resourceSizeCallData = mApiService.getResourceSize(groupId);
        }
        // The call is asynchronous, and getData returns before either callback method runs.
        resourceSizeCallData.enqueue(new Callback<GetResourceSizeResponse>() {
            @Override
            public void onResponse(Call<GetResourceSizeResponse> call, Response<GetResourceSizeResponse> response) {
                // Responses without a body, such as non-2xx statuses, are reported through onFailed.
                if (response.body() != null) {
                    // onLoaded runs before the time comparison, so an exception thrown inside the
                    // callback skips the comparison.
                    callback.onLoaded(response.body());
                    compareTime = new CompareTime();
                    if (!CompareTime.lasttime.equals(CompareTime.currenttime)){
                        compareTime.compare(CompareTime.lasttime,CompareTime.currenttime);
                    }
                } else {
                    callback.onFailed(response.message());
                }
            }
            @Override
            public void onFailure(Call<GetResourceSizeResponse> call, Throwable t) {
                // t.getMessage() can be null, and that null is passed straight to onFailed.
                callback.onFailed(t.getMessage());
            }
        });
    }
}
