/*
 * Stand-in for Alibaba's Mobile Analytics (MAN) SDK, com.alibaba.sdk.android.man, which no
 * registry serves: the builder of a custom-event hit, which collects the event's properties into
 * the map that MANTracker.send takes.
 */
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {

    private MANHitBuilders() {
    }

    public static class MANCustomHitBuilder {

        private final String eventLabel;
        private final Map<String, String> properties = new HashMap<>();
        private long durationOnEvent;

        public MANCustomHitBuilder(String eventLabel) {
            this.eventLabel = eventLabel;
        }

        public MANCustomHitBuilder setProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public MANCustomHitBuilder setDurationOnEvent(long durationOnEvent) {
            this.durationOnEvent = durationOnEvent;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(properties);
            hit.put("eventLabel", String.valueOf(eventLabel));
            hit.put("durationOnEvent", String.valueOf(durationOnEvent));
            return hit;
        }
    }
}
