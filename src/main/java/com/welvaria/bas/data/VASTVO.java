package com.welvaria.bas.data;

import com.welvaria.bas.api.Ad;
import com.welvaria.bas.api.AdError;
import com.welvaria.bas.bean.AdBean;
import com.welvaria.bas.bean.Creative;
import com.welvaria.bas.bean.Impression;
import com.welvaria.bas.bean.InLine;
import com.welvaria.bas.bean.Linear;
import com.welvaria.bas.bean.MediaFile;
import com.welvaria.bas.bean.Tracking;
import com.welvaria.bas.bean.VAST;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST document turned into playable ads: one Ad per linear creative that has a media
 * file (the first of a VAST Ad's also holds the Ad's impressions), with its Duration in
 * milliseconds, its progress trackers split off with their offsets in milliseconds, and the offset
 * of its creativeView tracker (if it gives one) as the valid-view time.
 */
public class VASTVO {
    private final List<AdBeanVO> adBeanList;

    private VASTVO(List<AdBeanVO> adBeanList) {
        this.adBeanList = adBeanList;
    }

    public List<AdBeanVO> getAdBeanList() {
        return adBeanList;
    }

    /** Fails with 103 when the document holds no playable ad. */
    public static VASTVO transform(VAST vast) throws AdError {
        List<AdBeanVO> beans = new ArrayList<>();
        for (AdBean adBean : vast.getAdBeans()) {
            // a Wrapper is an InLine as well
            if (adBean == null || !(adBean.getValue() instanceof InLine)) {
                continue;
            }
            InLine inLine = (InLine) adBean.getValue();
            List<Ad> ads = new ArrayList<>();
            if (inLine.getCreatives() != null) {
                for (Creative creative : inLine.getCreatives()) {
                    if (creative.getValue() instanceof Linear) {
                        Linear linear = (Linear) creative.getValue();
                        if (linear.getMediaFiles() != null && linear.getMediaFiles().getMediaFiles() != null
                                && !linear.getMediaFiles().getMediaFiles().isEmpty()) {
                            // the Ad's impressions go with its first creative, so they are sent once
                            ads.add(new AdData(ads.isEmpty() ? inLine.getImpressions() : null, linear));
                        }
                    }
                }
            }
            if (!ads.isEmpty()) {
                beans.add(new AdBeanVO(ads));
            }
        }
        if (beans.isEmpty()) {
            throw new AdError("LOAD", 103, null, "no playable ad");
        }
        return new VASTVO(beans);
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in ms; -1 if it is neither. */
    static long parseTime(String time) {
        if (time == null || !time.trim().matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d{1,3})?")) {
            return -1;
        }
        String[] parts = time.trim().split("[:.]");
        long ms = (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
        if (parts.length > 3) {
            ms += Long.parseLong((parts[3] + "00").substring(0, 3));
        }
        return ms;
    }

    /** A time or a percentage of the duration, in ms; -1 if it is neither. */
    static long parseOffset(String offset, long duration) {
        if (offset != null && offset.trim().matches("\\d{1,3}%")) {
            return duration * Integer.parseInt(offset.trim().replace("%", "")) / 100;
        }
        return parseTime(offset);
    }

    private static class AdData implements Ad {
        private final long duration;
        private final MediaFile mediaFile;
        private final List<Impression> impressions;
        private final List<Tracking> trackingEvents = new ArrayList<>();
        private final List<Tracking> thirdTrackingEvents = new ArrayList<>();
        private final List<Integer> thirdTrackingOffsets = new ArrayList<>();
        private long validAdOffset = -1;

        AdData(List<Impression> impressions, Linear linear) {
            this.impressions = impressions;
            this.duration = Math.max(parseTime(linear.getDuration()), 0);
            this.mediaFile = linear.getMediaFiles().getMediaFiles().get(0);
            if (linear.getTrackingEvents() == null) {
                return;
            }
            for (Tracking tracking : linear.getTrackingEvents()) {
                long offset = parseOffset(tracking.getOffset(), duration);
                if ("progress".equals(tracking.getEvent())) {
                    // AdTrackImpl finds a progress tracker by its offset in ms
                    tracking.setOffset(String.valueOf(offset));
                    thirdTrackingEvents.add(tracking);
                    thirdTrackingOffsets.add((int) offset);
                } else {
                    if ("creativeView".equals(tracking.getEvent()) && offset >= 0) {
                        validAdOffset = offset;
                    }
                    trackingEvents.add(tracking);
                }
            }
        }

        @Override
        public long getDuration() {
            return duration;
        }

        @Override
        public String getMediaUrl() {
            return mediaFile.getValue();
        }

        @Override
        public String getMediaType() {
            return mediaFile.getType();
        }

        @Override
        public List<Impression> getImpression() {
            return impressions;
        }

        @Override
        public List<Tracking> getTrackingEvents() {
            return trackingEvents;
        }

        @Override
        public List<Tracking> getThirdTrackingEvents() {
            return thirdTrackingEvents;
        }

        @Override
        public long getValidAdOffset() {
            return validAdOffset;
        }

        @Override
        public List<Integer> getThirdTrackingOffsets() {
            return thirdTrackingOffsets;
        }
    }
}
