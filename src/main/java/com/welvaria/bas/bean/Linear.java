/*
 * Simple XML maps a Linear element. VASTVO turns the Duration into milliseconds, splits the
 * trackers into progress and other events, and takes the first MediaFile as the ad's media.
 */
package com.welvaria.bas.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A linear creative: its length ("HH:MM:SS" or "HH:MM:SS.mmm"), trackers and media files.
 */
@Root(strict = false)
public class Linear {
    @Element(name = "Duration", required = false)
    private String duration;

    @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    private List<Tracking> trackingEvents;

    /**
     * The MediaFile entries sit inside a MediaFiles element, so the nested class holds them as an
     * inline list. Either level may be null when the XML omits it.
     */
    @Element(name = "MediaFiles", required = false)
    private MediaFiles mediaFiles;

    public String getDuration() {
        return duration;
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    public MediaFiles getMediaFiles() {
        return mediaFiles;
    }

    @Root(strict = false)
    public static class MediaFiles {
        @ElementList(entry = "MediaFile", inline = true, required = false)
        private List<MediaFile> mediaFiles;

        public List<MediaFile> getMediaFiles() {
            return mediaFiles;
        }
    }
}
