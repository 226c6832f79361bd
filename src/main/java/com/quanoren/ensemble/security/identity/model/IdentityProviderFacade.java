package com.quanoren.ensemble.security.identity.model;

/**
 * A configured identity provider, as the identity provider manager hands it out.
 */
public interface IdentityProviderFacade {
}
