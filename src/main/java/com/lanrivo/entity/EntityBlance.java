/*
 * Holds MSum, MRem and CrTime as public Strings, with no conversion.
 */
package com.lanrivo.entity;

//余额
public class EntityBlance {
	public String MSum;
	public String MRem;
	public String CrTime;

}
