/*
 * Fetches server-wide data over Retrofit for one ServerInfo: the system version with its default
 * configuration, and the list of app modules. getSystemInfo enqueues an asynchronous call and
 * reports through the given callback. getModules returns an RxJava Single that picks the legacy or
 * the token-based API by LoginActivity.systemVersion. Both paths hand raw response entities to the
 * nested MyUtil helpers, which build SystemConfig, ThumbnailConfig and Module objects with
 * Module.WATCH_MODULE placed first. getSystemInfo stamps the static CompareTime.lasttime with the
 * current time, and both methods call CompareTime.compare when lasttime and currenttime differ.
 */
package com.lorbero.weblib.data.global.source;

import android.util.Log;

import com.lorbero.weblib.api.GlobalApiService;
import com.lorbero.weblib.api.newApiService;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.response.global.GetAppModuleResponse;
import com.lorbero.weblib.bean.response.global.GetSystemVersionResponse;
import com.lorbero.weblib.data.common.ErrorResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.data.global.Service;
import com.lorbero.weblib.data.global.SystemConfig;
import com.lorbero.weblib.data.global.ThumbnailConfig;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.utils.RetrofitUtils;
import com.lorbero.weblib.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GlobalRemoteDataRepository implements GlobalDataSource {
    private static final String TAG = "GlobalRemoteRp";

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static final GlobalRemoteDataRepository INSTANCE = new GlobalRemoteDataRepository();
    /**
     * Replaced with a new CompareTime on each successful getSystemInfo response and on each
     * getModules call; the timestamps it compares are static CompareTime fields, not state of this
     * object.
     */
    private CompareTime compareTime;

    public static GlobalRemoteDataRepository getInstance() {
        return INSTANCE;
    }

    private GlobalRemoteDataRepository() {
    }

    @Override
    public void getSystemInfo(ServerInfo curServerInfo, final GetSystemInfoCallback callback) {

        // The service is requested per call from this server's URL, so each request targets the
        // ServerInfo passed in.
        GlobalApiService apiService =
                RetrofitUtils.createService(GlobalApiService.class, curServerInfo.getServerURL());

        Call<GetSystemVersionResponse> call = apiService.getSystemVersion();

        // enqueue runs the request asynchronously; one of onSuccess or onFailed is called per
        // request, always with curServerInfo passed back.
        call.enqueue(
                new Callback<GetSystemVersionResponse>() {


                    @Override
                    public void onResponse(Call<GetSystemVersionResponse> call,
                                           Response<GetSystemVersionResponse> response) {
                        // isSuccessful covers HTTP 200-299; any other status goes to the else
                        // branch with a generic failure message.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                GetSystemVersionResponse getSystemVersionResponse = response.body();
                                String systemVersion = getSystemVersionResponse.getSystemVersion();
                                // Conversion happens before onSuccess, so the callback receives a
                                // SystemConfig whose module list already starts with the watch
                                // module.
                                SystemConfig systemConfig = MyUtil.convertConfigEntityToSystemConfig(
                                        getSystemVersionResponse.getDefaultConfig());
                                Log.d(TAG, "GetSystemInfo: success.");
                                callback.onSuccess(systemVersion, systemConfig, curServerInfo);

                            } else {
                                Log.e(TAG, "GetSystemInfo: response body is empty. Response: " +
                                        response.toString());
                                callback.onFailed("Failed to get system info. The response body is empty.",
                                        curServerInfo);
                            }
                            // Runs for every 2xx response, including one with an empty body, and
                            // after the callback. The pattern gives a 14-digit stamp of year,
                            // month, day, hour, minute and second, so two calls within the same
                            // second produce equal strings.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式

                            Date date = new Date(System.currentTimeMillis());
                            CompareTime.lasttime = df.format(date);
                            compareTime = new CompareTime();
                            Log.d(TAG, "当前时间： " + CompareTime.currenttime);
                            Log.d(TAG, "上次时间：  " + CompareTime.lasttime);

                            // compare is only invoked when the two stamps differ as strings.
                            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                            }

                        } else {
                            // For a non-2xx status the body is not read and no timestamp is
                            // recorded.
                            Log.e(TAG, "GetSystemInfo: response failed. Response: " +
                                    response.toString());
                            callback.onFailed("Failed to get system info. Request failed.", curServerInfo);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetSystemVersionResponse> call, Throwable t) {
                        // Network or conversion failure; it gets the same message as a non-2xx
                        // response, so only the log tells the two apart.
                        Log.e(TAG, "GetSystemInfo: onFailure called. Throwable: " + t.toString());
                        callback.onFailed("Failed to get system info. Request failed.", curServerInfo);
                    }
                });
    }

    @Override
    public Single<List<Module>> getModules(ServerInfo serverInfo) {
        Log.d(TAG, "当前版本是：" + LoginActivity.systemVersion);
        // Servers reporting a version below 5 use GlobalApiService with no token; version 5 and
        // above use newApiService with the static weiServicePressenter.token, which is read when
        // getModules is called, not when the Single is subscribed.
        if (LoginActivity.systemVersion < 5) {
            // This CompareTime check runs eagerly when getModules is called, before the network
            // request and independent of its outcome.
            compareTime = new CompareTime();
            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
            }
            return MyUtil.getApiService(serverInfo)
                    .getAppModules()
                    .flatMapObservable(
                            response -> {
                                // A non-200 code inside the body becomes an ErrorResponse thrown
                                // from the lambda; RxJava delivers it as the Single's error, so
                                // subscribers must handle onError.
                                if (response.getCode() != 200) {
                                    throw new ErrorResponse(response.getCode(), response.getDetail());
                                }
                                if (response.getAppModules() != null) {
                                    return Observable.fromIterable(response.getAppModules());
                                }
                                // A null module list yields an empty stream, so toList emits an
                                // empty list instead of failing.
                                return Observable.empty();
                            })
                    .map(entity -> MyUtil.convertAppModuleEntityToModule(entity, serverInfo))
                    .toList()
                    .map(
                            modules -> {
                                // add the watch module
                                modules.add(0, Module.WATCH_MODULE);

                                // A successful result therefore always holds at least one element;
                                // for example, two server modules m1 and m2 become [WATCH_MODULE,
                                // m1, m2].
                                return modules;
                            });
        } else {
            compareTime = new CompareTime();
            if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
            }
            // Same pipeline as the legacy branch; only the service interface and the token
            // argument differ.
            return MyUtil.getnewApiService(serverInfo)
                    .getAppModules(weiServicePressenter.token)
                    .flatMapObservable(
                            response -> {
                                if (response.getCode() != 200) {
                                    throw new ErrorResponse(response.getCode(), response.getDetail());
                                }
                                if (response.getAppModules() != null) {
                                    return Observable.fromIterable(response.getAppModules());
                                }
                                return Observable.empty();
                            })
                    .map(entity -> MyUtil.convertAppModuleEntityToModule(entity, serverInfo))
                    .toList()

                    .map(
                            modules -> {
                                // add the watch module
                                modules.add(0, Module.WATCH_MODULE);

                                return modules;
                            });
        }
    }


    /**
     * Static helpers that build service instances and map response entities to domain objects.
     */
    private static class MyUtil {
        static GlobalApiService getApiService(ServerInfo serverInfo) {
            return RetrofitUtils.createService(GlobalApiService.class, serverInfo.getServerURL());
        }

        static newApiService getnewApiService(ServerInfo serverInfo) {
            return RetrofitUtils.createService(newApiService.class, serverInfo.getServerURL());
        }


        /**
         * The module list is a LinkedList, which allows the watch module to be inserted at index
         * 0. A null serviceUrl becomes a Service built from an empty string.
         */
        static SystemConfig convertConfigEntityToSystemConfig(GetSystemVersionResponse.ConfigEntity entity) {
            List<Module> moduleList = convertModuleUrlEntityToModuleList(entity.getModuleUrl());

            // add the watch module
            moduleList.add(0, Module.WATCH_MODULE);

            return new SystemConfig(
                    entity.getCasLoginUrl(),
                    convertThumbnailEntityToThumbnailConfig(entity.getThumbnail()),
                    moduleList,
                    new Service(entity.getServiceUrl() == null ? "" : entity.getServiceUrl().getIms()));
        }

        static ThumbnailConfig convertThumbnailEntityToThumbnailConfig(
                GetSystemVersionResponse.ThumbnailEntity entity) {

            // Arguments are passed positionally, so their order here must follow the
            // ThumbnailConfig constructor's parameter order.
            return new ThumbnailConfig(entity.getThumbnailMaxWidth(), entity.getThumbnailMaxHeight(),
                    entity.getThumbnailMaxLength(), entity.getThumbnailQuality(),
                    entity.getThumbnailDefaultWidth(), entity.getThumbnailDefaultHeight(),
                    entity.getThumbnailMinWidth(), entity.getThumbnailMinHeight(),
                    entity.getThumbnailProportion());
        }

        static List<Module> convertModuleUrlEntityToModuleList(GetSystemVersionResponse.ModuleUrlEntity entity) {
            // Entries are added in portal, lms, ccnl order, and URLs that StringUtil.isEmpty
            // reports as empty are skipped. For example, only portal and ccnl set gives [type 1,
            // type 3], and no URLs gives an empty list.
            List<Module> moduleList = new LinkedList<>();

            // module types: 1 portal, 2 lms, 3 ccnl
            if (!StringUtil.isEmpty(entity.getPortal())) {
                moduleList.add(new Module(1, entity.getPortal()));
            }
            if (!StringUtil.isEmpty(entity.getLms())) {
                moduleList.add(new Module(2, entity.getLms()));
            }
            if (!StringUtil.isEmpty(entity.getCcnl())) {
                moduleList.add(new Module(3, entity.getCcnl()));
            }

            return moduleList;
        }

        static Module convertAppModuleEntityToModule(GetAppModuleResponse.AppModuleEntity entity,
                                                     ServerInfo serverInfo) {
            // The logo URL is plain string concatenation with no separator inserted; for example,
            // server URL "S/" and logo "img/a.png" give "S/img/a.png".
            return new Module(
                    entity.getUrl(),
                    serverInfo.getServerURL() + entity.getLogo(),
                    entity.getName(),
                    entity.getSchema());
        }
    }


}
