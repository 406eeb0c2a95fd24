package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.GetProfilePicResponse;
import com.lorbero.weblib.bean.response.UploadProfilePicResponse;
import com.lorbero.weblib.bean.response.contact.GetAccountsResponse;
import com.lorbero.weblib.bean.response.contact.GetContactTreeResponse;
import com.lorbero.weblib.bean.response.contact.GetMyRecentContactsResponse;
import com.lorbero.weblib.bean.response.global.GetAppModuleResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The ApiService, ContactApiService and GlobalApiService calls for system version 5 and above:
 * same paths and fields, with the token sent first as the Authorization header.
 */
public interface newApiService {
    // 用户修改信息时修改密码
    @FormUrlEncoded
    @POST("/user/modifyPassword_v2.action")
    Call<ResponseBody> edituserpw(@Header("Authorization") String ssoId,
            @Field("password") String password, @Field("newPassword") String newPassword);

    // 获取个人联系人库根目录
    @POST("/user/getAccounts_v2.action")
    Call<GetAccountsResponse> getAccounts(@Header("Authorization") String ssoId);

    // 获取应用模块
    @POST("/global/getAllAppModule.action")
    Single<GetAppModuleResponse> getAppModules(@Header("Authorization") String ssoId);

    // 获取个人联系人库接口
    @FormUrlEncoded
    @POST("/user/getMyContactTree.action")
    Call<GetContactTreeResponse> getContactTree(@Header("Authorization") String ssoId,
            @Field("id") String id, @Field("folderOnly") boolean folderOnly,
            @Field("withoutLeaf") boolean withoutLeaf);

    //获取最近联系人历史
    @POST("/group/getRecentContacts.action")
    Call<GetMyRecentContactsResponse> getMyRecentContacts(@Header("Authorization") String ssoId);

    // 获取头像
    @FormUrlEncoded
    @POST("/user/getProfilePic.action")
    Call<GetProfilePicResponse> getProfilePicResources(@Header("Authorization") String ssoId,
            @Field("account") String account);

    // 上传头像
    @Multipart
    @POST("/user/uploadProfilePic.action")
    Observable<UploadProfilePicResponse> uploadProfilePicResources(@Header("Authorization") String ssoId,
            @Part List<MultipartBody.Part> parts);
}
