/*
 * Sends a delete request for a shared item over Retrofit and hands the outcome to a
 * DeleteSharedCallback. Both service clients are created in the constructor from the current
 * server URL. deleteShared chooses between them by LoginActivity.systemVersion, and the newer
 * client is given weiServicePressenter.token. A reply that carries a body reaches onLoaded and
 * then triggers a CompareTime check. Other replies and transport failures reach onFailed.
 */
package com.lorbero.weblib.resourceshare.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.DeleteSharedResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.resourceshare.model.source.DeleteSharedData;
import com.lorbero.weblib.retrofit.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteSharedRepository implements DeleteSharedData {
    private static DeleteSharedRepository INSTANCE = null;
    private ApiService mApiService;
    private NewResourceService mNewResourceService;
    /**
     * Overwritten by each response that has a body, so concurrent deletes through one instance
     * share this single field.
     */
    private CompareTime compareTime;
    /**
     * Gives back INSTANCE when it is set. Otherwise it creates a fresh repository, and with it two
     * new service clients.
     */
    public static DeleteSharedRepository getINSTANCE(){
        if (INSTANCE == null) {
            return new DeleteSharedRepository();
        }else{
            return INSTANCE;
        }
    }

    /**
     * Both clients are bound to the server URL current at construction time.
     */
    public DeleteSharedRepository(){
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewResourceService = RetrofitUtils.createService(NewResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
    }

    @Override
    public void deleteShared(String id, final DeleteSharedCallback callback) {
        // At systemVersion 5 or higher the request goes to deleteShare with the token. Lower
        // values send only the id through ApiService.
        if(LoginActivity.systemVersion >= 5){
            Call<DeleteSharedResponse> call = mNewResourceService.deleteShare(weiServicePressenter.token,id);
            call.enqueue(new Callback<DeleteSharedResponse>() {
                @Override
                public void onResponse(Call<DeleteSharedResponse> call, Response<DeleteSharedResponse> response) {
                    // A missing body covers error status codes and empty replies. onFailed then
                    // receives the full response description from toString rather than just the
                    // status message.
                    if (response.body() != null) {
                        DeleteSharedResponse data = response.body();
                        callback.onLoaded(data);
                        // Runs only after onLoaded returns normally. compare is skipped when
                        // lasttime equals currenttime.
                        compareTime = new CompareTime();
                        if(!(compareTime.lasttime).equals(compareTime.currenttime)){
                            compareTime.compare(compareTime.lasttime,compareTime.currenttime);
                        }
                    } else {
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<DeleteSharedResponse> call, Throwable t) {
                    // t.getMessage() can be null for some exceptions, and the callback receives it
                    // unchanged.
                    callback.onFailed(t.getMessage());
                }
            });
        }else {
            // Uses the same success and failure handling as the token path, without the token
            // argument.
            Call<DeleteSharedResponse> call = mApiService.deleteShare(id);
            call.enqueue(new Callback<DeleteSharedResponse>() {
                @Override
                public void onResponse(Call<DeleteSharedResponse> call, Response<DeleteSharedResponse> response) {
                    if (response.body() != null) {
                        DeleteSharedResponse data = response.body();
                        callback.onLoaded(data);
                        compareTime = new CompareTime();
                        if(!(compareTime.lasttime).equals(compareTime.currenttime)){
                            compareTime.compare(compareTime.lasttime,compareTime.currenttime);
                        }
                    } else {
                        callback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<DeleteSharedResponse> call, Throwable t) {
                    callback.onFailed(t.getMessage());
                }
            });
        }
    }
}
