/*
 * Retrofit interface for resource management and sharing in which every call carries the caller's
 * token in an Authorization header, passed as the first argument. Tree browsing, listing, folder
 * creation, rename, copy, move, recycle, thumbnails and reordering return RxJava Single values
 * that emit one parsed response; upload returns an Observable; download, image fetch, size and the
 * sharing calls return Call. Array parameters such as id and orders are sent by Retrofit as one
 * form field per element, so ids [3, 7] post id=3 and id=7.
 */
package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.DeleteReceivedResponse;
import com.lorbero.weblib.bean.response.DeleteSharedResponse;
import com.lorbero.weblib.bean.response.GetMyNewReceiveCountResponse;
import com.lorbero.weblib.bean.response.GetMyReceiveResponse;
import com.lorbero.weblib.bean.response.GetMySharedDetailsResponse;
import com.lorbero.weblib.bean.response.GetMySharedResponse;
import com.lorbero.weblib.bean.response.ReplyShareResponse;
import com.lorbero.weblib.bean.response.ShareResourceResponse;
import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.bean.response.resource.CreateDirResponse;
import com.lorbero.weblib.bean.response.resource.GetResourceSizeResponse;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.bean.response.resource.GetThumbnailResponse;
import com.lorbero.weblib.bean.response.resource.GetTreesResponse;
import com.lorbero.weblib.bean.response.resource.ModifyResourceOrderResponse;
import com.lorbero.weblib.bean.response.resource.ModifyResourceResponse;
import com.lorbero.weblib.bean.response.resource.MoveResourceResponse;
import com.lorbero.weblib.bean.response.resource.RecycleResourceResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * downloadResource is a streaming GET: the body is not buffered, so the caller must read and close
 * it. The resource id goes in the query string and the range string in a Range header, which
 * Retrofit omits when null; a value such as bytes=1024- asks for everything from byte 1024 on.
 * getImage ignores the base path and requests the full url given, still with the Authorization
 * header. copyResource and replyShare, whose paths lack a leading slash, resolve relative to the
 * base URL's path rather than the host root.
 */
public interface NewResourceService {
    /*************************************
     * ******* Resource Management ******
     ************************************/
    // 获取资源文件树
    @FormUrlEncoded
    @POST("/group/trees_v2.action")
    Single<GetTreesResponse> getTrees(@Header("Authorization") String ssoId,
            @Field("categoryId") int categoryId, @Field("containAblumCategory") boolean containAblumCategory,
            @Field("containPersonGroup") boolean containPersonGroup);

    // 获取资源列表（参数包括起始位置和相关id）
    @FormUrlEncoded
    @POST("/group/getResources_v2.action")
    Single<GetResourcesResponse> getResources(@Header("Authorization") String ssoId,
            @Field("parentId") int parentId, @Field("limit") int limit, @Field("start") int start);

    // 创建文件夹
    @FormUrlEncoded
    @POST("/group/createDir_v2.action")
    Single<CreateDirResponse> createDir(@Header("Authorization") String ssoId,
            @Field("groupId") int groupId, @Field("name") String name,
            @Field("parentId") int parentId);

    // 修改文件名称
    @FormUrlEncoded
    @POST("/group/modifyResource_v2.action")
    Single<ModifyResourceResponse> modifyResource(@Header("Authorization") String ssoId,
                                                  @Field("id") int id, @Field("name") String name,
                                                  @Field("desc") String desc);

    // 在资源库内复制资源
    @FormUrlEncoded
    @POST("group/copyResource_v2.action")
    Single<CopyResourceResponse> copyResource(@Header("Authorization") String ssoId,
                                              @Field("groupId") int groupId, @Field("parentId") int parentId,
                                              @Field("id") int[] id);


    // 在资源库内移动资源
    @FormUrlEncoded
    @POST("/group/moveResource_v2.action")
    Single<MoveResourceResponse> moveResource(@Header("Authorization") String ssoId,
                                              @Field("groupId") int groupId, @Field("parentId") int parentId,
                                              @Field("id") int[] id);

    // 将资源放入回收站
    @FormUrlEncoded
    @POST("/group/recycleResource.action")
    Single<RecycleResourceResponse> recycleResource(@Header("Authorization") String ssoId,
                                                    @Field("id") int id);

    // 上传文件
    @Multipart
    @POST("/group/uploadResource_v2.action")
    Observable<ResponseBody> uploadResource(@Header("Authorization") String ssoId,
                                            @Part List<MultipartBody.Part> params);

    // 下载文件
    @Streaming
    @GET("/group/downloadResource_v2.action")
    Call<ResponseBody> downloadResource(@Header("Authorization") String ssoId,
            @Query("id") int resourceId, @Header("Range") String range);

    // 获取缩略图
    @FormUrlEncoded
    @POST("/group/getThumbnail.action")
    Single<GetThumbnailResponse[]> getThumbnail(@Header("Authorization") String ssoId,
            @Field("id") int[] id, @Field("width") int width,
            @Field("height") int height, @Field("quality") int quality);

    // 根据url获取缩略图
    @GET
    Call<ResponseBody> getImage(@Header("Authorization") String ssoId, @Url String url);

    // 更改资源排列顺序
    @FormUrlEncoded
    @POST("/group/modifyResourceOrder.action")
    Single<ModifyResourceOrderResponse> modifyResourceOrder(@Header("Authorization") String ssoId,
                                                            @Field("id") int[] id,
                                                            @Field("orders") int[] orders);

    // 获取资源可用空间大小
    @FormUrlEncoded
    @POST("/group/getResourceSize.action")
    Call<GetResourceSizeResponse> getResourceSize(@Header("Authorization") String ssoId,
            @Field("groupId") int groupId);

    /*************************************
     * ******* Resource Sharing ******
     ************************************/
    //分享资源
    @FormUrlEncoded
    @POST("/group/shareResourceToMember_v3.action")
    Call<ShareResourceResponse> shareResource(@Header("Authorization") String ssoId,
            @Field("memberName") String memberName, @Field("memberIds") String memberIds,
            @Field("resourceIds") String resourceIds, @Field("desc") String desc,
            @Field("groupId") int groupId);

    // 获取共享
    @FormUrlEncoded
    @POST("/group/getMyShared.action")
    Call<GetMySharedResponse> getMySharedResources(@Header("Authorization") String ssoId,
            @Field("memberId") int memberId, @Field("start") int start, @Field("limit") int limit);

    /**
     * The sharing methods match those in ApiService with the token header added in front. Several
     * share or receive ids travel in a single String id field, so the caller must combine them
     * into that one string, unlike the int arrays used for copy and move. getMySharedResources and
     * getMyReceiveResources post start and limit as given for the server to page by, and
     * getMyNewReceiveCount posts no body fields.
     */
    @FormUrlEncoded
    @POST("/group/getMySharedDetails.action")
    Call<GetMySharedDetailsResponse> getMySharedDetailsResources(@Header("Authorization") String ssoId,
            @Field("onlyResponse") boolean onlyResponse, @Field("shareId") int shareId);

    // 获取我收到的资源
    @FormUrlEncoded
    @POST("/group/getMyReceive.action")
    Call<GetMyReceiveResponse> getMyReceiveResources(@Header("Authorization") String ssoId,
            @Field("memberId") int memberId, @Field("start") int start, @Field("limit") int limit);

    // 获取我的新资源数量
    @POST("/group/getMyNewReceiveCount.action")
    Call<GetMyNewReceiveCountResponse> getMyNewReceiveCount(@Header("Authorization") String ssoId);

    // 批量删除分享
    @FormUrlEncoded
    @POST("/group/deleteSharedResource_v3.action")
    Call<DeleteSharedResponse> deleteShare(@Header("Authorization") String ssoId,
            @Field("id") String shareIds);

    // 批量删除接收
    @FormUrlEncoded
    @POST("/group/deleteReceivedResource_v2.action")
    Call<DeleteReceivedResponse> deleteReceive(@Header("Authorization") String ssoId,
            @Field("id") String receiveIDs);

    //回复分享
    @FormUrlEncoded
    @POST("group/replyShare.action")
    Call<ReplyShareResponse> replyShare(@Header("Authorization") String ssoId,
            @Field("shareId") String shareId, @Field("replyContent") String replyContent);
}
