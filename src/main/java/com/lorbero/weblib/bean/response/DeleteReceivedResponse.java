package com.lorbero.weblib.bean.response;

/**
 * 删除接收记录的回应数据子类
 */
public class DeleteReceivedResponse extends BaseResponse {
}
