package com.lorbero.weblib.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.retrofit.converter.DecodeConverterFactory;
import com.lorbero.weblib.retrofit.cookie.MyCookieJar;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    private static OkHttpClient okHttpClient = null;

    /**
     * 创建retrofit连接
     * @param service ApiService
     * @param <T> 获取到的服务
     * @return 目标服务
     */
    public static <T> T createService(Class<T> service){
        return getRetrofit(false,null).create(service);
    }

    public static void clearHttpClient(){
        if(okHttpClient != null){
            okHttpClient = null;
        }
    }

    /**
     * 根据连接创建service
     * @param service ApiService
     * @param url 服务器地址
     * @return 目标service
     */
    public static <T> T createService(Class<T> service, String url){
        if(!TextUtils.isEmpty(url))
        {
            boolean isHttps = url.startsWith("https");
            return getRetrofit(url,isHttps,null).create(service);
        }
        return null;
    }

    public static <T> T createService(Class<T> service, String url, Context context){
        if(!TextUtils.isEmpty(url))
        {
            boolean isHttps = url.startsWith("https");
            return getRetrofit(url,isHttps,context).create(service);
        }
        return null;
    }

    public static OkHttpClient getOkHttpClient(boolean isHttps,final Context context) {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            okHttpClient = builder
                    .cookieJar(new MyCookieJar(context))
                    .followRedirects(false)
                    .build();
        }
        return okHttpClient;
    }


    private static Retrofit getRetrofit(String url, boolean isHttps,final Context context) {
        return new Retrofit.Builder()
                .baseUrl(getServerUrl(url))
                .addConverterFactory(DecodeConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient(isHttps,context))
                .build();
    }

    private static Retrofit getRetrofit(boolean isHttps,final Context context) {
        return new Retrofit.Builder()
                .baseUrl(getServerUrl(WebLibApplication.getMyApplication().getCurrentServer().getServerURL()))
                .addConverterFactory(DecodeConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient(isHttps,context))
                .build();
    }

    private static String getServerUrl(String url){
        String start = "http://";
        if(url.startsWith(start) || url.startsWith("https://")){
            return url;
        }
        return start+url;
    }
}
