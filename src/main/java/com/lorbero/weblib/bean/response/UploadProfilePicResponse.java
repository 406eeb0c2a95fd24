/*
 * Carries only the uploaded portrait's url and does not extend BaseResponse.
 */
package com.lorbero.weblib.bean.response;

/**
 * 上传头像的回应数据子类；url 是新头像相对服务器地址的路径。
 */
public class UploadProfilePicResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
