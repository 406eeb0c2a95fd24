/*
 * Declares the same four watch endpoints as the token-taking variant, but no method has an
 * Authorization parameter, so callers pass only ids, type or groupId. Each call returns a Single
 * that emits one parsed response or an error.
 */
package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.watch.AddWatchResponse;
import com.lorbero.weblib.bean.response.watch.DeleteWatchResponse;
import com.lorbero.weblib.bean.response.watch.GetWatchIdResponse;
import com.lorbero.weblib.bean.response.watch.GetWatchesResponse;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WatchApiService {

    @POST("/user/getWatches_v2.action")
    Single<GetWatchesResponse> getWatches();


    /**
     * addWatch and deleteWatch send identical id and type fields and differ only in their path.
     */
    @FormUrlEncoded
    @POST("/user/addWatch_v2.action")
    Single<AddWatchResponse> addWatch(
            @Field("id") int id,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST("/user/deleteWatch_v2.action")
    Single<DeleteWatchResponse> deleteWatch(
            @Field("id") int id,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST("/user/getWatchByGroup_v2.action")
    Single<GetWatchIdResponse> getWatchIdByGroupId(
            @Field("groupId") int groupId
    );

}
