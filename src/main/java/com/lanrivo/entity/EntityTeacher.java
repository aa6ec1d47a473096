/*
 * User profile held as public Strings, with its extra fields nested in an EntivityUExpandModel.
 */
package com.lanrivo.entity;

public class EntityTeacher {
	public String UHeadImage;

	public String SCode;

	public String URole;

	public String UCode;

	public String USex;

	public String UNeName;

	public String ULoginName;

	public String UName;

	public String UID;

	public EntivityUExpandModel UExpandModel;

}
