/*
 * Four public String fields, Describe, CrTime, UserInfo_UID and IntegralCount, with no logic.
 */
package com.lanrivo.entity;

public class EntitySign {
	public String Describe;
	public String CrTime;
	public String UserInfo_UID;
	public String IntegralCount;

}
