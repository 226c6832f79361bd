package com.quanoren.ensemble.notification;

import com.quanoren.ensemble.event.model.Severity;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.security.UserSecurity;

/**
 * Defines all the methods with which a {@link com.quanoren.ensemble.notification.NotifierPlugin} can
 * utilize the Ensemble application to aid in completing operations.  A
 * NotifierPlugin uses this interface as needed to interact with the Ensemble
 * application without needing specific knowledge about the underlying
 * application.
 */
public interface EnsembleNotificationCallback extends PluginCallback {

    /**
     * Returns the original {@link Severity} level of a given notification.
     *
     * @param pEventToLookup the notification to look up
     */
    Severity getOriginalSeverity(Notification pEventToLookup);

    /**
     * Gets the instance of UserSecurity in order to perform security operations.
     *
     * @return an instance of UserSecurity
     */
    UserSecurity getUserSecurity();
}
