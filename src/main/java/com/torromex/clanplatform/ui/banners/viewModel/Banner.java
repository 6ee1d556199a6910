/*
 * Tracks one banner's runtime state over its BannerData: the active flag, the type and the
 * reminder timestamps. Jackson persists only the @JsonProperty fields. The two-argument
 * constructor carries saved timestamps onto a banner built from fresh data. checkReminding
 * periodically turns the banner active, and setActive reports that to the optional listener.
 */
package com.torromex.clanplatform.ui.banners.viewModel;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Banner {
    public interface Listener {
        void onActiveChanged(boolean isActive);
    }

    private Listener listener;

    @JsonIgnore
    public Listener getListener() {
        return listener;
    }

    @JsonIgnore
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private BannerData data;

    @JsonProperty
    private boolean active;

    @JsonProperty
    private BannerType type;

    @JsonProperty
    private long lastRemindTime;

    /**
     * Not serialized, so every deserialized or newly built banner starts with reminders on.
     */
    private boolean remindEnabled = true;

    @JsonProperty
    private long nextRemindTime;

    @SuppressWarnings("unused")
    private Banner() {
    }

    public Banner(BannerData data) {
        this.data = data;
    }

    @JsonGetter
    public BannerType getType() {
        // A type restored from JSON takes precedence over the one in the data.
        return (type != null) ? type : data.getType();
    }

    @JsonIgnore
    public int getPriority() {
        return data.getPriority();
    }

    @JsonIgnore
    public long getLastRemindTime() {
        return lastRemindTime;
    }

    @JsonIgnore
    public long getNextRemindTime() {
        return nextRemindTime;
    }

    @JsonIgnore
    public boolean isRemindEnabled() {
        return remindEnabled;
    }

    @JsonIgnore
    public void setRemindEnabled(boolean remindEnabled) {
        this.remindEnabled = remindEnabled;
    }

    @JsonIgnore
    public boolean isActive() {
        return active;
    }

    @JsonIgnore
    public void setActive(boolean isActive) {
        // Repeated values return early, so the listener hears only actual changes.
        if(this.active == isActive) return;
        this.active = isActive;
        if(listener != null) {
            listener.onActiveChanged(isActive);
        }
    }

    public Banner(BannerData data, Banner param) {
        this(data);

        if(param == null) return;
        this.lastRemindTime = param.lastRemindTime;
        this.nextRemindTime = param.nextRemindTime;
    }

    public void checkReminding(long timeStamp) {
        long remindPeriodMillis = data.getRemindPeriodMillis();

        if( !remindEnabled || remindPeriodMillis <= 0L)
            return;

        // Fires only once time is strictly past the schedule. For example, period 60000 set at
        // 1000 gives next 61000, and a call at 62000 activates the banner, stores last 62000 and
        // clears next, so the check below reschedules it to 122000.
        if(nextRemindTime > 0L && nextRemindTime < timeStamp) {
            lastRemindTime = timeStamp;
            nextRemindTime = 0L;
            setActive(true);
        }

        if(nextRemindTime <= 0L) {
            nextRemindTime = timeStamp + remindPeriodMillis;
        }
    }
}
