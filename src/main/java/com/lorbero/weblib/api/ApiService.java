/*
 * Retrofit interface for the web library's server: login and status checks, sharing and receiving
 * resources, browsing and editing the resource tree, and profile pictures. Every method is a POST
 * whose path is joined to the client's base URL, and form-encoded methods send their @Field
 * arguments as the request body. Methods returning Call run only when executed or enqueued, while
 * Observable ones need an RxJava call adapter and run on subscription. No Authorization header
 * appears in these signatures, unlike NewResourceService.
 */
package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.DeleteReceivedResponse;
import com.lorbero.weblib.bean.response.DeleteSharedResponse;
import com.lorbero.weblib.bean.response.GetMyNewReceiveCountResponse;
import com.lorbero.weblib.bean.response.GetMyReceiveResponse;
import com.lorbero.weblib.bean.response.GetMySharedDetailsResponse;
import com.lorbero.weblib.bean.response.GetMySharedResponse;
import com.lorbero.weblib.bean.response.GetProfilePicResponse;
import com.lorbero.weblib.bean.response.LoginAuthResponse;
import com.lorbero.weblib.bean.response.RecycleResponse;
import com.lorbero.weblib.bean.response.ReplyShareResponse;
import com.lorbero.weblib.bean.response.SelectMemberResponse;
import com.lorbero.weblib.bean.response.ShareResourceResponse;
import com.lorbero.weblib.bean.response.UploadProfilePicResponse;
import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.bean.response.resource.CreateDirResponse;
import com.lorbero.weblib.bean.response.resource.GetResourceSizeResponse;
import com.lorbero.weblib.bean.response.resource.GetResourcesResponse;
import com.lorbero.weblib.bean.response.resource.GetTreesResponse;
import com.lorbero.weblib.bean.response.resource.ModifyResourceOrderResponse;
import com.lorbero.weblib.bean.response.resource.MoveResourceResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Paths starting with a slash resolve against the host root of the base URL, while replyShare and
 * copyResource, which lack one, resolve relative to the base URL's path; the two differ only when
 * the base URL has a path.
 */
public interface ApiService {
    // 用户验证
    @FormUrlEncoded
    @POST("/login/authenticate.action")
    Call<LoginAuthResponse> authenticate(@Field("account") String account, @Field("password") String password);

    // 进行用户验证同步
    @POST("/user/status_v2.action")
    Call<ResponseBody> getStatus();

    // 进行服务器状态同步
    @POST("/user/alive.action")
    Call<ResponseBody> getServerStatus();


    /**
     * Posts the credentials under the field names username and password, whereas authenticate uses
     * account and password, and hands back the raw body for the caller to parse.
     */
    @FormUrlEncoded
    @POST("/lms/htmlLogin")
    Call<ResponseBody> htmlLogin(@Field("username") String username, @Field("password") String password);

    /**
     * The member id goes as a string form field, unlike the int memberId used by the sharing
     * queries.
     */
    @FormUrlEncoded
    @POST("/login/selectMember.action")
    Call<SelectMemberResponse> selectMember(@Field("memberId") String memberId);

    // 获取共享
    @FormUrlEncoded
    @POST("/group/getMyShared.action")
    Call<GetMySharedResponse> getMySharedResources(@Field("memberId") int memberId,
                                                   @Field("start") int start, @Field("limit") int limit);

    /**
     * Boolean fields are written as the text true or false; shareId picks one share, and
     * onlyResponse is sent as given for the server to act on.
     */
    @FormUrlEncoded
    @POST("/group/getMySharedDetails.action")
    Call<GetMySharedDetailsResponse> getMySharedDetailsResources(@Field("onlyResponse") boolean onlyResponse,
                                                                 @Field("shareId") int shareId);

    // 获取我收到的资源
    @FormUrlEncoded
    @POST("/group/getMyReceive.action")
    Call<GetMyReceiveResponse> getMyReceiveResources(@Field("memberId") int memberId,
                                                     @Field("start") int start, @Field("limit") int limit);

    // 获取我的新资源数量
    @POST("/group/getMyNewReceiveCount.action")
    Call<GetMyNewReceiveCountResponse> getMyNewReceiveCount();

    // 批量删除分享
    @FormUrlEncoded
    @POST("/group/deleteSharedResource_v3.action")
    Call<DeleteSharedResponse> deleteShare(@Field("id") String shareIds);

    // 批量删除接收
    @FormUrlEncoded
    @POST("/group/deleteReceivedResource_v2.action")
    Call<DeleteReceivedResponse> deleteReceive(@Field("id") String receiveIDs);

    //回复分享
    @FormUrlEncoded
    @POST("group/replyShare.action")
    Call<ReplyShareResponse> replyShare(@Field("shareId") String shareId, @Field("replyContent") String replyContent);

    //分享资源
    @FormUrlEncoded
    @POST("/group/shareResourceToMember_v3.action")
    Call<ShareResourceResponse> shareResource(@Field("memberName") String memberName,
                                              @Field("memberIds") String memberIds, @Field("resourceIds") String resourceIds,
                                              @Field("desc") String desc, @Field("groupId") int groupId);

    // 获取资源可用空间大小
    @FormUrlEncoded
    @POST("/group/getResourceSize.action")
    Call<GetResourceSizeResponse> getResourceSize(@Field("groupId") int groupId);

    // 通过RxJava获取资源库文件树
    @FormUrlEncoded
    @POST("/group/trees_v2.action")
    Observable<GetTreesResponse> getTrees(@Field("categoryId") int categoryId, @Field("containAblumCategory") boolean containAblumCategory,
                                          @Field("containPersonGroup") boolean containPersonGroup);

    // 获取资源列表（参数包括起始位置和相关id）
    @FormUrlEncoded
    @POST("/group/getResources_v2.action")
    Observable<GetResourcesResponse> getResources(@Field("parentId") int parentId, @Field("limit") int limit, @Field("start") int start);

    /**
     * Hits the same endpoint as getResources but sends no limit field at all, so page size is left
     * to the server; only parentId and start are posted.
     */
    @FormUrlEncoded
    @POST("/group/getResources_v2.action")
    Observable<GetResourcesResponse> getResources_nolimit(@Field("parentId") int parentId, @Field("start") int start);

    // 创建文件夹
    @FormUrlEncoded
    @POST("/group/createDir_v2.action")
    Call<CreateDirResponse> createDir(@Field("groupId") int groupId, @Field("name") String name,
                                      @Field("parentId") int parentId);

    // 在资源库内复制资源
    @FormUrlEncoded
    @POST("group/copyResource_v2.action")
    Call<CopyResourceResponse> copyResource(@Field("groupId") int groupId, @Field("parentId") int parentId, @Field("id") int[] id);

    // 在资源库内移动资源
    @FormUrlEncoded
    @POST("/group/moveResource_v2.action")
    Call<MoveResourceResponse> moveResource(@Field("groupId") int groupId, @Field("parentId") int parentId, @Field("id") int[] id);

    // 将资源放入回收站
    @FormUrlEncoded
    @POST("/group/recycleResource.action")
    Call<RecycleResponse> recycleResource(@Field("id") int resourceId);

    // 更改资源排列顺序
    @FormUrlEncoded
    @POST("/group/modifyResourceOrder.action")
    Call<ModifyResourceOrderResponse> modifyResourceOrder(@Field("id") int[] id, @Field("orders") int[] orders);

    // 用户修改信息时修改密码
    @FormUrlEncoded
    @POST("/user/modifyPassword_v2.action")
    Call<ResponseBody> edituserpw(@Field("password") String password, @Field("newPassword") String newPassword);

    // 获取缩略图（通过Call方式）
    @FormUrlEncoded
    @POST("/group/getThumbnail.action")
    Call<ResponseBody> getThumbnail(@Field("id") int id, @Field("width") int width,
                                    @Field("height") int height, @Field("quality") int quality);

    /**
     * Multipart request in which each element of parts becomes one part of the body, so callers
     * build the file and any text parts themselves; the Observable sends the request only once
     * subscribed.
     */
    @Multipart
    @POST("/user/uploadProfilePic.action")
    Observable<UploadProfilePicResponse> uploadProfilePicResources(@Part List<MultipartBody.Part> parts);

    /**
     * Sends the account string as a form field and parses the reply into GetProfilePicResponse
     * through the client's converter.
     */
    @FormUrlEncoded
    @POST("/user/getProfilePic.action")
    Call<GetProfilePicResponse> getProfilePicResources(@Field("account") String account);
}
