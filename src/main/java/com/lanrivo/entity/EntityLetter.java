/*
 * Gson-mapped message with an int MID and MTitle, MTxt and CrTime as text.
 */
package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

public class EntityLetter {
    @SerializedName("MID") public int mid;
    @SerializedName("MTitle") public String mTitle;
    @SerializedName("MTxt") public String mTxt;
    @SerializedName("CrTime") public String crTime;
}
