/*
 * One thumbnail record on top of BaseResponse: the resource id as an int and its thumbnail URL as
 * a string.
 */
package com.lorbero.weblib.bean.response.resource;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 一个资源的缩略图信息；服务器按请求的资源返回这样的数组，每项都带 code。
 */
public class GetThumbnailResponse extends BaseResponse {

    private int id;
    private String thumbUrl;

    public int getId() {
        return id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
