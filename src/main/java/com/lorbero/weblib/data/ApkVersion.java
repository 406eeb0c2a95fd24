/*
 * Holds an app build's integer code and version string, set directly or parsed from one JSON
 * object.
 */
package com.lorbero.weblib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkVersion {
	private int apkCode;
	private String apkversion;
	
	public int getApkCode() {
		return apkCode;
	}
	public void setApkCode(int apkCode) {
		this.apkCode = apkCode;
	}
	public String getApkversion() {
		return apkversion;
	}
	public void setApkversion(String apkversion) {
		this.apkversion = apkversion;
	}
	
	/**
	 * A missing or unconvertible key throws JSONException, and apkCode may already be overwritten
	 * when reading apkVersion fails.
	 */
	public void parseJSON(String josnStr) throws JSONException{
		JSONObject jsonObj = new JSONObject(josnStr);
		apkCode = jsonObj.getInt("apkCode");
		apkversion = jsonObj.getString("apkVersion");
	}
}
