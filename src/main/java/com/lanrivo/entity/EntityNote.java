/*
 * Gson-mapped note record tying a curriculum id to a user's id, names and head image, with
 * creation time, an int CType and the CMagTxt text.
 */
package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

public class EntityNote {
    @SerializedName("CID") public int cid;
    @SerializedName("CurriculumInfo_CID") public int curriculumInfo_CID;
    @SerializedName("UserInfo_UID") public int userInfo_UID;
    @SerializedName("UserInfo_ULoginName") public String userInfo_ULoginName;
    @SerializedName("UserInfo_UName") public String userInfo_UName;
    @SerializedName("UserInfo_UHeadImage") public String userInfo_UHeadImage;
    @SerializedName("CrTime") public String crTime;
    /**
     * CType is an int, so a missing key reads 0.
     */
    @SerializedName("CType") public int cType;
    @SerializedName("CMagTxt") public String cMagTxt;
}
