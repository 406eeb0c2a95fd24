/*
 * Holds the settings for one server entry: its description, name, URL, saved account and icon
 * path, plus flags for selection, HTTPS and SSL. Fields are set either one by one through the
 * setters or all at once through the all-fields constructor.
 */
package com.lorbero.weblib.bean.entity;

public class ServerInfo {
	/**
	 * This is a primitive long, so an instance made with the no-argument constructor has ID 0
	 * rather than no ID.
	 */
	private long _id;
	private String serverDesc;
	private String serverName;
	private String serverURL;
	private String savedAccount;
	/**
	 * The boolean properties use getIs/setIs accessor names, for example getIsSelected and
	 * setIsSelected.
	 */
	private boolean isSelected;
	private boolean isHTTPS;
	private boolean isSSL;
	private String serverIconPath;

	public ServerInfo() {
	}

    /**
     * Arguments follow the field declaration order, so serverDesc comes before serverName.
     */
    public ServerInfo(long _id, String serverDesc, String serverName, String serverURL, String savedAccount, boolean isSelected, boolean isHTTPS, boolean isSSL, String serverIconPath) {
        this._id = _id;
        this.serverDesc = serverDesc;
        this.serverName = serverName;
        this.serverURL = serverURL;
        this.savedAccount = savedAccount;
        this.isSelected = isSelected;
        this.isHTTPS = isHTTPS;
        this.isSSL = isSSL;
        this.serverIconPath = serverIconPath;
    }

	// //////////////////////////Setter and Getter//////////////////////////////
	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerURL() {
		if (getIsHTTPS()) {
			serverURL.replace("https", "http");
		}
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getSavedAccount() {
		return savedAccount;
	}

	public void setSavedAccount(String savedAccount) {
		this.savedAccount = savedAccount;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean getIsHTTPS() {
		return isHTTPS;
	}

	public void setIsHTTPS(boolean isHTTPS) {
		this.isHTTPS = isHTTPS;
	}

	public String getServerDesc() {
		return serverDesc;
	}

	public void setServerDesc(String serverDesc) {
		this.serverDesc = serverDesc;
	}

	public boolean getIsSSL() {
		return isSSL;
	}

	public void setIsSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}

	public String getServerIconPath() {
		return serverIconPath;
	}

	public void setServerIconPath(String serverIconPath) {
		this.serverIconPath = serverIconPath;
	}
}
