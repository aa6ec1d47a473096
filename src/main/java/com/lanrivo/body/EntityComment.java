/*
 * Maps one comment record from JSON through SerializedName. "CID" is read as a string while "CQID"
 * and "UserInfo_UID" are ints, and Gson leaves those ints at 0 when their keys are missing.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;

public class EntityComment {


    @SerializedName("CID")
    public String cid;
    @SerializedName("CContent")
    public String cContent;
    @SerializedName("CrTime")
    public String crTime;
    @SerializedName("UserInfo_ULoginName")
    public String userInfo_ULoginName;
    @SerializedName("UserInfo_UName")
    public String userInfo_UName;
    @SerializedName("UserInfo_UHeadImage")
    public String userInfo_UHeadImage;
    @SerializedName("CQID")
    public int cQID;
    @SerializedName("UserInfo_UID")
    public int userInfo_UID;
    @SerializedName("Comment")
    public String comment;

}
