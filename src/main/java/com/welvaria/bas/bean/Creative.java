package com.welvaria.bas.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

/**
 * One Creative: a Linear or NonLinearAds (other kinds leave the value null).
 */
@Root(name = "Creative", strict = false)
public class Creative {
    @ElementUnion({
            @Element(name = "Linear", type = Linear.class, required = false),
            @Element(name = "NonLinearAds", type = NonLinearAds.class, required = false)})
    private Object value;

    public Object getValue() {
        return value;
    }
}
