/*
 * Simple XML maps a NonLinearAds element down to its single NonLinear and that NonLinear's
 * StaticResource. Every element is optional, so any level may be null. VASTVO only builds ads from
 * Linear creatives.
 */
package com.welvaria.bas.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A non-linear creative: a NonLinear with its static resource (an image and its MIME type).
 */
@Root(strict = false)
public class NonLinearAds {
    @Element(name = "NonLinear", required = false)
    private NonLinear noLinear;

    public NonLinear getNoLinear() {
        return noLinear;
    }

    @Root(strict = false)
    public static class NonLinear {
        @Element(name = "StaticResource", required = false)
        private StaticResource staticResource;

        public StaticResource getStaticResource() {
            return staticResource;
        }
    }

    /**
     * creativeType holds the MIME type from the attribute, and the element's text holds the image
     * URL.
     */
    @Root(strict = false)
    public static class StaticResource {
        @Attribute(name = "creativeType", required = false)
        private String creativeType;

        @Text(required = false)
        private String value;

        public String getCreativeType() {
            return creativeType;
        }

        /**
         * The URL is trimmed because the XML text may carry white space around it.
         */
        public String getValue() {
            return value == null ? null : value.trim();
        }
    }
}
