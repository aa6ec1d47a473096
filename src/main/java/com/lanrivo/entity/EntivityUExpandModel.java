/*
 * Same four String fields as EntityUExpadModel; EntityTeacher nests this one.
 */
package com.lanrivo.entity;

public class EntivityUExpandModel {
	public String Field;

	public String Position;

	public String Company;

	public String Introduce;
}
