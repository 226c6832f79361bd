package com.quanoren.ensemble.task.system;

import com.quanoren.ensemble.task.system.model.Action;
import com.quanoren.ensemble.task.system.model.ActionCallback;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Provides default implementations of common {@link Action} functions. All options can be
 * overridden by providing the key in the <tt>config</tt> map:
 * <ulist>
 * <li><b>DISPLAY</b> - The display string to use</li>
 * <li><b>RETRIES</b> - The number of times to retry if the action fails</li>
 * <li><b>SLEEP_TIME_MILLIS</b> - The number of milliseconds to sleep between retries</li>
 * <li><b>REQUIRED</b> - Whether to fail the task if the action fails after all retries</li>
 * </ulist>
 *
 */
public abstract class ActionBase implements Action {
    protected static final int DEFAULT_RETRIES = 10;
    protected static final long DEFAULT_SLEEP_TIME_MILLIS = TimeUnit.MINUTES.toMillis(1);
    protected static final boolean DEFAULT_REQUIRED = true;
    protected static final String DEFAULT_DISPLAY = "Apply service configuration change";

    private final String display;
    private final int maxRetries;
    private final long retrySleepTime;
    private final boolean required;

    protected ActionBase(String display, int maxRetries, long retrySleepTime, boolean required) {
        this.display = Objects.requireNonNull(display);
        this.maxRetries = maxRetries;
        this.retrySleepTime = retrySleepTime;
        this.required = required;
    }

    protected ActionBase(String display) {
        this(display, DEFAULT_RETRIES, DEFAULT_SLEEP_TIME_MILLIS, DEFAULT_REQUIRED);
    }

    protected ActionBase() {
        this(DEFAULT_DISPLAY, DEFAULT_RETRIES, DEFAULT_SLEEP_TIME_MILLIS, DEFAULT_REQUIRED);
    }

    @Override
    public boolean shouldRun(ActionCallback callback, ActionReference ref) {
        /*
         * Only run actions that aren't checkpointed and only if the whole task hasn't been canceled.
         */
        return !callback.isCanceled() && !callback.isCheckpointed(ref.getId());
    }

    @Override
    public String getDisplayName(ActionReference ref) {
        if (ref.getConfig().containsKey("DISPLAY")) {
            return ref.getConfig().get("DISPLAY");
        }
        return display;
    }

    @Override
    public int getMaxRetries(ActionReference ref) {
        if (ref.getConfig().containsKey("RETRIES")) {
            try {
                return Integer.parseInt(ref.getConfig().get("RETRIES"));
            } catch (NumberFormatException e) {
                // Ignore the invalid entry and fall back to the default
            }
        }
        return maxRetries;
    }

    @Override
    public long getRetrySleepTime(ActionReference ref) {
        if (ref.getConfig().containsKey("SLEEP_TIME_MILLIS")) {
            try {
                return Long.parseLong(ref.getConfig().get("SLEEP_TIME_MILLIS"));
            } catch (NumberFormatException e) {
                // Ignore the invalid entry and fall back to the default
            }
        }
        return retrySleepTime;
    }

    @Override
    public boolean isRequired(ActionReference ref) {
        if (ref.getConfig().containsKey("REQUIRED")) {
            return Boolean.parseBoolean(ref.getConfig().get("REQUIRED"));
        }
        return required;
    }

}
