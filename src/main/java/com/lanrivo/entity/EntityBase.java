/*
 * Common Gson-mapped response header; EntityArticleBase and EntityExamBase extend it with a typed
 * Data field.
 */
package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

public class EntityBase {
    // base
    @SerializedName("ErrMsg") public String errMsg;
    @SerializedName("Action") public String action;
    @SerializedName("Method") public String method;
    @SerializedName("ParametersString") public String parametersString;
    /**
     * ErrCode is a String, so checks against it are string comparisons.
     */
    @SerializedName("ErrCode") public String errCode;

}
