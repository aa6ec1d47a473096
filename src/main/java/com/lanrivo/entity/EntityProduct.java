/*
 * Nine public String fields for one product, numbers such as ExchangeIntegral and Repertory kept
 * as text.
 */
package com.lanrivo.entity;

public class EntityProduct {
	public String Describe;
	public String StudioInfo_SID;
	public String CrTime;
	public String PCover;
	public String PID;
	public String PName;
	public String ExchangeIntegral;
	public String Repertory;
	public String PCount;

}
