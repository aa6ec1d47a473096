/*
 * Holds nine String fields for one ask record, among them several id fields, a user name, a head
 * image link, CrTime, AskTypeText and MIMEType, each behind a getter and setter. Every value, ids
 * and times included, is kept as text, so callers convert it themselves.
 */
package com.lanrivo.entity;

public class AskModelInfo {

	private String ATQTID;
	private String AQID;
	private String UserInfo_UID;
	private String UNeNameOrUName;
	private String HeadImageUrl;
	private String CrTime;
	private String AQToModel;
	private String AskTypeText;
	private String MIMEType;
	public String getATQTID() {
		return ATQTID;
	}
	/**
	 * Parameter names start lowercase while the fields are capitalised, so the assignment needs no
	 * this qualifier.
	 */
	public void setATQTID(String aTQTID) {
		ATQTID = aTQTID;
	}
	public String getAQID() {
		return AQID;
	}
	public void setAQID(String aQID) {
		AQID = aQID;
	}
	public String getUserInfo_UID() {
		return UserInfo_UID;
	}
	public void setUserInfo_UID(String userInfo_UID) {
		UserInfo_UID = userInfo_UID;
	}
	public String getUNeNameOrUName() {
		return UNeNameOrUName;
	}
	public void setUNeNameOrUName(String uNeNameOrUName) {
		UNeNameOrUName = uNeNameOrUName;
	}
	public String getHeadImageUrl() {
		return HeadImageUrl;
	}
	public void setHeadImageUrl(String headImageUrl) {
		HeadImageUrl = headImageUrl;
	}
	public String getCrTime() {
		return CrTime;
	}
	public void setCrTime(String crTime) {
		CrTime = crTime;
	}
	public String getAskTypeText() {
		return AskTypeText;
	}
	public void setAskTypeText(String askTypeText) {
		AskTypeText = askTypeText;
	}
	public String getMIMEType() {
		return MIMEType;
	}
	public void setMIMEType(String mIMEType) {
		MIMEType = mIMEType;
	}
	public String getAQToModel() {
		return AQToModel;
	}
	public void setAQToModel(String aQToModel) {
		AQToModel = aQToModel;
	}
	@Override
	public String toString() {
		// Fields print in declaration order, and a null field prints as the word null, so with
		// only AQID set to 7 the result begins AskModelInfo [ATQTID=null, AQID=7,
		// UserInfo_UID=null.
		return "AskModelInfo [ATQTID=" + ATQTID + ", AQID=" + AQID + ", UserInfo_UID=" + UserInfo_UID
				+ ", UNeNameOrUName=" + UNeNameOrUName + ", HeadImageUrl=" + HeadImageUrl + ", CrTime=" + CrTime
				+ ", AQToModel=" + AQToModel + ", AskTypeText=" + AskTypeText + ", MIMEType=" + MIMEType + "]";
	}
	
	
	
	
}
