/*
 * Seven public String fields for one exam entry, times kept as text.
 */
package com.lanrivo.entity;

public class EntityExam {
	public String StartTime;
	public String EDes;
	public String KSState;
	public String CrTime;
	public String PageUrl;
	public String StopTime;
	public String EName;
}
