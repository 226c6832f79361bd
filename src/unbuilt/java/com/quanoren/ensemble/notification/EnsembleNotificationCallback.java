package com.quanoren.ensemble.notification;

import com.quanoren.ensemble.sdk.model.Severity;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.security.UserSecurity;

/**
 * The host system implements this interface and provides it to notification plugins in order to give access to necessary
 * ensemble api functions.
 * 
 */
public interface EnsembleNotificationCallback extends PluginCallback {
    /**
     * Retrieves the UserSecurity for all users. This is used by plugins to determine exactly who should receive a notification.
     * 
     * @return a UserSecurity object containing all user security information.
     */
    public UserSecurity getUserSecurity();

    /**
     * This is used to obtain the original severity of a notification. A common use would be for a notifier to decide that some
     * notifications should be treated differently than other notifications.
     * 
     * @param notification the notification to be checked for original severity.
     * @return the original severity of the notification.
     */
    public Severity getOriginalSeverity(Notification notification);
}
