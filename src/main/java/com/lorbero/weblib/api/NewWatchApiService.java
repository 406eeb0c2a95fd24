/*
 * Declares token-authenticated Retrofit calls that list, add and remove a user's watches and look
 * up the watch for a group. Each returns an RxJava Single, which sends the request on subscription
 * and emits one parsed response or an error.
 */
package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.watch.AddWatchResponse;
import com.lorbero.weblib.bean.response.watch.DeleteWatchResponse;
import com.lorbero.weblib.bean.response.watch.GetWatchIdResponse;
import com.lorbero.weblib.bean.response.watch.GetWatchesResponse;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NewWatchApiService {

    @POST("/user/getWatches_v2.action")
    Single<GetWatchesResponse> getWatches(@Header("Authorization") String accessToken);


    @FormUrlEncoded
    @POST("/user/addWatch_v2.action")
    Single<AddWatchResponse> addWatch(
            @Header("Authorization") String accessToken,
            @Field("id") int id,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST("/user/deleteWatch_v2.action")
    Single<DeleteWatchResponse> deleteWatch(
            @Header("Authorization") String accessToken,
            @Field("id") int id,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST("/user/getWatchByGroup_v2.action")
    Single<GetWatchIdResponse> getWatchIdByGroupId(
            @Header("Authorization") String accessToken,
            @Field("groupId") int groupId
    );

}
