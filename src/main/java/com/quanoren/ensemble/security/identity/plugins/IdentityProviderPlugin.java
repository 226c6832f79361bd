package com.quanoren.ensemble.security.identity.plugins;

import com.quanoren.ensemble.sdk.plugin.Plugin;

/**
 * The plugin type of identity providers.
 */
public interface IdentityProviderPlugin extends Plugin {
}
