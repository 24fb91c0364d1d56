/*
 * Pairs a monitoring type with a URL template as one entry of a creative's monitoring list; both
 * strings are stored and returned without checks.
 */
package com.quatevex.ad.appsdk.entity;

/**
 * 监测媒体链接，包含json 数组，数组元素为json，包含monitoringType和urlTemplate
 * 
 */
public class MonitoringCode {

	private String monitoringType; // monitoringType, 类型
	private String urlTemplate; // urlTemplate,链接

	public String getMonitoringType() {
		return monitoringType;
	}

	public void setMonitoringType(String monitoringType) {
		this.monitoringType = monitoringType;
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

}
