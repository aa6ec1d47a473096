/*
 * Gson-mapped section with int SIID and CurriculumInfo_CID, name, body, file link, an int SFType
 * and creation time; EntityCourseDetail nests one.
 */
package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

public class EntitySection {
    @SerializedName("SIID") public int siid;
    @SerializedName("CurriculumInfo_CID") public int curriculumInfo_CID;
    @SerializedName("SName") public String sName;
    @SerializedName("SBody") public String sBody;
    @SerializedName("SFileUrl") public String sFileUrl;
    @SerializedName("SFType") public int sfType;
    @SerializedName("CrTime") public String crTime;

}
