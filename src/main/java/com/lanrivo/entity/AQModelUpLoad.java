/*
 * Carries the same question text, voice link, voice length, image link and voice time as AQModel,
 * without its Boolean flags, and adds a second image string, qLocalImgUrl, kept beside qImgUrl.
 */
package com.lanrivo.entity;

public class AQModelUpLoad {
	
	private String qTxt;
	private String qVoiceUrl;
	/**
	 * voiceLength is an int and reads 0 until set; the String fields start null.
	 */
	private int voiceLength;
	private String qImgUrl;
	private String voiceTime;
	private String qLocalImgUrl;
	
	
	public String getqLocalImgUrl() {
		return qLocalImgUrl;
	}
	public void setqLocalImgUrl(String qLocalImgUrl) {
		this.qLocalImgUrl = qLocalImgUrl;
	}
	
	public String getqTxt() {
		return qTxt;
	}
	public void setqTxt(String qTxt) {
		this.qTxt = qTxt;
	}
	public String getqVoiceUrl() {
		return qVoiceUrl;
	}
	public void setqVoiceUrl(String qVoiceUrl) {
		this.qVoiceUrl = qVoiceUrl;
	}
	public int getVoiceLength() {
		return voiceLength;
	}
	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
	public String getqImgUrl() {
		return qImgUrl;
	}
	public void setqImgUrl(String qImgUrl) {
		this.qImgUrl = qImgUrl;
	}
	public String getVoiceTime() {
		return voiceTime;
	}
	public void setVoiceTime(String voiceTime) {
		this.voiceTime = voiceTime;
	}
	
	
}
