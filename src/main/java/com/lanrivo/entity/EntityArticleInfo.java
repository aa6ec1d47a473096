/*
 * Nine public String fields for one entry, such as NTitle, NCover, PageUrl and IsRecommend, all
 * kept as text.
 */
package com.lanrivo.entity;

public class EntityArticleInfo {//新闻预览的内容

	public String NTypeInfo_NTID;

	public String NTitle;

	public String IsRecommend;

	public String StudioInfo_SID;

	public String PageUrl;

	public String NCover;

	public String NDescribe;

	public String AdvertisementCover;

	public String NID;
}
