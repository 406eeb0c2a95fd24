package com.lorbero.weblib.bean.response;

/**
 * 获取头像的回应数据子类。回调只转交整个回应，不读其中的内容。
 */
public class GetProfilePicResponse {
}
