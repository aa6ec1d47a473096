/*
 * EntityBase response header plus a Data payload holding one EntityExam.
 */
package com.lanrivo.entity;

public class EntityExamBase extends EntityBase {
	public EntityExam Data;
	
}
