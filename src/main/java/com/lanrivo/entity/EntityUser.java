/*
 * Gson-mapped user record with an int UID, login and display names, role, head image, open and sex
 * values, and two code strings.
 */
package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

public class EntityUser {
    @SerializedName("UID") public int uid;
    @SerializedName("ULoginName") public String uLoginName;
    @SerializedName("UName") public String uName;
    @SerializedName("UNeName") public String uNeName;
    @SerializedName("ULoginPwd") public String uLoginPwd;
    /**
     * URole, UIsOpen and USex are ints, so a missing key reads 0 rather than null.
     */
    @SerializedName("URole") public int uRole;
    @SerializedName("UHeadImage") public String uHeadImage;
    @SerializedName("UIsOpen") public int uIsOpen;
    @SerializedName("USex") public int uSex;
    @SerializedName("UCode") public String uCode;
    @SerializedName("SCode") public String sCode;

}
