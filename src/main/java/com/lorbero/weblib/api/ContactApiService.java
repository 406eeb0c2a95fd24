/*
 * Retrofit endpoints for contacts: recent contacts, the personal contact tree and the root
 * accounts list, each a POST returning a Call that the caller must execute or enqueue.
 */
package com.lorbero.weblib.api;

import com.lorbero.weblib.bean.response.contact.GetAccountsResponse;
import com.lorbero.weblib.bean.response.contact.GetContactTreeResponse;
import com.lorbero.weblib.bean.response.contact.GetMyRecentContactsResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Only getContactTree is form-encoded; the other two post with no body fields.
 */
public interface ContactApiService {
    //获取最近联系人历史
    @POST("/group/getRecentContacts.action")
    Call<GetMyRecentContactsResponse> getMyRecentContacts();

    // 获取个人联系人库接口
    @FormUrlEncoded
    @POST("/user/getMyContactTree.action")
    Call<GetContactTreeResponse> getContactTree(@Field("id") String id, @Field("folderOnly") boolean folderOnly, @Field("withoutLeaf") boolean withoutLeaf);

    // 获取个人联系人库根目录
    @POST("/user/getAccounts_v2.action")
    Call<GetAccountsResponse> getAccounts();

}
