/*
 * Connects the platform to an HDFS cluster over WebHDFS, or over SWebHDFS when the SSL checkbox is
 * set. It presents directories as containers and files as documents with metadata, writes and
 * deletes files for actions, and exposes raw storage operations to other plugins. The public
 * no-argument constructor makes a template whose build method creates configured instances; the
 * private constructor fixes baseFolder and rootUri from the configuration. Every session is an
 * HdfsSession holding one WebHdfsFileSystem bound to rootUri, and HDFS calls run with the thread
 * context classloader switched to the loader of WebHdfsFileSystem and restored in a finally block.
 * Crawling flows from root through listInternal into HdfsDirectoryIterator, which filters entries
 * and turns each one into a document with documentFromFile.
 */
package com.quanoren.ensemble.plugins.hdfs;

import com.google.common.base.Strings;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.quanoren.ensemble.logging.HdsLogger;
import com.quanoren.ensemble.plugins.file.BaseFileSystemConnectorPlugin;
import com.quanoren.ensemble.sdk.action.Action;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.ConfigPropertyInfo;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.DocumentNotFoundException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.PluginOperationRetryException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;
import com.quanoren.ensemble.sdk.model.IntegerDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.LongDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.storage.CreateOptions;
import com.quanoren.ensemble.storage.StorageListItem;
import com.quanoren.ensemble.storage.StoragePlugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.CommonConfigurationKeysPublic;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathIsNotEmptyDirectoryException;
import org.apache.hadoop.fs.PathNotFoundException;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.hdfs.web.SWebHdfsFileSystem;
import org.apache.hadoop.hdfs.web.WebHdfsFileSystem;
import org.slf4j.Logger;

/**
 * A connector for getting files straight from HDFS.
 * Uses WebHDFS to access the filesystem.
 */
public class HadoopFileSystemConnectorPlugin extends BaseFileSystemConnectorPlugin implements StoragePlugin {
    /**
     * Used only as the replication default for openOutputStream without options.
     */
    private static final short DEFAULT_REPLICATION_FACTOR = 1;
    /**
     * 1024 * 1024 = 1,048,576 bytes. It serves both as the session's dfs.blocksize and as the
     * default block size for openOutputStream.
     */
    private static final int DEFAULT_BLOCK_SIZE = 1024 * 1024;

    private static final Logger log = HdsLogger.getLogger();

    private static final String PLUGIN_NAME = "com.quanoren.ensemble.plugins.hdfs.hadoopFileSystemConnector";
    private static final String DISPLAY_NAME = "Hadoop File System";
    private static final String DESCRIPTION = "Connector for accessing data in a Hadoop Distributed File System.";
    private static final String LONG_DESCRIPTION = "This connector can access objects in HDFS. With this connector, "
            + "directory listings are used to gather files.\n\n" +
            "You can configure a Hadoop File System data connection to access all objects under a specified base directory\n\n";

    /**
     * Has no default value. validateConfig requires it to resolve through DNS, and the constructor
     * places it in rootUri between the scheme and the port.
     */
    public static final ConfigPropertyInfo PROPERTY_HOSTNAME = new ConfigProperty.Builder().setName("hostName")
        .setValue(null).setRequired(true)
        .setUserVisibleName("HDFS Host")
        .setUserVisibleDescription("NameNode host string (hostname or an IP address)")
        .build();
    /**
     * The default 50070 goes into rootUri as text. getPort parses it with Integer.valueOf, which
     * throws NumberFormatException for a value that validateConfig would reject.
     */
    public static final ConfigPropertyInfo PROPERTY_PORT = new ConfigProperty.Builder().setName("port")
        .setValue("50070").setRequired(true)
        .setUserVisibleName("HDFS Port")
        .setUserVisibleDescription("NameNode port")
        .build();
    /**
     * Read with Boolean.valueOf, so any text other than a case-insensitive "true" counts as false.
     * The result picks both the URI scheme and the filesystem class used by the session.
     */
    public static final ConfigPropertyInfo PROPERTY_SSL = new ConfigProperty.Builder().setName("ssl")
        .setValue("false").setRequired(false)
        .setUserVisibleName("Use SSL")
        .setUserVisibleDescription("Whether to use SSL to talk to HDFS")
        .setType(PropertyType.CHECKBOX)
        .build();
    public static final ConfigPropertyInfo PROPERTY_BASE_FOLDER = new ConfigProperty.Builder().setName("baseFolder")
        .setValue("/").setRequired(true)
        .setUserVisibleName("Base Directory")
        .setUserVisibleDescription("The path to a directory to crawl on the HDFS filesystem.")
        .build();
    /**
     * The filter type, whitelist, blacklist and maximum-file-size entries are inherited from the
     * base class. That class applies them through shouldListFilesInDirectory, shouldCrawlDirectory
     * and maxFileSize during listing.
     */
    private static final PluginConfig DEFAULT_CONFIG = PluginConfig.builder()
            .addGroup(
                    ConfigPropertyGroup.builder("HDFS settings", null).setConfigProperties(
                            ImmutableList.of(new ConfigProperty.Builder(PROPERTY_HOSTNAME),
                                    new ConfigProperty.Builder(PROPERTY_PORT),
                                    new ConfigProperty.Builder(PROPERTY_SSL))))
                    .addGroup(
                            new ConfigPropertyGroup.Builder("File Path", null)
                                    .setConfigProperties(
                                            ImmutableList.of(new ConfigProperty.Builder(PROPERTY_BASE_FOLDER),
                                                    new ConfigProperty.Builder(PROPERTY_FILTER_TYPE))))
                    .addGroup(WHITELIST_TABLE_GROUP)
                    .addGroup(BLACKLIST_TABLE_GROUP)
                    .addGroup(new ConfigPropertyGroup.Builder("Options", null).setConfigProperties(
                            ImmutableList.of(new ConfigProperty.Builder(PROPERTY_MAX_VISITED_FILE_SIZE))))
                    .build();

    /**
     * Both fields are null on the template instance. Methods that build paths from them therefore
     * need an instance created through build.
     */
    private final String baseFolder;
    private final String rootUri;

    /**
     * The template instance serves name, description, default config and build; it holds no
     * connection settings.
     */
    public HadoopFileSystemConnectorPlugin() {
        this.baseFolder = null;
        this.rootUri = null;
    }

    /**
     * Reads the configuration held by the superclass after super has run.
     */
    private HadoopFileSystemConnectorPlugin(PluginConfig config, PluginCallback callback)
            throws ConfigurationException {
        super(config, callback);

        this.baseFolder = configuration.getPropertyValue(PROPERTY_BASE_FOLDER);

        final String hostnameString = configuration.getPropertyValue(PROPERTY_HOSTNAME);
        final String portString = configuration.getPropertyValue(PROPERTY_PORT);
        final String sslString = configuration.getPropertyValue(PROPERTY_SSL);
        final String protocol = Boolean.valueOf(sslString) ? "swebhdfs" : "webhdfs";
        rootUri = protocol + "://" + hostnameString + ":" + portString;
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public String getLongDescription() {
        return LONG_DESCRIPTION;
    }

    @Override
    public PluginConfig getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

    /**
     * Runs the base-class checks first, then a DNS lookup of the host, then a port parse. Only
     * parseability of the port is checked, not its range.
     */
    @Override
    public void validateConfig(PluginConfig config) throws ConfigurationException {
        super.validateConfig(config);

        final String host = config.getPropertyValue(PROPERTY_HOSTNAME);

        try {
            // The returned address is discarded; the call exists only for the UnknownHostException
            // it throws when the name cannot be resolved.
            InetAddress.getByName(host);
        } catch (UnknownHostException ex) {
            throw new ConfigurationException(String.format("Unable to resolve hostname: \"%s\"", host),
                    ex);
        }

        try {
            final String port = config.getPropertyValue(PROPERTY_PORT);
            // The parsed value is discarded; only the exception matters.
            Integer.parseInt(port);
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Port must be an integer");
        }
    }

    @Override
    public String getHost() {
        return configuration.getPropertyValue(PROPERTY_HOSTNAME);
    }

    @Override
    public Integer getPort() {
        // Parsed from the configuration on every call.
        return Integer.valueOf(configuration.getPropertyValue(PROPERTY_PORT));

    }

    @Override
    public ConnectorPlugin build (PluginConfig config, PluginCallback pluginCallback)
            throws ConfigurationException {
        return new HadoopFileSystemConnectorPlugin(config, pluginCallback);
    }

    @Override
    public PluginSession startSession() throws ConfigurationException, PluginOperationFailedException {
        // Hadoop classes created while the session initialises resolve through the loader that
        // loaded WebHdfsFileSystem rather than the caller's. The finally block restores the
        // caller's loader even when the HdfsSession constructor throws.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());

            return new HdfsSession();
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Converts one HDFS path into a document, or reports it missing.
     */
    @Override
    public Document getMetadata(PluginSession session, URI uri) throws ConfigurationException,
            PluginOperationFailedException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());

            final HdfsSession hdfsSession = (HdfsSession) session;
            try {
                log.debug("Getting metadata for {}", uri);

                // new Path(uri) keeps any scheme and authority, so a full webhdfs URI is looked up
                // on the session's filesystem.
                FileStatus fileStatus = hdfsSession.getFilesystem().getFileStatus(new Path(uri));
                log.debug("Successfully got metadata for {}: {}", uri, fileStatus);

                return documentFromFile(fileStatus);
            } catch (FileNotFoundException e) {
                throw new DocumentNotFoundException(e);
            } catch (IOException e) {
                throw new PluginOperationFailedException("Failed to access " + uri.toString(), e);
            }
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Opens the file specified by uri and returns a stream to it.
     */
    @Override
    public InputStream get(PluginSession session, URI uri) throws ConfigurationException,
            PluginOperationFailedException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());

            final HdfsSession hdfsSession = (HdfsSession) session;
            try {
                log.debug("Opening stream for {}", uri);

                // The status lookup runs first so that a missing path surfaces as
                // FileNotFoundException and becomes DocumentNotFoundException. The returned stream
                // belongs to the caller, who must close it.
                FileStatus fileStatus = hdfsSession.getFilesystem().getFileStatus(new Path(uri));
                return hdfsSession.getFilesystem().open(fileStatus.getPath());
            } catch (FileNotFoundException e) {
                throw new DocumentNotFoundException(e);
            } catch (IOException e) {
                throw new PluginOperationFailedException("Failed to access " + uri.toString(), e);
            }
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Opens the file specified by the Document's uri and returns a stream to it.
     */
    @Override
    public InputStream openNamedStream(PluginSession session, Document doc, String streamName)
            throws ConfigurationException, PluginOperationFailedException {
        // Only files get HCI_content stream metadata in documentFromFile, so a directory document
        // lands in the null branch and yields null rather than an exception.
        final Map<String, String> streamMetadata = (Map<String, String>) doc.getAllStreamMetadata().get(streamName);
        if (streamMetadata == null) {
            log.info("Stream metadata not found");
            return null;
        }

        final String docUriStr = doc.getUri();
        final URI docUri;
        try {
            // A document URI that will not parse is reported as a ConfigurationException.
            docUri = new URI(docUriStr);
        } catch (URISyntaxException ex) {
            throw new ConfigurationException("Failed to parse document URI", ex);
        }

        // Only the HCI_content stream is served; any other name that has metadata also returns
        // null.
        if (!streamName.equals("HCI_content")) {
            return null;
        }
        return get(session, docUri);
    }

    @Override
    public Document root(PluginSession session) throws ConfigurationException,
            PluginOperationFailedException {
        final Document root = getMetadata(session, URI.create(rootUri + baseFolder));
        if (!root.isContainer()) {
            throw new ConfigurationException("Base URI should be a directory, not a file");
        }
        return root;
    }

    /**
     * Lists only the directories under the specified Document.
     */
    @Override
    public Iterator<Document> listContainers (PluginSession session, Document startContainer)
            throws ConfigurationException, PluginOperationFailedException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());
            return listInternal(session, startContainer, true);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * List all files under the specified Document.
     */
    @Override
    public Iterator<Document> list (PluginSession session, Document startContainer)
            throws ConfigurationException, PluginOperationFailedException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());
            return listInternal(session, startContainer, false);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Rejects other plugin types before the base-class comparison.
        if (!(obj instanceof HadoopFileSystemConnectorPlugin)) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Runs the PluginOperations needed to test connectivity to HDFS.
     */
    @Override
    public void test(final PluginSession pluginSession) throws ConfigurationException, PluginOperationFailedException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());
            testInternal(pluginSession);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Runs the PluginOperations needed to test connectivity to HDFS.
     */
    public void testInternal(final PluginSession pluginSession) throws ConfigurationException,
            PluginOperationFailedException {

        // Validate the basic configuration
        validateConfig(configuration);

        final HdfsSession hdfsSession = (HdfsSession) pluginSession;

        try {
            // Connect to hdfs and check the base directory
            log.debug("Testing access to {}", baseFolder);
            // baseFolder carries no scheme here, so it is looked up on the session filesystem
            // bound to rootUri. A missing folder arrives as an IOException and is reported through
            // the catch below as a connection failure.
            FileStatus fileStatus = hdfsSession.getFilesystem().getFileStatus(new Path(baseFolder));
            if (fileStatus == null) {
                throw new PluginOperationFailedException("Failed to find " + baseFolder);
            }
            if (!fileStatus.isDirectory()) {
                throw new PluginOperationFailedException(baseFolder + " is not a directory");
            }
            log.debug("Successfully tested access to {}", baseFolder);
        } catch (IOException e) {
            throw new PluginOperationFailedException("Failed to connect to HDFS. " + e.getMessage(), e);
        }
    }

    /**
     * Passes along the caller's original loader so that writeInternal can switch back to it while
     * reading the source stream from the platform.
     */
    @Override
    protected void write(PluginSession session, Action action, Document d)
            throws ConfigurationException, PluginOperationFailedException {

        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());

            writeInternal(session, action, d, contextClassLoader);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Runs deleteInternal under the Hadoop classloader.
     */
    @Override
    protected void delete(PluginSession session, Action action, Document d)
            throws ConfigurationException, PluginOperationFailedException {

        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());

            deleteInternal(session, action, d);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Internal implementation of the list function.
     */
    private Iterator<Document> listInternal (PluginSession session, Document startContainer, boolean onlyDirectories)
            throws PluginOperationFailedException {
        String containerUriStr = startContainer.getUri();
        if (containerUriStr.equals(rootUri)) {
            // The root URI needs a trailing slash to name the root directory
            containerUriStr = containerUriStr + "/";
        }

        log.debug("Listing container {}", containerUriStr);

        final HdfsSession hdfsSession = (HdfsSession) session;
        try {
            // The status is fetched first, both to reject non-directories and to get the path that
            // is checked against the base-class file filters.
            FileStatus parent = hdfsSession.getFilesystem().getFileStatus(new Path(containerUriStr));

            if (!parent.isDirectory()) {
                throw new DocumentNotFoundException();
            }

            // Decide if files in the parent should be listed or only its directories
            onlyDirectories |= !shouldListFilesInDirectory(
                    getRelativePath(baseFolder, Path.getPathWithoutSchemeAndAuthority(parent.getPath()).toString()));

            // The whole listing is held in memory as an array and handed to the iterator.
            FileStatus[] listFiles = hdfsSession.getFilesystem().listStatus(new Path(containerUriStr));
            log.debug("Successfully listed container {}. Files: {}", containerUriStr, listFiles.length);

            // onlyDirectories is true here when the caller asked for containers or when
            // shouldListFilesInDirectory rejected this directory's path relative to baseFolder. In
            // either case files are dropped from the result.
            return new HdfsDirectoryIterator(listFiles, onlyDirectories);
        } catch (FileNotFoundException e) {
            throw new DocumentNotFoundException(e);
        } catch (IOException e) {
            log.warn("Exception listing directory: {}", containerUriStr, e);
            throw new PluginOperationFailedException("Failed to crawl " + containerUriStr, e);
        }
    }

    /**
     * Writes one document to HDFS: a directory is created if absent; otherwise the configured
     * stream is copied into a file. Ownership and mode are then applied to the result.
     */
    private void writeInternal(PluginSession session, Action action, Document d,
            ClassLoader originalClassLoader)
            throws ConfigurationException, PluginOperationFailedException {
        // Deleted documents are skipped silently.
        if (d.isDeleted()) {
            return;
        }

        final HdfsSession hdfsSession = (HdfsSession) session;

        final String name = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_FILENAME.getName(), d, true /*required*/ );
        if (Strings.isNullOrEmpty(name)) {
            throw new PluginOperationFailedException("Document does not have a file name");
        }
        final ConfigProperty streamProp = action.getConfig().getProperty(PROPERTY_WRITE_STREAM.getName());
        final String relativePath = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_RELATIVE_PATH.getName(), d, true /*required*/ );
        final String basePath = action.getConfig().getProperty(PROPERTY_WRITE_BASE_PATH.getName()).getValue();
        final Path pathToWrite = new Path(rootUri + resolveUnderBaseFolder(basePath, relativePath, name));

        final String uid = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_UID.getName(), d, false /*required*/ );
        final String gid = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_GID.getName(), d, false /*required*/ );
        final String mode = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_MODE.getName(), d, false /*required*/ );

        try {
            if (d.isContainer()) {
                // An existing directory is left as it is, and ownership and mode below are still
                // applied to it.
                if (!hdfsSession.getFilesystem().exists(pathToWrite)) {
                    log.debug("Creating directory {}", pathToWrite);
                    hdfsSession.getFilesystem().mkdirs(pathToWrite);
                }
            } else {
                log.debug("Writing stream {} to file {}", streamProp.getValue(), pathToWrite);

                InputStream inputStream = null;
                // The callback is platform code, so it runs under the caller's original loader.
                // The Hadoop loader is restored before the HDFS write.
                ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
                Thread.currentThread().setContextClassLoader(originalClassLoader);
                try {
                    inputStream = callback.openNamedStream(d, streamProp.getValue());
                } finally {
                    Thread.currentThread().setContextClassLoader(currentClassLoader);
                }

                try {
                    // FileSystem.create(Path) overwrites an existing file by default.
                    // Try-with-resources closes the output before the finally block closes the
                    // input.
                    try (FSDataOutputStream outputStream = hdfsSession.getFilesystem().create(pathToWrite)) {
                        ByteStreams.copy(inputStream, outputStream);
                    }
                } finally {
                    // The source stream is closed even when create or copy throws.
                    IOUtils.closeQuietly(inputStream);
                }
            }

            // Runs when at least one of uid or gid is non-empty; the other value is passed as
            // obtained.
            if (!Strings.isNullOrEmpty(uid) || !Strings.isNullOrEmpty(gid)) {
                log.debug("Setting owner on file {} to u:{} g:{}", pathToWrite, uid, gid);
                hdfsSession.getFilesystem().setOwner(pathToWrite, uid, gid);
            }

            if (!Strings.isNullOrEmpty(mode)) {
                log.debug("Setting permissions on file {} to {}", pathToWrite, mode);
                // Short.valueOf reads the mode as a decimal number. For example, "420" is octal
                // 0644, rw-r--r--, which matches the decimal HCI_mode that documentFromFile
                // exports. The file is already written when this step fails.
                hdfsSession.getFilesystem().setPermission(pathToWrite, FsPermission.createImmutable(Short.valueOf(mode)));
            }

        } catch (NumberFormatException e) {
            throw new PluginOperationFailedException("Failed to set POSIX attribute on file " + pathToWrite, e);
        } catch (IOException e) {
            throw new PluginOperationFailedException("Failed to write file " + pathToWrite, e);
        }
    }

    /**
     * Deletes one file or empty directory below baseFolder and, optionally, the emptied
     * directories above it.
     */
    private void deleteInternal(PluginSession session, Action action, Document d)
            throws PluginOperationFailedException {
        final HdfsSession hdfsSession = (HdfsSession) session;

        final String name = getStringConfigProperty(action.getConfig(), PROPERTY_DELETE_FILENAME.getName(), d, true /*required*/ );
        final String relativePath = getStringConfigProperty(action.getConfig(), PROPERTY_DELETE_RELATIVE_PATH.getName(), d, true /*required*/ );
        // Unlike writeInternal, no base path is applied; only the relative path and name are
        // joined under baseFolder.
        final Path pathToDelete = new Path(rootUri + resolveUnderBaseFolder(relativePath, name));

        log.debug("Deleting file {}", pathToDelete);
        try {
            // Delete the file without any recursion
            hdfsSession.getFilesystem().delete(pathToDelete, false);

            // parseBoolean yields false for null or any text other than a case-insensitive "true",
            // so cleanup of parent directories must be enabled explicitly.
            boolean deleteEmptyParents = Boolean.parseBoolean(action.getConfig().getPropertyValue(PROPERTY_DELETE_EMPTY_PARENTS));
            if (deleteEmptyParents) {
                // Runs only after the target itself was deleted. A failure here still surfaces as
                // a PluginOperationFailedException even though the file is already gone.
                deleteParentDirectories(hdfsSession, pathToDelete);
            }
        } catch (PathIsNotEmptyDirectoryException e) {
            // Directory not empty - no need to do anything
            log.debug("Delete of directory {} failed because it is not empty", pathToDelete, e);
        } catch (IOException e) {
            throw new PluginOperationFailedException("Failed to delete file " + pathToDelete, e);
        }
    }

    /**
     * Joins the given parts onto the base folder and makes sure the result stays below it.
     */
    private String resolveUnderBaseFolder(String... parts) throws PluginOperationFailedException {
        final java.nio.file.Path base = Paths.get(baseFolder).normalize();
        final java.nio.file.Path resolved = Paths.get(baseFolder, parts).normalize();
        // An empty baseFolder normalises to an empty relative path. In that case the result must
        // itself be relative and must not climb out with a leading "..".
        final boolean inside = base.toString().isEmpty()
                ? !resolved.isAbsolute() && !resolved.startsWith("..")
                : resolved.startsWith(base);
        if (!inside) {
            throw new PluginOperationFailedException("Path " + resolved + " is outside of the base directory");
        }
        // The separator comes from the JVM's default filesystem. The string is appended directly
        // to rootUri by the callers.
        return resolved.toString();
    }

    /**
     * Builds a platform document from an HDFS status; all identity fields come from the full path,
     * including scheme and authority.
     */
    private Document documentFromFile(FileStatus file) {
        log.debug("Creating document for {}", file);
        final DocumentBuilder builder = callback.documentBuilder();

        if (file.isDirectory()) {
            builder.setIsContainer(true)
                    .setHasContent(false);
        } else {
            // Only files get the content stream, and openNamedStream looks for exactly this stream
            // name.
            builder.setStreamMetadata("HCI_content", Collections.emptyMap());

            // Use the mtime and the length as a document version that is stored in the
            // metadata. This will detect files that have changed but still have the same size
            String version = "" + file.getModificationTime() + " " + file.getLen();
            // Example: mtime 1000 and length 42 give the version "1000 42".
            builder.addMetadata("HCI_doc_version",
                    StringDocumentFieldValue.builder().setString(version).build());
        }

        Path path = file.getPath();
        // HCI_id and HCI_URI share this full URI, so two listings of the same file produce the
        // same id.
        final String uri = path.toUri().toString();
        String fileName = path.getName();
        if (Strings.isNullOrEmpty(fileName)) {
            // Only the filesystem root has an empty name, and it is displayed as "/".
            fileName = "/";
        }

        builder.addMetadata("HCI_id", StringDocumentFieldValue.builder()
                .setString(uri).build());
        builder.addMetadata("HCI_URI", StringDocumentFieldValue.builder()
                .setString(uri).build());
        builder.addMetadata("HCI_displayName", StringDocumentFieldValue.builder()
                .setString(fileName).build());
        builder.addMetadata("HCI_filename", StringDocumentFieldValue.builder()
                .setString(fileName).build());
        builder.addMetadata("HCI_size", LongDocumentFieldValue.builder()
                .setLong(file.getLen()).build());

        builder.addMetadata("HCI_path", StringDocumentFieldValue.builder()
            .setString(Path.getPathWithoutSchemeAndAuthority(path).toString()).build());

        Path parent = path.getParent();
        builder.addMetadata("HCI_relativePath", StringDocumentFieldValue.builder()
            .setString(parent == null ? "/" : getRelativePath(baseFolder, Path.getPathWithoutSchemeAndAuthority(parent).toString())).build());

        builder.addMetadata("HCI_uid", StringDocumentFieldValue.builder()
            .setString(file.getOwner()).build());
        builder.addMetadata("HCI_gid", StringDocumentFieldValue.builder()
            .setString(file.getGroup()).build());
        builder.addMetadata("HCI_mode", IntegerDocumentFieldValue.builder()
            .setInteger((int) file.getPermission().toShort()).build());

        // Set the last modified time
        builder.addMetadata("HCI_modifiedDateMillis", LongDocumentFieldValue.builder()
            .setLong(file.getModificationTime()).build());
        builder.addMetadata("HCI_modifiedDateString", StringDocumentFieldValue.builder()
            .setString(Instant.ofEpochMilli(file.getModificationTime()).toString()).build());

        // Set the last access time
        builder.addMetadata("HCI_accessDateMillis", LongDocumentFieldValue.builder()
            .setLong(file.getAccessTime()).build());
        builder.addMetadata("HCI_accessDateString", StringDocumentFieldValue.builder()
            .setString(Instant.ofEpochMilli(file.getAccessTime()).toString()).build());

        return builder.build();
    }

    /**
     * Walks upward from the deleted path with non-recursive deletes. It stops at baseFolder, which
     * is compared without scheme and authority, at the filesystem root, or at the first non-empty
     * directory. Example: baseFolder /data and a deleted /data/a/b/f try /data/a/b, then /data/a,
     * and stop at /data.
     */
    private void deleteParentDirectories(HdfsSession hdfsSession, Path path) throws IOException {
        Path parent = path.getParent();
        final Path base = new Path(baseFolder);
        while (parent != null && !Path.getPathWithoutSchemeAndAuthority(parent).equals(base)) {
            try {
                log.debug("Deleting directory {}", parent);
                // Non-recursive, so a directory with remaining entries throws instead of losing
                // its contents.
                hdfsSession.getFilesystem().delete(parent, false);
            } catch (PathIsNotEmptyDirectoryException e) {
                // Directory not empty - no need to continue up the tree
                log.debug("Delete of directory {} failed because it is not empty", parent, e);
                return;
            } catch (PathNotFoundException e) {
                // Directory not found - just move on
                log.debug("Delete of directory {} failed because it is not there", parent, e);
            }

            // A missing directory does not end the walk; the loop still moves to its parent.
            parent = parent.getParent();
        }
    }

    /**
     * Wraps one WebHDFS filesystem per session. Every operation casts the platform session back to
     * this type.
     */
    private class HdfsSession implements PluginSession {

        WebHdfsFileSystem hdfsFilesystem;

        public HdfsSession() throws PluginOperationFailedException {
            try {
                log.debug("Starting HDFS session: {}", configuration);
                // Configuration(false) skips loading Hadoop's default resource files, so only
                // settings made here apply.
                final Configuration hdfsConfig = new Configuration(false);
                hdfsConfig.setInt("dfs.blocksize", DEFAULT_BLOCK_SIZE);

                final boolean useSSL = Boolean.valueOf(configuration.getPropertyValue(PROPERTY_SSL));
                hdfsFilesystem = useSSL ? new SWebHdfsFileSystem() : new WebHdfsFileSystem();
                // The filesystem is bound to rootUri, so paths without a scheme resolve against
                // that host and port.
                hdfsFilesystem.initialize(URI.create(rootUri), hdfsConfig);

                log.debug("Successfully started HDFS session");
            } catch (IOException e) {
                throw new PluginOperationFailedException("Failed to connect to HDFS. " + e.getMessage(), e);
            }
        }

        public WebHdfsFileSystem getFilesystem() {
            return hdfsFilesystem;
        }

        /**
         * Close failures are logged, not thrown.
         */
        @Override
        public void close() {
            try {
                if (hdfsFilesystem != null) {
                    log.debug("Closing HDFS session");
                    hdfsFilesystem.close();
                    log.debug("Successfully closed HDFS session");
                }
            } catch (IOException e) {
                log.warn("Failed to close HDFS session", e);
            }
        }
    }

    /**
     * Walks the listed entries lazily using idx, skipping some and turning the rest into
     * documents. It is not reset, so each instance can be traversed once.
     */
    private class HdfsDirectoryIterator extends AbstractIterator<Document> {

        private FileStatus [] files;
        private boolean onlyDirectories;
        private int idx;

        public HdfsDirectoryIterator(FileStatus [] files, boolean onlyDirectories) {
            this.files = files;
            this.onlyDirectories = onlyDirectories;
            this.idx = 0;
        }

        @Override
        protected Document computeNext() {
            if (idx >= files.length) {
                return endOfData();
            }

            while (idx < files.length) {
                // idx advances before any skip, so a skipped entry is never examined again.
                FileStatus file = files[idx++];

                // Refuse to return files in certain directories
                if (onlyDirectories && !file.isDirectory()) {
                    continue;
                }

                // If the file size exceeds the limit set for this plugin, don't return it.
                if (file.isFile()) {
                    // The comparison is strict, so a file of exactly maxFileSize bytes is still
                    // returned.
                    if (file.getLen() > maxFileSize) {
                        log.debug("File {} exceeds the maximum size ({}) specified for this data source. Skipping.",
                                file.getPath(), maxFileSize);
                        continue;
                    }
                } else {
                    // Check if crawling this directory should be allowed
                    if (!shouldCrawlDirectory(getRelativePath(baseFolder,
                            Path.getPathWithoutSchemeAndAuthority(file.getPath()).toString()))) {
                        log.debug("Directory {} is blacklisted. Skipping", file.getPath());
                        continue;
                    }
                }

                return documentFromFile(file);
            }

            // Reached when every remaining entry was skipped.
            return endOfData();
        }
    }

    /*
     * The following methods implement the StoragePlugin API and allow for traversal
     * of the tree below the root by other plugins.
     */

    @Override
    public InputStream openInputStream(PluginSession session, String path) throws PluginOperationFailedException {
        // Storage operations take raw paths with no baseFolder check. Relative paths resolve
        // against the session filesystem.
        return executeActionInContext(() -> getFileSystem(session).open(new Path(path)));
    }

    @Override
    public OutputStream openOutputStream(PluginSession session, String path) throws PluginOperationFailedException {
        // Defaults to the 1 MiB block size and a replication factor of 1.
        return openOutputStream(session, path, new CreateOptions(DEFAULT_BLOCK_SIZE, DEFAULT_REPLICATION_FACTOR));
    }

    @Override
    public OutputStream openOutputStream(PluginSession session, String path, CreateOptions options) throws PluginOperationFailedException {
        // Overwrites an existing file. The buffer size comes from the filesystem configuration,
        // falling back to Hadoop's default constant when the key is unset.
        return executeActionInContext(() -> getFileSystem(session).create(new Path(path), true,
                getFileSystem(session).getConf().getInt(CommonConfigurationKeysPublic.IO_FILE_BUFFER_SIZE_KEY,
                        CommonConfigurationKeysPublic.IO_FILE_BUFFER_SIZE_DEFAULT),
                options.getReplicationFactor(), options.getBlockSize()));
    }

    @Override
    public List<StorageListItem> list(PluginSession session, String path) throws PluginOperationFailedException {
        // Builds the whole listing eagerly. Each item carries the entry name, its full path string
        // and whether it is a directory.
        return executeActionInContext(() -> {
            List<StorageListItem> listing = new ArrayList<>();
            FileStatus[] files = getFileSystem(session).listStatus(new Path(path));
            for(int i = 0; i < files.length; i++) {
                FileStatus lfs = files[i];
                listing.add(new StorageListItem(lfs.getPath().getName(), lfs.getPath().toString(), lfs.isDirectory()));
            }
            return listing;
        });
    }

    @Override
    public void delete(PluginSession session, String path, final boolean recursive) throws PluginOperationFailedException {
        // ActionBody must return a value, so the lambda returns null.
        executeActionInContext(() -> {
            getFileSystem(session).delete(new Path(path), recursive);
            return null;
        });
    }

    @Override
    public boolean exists(PluginSession session, String path) throws PluginOperationFailedException {
        // Same classloader switch and exception mapping as the other storage calls.
        return executeActionInContext(() -> getFileSystem(session).exists(new Path(path)));
    }

    /*
     * Returns the WebHDFS filesystem held by the given session.
     */
    private WebHdfsFileSystem getFileSystem(PluginSession session) {
        // Throws ClassCastException for a session not created by startSession.
        return ((HdfsSession) session).getFilesystem();
    }

    /*
     * Swaps the context classloader for the duration of the execution of the
     * wrapped action and invokes that action.
     */
    @Override
    public <T> T executeActionInContext(ActionBody<T> body) throws PluginOperationFailedException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(WebHdfsFileSystem.class.getClassLoader());
            return body.action();
        } catch (Exception ex) {
            // IO failures are reported as retryable, anything else as failed
            if (ex instanceof IOException) {
                throw new PluginOperationRetryException(ex);
            }
            throw new PluginOperationFailedException(ex);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }
}
