/*
 * Public String fields AndroidVersions, AndroidUrl, IphoneUrl and SnowySu, with no logic.
 */
package com.lanrivo.entity;

public class EntitySysInfo {
	public String AndroidVersions;
	public String AndroidUrl;
	public String IphoneUrl;
	public String SnowySu;

}
