/*
 * Holds a creative's type code and its detail entries; the first entry's show URL serves as the
 * creative URL.
 */
package com.quatevex.ad.appsdk.entity;

import java.util.List;

/**
 * 素材
 * 
 */
public class Creative {

	private List<CreativeDetails> creativeDetails; // JsonArray creativeDetails,
													// 包含素材详细信息
	private int creativeType; // 素材类型

	public List<CreativeDetails> getCreativeDetails() {
		return creativeDetails;
	}

	public void setCreativeDetails(List<CreativeDetails> creativeDetails) {
		this.creativeDetails = creativeDetails;
	}

	public int getCreativeType() {
		return creativeType;
	}

	public void setCreativeType(int creativeType) {
		this.creativeType = creativeType;
	}

	public String getCreativeUrl() {
		// Needs creativeDetails set beforehand; an empty list yields null, and later entries are
		// ignored.
		if (creativeDetails.size() > 0) {
			return creativeDetails.get(0).getShowUrl();
		}
		return null;
	}

}
