package com.welvaria.bas.data;

import com.welvaria.bas.api.Ad;

import java.util.List;

/**
 * The playable ads of one VAST Ad, in document order.
 */
public class AdBeanVO {
    private final List<Ad> adDataList;

    AdBeanVO(List<Ad> adDataList) {
        this.adDataList = adDataList;
    }

    public List<Ad> getAdDataList() {
        return adDataList;
    }
}
