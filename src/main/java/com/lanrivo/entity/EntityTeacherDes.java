/*
 * Like EntityTeacher but adds UExpand, OwnPrice and StudioInfo_SID, and nests EntityUExpadModel, a
 * class with the same four fields as EntivityUExpandModel.
 */
package com.lanrivo.entity;

public class EntityTeacherDes {
	public String USex;

	public String UExpand;

	public String ULoginName;

	public String URole;

	public String UHeadImage;

	public String UCode;

	public String UNeName;

	public String UName;

	public String OwnPrice;

	public String StudioInfo_SID;

	public String UID;

	public EntityUExpadModel UExpandModel;

}
