package com.quanoren.ensemble.sdk.plugin;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

public interface PluginCallback {
	/**
	 * Creates a new instance of DocumentBuilder as provided by the Ensemble
	 * SDK.
	 * 
	 * @return a new DocumentBuilder
	 */
	DocumentBuilder documentBuilder();

	/**
	 * Opens a stream on the supplied document for an InputStream to read from,
	 * if one exists with that name.
	 * 
	 * @param document
	 *            document to get stream from
	 * @param streamName
	 *            name of stream to get
	 * @return an InputStream to read the requested stream from
	 * @throws ConfigurationException
	 *             thrown when the supplied document is inconsistent with
	 *             current document version
	 * @throws PluginOperationFailedException
	 */
	InputStream openNamedStream(Document document, String streamName) throws ConfigurationException, PluginOperationFailedException;

	/**
	 * Provides a unique temp directory for where a plugin session can create
	 * temporary files during execution. Will create the directory if it does
	 * not exist.
	 * 
	 * @param session
	 *            the session to provide the tmp directory for
	 * @return a directory path
	 * @throws IOException
	 *             on File IO errors; for example being unable to create the
	 *             directory
	 */
	Path getTempDirectory(PluginSession session) throws IOException;

	/**
	 * Returns an initialized SSLContext which can be used to create connections
	 * that allow insecure/self-signed cerificates.
	 * 
	 * @return SSLContext
	 * @throws PluginOperationFailedException
	 *             if an SSLContext cannot be initialized
	 */
	SSLContext getSSLContext() throws PluginOperationFailedException;

	public KeyStore getKeyStore() throws PluginOperationFailedException;
}
