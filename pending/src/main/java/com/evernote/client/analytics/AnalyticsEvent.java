/*
 * Wraps analytics hits as small event objects that a caller builds, hands to a
 * GoogleAnalyticsTracker through sendTo, and then releases with recycle. Screen views and generic
 * event hits come from pools of 64 through obtain and go back to them on recycle, so an instance
 * must not be touched after recycle. Exception and e-commerce events are built with new, and their
 * recycle does nothing. Each type also writes a one-line debug description through logToConsole,
 * and only EventHit can report itself as a non-interaction hit.
 */
package com.evernote.client.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.evernote.common.base.util.log.Logger;
import com.evernote.common.metrics.analytics.CustomDimension;
import com.evernote.util.AccountUtils;

import java.util.Map;

interface AnalyticsEvent {
    /**
     * Shared logger for the recycle warnings of the pooled event types.
     */
    Logger LOG = Logger.create(AnalyticsEvent.class);

    void logToConsole(@NonNull Logger logger);

    void recycle();

    boolean isNonInteraction();

    void sendTo(@NonNull GoogleAnalyticsTracker googleAnalyticsTracker);

    public static final class ScreenViewEvent implements AnalyticsEvent {
        /**
         * Holds up to 64 released instances; once the pool is full, further released instances are
         * simply dropped and left to the garbage collector.
         */
        private static final Pools.SynchronizedPool<ScreenViewEvent> POOL = new Pools.SynchronizedPool<>(64);
        private boolean dataWarehouse;
        private String screenName;

        /**
         * Reuses a pooled instance when one is free and otherwise allocates a new one. Both fields
         * are overwritten here, so a reused instance carries nothing from its last use, and any
         * field added later must also be set here.
         */
        public static ScreenViewEvent obtain(String screenName, boolean dataWarehouse) {
            ScreenViewEvent event = POOL.acquire();
            if (event == null) {
                event = new ScreenViewEvent();
            }
            event.screenName = screenName;
            event.dataWarehouse = dataWarehouse;
            return event;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void recycle() {
            // The pool throws IllegalStateException when this instance is already in it, meaning
            // recycle was called twice. That exception is rethrown for expired-trial or internal
            // builds so the double release surfaces, and elsewhere it is only logged as a warning.
            try {
                POOL.release(this);
            } catch (IllegalStateException e) {
                if (AccountUtils.features().isTrialExpired() || AccountUtils.features().isInternalBuild()) {
                    throw e;
                }
                AnalyticsEvent.LOG.warn("Couldn't recycle object", e);
            }
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void sendTo(@NonNull GoogleAnalyticsTracker tracker) {
            // Data-warehouse screen views go out as a screen view tagged with the
            // DATA_WAREHOUSE_EVENT dimension set to "1"; all others go out as a plain screen view.
            if (this.dataWarehouse) {
                tracker.sendDataWarehouseEvent(this.screenName, CustomDimension.DATA_WAREHOUSE_EVENT, "1");
            } else {
                tracker.sendScreenView(this.screenName);
            }
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void logToConsole(@NonNull Logger logger) {
            logger.debug(new StringBuilder("logEventToConsole - screenName = ").append(this.screenName).append(" - dataWarehouse = ").append(this.dataWarehouse).toString(), null);
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public boolean isNonInteraction() {
            return false;
        }
    }

    public static final class EventHit implements AnalyticsEvent {
        private static final Pools.SynchronizedPool<EventHit> POOL = new Pools.SynchronizedPool<>(64);
        private String action;
        private String campaign;
        private String category;
        private Map<CustomDimension, String> customDimensions;
        private String label;
        private boolean nonInteraction;
        private long value;

        /**
         * Same reuse rule as ScreenViewEvent.obtain: all seven fields are assigned on each call.
         * The dimensions map is stored by reference, so the caller should leave it unchanged until
         * the hit has been sent.
         */
        public static EventHit obtain(@NonNull String category, @NonNull String action, @NonNull String label, long value, @Nullable Map<CustomDimension, String> customDimensions, @Nullable String campaign, boolean nonInteraction) {
            EventHit hit = POOL.acquire();
            if (hit == null) {
                hit = new EventHit();
            }
            hit.category = category;
            hit.action = action;
            hit.label = label;
            hit.value = value;
            hit.customDimensions = customDimensions;
            hit.campaign = campaign;
            hit.nonInteraction = nonInteraction;
            return hit;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void recycle() {
            // Same double-release handling as ScreenViewEvent.recycle.
            try {
                POOL.release(this);
            } catch (IllegalStateException e) {
                if (AccountUtils.features().isTrialExpired() || AccountUtils.features().isInternalBuild()) {
                    throw e;
                }
                AnalyticsEvent.LOG.warn("Couldn't recycle object", e);
            }
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public boolean isNonInteraction() {
            return this.nonInteraction;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void sendTo(@NonNull GoogleAnalyticsTracker tracker) {
            // Builds the hit from category and action, then adds the label, the value as a decimal
            // string, each per-event custom dimension by its index, and the campaign when present.
            // The tracker's sendHit then adds its own session-start flag and global dimensions
            // before sending.
            com.google.android.gms.analytics.b.d_2<com.google.android.gms.analytics.b.b_2> builder = new com.google.android.gms.analytics.b.b_2(this.category, this.action);
            builder.e("&el", this.label);
            builder.e("&ev", Long.toString(this.value));
            Map<CustomDimension, String> map = this.customDimensions;
            if (!(map == null || map.isEmpty())) {
                for (CustomDimension key : this.customDimensions.keySet()) {
                    builder.h(key.getIndex(), this.customDimensions.get(key));
                }
            }
            String campaignUrl = this.campaign;
            if (campaignUrl != null) {
                builder.g(campaignUrl);
            }
            tracker.sendHit(builder);
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void logToConsole(@NonNull Logger logger) {
            // Stays null when there are no dimensions, so the message then reads "customDimensions
            // = null".
            String customDimensionsString = null;
            Map<CustomDimension, String> map = this.customDimensions;
            if (!(map == null || map.isEmpty())) {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<CustomDimension, String> entry : this.customDimensions.entrySet()) {
                    builder.append(entry.getKey().getReadableName());
                    builder.append(" = ");
                    builder.append(entry.getValue());
                    builder.append("; ");
                }
                // Drops the trailing "; " after the last entry; for example, one entry gives "NAME
                // = x; " and keeps "NAME = x". The map is non-empty here, so the length is at
                // least 2.
                customDimensionsString = builder.substring(0, builder.length() - 2);
            }
            StringBuilder message = new StringBuilder("logEventToConsole - category = ").append(this.category).append("; action = ").append(this.action).append("; label = ").append(this.label).append("; value = ");
            message.append(this.value);
            message.append("; customDimensions = ");
            message.append(customDimensionsString);
            logger.debug(message.toString(), null);
        }
    }

    /**
     * Not pooled: it is built with new, its fields are final, and recycle does nothing.
     */
    public static final class ExceptionEvent implements AnalyticsEvent {
        private final String description;
        private final boolean fatal;

        public ExceptionEvent(boolean fatal, String description) {
            this.fatal = fatal;
            this.description = description;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public boolean isNonInteraction() {
            return false;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void recycle() {
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void sendTo(@NonNull GoogleAnalyticsTracker tracker) {
            com.google.android.gms.analytics.b.d_2<com.google.android.gms.analytics.b.c> exceptionBuilder = new com.google.android.gms.analytics.b.c();
            exceptionBuilder.e("&exf", this.fatal ? "1" : "0");
            exceptionBuilder.e("&exd", this.description);
            tracker.sendHit(exceptionBuilder);
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void logToConsole(@NonNull Logger logger) {
            logger.debug(new StringBuilder("logEventToConsole Exception - description = ").append(this.description).append(" - fatal = ").append(this.fatal).toString(), null);
        }
    }

    /**
     * Holds either a ready hit or a hit builder: each constructor sets one of the two fields and
     * leaves the other null.
     */
    public static final class ECommerceEvent implements AnalyticsEvent {
        private final com.google.android.gms.analytics.b.h_2 hit;
        private final com.google.android.gms.analytics.b.e_2 hitBuilder;

        public ECommerceEvent(com.google.android.gms.analytics.b.e_2 hitBuilder) {
            this.hit = null;
            this.hitBuilder = hitBuilder;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public boolean isNonInteraction() {
            return false;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void recycle() {
        }

        public ECommerceEvent(com.google.android.gms.analytics.b.h_2 hit) {
            this.hit = hit;
            this.hitBuilder = null;
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void sendTo(@NonNull GoogleAnalyticsTracker tracker) {
            // The builder takes precedence; with neither field set (a constructor given null),
            // nothing is sent.
            com.google.android.gms.analytics.b.e_2 builder = this.hitBuilder;
            if (builder != null) {
                tracker.sendHit(builder);
                return;
            }
            com.google.android.gms.analytics.b.h_2 pendingHit = this.hit;
            if (pendingHit != null) {
                tracker.sendHit(pendingHit);
            }
        }

        @Override // com.evernote.client.analytics.AnalyticsEvent
        public void logToConsole(@NonNull Logger logger) {
            logger.debug("logEventToConsole - ECommerceEvent", null);
        }
    }
}
