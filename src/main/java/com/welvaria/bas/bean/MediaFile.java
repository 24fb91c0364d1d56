package com.welvaria.bas.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A media file of a linear creative: its URL and MIME type.
 */
@Root(name = "MediaFile", strict = false)
public class MediaFile {
    @Attribute(name = "type", required = false)
    private String type;

    @Text(required = false)
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value == null ? null : value.trim();
    }
}
