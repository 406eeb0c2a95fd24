/*
 * Sends a delete request for a received item over Retrofit and relays the result to a
 * DeleteReceivedCallback. The constructor builds two service clients against the current server
 * URL. deleteReceived picks one of them by LoginActivity.systemVersion, and the newer one also
 * takes weiServicePressenter.token. A response with a body goes to onLoaded and is followed by a
 * CompareTime check. Anything else goes to onFailed.
 */
package com.lorbero.weblib.resourceshare.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.DeleteReceivedResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.resourceshare.model.source.DeleteReceivedData;
import com.lorbero.weblib.retrofit.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteReceiveRepository implements DeleteReceivedData {
    private static DeleteReceiveRepository INSTANCE = null;
    private ApiService mApiService;
    private NewResourceService mNewResourceService;
    /**
     * Replaced with a new CompareTime on each response that has a body, and shared by every call
     * made through this instance.
     */
    private CompareTime compareTime;
    /**
     * Returns INSTANCE when it is non-null. Otherwise it constructs a new repository, which builds
     * both service clients again.
     */
    public static DeleteReceiveRepository getINSTANCE(){
        if (INSTANCE == null) {
            return new DeleteReceiveRepository();
        }else{
            return INSTANCE;
        }
    }

    /**
     * The server URL is read here once, so this instance keeps using that URL even if the current
     * server changes later.
     */
    public DeleteReceiveRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewResourceService = RetrofitUtils.createService(NewResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }

    @Override
    public void deleteReceived(String id, final DeleteReceivedCallback callback) {
        // At version 5 or above the request goes to the NewResourceService endpoint with the
        // token. Any lower value uses the ApiService call with the id alone.
        if(LoginActivity.systemVersion >= 5){
            Call<DeleteReceivedResponse> call = mNewResourceService.deleteReceive(weiServicePressenter.token,id);
            // enqueue sends the request asynchronously, so deleteReceived returns before either
            // callback method runs.
            call.enqueue(new Callback<DeleteReceivedResponse>() {
                @Override
                public void onResponse(Call<DeleteReceivedResponse> call, Response<DeleteReceivedResponse> response) {
                    // Retrofit gives a null body for non-2xx replies and for empty ones, so those
                    // cases reach onFailed with the response's toString text.
                    if (response.body() != null) {
                        DeleteReceivedResponse data = response.body();
                        callback.onLoaded(data);
                        // This runs after onLoaded, so an exception thrown by the caller's
                        // callback skips it. compare is called only when lasttime and currenttime
                        // differ.
                        compareTime = new CompareTime();
                        if(!(compareTime.lasttime).equals(compareTime.currenttime)){
                            compareTime.compare(compareTime.lasttime,compareTime.currenttime);
                        }
                    } else {
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<DeleteReceivedResponse> call, Throwable t) {
                    // Covers network and conversion failures. getMessage may return null, so the
                    // callback can receive a null error.
                    callback.onFailed(t.getMessage());
                }
            });
        }else {
            // Same response handling as the token branch; only the request differs, and it sends
            // just the id.
            Call<DeleteReceivedResponse> call = mApiService.deleteReceive(id);
            call.enqueue(new Callback<DeleteReceivedResponse>() {
                @Override
                public void onResponse(Call<DeleteReceivedResponse> call, Response<DeleteReceivedResponse> response) {
                    if (response.body() != null) {
                        DeleteReceivedResponse data = response.body();
                        callback.onLoaded(data);
                        compareTime = new CompareTime();
                        if (!(compareTime.lasttime).equals(compareTime.currenttime)) {
                            compareTime.compare(compareTime.lasttime, compareTime.currenttime);
                        }
                    } else {
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<DeleteReceivedResponse> call, Throwable t) {
                    callback.onFailed(t.getMessage());
                }
            });
        }
    }
}
