/*
 * Retrofit endpoints for global server data: a new APK version check, system version info and the
 * list of app modules.
 */
package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.global.GetAppModuleResponse;
import com.lorbero.weblib.bean.response.global.GetSystemVersionResponse;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;

public interface GlobalApiService {
    // 版本更新
    @POST("/global/getApkNewVersion")
    Call<ResponseBody> getApkNewVersion();

    // 获取系统版本信息
    @POST("/global/getSystemVersion")
    Call<GetSystemVersionResponse> getSystemVersion();

    /**
     * Returns a Single, which needs an RxJava call adapter and emits one response or an error.
     */
    @POST("/global/getAllAppModule.action")
    Single<GetAppModuleResponse> getAppModules();

}
