/*
 * Holds one question's text, voice link and length, image link and voice time string, plus three
 * Boolean state flags for playing, loading and uploading, each read and written only through its
 * getter and setter.
 */
package com.lanrivo.entity;

public class AQModel {
	private String qTxt;
	private String qVoiceUrl;
	/**
	 * voiceLength is a primitive int, so it reads 0 until set, while every other field starts as
	 * null.
	 */
	private int voiceLength;
	private String qImgUrl;
	private String voiceTime;
	/**
	 * These flags are Boolean objects, so they stay null until set, and testing one directly in an
	 * if while null throws NullPointerException on unboxing.
	 */
	private Boolean isPlaying;
	private Boolean isLoading;
	private Boolean isUploading;
	
	
	public Boolean getIsUploading() {
		return isUploading;
	}
	public void setIsUploading(Boolean isUploading) {
		this.isUploading = isUploading;
	}
	public Boolean getIsPlaying() {
		return isPlaying;
	}
	public void setIsPlaying(Boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	public Boolean getIsLoading() {
		return isLoading;
	}
	public void setIsLoading(Boolean isLoading) {
		this.isLoading = isLoading;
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
