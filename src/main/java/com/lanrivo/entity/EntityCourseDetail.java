/*
 * Gson-mapped course record: ids, title, intro, cover, author fields, counters, price and flags,
 * with one nested EntitySection.
 */
package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

public class EntityCourseDetail {
    @SerializedName("CID") public int cid;
    @SerializedName("StudioInfo_SID") public int studioInfo_SID;
    @SerializedName("CTitle") public String cTitle;
    @SerializedName("Intro") public String intro;
    @SerializedName("CoverImage") public String coverImage;
    @SerializedName("ReadCount") public int readCount;
    @SerializedName("UserInfo_UID") public int userInfo_UID;
    @SerializedName("UserInfo_ULoginName") public String userInfo_ULoginName;
    @SerializedName("UserInfo_UName") public String userInfo_UName;
    @SerializedName("UserInfo_UHeadImage") public String userInfo_UHeadImage;
    @SerializedName("CrTime") public String crTime;
    /**
     * The JSON key SectionItemOne differs from the field name section, so only the annotation
     * string has to match the payload.
     */
    @SerializedName("SectionItemOne") public EntitySection section;
    /**
     * IsToll, IsRecommend, IsDownload and PayState are ints, not booleans, and a missing key
     * leaves 0.
     */
    @SerializedName("IsToll") public int isToll;
    /**
     * Price and MoneyCount are doubles, so a value such as 0.1 is stored inexactly, and a missing
     * key leaves 0.0.
     */
    @SerializedName("Price") public double price;
    @SerializedName("IsRecommend") public int isRecommend;
    @SerializedName("DownloadCount") public int downloadCount;
    @SerializedName("PraiseCount") public int praiseCount;
    /**
     * The Java name TrampleCount is capitalised unlike its neighbours, and code must use that
     * exact spelling.
     */
    @SerializedName("TrampleCount") public int TrampleCount;
    @SerializedName("IsDownload") public int isDownload;
    @SerializedName("MoneyCount") public double moneyCount;
    @SerializedName("PayState") public int payState;

}
