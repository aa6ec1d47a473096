package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped question record with two sets of user fields, prefixed Q and T, plus creation time,
 * CQCount, studio id, QPrice and IsShow.
 */
public class EntityWenDa {
    @SerializedName("QID") public int qId;
    @SerializedName("QTitle") public String qTitle;
    @SerializedName("QContent") public String qContent;
    @SerializedName("QUserInfo_UID") public int qUserInfo_UID;
    @SerializedName("QUserInfo_ULoginName") public String qUserInfo_ULoginName;
    @SerializedName("QUserInfo_UName") public String qUserInfo_UName;
    @SerializedName("QUserInfo_UHeadImage") public String qUserInfo_UHeadImage;
    @SerializedName("TUserInfo_UID") public int tUserInfo_UID;
    @SerializedName("TUserInfo_ULoginName") public String tUserInfo_ULoginName;
    @SerializedName("TUserInfo_UName") public String tUserInfo_UName;
    @SerializedName("TUserInfo_UHeadImage") public String tUserInfo_UHeadImage;
    @SerializedName("CrTime") public String crTime;
    @SerializedName("CQCount") public int cQCount;
    @SerializedName("StudioInfo_SID") public int studioInfo_SID;
    /**
     * QPrice is a double, so an amount such as 0.1 is stored inexactly, and a missing key leaves
     * 0.0.
     */
    @SerializedName("QPrice") public double qPrice;
    /**
     * IsShow is an int flag rather than a boolean, and a missing key reads 0.
     */
    @SerializedName("IsShow") public int isShow;

}
