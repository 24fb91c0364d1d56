package com.welvaria.bas.bean;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The InLine of a VAST Ad: its impression URLs and its creatives.
 */
@Root(strict = false)
public class InLine {
    @ElementList(entry = "Impression", inline = true, required = false)
    private List<Impression> impressions;

    @ElementList(name = "Creatives", entry = "Creative", required = false)
    private List<Creative> creatives;

    public List<Impression> getImpressions() {
        return impressions;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
