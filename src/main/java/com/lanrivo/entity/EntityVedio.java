/*
 * Four public String fields, CTID, StudioInfo_SID, PCTID and CTName, with no logic.
 */
package com.lanrivo.entity;

public class EntityVedio {
	public String CTID;
	public String StudioInfo_SID;
	public String PCTID;
	public String CTName;

}
