/*
 * Course entry stored through xUtils, with the @Id Long id as its primary key and every other
 * value a String.
 */
package com.lanrivo.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 试听章节
 */
public class EntityVedioInfo {
	@Id
	public Long id;

	public String CID;

	public String CrTime;

	public String SectionItem;

	public String IsToll;

	public String CTitle;

	public String CoverImage;

	public String Intro;

	public String Price;

}
