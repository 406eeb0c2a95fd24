package com.lorbero.weblib.service.remote;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.NewResourceService;
import com.lorbero.weblib.bean.response.GetMyNewReceiveCountResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.utils.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* 获取 我的新接收数量 的Repository实现 */
public class MyNewReceiveCountRepository  {
    private static MyNewReceiveCountRepository INSTANCE = null;
    private CompareTime compareTime;

    public static MyNewReceiveCountRepository getINSTANCE(){
        if(INSTANCE==null)
            return INSTANCE = new MyNewReceiveCountRepository();
        else
            return INSTANCE;
    }

    //接口回调获取数据
    public interface GetDataCallback {
        void onLoaded(GetMyNewReceiveCountResponse response);
        void onFailed(String message);
    }

    public void getData(final GetDataCallback callback) {
        ApiService mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        NewResourceService mNewResourceService = com.lorbero.weblib.retrofit.RetrofitUtils.createService(NewResourceService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        Call<GetMyNewReceiveCountResponse> call;
        if(LoginActivity.systemVersion>=5){
            if (mApiService != null) {
                call = mNewResourceService.getMyNewReceiveCount(weiServicePressenter.token);
                call.enqueue(new Callback<GetMyNewReceiveCountResponse>() {
                    @Override
                    public void onResponse(Call<GetMyNewReceiveCountResponse> call, Response<GetMyNewReceiveCountResponse> response) {
                        if(response.body()!=null) {
                            callback.onLoaded(response.body());
                            compareTime =  new CompareTime();
                            if(!compareTime.lasttime.equals(compareTime.currenttime)) {
                                compareTime.compare(compareTime.lasttime, compareTime.currenttime);
                            }
                        } else {
                            callback.onFailed(response.message());
                        }
                    }
                    @Override
                    public void onFailure(Call<GetMyNewReceiveCountResponse> call, Throwable t) {
                        callback.onFailed(t.getMessage());
                    }
                });
            }
        }else{
            if (mApiService != null) {
                call = mApiService.getMyNewReceiveCount();
                call.enqueue(new Callback<GetMyNewReceiveCountResponse>() {
                    @Override
                    public void onResponse(Call<GetMyNewReceiveCountResponse> call, Response<GetMyNewReceiveCountResponse> response) {
                        if(response.body()!=null) {
                            callback.onLoaded(response.body());
                            compareTime =  new CompareTime();
                            if(!compareTime.lasttime.equals(compareTime.currenttime)) {
                                compareTime.compare(compareTime.lasttime, compareTime.currenttime);
                            }
                        } else {
                            callback.onFailed(response.message());
                        }
                    }
                    @Override
                    public void onFailure(Call<GetMyNewReceiveCountResponse> call, Throwable t) {
                        callback.onFailed(t.getMessage());
                    }
                });
            }
        }
    }

}
