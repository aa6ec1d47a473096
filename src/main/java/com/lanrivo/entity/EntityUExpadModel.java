/*
 * Four public String fields, Field, Position, Company and Introduce, nested by EntityTeacherDes.
 */
package com.lanrivo.entity;

public class EntityUExpadModel {
	public String Field;

	public String Position;

	public String Company;

	public String Introduce;
}
