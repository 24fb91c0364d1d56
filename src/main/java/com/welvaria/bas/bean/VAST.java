package com.welvaria.bas.bean;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST document as the ad server answers: its ads, or only Error URLs when no ad matched.
 */
@Root(name = "VAST", strict = false)
public class VAST {
    @ElementList(entry = "Ad", inline = true, required = false)
    private List<AdBean> adBeans;

    @ElementList(entry = "Error", inline = true, required = false)
    private List<String> errors;

    public List<AdBean> getAdBeans() {
        return adBeans;
    }

    /** The Error URLs, without the white space around them. */
    public List<String> getErrors() {
        if (errors == null) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for (String error : errors) {
            urls.add(error == null ? null : error.trim());
        }
        return urls;
    }
}
