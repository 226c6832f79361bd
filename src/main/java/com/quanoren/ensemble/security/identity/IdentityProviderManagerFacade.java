/*
 * Fetches an identity provider by UUID, the same id type GroupFacade reports for a group; failures
 * surface as configuration or plugin-operation exceptions.
 */
package com.quanoren.ensemble.security.identity;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.security.identity.model.IdentityProviderFacade;

import java.util.UUID;

public interface IdentityProviderManagerFacade {

    IdentityProviderFacade get(UUID id) throws ConfigurationException, PluginOperationFailedException;
}
