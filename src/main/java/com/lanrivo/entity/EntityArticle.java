/*
 * Four public String fields with no methods or logic.
 */
package com.lanrivo.entity;

public class EntityArticle {//新闻预览的选择类型

	public String NP_NTID;

	public String StudioInfo_SID;

	public String NTName;

	public String NTID;
	

}
