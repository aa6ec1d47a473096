package com.lanrivo.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Repeats EntityBase's five header fields without extending it and adds Data as a plain String.
 */
public class EntityBaseall {//有数据返回的才用的
	// base
	@SerializedName("ErrMsg") public String errMsg;
	@SerializedName("Action") public String action;
	@SerializedName("Method") public String method;
	@SerializedName("ParametersString") public String parametersString;
	@SerializedName("ErrCode") public String errCode;
	@SerializedName("Data") public  String data;
}
