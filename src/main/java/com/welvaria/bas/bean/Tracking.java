package com.welvaria.bas.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A tracker: the event it reports, its URL, the user agent to send it with, and for progress
 * trackers the offset (read as "HH:MM:SS(.mmm)" or "n%", turned into milliseconds by VASTVO).
 */
@Root(name = "Tracking", strict = false)
public class Tracking {
    @Attribute(name = "event", required = false)
    private String event;

    @Attribute(name = "offset", required = false)
    private String offset;

    @Attribute(name = "ua", required = false)
    private String ua;

    @Text(required = false)
    private String value;

    public String getEvent() {
        return event;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getUa() {
        return ua;
    }

    public String getValue() {
        return value == null ? null : value.trim();
    }
}
