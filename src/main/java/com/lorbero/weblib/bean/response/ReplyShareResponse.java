/*
 * Holds the ok and detail strings of a reply-to-share response, and each setter stores its
 * argument unchanged.
 */
package com.lorbero.weblib.bean.response;

/**
 * 回复授权的回应数据子类
 */

public class ReplyShareResponse {

    private String ok;
    private String detail;

    //Getters and Setters

    public String getDetail() {return detail;}
    public void setDetail(String postback_id) {this.detail = postback_id;}

    public String getOk() {return ok;}
    public void setOk(String status) {this.ok = status;}
}
