package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.resource.CopyResourceResponse;
import com.lorbero.weblib.bean.response.resource.CreateDirResponse;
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

public interface ResourceApiService {

    /**
     * 创建协同组目录
     *
     * @param groupId          目录所属协同组 id
     * @param name             待创建的目录名称 name
     * @param parentCategoryId 待创建目录所属父级目录 id
     */
    @FormUrlEncoded
    @POST("/group/createDir_v2.action")
    Single<CreateDirResponse> createDir(
            @Field("groupId") int groupId,
            @Field("name") String name,
            @Field("parentId") int parentCategoryId);


    /**
     * 分页获取目录下资源
     *
     * @param parentCategoryId 父级目录 id
     * @param limit            request ${limit} records.
     * @param start            request records start from.
     */
    @FormUrlEncoded
    @POST("/group/getResources_v2.action")
    Single<GetResourcesResponse> getResources(
            @Field("parentId") int parentCategoryId,
            @Field("limit") int limit,
            @Field("start") int start);


    /**
     * 修改协同组资源
     *
     * @param resourceId 待修改的资源 id
     * @param name       修改后的资源名称
     * @param desc       修改后的资源描述
     */
    @FormUrlEncoded
    @POST("/group/modifyResource_v2.action")
    Single<ModifyResourceResponse> modifyResource(
            @Field("id") int resourceId,
            @Field("name") String name,
            @Field("desc") String desc
    );

    /**
     * 移动资源至垃圾箱
     *
     * @param id 资源 id
     */
    @FormUrlEncoded
    @POST("/group/recycleResource.action")
    Single<RecycleResourceResponse> recycleResource(
            @Field("id") int id
    );

    /**
     * 移动协同组资源的位置
     *
     * @param groupId          待移动目录所属的 协同组 id
     * @param parentCategoryId 移动至的目录 id
     * @param id               待移动的资源 id，可移动多个资源
     */
    @FormUrlEncoded
    @POST("/group/moveResource_v2.action")
    Single<MoveResourceResponse> moveResource(
            @Field("groupId") int groupId,
            @Field("parentId") int parentCategoryId,
            @Field("id") int[] id
    );

    /**
     * 复制协同组资源
     *
     * @param groupId          待复制资源所属的 协同组 id
     * @param parentCategoryId 复制到某目录下的 id
     * @param id               待复制资源的 id，可复制多个
     */
    @FormUrlEncoded
    @POST("group/copyResource_v2.action")
    Single<CopyResourceResponse> copyResource(
            @Field("groupId") int groupId,
            @Field("parentId") int parentCategoryId,
            @Field("id") int[] id
    );

    /**
     * 重新排列协同组资源
     *
     * @param id     待排列的资源 id ，可同时排列多个资源
     * @param orders 各资源对应的新顺序
     */
    @FormUrlEncoded
    @POST("/group/modifyResourceOrder.action")
    Single<ModifyResourceOrderResponse> modifyResourceOrder(
            @Field("id") int[] id,
            @Field("orders") int[] orders);

    /**
     * 查询用户的协同组目录树
     *
     * @param categoryId           图书馆、协同组最高级目录的 id
     * @param containAblumCategory 是否包含专辑分类
     * @param containPersonGroup   是否包含个人资源
     */
    @FormUrlEncoded
    @POST("/group/trees_v2.action")
    Single<GetTreesResponse> getTrees(
            @Field("categoryId") int categoryId,
            @Field("containAblumCategory") boolean containAblumCategory,
            @Field("containPersonGroup") boolean containPersonGroup
    );

    /**
     * 下载单个资源
     *
     * @param resourceId 资源 id
     * @param range      HTTP Range 请求头
     */
    @GET("/group/downloadResource_v2")
    @Streaming
    Call<ResponseBody> downloadResource(
            @Query("id") int resourceId,
            @Header("Range") String range
    );





    /**
     * 下载 apk
     */
    @GET("/group/downloadApk")
    @Streaming
    Call<ResponseBody> downloadApkResource(
            @Query("type") String type,
            @Query("title") String title
    );


    /**
     * 提交资源信息以及上传文件
     */
    @Multipart
    @POST("/group/uploadResource_v2.action")
    Observable<ResponseBody> uploadResource(@Part List<MultipartBody.Part> partMap);


    /**
     * 提交批量申请至资源列表的缩略图请求
     *
     * @param idList  资源的 id 列表
     * @param width   请求缩略图的长度
     * @param height  请求缩略图的高度
     * @param quality 请求缩略图的质量(压缩比)
     * @return 对应的缩略图资源对象列表
     */
    @FormUrlEncoded
    @POST("/group/getThumbnail.action")
    Single<GetThumbnailResponse[]> getThumbnail(
            @Field("id") int[] idList,
            @Field("width") int width,
            @Field("height") int height,
            @Field("quality") int quality);


}
