package com.lorbero.weblib.bean.response.resource;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 复制资源的回应数据子类
 */
public class CopyResourceResponse extends BaseResponse {
}
