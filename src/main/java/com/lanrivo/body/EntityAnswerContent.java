/*
 * Holds one answer record as Gson reads it, mapping each capitalised JSON key such as "AContent"
 * or "UserInfo_UName" onto a lower-camel field; "AContent" is parsed into a nested AQModel object
 * rather than kept as text.
 */
package com.lanrivo.body;

import com.google.gson.annotations.SerializedName;
import com.lanrivo.entity.AQModel;

public class EntityAnswerContent {


    @SerializedName("AContent")
    public AQModel aContent;
    @SerializedName("ATitle")
    public String aTitle;
    @SerializedName("AType")
    public int aType;
    @SerializedName("AID")
    public int aid;
    /**
     * The creation time is kept as the raw string from the response and is not parsed into a date.
     */
    @SerializedName("CrTime")
    public String crTime;
    @SerializedName("QuestionInfo_QID")
    public int questionInfo_QID;
    @SerializedName("UserInfo_UHeadImage")
    public String userInfo_UHeadImage;
    @SerializedName("UserInfo_UID")
    public int userInfo_UID;
    @SerializedName("UserInfo_ULoginName")
    public String userInfo_ULoginName;
    @SerializedName("UserInfo_UName")
    public String userInfo_UName;

}
