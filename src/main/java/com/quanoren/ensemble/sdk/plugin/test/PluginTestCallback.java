package com.quanoren.ensemble.sdk.plugin.test;

import com.google.common.collect.Maps;
import com.quanoren.commons.exception.HDSRuntimeException;
import com.quanoren.commons.exception.InvalidInputException;
import com.quanoren.commons.io.IOUtils;
import com.quanoren.ensemble.document.DocumentImpl;
import com.quanoren.ensemble.sdk.exception.CertificateConfigurationException;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.RetryException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.DocumentUtil;
import com.quanoren.ensemble.sdk.plugin.CertificateProtocol;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.security.ssl.SSLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * POJO-based impl of callback.
 *
 */
public class PluginTestCallback implements PluginCallback {
    /**
     * Owns the directory every stream file is written to; it is built in the constructor, so it
     * exists before any stream call.
     */
    private TempDirectory tempDirectory;

    /**
     * Created on first use by getTestKeyStore; it collects the certificates added by
     * addToKeyStore.
     */
    private KeyStore keyStore;

    static final String TEMP_PREFIX = "plugin-test";
    static final String LOCAL_STREAM_PATH_FIELD = "HCI_local-path";
    /**
     * Cached at construction so that the path checks and temp file creation all resolve against
     * the same directory.
     */
    private final Path tempDirectoryPath;

    /**
     * While false, getSSLContext returns null instead of a context.
     */
    private boolean trustCerts = false;

    /**
     * Fallback lookup for openNamedStream, filled by the two addStream overloads with the name as
     * it was passed in.
     */
    private Map<String, Path> streamPaths = Maps.newHashMap();
    /**
     * Used only to fetch LDAP StartTLS certificates.
     */
    private SecureRandom secureRandom;

    /**
     * Creates POJO-based impl of callback.
     */
    public PluginTestCallback() {
        tempDirectory = new TempDirectory();
        // Registers the shutdown hook now, so the directory and its files are deleted when the JVM
        // exits normally.
        tempDirectory.deleteOnExit();
        tempDirectoryPath = tempDirectory.getPath();

        secureRandom = new SecureRandom();
    }

    @Override
    public DocumentBuilder documentBuilder() {
        return DocumentImpl.builder(new PluginTestStreamCallback());
    }

    @Override
    public InputStream openNamedStream(final Document doc, final String streamName) 
    		throws ConfigurationException, PluginOperationFailedException {
        try {
            // Looks up metadata under the normalized name, the same form appendStreamInternal
            // stores under.
            String normalStreamName = DocumentUtil.normalizeFieldName(streamName);
            Map<String, String> metadata = doc.getAllStreamMetadata().get(normalStreamName);
            String path = null;
            // The local path in the document metadata takes precedence; the streamPaths map is
            // consulted only when no path is recorded.
            if (metadata != null) {
                path = metadata.get(LOCAL_STREAM_PATH_FIELD);
            }

            if (path != null) {
                return new FileInputStream(new File(path));
            } else {
                Path streamPath = streamPaths.get(normalStreamName);
                if (streamPath == null) {
                    throw new PluginOperationFailedException("Missing stream path for: " + normalStreamName);
                }
                return new FileInputStream(streamPath.toFile());
            }
        } catch (final FileNotFoundException ex) {
            throw new PluginOperationFailedException(ex);
        }
    }

    @Override
    public Path getTempDirectory(final PluginSession session) throws IOException {
        // The session is ignored: every session of this callback shares one directory.
        return tempDirectory.getPath();
    }
    

    @Override
    public SSLContext getSSLContext() throws PluginOperationFailedException {
        try {
            if (!trustCerts) {
            	return null;
            }  
            // Passing null key managers and a null random to init makes JSSE use its defaults;
            // only the trust manager is replaced.
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, new TrustManager[]{ trustAllCerts }, null);
            return context;
        } catch (Exception e) {
            throw new PluginOperationFailedException(e.toString());
        }
    }
    
    @Override
	public KeyStore getKeyStore() throws PluginOperationFailedException {
    	// Builds a new store on each call, so certificates added later do not appear in a store
    	// returned earlier.
    	return getPopulatedKeyStore();
	}
    
    void addToKeyStore(final CertificateConfigurationException ex) throws PluginOperationFailedException {
    	Certificate cert = null;
    	try {
    		// An unknown type string makes valueOf throw IllegalArgumentException, which the catch
    		// below wraps.
    		CertificateProtocol protocol = CertificateProtocol.valueOf(ex.getType());
    		if (protocol.equals(CertificateProtocol.LDAP_START_TLS)) {
				cert = SSLUtils.getLdapCertificate(secureRandom, ex.getHost(), ex.getPort());
			} else if (protocol.equals(CertificateProtocol.SSL_SOCKET)) {
				cert = SSLUtils.getSSLCertificate(ex.getHost(), ex.getPort());
			} 
			KeyStore keyStore = getTestKeyStore();
			// The alias is the prefix followed by the current time in milliseconds.
			keyStore.setCertificateEntry(TEMP_PREFIX+ System.currentTimeMillis(), cert);
		} catch (final Exception e) {
			throw new PluginOperationFailedException(e);
		}
    }

    private class PluginTestStreamCallback implements DocumentImpl.StreamCallback {

        @Override
        public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, Path filePath)
                throws IOException {
            // A null prefix and suffix let Files choose the name, with the suffix defaulting to
            // ".tmp".
            Path tempFile = Files.createTempFile(getTempDirectoryPath(), null, null);
            // ATOMIC_MOVE removes the source file, and the move fails if the source cannot be
            // moved atomically to the temp directory, for example across file systems.
            Files.move(filePath, tempFile, StandardCopyOption.ATOMIC_MOVE);

            streamPaths.put(name, tempFile);

            // Copies the caller's metadata so the added path entry does not change the caller's
            // map; this replaces any metadata already stored under the name.
            Map<String, String> streamMetadata = Maps.newHashMap(metadata);
            streamMetadata.put(LOCAL_STREAM_PATH_FIELD, tempFile.toString());

            builder.setStreamMetadata(name, streamMetadata);
        }

        @Override
        public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, InputStream contents)
                throws IOException {
            Path tempFile = Files.createTempFile(getTempDirectoryPath(), null, null);

            try (FileOutputStream outputStream = new FileOutputStream(tempFile.toFile())) {
                IOUtils.copyStream(contents, outputStream);
            }

            streamPaths.put(name, tempFile);

            Map<String, String> streamMetadata = Maps.newHashMap(metadata);
            streamMetadata.put(LOCAL_STREAM_PATH_FIELD, tempFile.toString());

            builder.setStreamMetadata(name, streamMetadata);
        }

        @Override
        public void appendStream(DocumentBuilder builder, String name, Path filePath) throws IOException {
            // Only files already inside this callback's temp directory may be appended by path,
            // because the file is moved rather than copied.
            validateLocalPath(filePath);

            String localPath = copyToTempDir(filePath);
            appendStreamInternal(builder, name, localPath);
        }

        @Override
        public void appendStream(DocumentBuilder builder, String name, InputStream stream) throws IOException {
            String localPath = writeToTempDir(stream);
            appendStreamInternal(builder, name, localPath);
        }

        @Override
        public void appendStreamByName(DocumentBuilder builder, String name, String toAppendName) throws IOException {
            // Appends the other stream's metadata, including its local path, so both names read
            // the same file; a missing source appends an empty map.
            Map<String, String> sourceMetadata = builder.getAllStreamMetadata()
                                                        .get(DocumentUtil.normalizeFieldName(toAppendName));

            if (sourceMetadata == null) {
                sourceMetadata = Maps.newHashMap();
            }

            appendStreamInternal(builder, name, sourceMetadata);
        }

        private void validateLocalPath(Path filePath) throws IOException {
            Path localPath = tempDirectoryPath;
            if (localPath == null) {
                throw new IOException("Cannot access temp directories with no session");
            }
            // Path.startsWith compares whole elements: /tmp/plugin-test123/x passes for
            // /tmp/plugin-test123, but /tmp/plugin-test1234/x does not.
            if (!filePath.startsWith(localPath)) {
                throw new IOException("Operation not allowed. Not a known temp file");
            }
        }

        private String writeToTempDir(InputStream contents) throws IOException {
            Path streamDirectory = tempDirectoryPath;
            // The file name is "stream", a random part, then "tmp" with no dot added.
            Path tempFile = Files.createTempFile(streamDirectory, "stream", "tmp");

            try (FileOutputStream outputStream = new FileOutputStream(tempFile.toFile())) {
                IOUtils.copyStream(contents, outputStream);
            }

            return tempFile.toString();
        }
        
        private String copyToTempDir(Path filePath) throws IOException {
            Path streamDirectory = tempDirectoryPath;
            Path tempFile = Files.createTempFile(streamDirectory, "stream", "tmp");

            // Despite the method name, the source is moved, so it no longer exists at its old path
            // afterwards.
            Files.move(filePath, tempFile, StandardCopyOption.ATOMIC_MOVE);

            return tempFile.toString();
        }

        private void addPathAsStream(Map<String, String> metadata, String localPath) {
            metadata.put(LOCAL_STREAM_PATH_FIELD, localPath);
        }

        private void addStreamInternal(DocumentBuilder builder, String name, Map<String, String> metadata) {
            builder.setStreamMetadata(name, metadata);
        }

        /**
         * Walks the chain of "$HCI_nextStream" links from the named stream to its last segment and
         * attaches the new content there as a hidden stream.
         */
        private void appendStreamInternal(DocumentBuilder builder, String name, Map<String, String> metadata) {
            String normName = DocumentUtil.normalizeFieldName(name);
            String nextStream;
            Map<String, String> existingMetadata = builder.getAllStreamMetadata().get(normName);

            // Example: for stream "a" with no link, the loop ends at once, a hidden stream H1 gets
            // the new metadata and "a" gets nextStream=H1; a second append walks a to H1, creates
            // H2 and links H1 to H2.
            if (existingMetadata != null) {

                String lastStream = normName;
                while ((nextStream = existingMetadata.get("$HCI_nextStream")) != null) {
                    String normNextStream = DocumentUtil.normalizeFieldName(nextStream);
                    existingMetadata = builder.getAllStreamMetadata().get(normNextStream);
                    lastStream = nextStream;
                }

                // create hidden stream
                String newStreamName = "$HCI_hiddenStream-" + UUID.randomUUID();
                addStreamInternal(builder, newStreamName, metadata);

                // point last stream to hidden stream
                Map<String, String> lastMetadata = Maps.newHashMap(existingMetadata);
                lastMetadata.put("$HCI_nextStream", newStreamName);
                builder.setStreamMetadata(lastStream, lastMetadata);

            } else {
                // With no existing stream the content is stored directly under the normalized
                // name, so the first append behaves like an add.
                addStreamInternal(builder, normName, metadata);
            }
        }

        private void appendStreamInternal(DocumentBuilder builder, String name, String localPath) {
            Map<String, String> metadata = Maps.newHashMap();
            addPathAsStream(metadata, localPath);
            appendStreamInternal(builder, name, metadata);
        }
    }
    
    @FunctionalInterface
	private interface CertsAction {
		void cert(String alias, Certificate cert) throws KeyStoreException;
	}
    
    private KeyStore getDefaultTrustStore() throws GeneralSecurityException, IOException {
    	// Loads the runtime's cacerts file from java.home/lib/security as a JKS store; a missing
    	// file raises FileNotFoundException, which getPopulatedKeyStore wraps.
    	KeyStore cacertsTrustStore = KeyStore.getInstance("JKS");
        File cacertsFile = new File(System.getProperty("java.home") + File.separatorChar + "lib" + File.separatorChar + "security" + File.separatorChar + "cacerts");
        char[] password = new char[] { 'c', 'h', 'a', 'n', 'g', 'e', 'i', 't' };
        
        try (FileInputStream in = new FileInputStream(cacertsFile)) {
        	cacertsTrustStore.load(in, password);
        }

        // Zeroes the password array once the store is loaded, since it is no longer needed.
        for (int i = 0; i < password.length; i++) {
            password[i] = 0;
        }
        
        return cacertsTrustStore;
    }
    
    private KeyStore getPopulatedKeyStore() throws PluginOperationFailedException {
		try {
			KeyStore defaultStore = getDefaultTrustStore();
			// Copies each test certificate in under its own alias; an alias already present in the
			// default store is overwritten.
			iterateCerts((alias, cert) -> defaultStore.setCertificateEntry(alias, cert));
			return defaultStore;
		} catch (final GeneralSecurityException | InvalidInputException | IOException | RetryException e) {
			throw new PluginOperationFailedException(e);
		}
    }
    
    private void iterateCerts(final CertsAction action) throws InvalidInputException, KeyStoreException, RetryException {		
		KeyStore trustStore = getTestKeyStore();
		if(trustStore != null) {
			for(Enumeration<String> aliases = trustStore.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				Certificate cert = trustStore.getCertificate(alias);
				action.cert(alias, cert);
			}
		}
    }
    
    private KeyStore getTestKeyStore() {
    	if (keyStore == null) {
	    	keyStore = SSLUtils.getNewKeyStore();
	    	try {
				// Loading with null initializes an empty store; without it setCertificateEntry
				// would throw KeyStoreException because the store is not loaded.
				keyStore.load(null);
			} catch (final CertificateException | IOException | NoSuchAlgorithmException e) {
				throw new HDSRuntimeException(e);
			}
		}
    	return keyStore;
    }
    
    public void setTrustCerts(final boolean trustCerts) {
    	this.trustCerts = trustCerts;
    }
    
    private Path getTempDirectoryPath() {
        return tempDirectoryPath;
    }

    private class TempDirectory {
        private final Path path;

        private TempDirectory() {
            try {
                // Created under the system default temp location; an IOException here aborts
                // construction of the callback.
                this.path = Files.createTempDirectory(TEMP_PREFIX);
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
        }

        private Path getPath() {
            return this.path;
        }

        private void deleteOnExit() {
            // Each callback instance adds its own hook thread, which runs delete when the JVM
            // shuts down.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    delete();
                }
            });
        }

        private void delete() {
            if (!Files.exists(path)) {
                return;
            }

            try {
                // Files are deleted as they are visited and each directory only after its
                // contents, so the directory is empty when deleteIfExists removes it.
                Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {
                        Files.deleteIfExists(dir);
                        return super.postVisitDirectory(dir, exc);
                    }

                    @Override
                    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                        Files.deleteIfExists(file);
                        return super.visitFile(file, attrs);
                    }
                });
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Shared by all instances and used only by getSSLContext when trustCerts is set; its check
     * methods have empty bodies and throw nothing.
     */
    private static TrustManager trustAllCerts = new X509TrustManager() {
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            // don't check
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            // don't check
        }

    };
}
