/*
 * Simple XML fills value with whichever child, InLine or Wrapper, is present. Readers tell them
 * apart with instanceof, and VASTVO accepts both as InLine.
 */
package com.welvaria.bas.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

/**
 * One VAST Ad: an InLine or a Wrapper.
 */
@Root(name = "Ad", strict = false)
public class AdBean {
    @ElementUnion({
            @Element(name = "InLine", type = InLine.class, required = false),
            @Element(name = "Wrapper", type = Wrapper.class, required = false)})
    private Object value;

    public Object getValue() {
        return value;
    }
}
