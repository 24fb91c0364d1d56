package com.welvaria.bas.api;

import com.welvaria.bas.bean.Impression;
import com.welvaria.bas.bean.Tracking;

import java.util.List;

/**
 * One playable ad (a linear creative of a VAST Ad): its media, its length and its trackers.
 * Times are in milliseconds.
 */
public interface Ad {
    long getDuration();

    String getMediaUrl();

    /** MIME type of the media, e.g. "video/mp4", "application/x-mpegURL" or "image/jpeg". */
    String getMediaType();

    List<Impression> getImpression();

    /** Every tracker except the progress ones. */
    List<Tracking> getTrackingEvents();

    /** The progress trackers, their offsets given in milliseconds; the list may be changed. */
    List<Tracking> getThirdTrackingEvents();

    /** When creativeView is due, or -1 when the ad gives no time (then it is due at the end). */
    long getValidAdOffset();

    /** The offset of each progress tracker, -1 where it could not be read. Never null. */
    List<Integer> getThirdTrackingOffsets();
}
