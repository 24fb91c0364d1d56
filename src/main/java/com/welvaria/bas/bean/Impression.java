/*
 * Simple XML maps the element's text. getValue trims it, since the URL may be surrounded by line
 * breaks.
 */
package com.welvaria.bas.bean;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An impression URL.
 */
@Root(name = "Impression", strict = false)
public class Impression {
    @Text(required = false)
    private String value;

    public String getValue() {
        return value == null ? null : value.trim();
    }
}
