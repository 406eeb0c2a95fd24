/*
 * Sends a reply to a share, made of a shareId and some content, and delivers the result to a
 * GetDataCallback. Everything happens inside one static method: it builds both service clients
 * from the current server URL on each call, picks one by LoginActivity.systemVersion, and enqueues
 * the request. A bodied reply goes to onLoaded, followed by a CompareTime check stored in the
 * static compareTim. Other outcomes go to onFailed.
 */
package com.lorbero.weblib.resourceshare.model.source.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.ReplyShareResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.retrofit.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * There is no instance state here. getData is static, and the only field is the static compareTim.
 */
public class ReplyShareRepository {

    /**
     * Callback contract used by getData: onLoaded takes the reply response and onFailed takes an
     * error string.
     */
    public interface GetDataCallback{
        void onLoaded(ReplyShareResponse response);
        void onFailed(String error);
    }

    /**
     * New service clients are created on every call, so each reply uses whatever server URL is
     * current at that moment.
     */
    public static void getData(String shareId, String content, final GetDataCallback getDataCallback){
        ApiService mApiService;
        NewResourceService mNewResourceService;
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewResourceService = RetrofitUtils.createService(NewResourceService.class,
                WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        // Version 5 or above passes weiServicePressenter.token along with shareId and content.
        // Lower versions pass shareId and content only.
        if(LoginActivity.systemVersion >= 5) {
            Call<ReplyShareResponse> call = mNewResourceService.replyShare(weiServicePressenter.token,shareId,content);
            call.enqueue(new Callback<ReplyShareResponse>() {
                @Override
                public void onResponse(Call<ReplyShareResponse> call, Response<ReplyShareResponse> response) {
                    // Non-2xx and empty replies have no body and fall through to onFailed with the
                    // response's toString text.
                    if (response.body() != null) {
                        ReplyShareResponse data = response.body();
                        getDataCallback.onLoaded(data);

                        // compareTim is public and static, so all reply requests and any other
                        // class that reads it share one value. It is overwritten on each
                        // successful reply, after onLoaded.
                        compareTim = new CompareTime();
                        if(!(compareTim.lasttime).equals(compareTim.currenttime)){
                            compareTim.compare(compareTim.lasttime,compareTim.currenttime);
                        }
                    }else {
                        getDataCallback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ReplyShareResponse> call, Throwable t) {
                    // Transport and conversion failures arrive here, possibly with a null message.
                    getDataCallback.onFailed(t.getMessage());
                }
            });
        }else {
            // The legacy request is handled by an identical callback without the token.
            Call<ReplyShareResponse> call = mApiService.replyShare(shareId, content);
            call.enqueue(new Callback<ReplyShareResponse>() {
                @Override
                public void onResponse(Call<ReplyShareResponse> call, Response<ReplyShareResponse> response) {
                    if (response.body() != null) {
                        ReplyShareResponse data = response.body();
                        getDataCallback.onLoaded(data);

                        compareTim = new CompareTime();
                        if (!(compareTim.lasttime).equals(compareTim.currenttime)) {
                            compareTim.compare(compareTim.lasttime, compareTim.currenttime);
                        }
                    } else {
                        getDataCallback.onFailed(response.toString());
                    }
                }

                @Override
                public void onFailure(Call<ReplyShareResponse> call, Throwable t) {
                    getDataCallback.onFailed(t.getMessage());
                }
            });
        }
    }
    /**
     * Assigned only inside the response handlers above, so it stays null until the first reply
     * with a body arrives.
     */
    public static CompareTime compareTim;
}
