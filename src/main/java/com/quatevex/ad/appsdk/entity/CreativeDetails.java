/*
 * Carries the details of one creative: where it is shown and where a click leads, its pixel size,
 * play length, weight, display window and tracking links. Every accessor reads or writes its field
 * directly with no checks, so values such as a start time after the end time are kept exactly as
 * given.
 */
package com.quatevex.ad.appsdk.entity;

import java.util.List;

/**
 * 素材详细信息
 * 
 */
@SuppressWarnings("all")
public class CreativeDetails {

	private String clickUrl; // clickUrl, 素材点击跳转URL
	/**
	 * With creativeEnd this bounds the display window; nothing here checks that start comes before
	 * end.
	 */
	private long creativeStart; // creativeStart, 素材显示最早时间（UNIX 时间戳）
	/**
	 * Held as a string, unlike the int type code kept on Creative.
	 */
	private String creativeType; // creativeType, 素材类型
	private long creativeEnd; // creativeEnd, 素材显示最晚时间（UNIX 时间戳）
	private int length; // length, 素材播放时长，秒
	private int width; // width, 实际广告宽度。单位像素。
	private int weight; // weight, 素材投放权重
	private String showUrl; // showUrl, 媒体素材显示URL
	private String creativeHash; // creativeHash,素材hash值
	private int creativeId; // creativeId, 素材ID
	private int height; // height, 实际广告高度。单位像素
	/**
	 * Null until its setter runs; getter and setter share the same list object, so edits made
	 * through either reference show up here.
	 */
	private List<MonitoringCode> monitoringCode; // 监测媒体链接，MonitoringCode 数组
	/**
	 * Same sharing rule as monitoringCode: the setter keeps the caller's list rather than a copy.
	 */
	private List<ClickTrackingCode> clickTrackingCode; // 点击检测媒体链接，ClickTrackingCode 数组

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public long getCreativeStart() {
		return creativeStart;
	}

	public void setCreativeStart(long creativeStart) {
		this.creativeStart = creativeStart;
	}

	public String getCreativeType() {
		return creativeType;
	}

	public void setCreativeType(String creativeType) {
		this.creativeType = creativeType;
	}

	public long getCreativeEnd() {
		return creativeEnd;
	}

	public void setCreativeEnd(long creativeEnd) {
		this.creativeEnd = creativeEnd;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Creative.getCreativeUrl reads this value from the first detail entry.
	 */
	public String getShowUrl() {
		return showUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public String getCreativeHash() {
		return creativeHash;
	}

	public void setCreativeHash(String creativeHash) {
		this.creativeHash = creativeHash;
	}

	public int getCreativeId() {
		return creativeId;
	}

	public void setCreativeId(int creativeId) {
		this.creativeId = creativeId;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public List<MonitoringCode> getMonitoringCode() {
		return monitoringCode;
	}

	public void setMonitoringCode(List<MonitoringCode> monitoringCode) {
		this.monitoringCode = monitoringCode;
	}

	public List<ClickTrackingCode> getClickTrackingCode() {
		return clickTrackingCode;
	}

	public void setClickTrackingCode(List<ClickTrackingCode> clickTrackingCode) {
		this.clickTrackingCode = clickTrackingCode;
	}

}
