/*
 * Declares a Retrofit interface for the shared-resource endpoints under /group. Each method posts
 * form-encoded fields and sends the caller's access token in the Authorization header, except
 * replyShare, which sends only its two fields. Methods returning Call do nothing until the caller
 * executes or enqueues them. The Observable ones send their request on subscription, which needs
 * an RxJava call adapter on the Retrofit instance. Array fields go out as repeated keys, one per
 * element.
 */
package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.DeleteReceivedResponse;
import com.lorbero.weblib.bean.response.DeleteSharedResponse;
import com.lorbero.weblib.bean.response.RecycleResponse;
import com.lorbero.weblib.bean.response.ReplyShareResponse;
import com.lorbero.weblib.bean.response.ShareResourceResponse;
import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.bean.response.resource.CreateDirResponse;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.bean.response.resource.GetTreesResponse;
import com.lorbero.weblib.bean.response.resource.ModifyResourceOrderResponse;
import com.lorbero.weblib.bean.response.resource.MoveResourceResponse;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NewShareResourceService {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. With id {3, 7}, the body carries id=3&id=7 next to groupId and parentId.
     */
    @FormUrlEncoded
    @POST("group/copyResource_v2.action")
    Call<CopyResourceResponse> copyResource(
            @Header("Authorization") String accessToken,
            @Field("groupId") int groupId,
            @Field("parentId") int parentId,
            @Field("id") int[] id
    );

    @FormUrlEncoded
    @POST("/group/createDir_v2.action")
    Call<CreateDirResponse> createDir(
            @Header("Authorization") String accessToken,
            @Field("groupId") int groupId,
            @Field("name") String name,
            @Field("parentId") int parentId
    );

    @FormUrlEncoded
    @POST("/group/deleteReceivedResource_v2.action")
    Call<DeleteReceivedResponse> deleteReceive(
            @Header("Authorization") String accessToken,
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("/group/deleteSharedResource_v3.action")
    Call<DeleteSharedResponse> deleteShare(
            @Header("Authorization") String accessToken,
            @Field("id") String id
    );

    /**
     * Pages through a folder's children: limit is the number of records asked for and start is the
     * record they begin from. With limit 20, the second page is start 20.
     */
    @FormUrlEncoded
    @POST("/group/getResources_v2.action")
    Observable<GetResourcesResponse> getResources(
            @Header("Authorization") String accessToken,
            @Field("parentId") int parentId,
            @Field("limit") int limit,
            @Field("start") int start
    );

    /**
     * Posts to the same endpoint as getResources but leaves out the limit field entirely, so no
     * page size is sent, only the parent and start offset.
     */
    @FormUrlEncoded
    @POST("/group/getResources_v2.action")
    Observable<GetResourcesResponse> getResources_nolimit(
            @Header("Authorization") String accessToken,
            @Field("parentId") int parentId,
            @Field("start") int start

    );

    /**
     * Returns the raw ResponseBody instead of a parsed bean, so the caller reads the thumbnail
     * bytes itself and has to close the body when done.
     */
    @FormUrlEncoded
    @POST("/group/getThumbnail.action")
    Call<ResponseBody> getThumbnail(
            @Header("Authorization") String accessToken,
            @Field("id") int id,
            @Field("width") int width,
            @Field("height") int height,
            @Field("quality") int quality
    );

    /**
     * The two booleans are form-encoded as the strings true or false.
     */
    @FormUrlEncoded
    @POST("/group/trees_v2.action")
    Observable<GetTreesResponse> getTrees(
            @Header("Authorization") String accessToken,
            @Field("categoryId") int categoryId,
            @Field("containAblumCategory") boolean containAblumCategory,
            @Field("containPersonGroup") boolean containPersonGroup
    );

    /**
     * Both arrays go out as repeated fields in element order. For example, ids {5, 9} with orders
     * {1, 0} send id=5&id=9&orders=1&orders=0.
     */
    @FormUrlEncoded
    @POST("/group/modifyResourceOrder.action")
    Call<ModifyResourceOrderResponse> modifyResourceOrder(
            @Header("Authorization") String accessToken,
            @Field("id") int[] id,
            @Field("orders") int[] orders
    );

    @FormUrlEncoded
    @POST("/group/moveResource_v2.action")
    Call<MoveResourceResponse> moveResource(
            @Header("Authorization") String accessToken,
            @Field("groupId") int groupId,
            @Field("parentId") int parentId,
            @Field("id") int[] id
    );

    @FormUrlEncoded
    @POST("/group/recycleResource.action")
    Call<RecycleResponse> recycleResource(
            @Header("Authorization") String accessToken,
            @Field("id") int id
    );

    /**
     * Sends no Authorization header. Like copyResource, its path has no leading slash and so
     * resolves relative to the base URL's path.
     */
    @FormUrlEncoded
    @POST("group/replyShare.action")
    Call<ReplyShareResponse> replyShare(
            @Field("shareId") String shareId,
            @Field("replyContent") String replyContent
    );

    /**
     * memberIds and resourceIds are single strings rather than arrays, so any list of ids must
     * already be joined into one value by the caller.
     */
    @FormUrlEncoded
    @POST("/group/shareResourceToMember_v3.action")
    Call<ShareResourceResponse> shareResource(
            @Header("Authorization") String accessToken,
            @Field("memberName") String memberName,
            @Field("memberIds") String memberIds,
            @Field("resourceIds") String resourceIds,
            @Field("desc") String desc,
            @Field("groupId") int groupId
    );
}
