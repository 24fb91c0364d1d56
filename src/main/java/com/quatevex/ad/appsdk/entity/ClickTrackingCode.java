package com.quatevex.ad.appsdk.entity;

/**
 * 点击检测媒体链接: one click-tracking link of a creative, an element of
 * CreativeDetails.clickTrackingCode. Nothing reads its content yet.
 */
public class ClickTrackingCode {
}
