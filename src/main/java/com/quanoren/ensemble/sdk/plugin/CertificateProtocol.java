package com.quanoren.ensemble.sdk.plugin;

/**
 * Supported certificate types.
 */
public enum CertificateProtocol {
	SSL_SOCKET,
	LDAP_START_TLS
}
