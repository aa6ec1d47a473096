/*
 * Six public String fields per record, sums and state kept as text.
 */
package com.lanrivo.entity;

/**
 * 积分历史记录总表
 */
public class EntityTotalJFHistory {
	public String UserInfo_UID;

	public String JSum;

	public String JID;

	public String JRem;

	public String CrTime;

	public String JState;

}
