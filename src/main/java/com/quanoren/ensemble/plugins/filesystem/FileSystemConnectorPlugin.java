/*
 * Exposes a local directory tree as a crawlable data source and writes or deletes files beneath
 * it. The configured base folder is resolved once into a URI and an absolute path, and every read,
 * list and named-stream request is first checked against that path. Listing wraps a
 * DirectoryStream in a lazy iterator that turns each accepted entry into a Document through the
 * same metadata builder used by getMetadata, so crawled and fetched documents carry identical
 * fields. Writes and deletes compose a target path from action properties, reject anything that
 * normalizes outside the base folder, then create or prune directories and apply POSIX ownership
 * and mode.
 */
package com.quanoren.ensemble.plugins.filesystem;

import com.google.common.base.Strings;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;
import com.quanoren.commons.io.IOUtils;
import com.quanoren.ensemble.logging.HdsLogger;
import com.quanoren.ensemble.plugins.file.BaseFileSystemConnectorPlugin;
import com.quanoren.ensemble.sdk.action.Action;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.ConfigPropertyInfo;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.DocumentNotFoundException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.exception.PluginOperationRuntimeException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.IntegerDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.LongDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * File system connector.
 */
public class FileSystemConnectorPlugin extends BaseFileSystemConnectorPlugin {

    /**
     * Required setting with no default; the private constructor reads it by name and accepts
     * either a plain path or a string starting with "file:".
     */
    public static final ConfigPropertyInfo PROPERTY_BASE_FOLDER = new ConfigProperty.Builder()
            .setName("baseFolder")
            .setValue(null)
            .setRequired(true)
            .setUserVisibleName("Base Directory")
            .setUserVisibleDescription("The path to a directory to crawl on the local " +
                    "filesystem.  The directory must be within the HCI install directory")
            .build();

    /**
     * Default config.
     */
    private static final PluginConfig DEFAULT_CONFIG = PluginConfig.builder()
            .addGroup(new ConfigPropertyGroup.Builder("File Path", null)
                    .setConfigProperties(
                            ImmutableList.of(
                                    new ConfigProperty.Builder(PROPERTY_BASE_FOLDER),
                                    new ConfigProperty.Builder(PROPERTY_FILTER_TYPE)
                            )))
            .addGroup(WHITELIST_TABLE_GROUP)
            .addGroup(BLACKLIST_TABLE_GROUP)
            .addGroup(new ConfigPropertyGroup.Builder("Options", null)
                    .setConfigProperties(
                            ImmutableList.of(
                                    new ConfigProperty.Builder(PROPERTY_MAX_VISITED_FILE_SIZE)
                            )))
            .build();
    private static final String PLUGIN_NAME = "com.quanoren.ensemble.plugins.filesystem.fileSystemConnector";
    private static final String DISPLAY_NAME = "Local File System";
    private static final String DESCRIPTION = "Connector for accessing local filesystem data on the system instances.";
    private static final String LONG_DESCRIPTION = "This connector can access objects in the local file system on " +
            "each instance in the system. With this connector, directory listings " +
            "are used to gather files.\n" +
            "This connector does not honor symlinks, but does honor mount points.\n\n" +
            "\n" +
            "You can configure a Local File System data connection to access:\n\n" +
            "* All objects under a specified base directory\n" +
            "* All objects in a network share.  To do this, you need to mount the share on all instances in the system.\n\n";
    /**
     * POSIX_UID and POSIX_GID are attribute names in the "unix" view, read with Files.getAttribute
     * and written with Files.setAttribute.
     */
    private static final Logger log = HdsLogger.getLogger();
    private static final String POSIX_UID = "unix:uid";
    private static final String POSIX_GID = "unix:gid";
    /**
     * All three base fields stay null in the no-argument instance and are fixed by the private
     * constructor, so isInDataSource and root depend on that constructor having run.
     */
    private final String baseFolderString;
    private final URI baseURI;
    private final Path baseFolderPath;

    /**
     * Constructs an empty instance that should not be used for anything other
     * than calling
     * {@link #validateConfig(com.quanoren.ensemble.sdk.plugin.PluginConfig)}
     */
    public FileSystemConnectorPlugin() {
        baseFolderString = null;
        baseURI = null;
        baseFolderPath = null;
    }

    /**
     * Constructs a plugin instance with a specified configuration.
     *
     * @param config
     * @throws ConfigurationException
     */
    private FileSystemConnectorPlugin(
            PluginConfig config,
            PluginCallback callback
    ) throws ConfigurationException {
        super(config, callback);
        // getFile is called twice on the same string: once for the URI that root() fetches, once
        // for the absolute path that isInDataSource compares against. For the value "file:",
        // getFile turns it into "file:/", so both fields point at the filesystem root.
        baseFolderString = config.getPropertyValue(PROPERTY_BASE_FOLDER.getName());
        try {
            this.baseURI = getFile(baseFolderString).toURI();
            this.baseFolderPath = getFile(baseFolderString)
                    .toPath()
                    .toAbsolutePath();
        } catch (URISyntaxException ex) {
            throw new ConfigurationException("Failed to parse base folder", ex);
        }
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

    @Override
    public void validateConfig(PluginConfig config) throws ConfigurationException {
        // please call super.validateConfig in case that code is expanded
        super.validateConfig(config);
    }

    @Override
    public ConnectorPlugin build(
            PluginConfig config,
            PluginCallback pluginCallback
    ) throws ConfigurationException {
        // A new configured instance is returned on each call; the instance this is called on is
        // not changed.
        return new FileSystemConnectorPlugin(config, pluginCallback);
    }

    @Override
    public Document getMetadata(
            PluginSession session,
            URI uri
    ) throws ConfigurationException, PluginOperationFailedException {
        // The containment check runs before the file is opened, so a URI that normalizes outside
        // the base folder fails here rather than returning metadata for it.
        if (!this.isInDataSource(uri)) {
            throw new PluginOperationFailedException("Document uri is not in this DataSource");
        }

        File file = getFile(uri);
        return documentFromFile(file);
    }

    @Override
    public InputStream get(
            PluginSession session,
            URI uri
    ) throws ConfigurationException, PluginOperationFailedException {
        if (!this.isInDataSource(uri)) {
            throw new PluginOperationFailedException("Document uri is not in this DataSource");
        }

        File file = getFile(uri);
        // Building the Document first means a missing file raises DocumentNotFoundException from
        // documentFromFile before any stream is opened.
        Document document = documentFromFile(file);
        InputStream stream = null;
        stream = getContentStream(document, file);

        return stream;
    }

    @Override
    public InputStream openNamedStream(
            PluginSession session,
            Document doc,
            String streamName
    ) throws ConfigurationException, PluginOperationFailedException {
        log.debug("Reading stream {} on {}", streamName, doc.getUri());
        // A missing entry returns null without touching the filesystem. Because documentFromFile
        // registers "HCI_content" only for regular files, documents for directories end here.
        Map<String, String> streamMetadata = doc.getAllStreamMetadata().get(streamName);
        if (streamMetadata == null) {
            log.info("Stream metadata not found");
            return null;
        }

        final String docUriStr = doc.getUri();
        try {
            if (!this.isInDataSource(docUriStr)) {
                throw new PluginOperationFailedException("Document uri is not in this DataSource");
            }

            final URI docUri = new URI(docUriStr);
            // "HCI_content" is the only stream name served; any other name that has metadata still
            // yields null.
            if (!streamName.equals("HCI_content")) {
                return null;
            }

            return get(session, docUri);
        } catch (URISyntaxException ex) {
            throw new ConfigurationException("Failed to parse document URI", ex);
        }
    }

    @Override
    public Document root(
            PluginSession session
    ) throws ConfigurationException, PluginOperationFailedException {
        // The base folder goes through the same path as any document, so a missing base folder
        // surfaces as DocumentNotFoundException and a regular file as a ConfigurationException.
        Document root = this.getMetadata(session, baseURI);

        if (!root.isContainer()) {
            throw new ConfigurationException("Base URI should be a directory, not a file");
        }

        log.debug("Root has URI: {}", root.getUri());
        return root;
    }

    @Override
    public Iterator<Document> listContainers(
            PluginSession session,
            Document startContainer
    ) throws ConfigurationException, PluginOperationFailedException {
        return listInternal(startContainer, true);
    }

    @Override
    public Iterator<Document> list(
            PluginSession session,
            Document startContainer
    ) throws ConfigurationException, PluginOperationFailedException {
        return listInternal(startContainer, false);
    }

    private Iterator<Document> listInternal(
            Document startContainer,
            boolean onlyDirectories
    ) throws ConfigurationException, PluginOperationFailedException {
        // Check to see if it's a directory or our root path
        String containerUriStr = startContainer.getUri();
        // URI parsing, containment and existence checks happen eagerly here, so a bad container
        // fails on the call rather than on the first iteration.
        try {
            if (!this.isInDataSource(containerUriStr)) {
                throw new PluginOperationFailedException("Container is not in this DataSource");
            }

            final File parent = getFile(containerUriStr);
            if (!parent.exists() || !parent.isDirectory()) {
                throw new DocumentNotFoundException();
            }

            // The flag can only be turned on here, never off: if shouldListFilesInDirectory
            // rejects this folder's relative path, even a full listing falls back to
            // subdirectories only.
            onlyDirectories |= !shouldListFilesInDirectory(getRelativePath(baseFolderString, parent.getPath()));

            // The filter lambda runs while the stream is iterated, so directory-only listings
            // never hand regular files to DirectoryIterator. The stream stays open and is owned by
            // the iterator returned below.
            final DirectoryStream<Path> directoryStream = onlyDirectories ?
                    Files.newDirectoryStream(
                            parent.toPath(),
                            e -> e.toFile().isDirectory()
                    ) :
                    Files.newDirectoryStream(
                            parent.toPath()
                    );

            return new DirectoryIterator(directoryStream);
        } catch (URISyntaxException ex) {
            throw new ConfigurationException("Failed to parse path", ex);
        } catch (DirectoryIteratorException | IOException e) {
            log.warn("Exception listing directory: {}", containerUriStr, e);
            throw new PluginOperationFailedException("Failed to crawl " + containerUriStr, e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Requiring this exact type keeps other BaseFileSystemConnectorPlugin subclasses with
        // equal settings from comparing equal; the settings comparison itself is left to
        // super.equals.
        if (!(obj instanceof FileSystemConnectorPlugin)) {
            return false;
        }

        return super.equals(obj);
    }

    @Override
    public void test(PluginSession pluginSession) throws ConfigurationException, PluginOperationFailedException {
        // Config validation runs before any filesystem access, so a configuration error is
        // reported ahead of a missing folder.
        this.validateConfig(this.configuration);
        final String baseUriString = this.configuration.getPropertyValue(PROPERTY_BASE_FOLDER.getName());

        try {
            final File root = getFile(baseUriString);
            if (!root.exists()) {
                throw new ConfigurationException("Specified base folder does not exist or cannot be accessed");
            }

            try {
                // The result is discarded; the call is made only so that an I/O failure while
                // resolving the folder is turned into a ConfigurationException.
                root.getCanonicalFile();
            } catch (IOException e) {
                throw new ConfigurationException("Unable to determine canonical file of base folder: " + root, e);
            }
        } catch (URISyntaxException ex) {
            throw new ConfigurationException("Failed to parse base folder", ex);
        }
    }

    private Document documentFromFile(
            File file
    ) throws DocumentNotFoundException {
        // Both list iteration and direct lookups pass through here, so a file deleted between
        // listing and reading raises DocumentNotFoundException.
        if (!file.exists()) {
            throw new DocumentNotFoundException();
        }

        final DocumentBuilder builder = callback.documentBuilder();

        // Directories get no content stream and no version; only regular files are readable
        // through openNamedStream.
        if (file.isDirectory()) {
            builder.setIsContainer(true)
                    .setHasContent(false);
        } else {
            builder.setStreamMetadata("HCI_content", Collections.emptyMap());

            // The version changes whenever the modification time or size changes; for example, a
            // 42-byte file last modified at millisecond 1000 gets "1000 42".
            final String version = "" + file.lastModified() + " " + file.length();
            builder.addMetadata(
                    "HCI_doc_version",
                    StringDocumentFieldValue.builder().setString(version).build()
            );
        }

        // The same file URI is used as both the identifier and the URI, so a document's identity
        // is its absolute location on this instance.
        final String uri = file.toURI().toString();
        builder.addMetadata(
                "HCI_id",
                StringDocumentFieldValue.builder().setString(uri).build()
        );
        builder.addMetadata(
                "HCI_URI",
                StringDocumentFieldValue.builder().setString(uri).build()
        );

        // File.getName returns an empty string for the filesystem root, so the display name falls
        // back to "/" while HCI_filename keeps the empty name.
        final String fileName = file.getName();
        builder.addMetadata(
                "HCI_displayName",
                StringDocumentFieldValue.builder().setString(Strings.isNullOrEmpty(fileName) ?
                        "/" : fileName).build());

        builder.addMetadata(
                "HCI_filename",
                StringDocumentFieldValue.builder().setString(fileName).build()
        );
        builder.addMetadata(
                "HCI_size",
                LongDocumentFieldValue.builder().setLong(file.length()).build()
        );
        builder.addMetadata(
                "HCI_path",
                StringDocumentFieldValue.builder().setString(getPath(file)).build()
        );
        // The relative path is computed from the parent directory, not the file itself, so it
        // names the folder that holds the entry.
        builder.addMetadata(
                "HCI_relativePath",
                StringDocumentFieldValue.builder()
                        .setString(getRelativePath(baseFolderString, file.getParent()))
                        .build()
        );

        // POSIX fields are added last; if reading them fails, the document is still built with
        // whatever fields were already set.
        setPosixFields(file, builder);
        return builder.build();
    }

    /**
     * The parent path is turned into a folder form with no leading slash and one trailing slash.
     * For example, a parent of "/data/in" gives "data/in/", and a parent of "/" becomes "" and
     * then "/".
     */
    private String getPath(File file) {
        String path = file.getParent();
        if (path == null) {
            return "/";
        }

        // The path should not begin with a '/'
        // and all non-empty paths should end with '/'
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if (!path.endsWith("/")) {
            path = path + "/";
        }

        return path;
    }

    /**
     * The caller owns the returned stream and must close it; the Document argument is not read
     * here.
     */
    private InputStream getContentStream(Document document, File file) throws PluginOperationFailedException {
        try {
            return new FileInputStream(file);
        } catch (IOException ex) {
            throw new PluginOperationFailedException("Failed to read file contents", ex);
        }
    }

    /**
     * Strings starting with "file:" are parsed as URIs and anything else as a plain path. new
     * File(URI) needs an absolute, hierarchical URI, so bare "file:" gets a slash added before
     * parsing.
     */
    private File getFile(String pathname) throws URISyntaxException {
        log.debug("getFile({})", pathname);
        if (pathname.equals("file:")) {
            // If it's just an empty path, we need to add the trailing '/'
            return new File(new URI(pathname + "/"));
        }

        if (pathname.startsWith("file:")) {
            return new File(new URI(pathname));
        }

        return new File(pathname);
    }

    private File getFile(URI uri) {
        return new File(uri);
    }

    /**
     * The three overloads turn a URI, string or path into an absolute Path and share one
     * comparison against baseFolderPath.
     */
    private boolean isInDataSource(URI uri) {
        final Path targetPath = getFile(uri)
                .toPath()
                .toAbsolutePath();
        return isInDataSource(targetPath);
    }

    private boolean isInDataSource(String path) throws URISyntaxException {
        final Path targetPath = getFile(path)
                .toPath()
                .toAbsolutePath();
        return isInDataSource(targetPath);
    }

    private boolean isInDataSource(Path targetPath) {
        // Both sides are normalized and Path.startsWith compares whole name elements. For example,
        // with base "/data/in", "/data/in/../out" normalizes to "/data/out" and is rejected, and
        // "/data/inbox" is rejected too because "inbox" is not the element "in".
        return targetPath.normalize().startsWith(baseFolderPath.normalize());
    }

    /**
     * The base is rebuilt from the raw setting with Paths.get on every call rather than taken from
     * baseFolderPath, and is used only by write and delete.
     */
    private boolean isUnderBaseFolder(Path path) {
        final Path base = Paths.get(baseFolderString).toAbsolutePath().normalize();
        return path.toAbsolutePath().normalize().startsWith(base);
    }

    private void setPosixFields(File file, DocumentBuilder builder) {
        try {
            final Path path = file.toPath();
            // set POSIX attributes
            final Integer uid = (Integer) Files.getAttribute(path, POSIX_UID);

            if (uid != null) {
                builder.addMetadata("HCI_uid",
                        IntegerDocumentFieldValue.builder().setInteger(uid).build());
            }

            final Integer gid = (Integer) Files.getAttribute(path, POSIX_GID);

            if (gid != null) {
                builder.addMetadata("HCI_gid",
                        IntegerDocumentFieldValue.builder().setInteger(gid).build());
            }

            final PosixFileAttributes attrs = Files
                    .getFileAttributeView(path, PosixFileAttributeView.class)
                    .readAttributes();
            final Set<PosixFilePermission> permissions = attrs.permissions();

            if (permissions != null) {
                // The returned int is written in octal, so a value of 493 is stored as the string
                // "755".
                final int mode = FileUtils.getFileMode(permissions);
                builder.addMetadata("HCI_mode",
                        StringDocumentFieldValue.builder()
                                .setString(Integer.toOctalString(mode))
                                .build());
            }

            final BasicFileAttributes fileAttributes = Files
                    .getFileAttributeView(path, BasicFileAttributeView.class)
                    .readAttributes();

            // Each timestamp is stored twice: as epoch milliseconds for numeric use and as
            // FileTime.toString for display.
            final FileTime ctime = fileAttributes.creationTime();
            if (ctime != null) {
                builder.addMetadata("HCI_createdDateMillis",
                        LongDocumentFieldValue.builder().setLong(ctime.toMillis()).build());
                builder.addMetadata("HCI_createdDateString",
                        StringDocumentFieldValue.builder().setString(ctime.toString()).build());
            }

            final FileTime atime = fileAttributes.lastAccessTime();
            if (atime != null) {
                builder.addMetadata("HCI_accessDateMillis",
                        LongDocumentFieldValue.builder().setLong(atime.toMillis()).build());
                builder.addMetadata("HCI_accessDateString",
                        StringDocumentFieldValue.builder().setString(atime.toString()).build());
            }

            final FileTime mtime = fileAttributes.lastModifiedTime();
            if (mtime != null) {
                builder.addMetadata("HCI_modifiedDateMillis",
                        LongDocumentFieldValue.builder().setLong(mtime.toMillis()).build());
                builder.addMetadata("HCI_modifiedDateString",
                        StringDocumentFieldValue.builder().setString(mtime.toString()).build());
            }
        } catch (IOException | SecurityException e) {
            log.info("Failed to get POSIX metadata for file {}", file, e);
        }
    }

    @Override
    protected void write(
            PluginSession session,
            Action action,
            Document d
    ) throws ConfigurationException, PluginOperationFailedException {
        // Deleted documents are skipped silently; removal is handled by delete, not here.
        if (d.isDeleted()) {
            return;
        }

        final String name =
                getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_FILENAME.getName(), d, true);

        if (Strings.isNullOrEmpty(name)) {
            throw new PluginOperationFailedException("Document does not have a file name");
        }

        final ConfigProperty streamProp = action.getConfig().getProperty(PROPERTY_WRITE_STREAM.getName());
        final String relativePath =
                getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_RELATIVE_PATH.getName(), d, true);
        final String basePath = action.getConfig().getProperty(PROPERTY_WRITE_BASE_PATH.getName()).getValue();

        // The target is base folder / base path / relative path / name, normalized before the
        // check below. For example, a relative path of "../../etc" collapses out of the base and
        // is refused before any directory is created.
        final Path pathToWrite = Paths.get(baseFolderString, basePath, relativePath, name).normalize();
        if (!isUnderBaseFolder(pathToWrite)) {
            throw new PluginOperationFailedException("Path is not in this DataSource: " + pathToWrite);
        }
        // These three values are optional, so null or empty values leave ownership and permissions
        // as the filesystem sets them.
        final String uid = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_UID.getName(), d, false);
        final String gid = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_GID.getName(), d, false);
        final String mode = getStringConfigProperty(action.getConfig(), PROPERTY_WRITE_MODE.getName(), d, false);

        try {
            // Ensure that any dirs above the basePath exist with the requested ownership.
            createParentDirectory(
                    pathToWrite.getParent(),
                    !Strings.isNullOrEmpty(uid) ? Integer.valueOf(uid) : null,
                    !Strings.isNullOrEmpty(gid) ? Integer.valueOf(gid) : null
            );

            // An existing directory is left as it is, but ownership and mode below are still
            // reapplied to it.
            if (d.isContainer()) {
                if (Files.notExists(pathToWrite)) {
                    log.debug("Creating directory {}", pathToWrite);
                    Files.createDirectory(pathToWrite);
                }
            } else {
                log.debug("Writing stream {} to file {}", streamProp.getValue(), pathToWrite);
                // The source stream comes from the callback by the configured stream name and is
                // closed by try-with-resources even if the copy fails; REPLACE_EXISTING overwrites
                // an existing file of the same name.
                try (InputStream inputStream =
                             callback.openNamedStream(d, streamProp.getValue())) {
                    Files.copy(inputStream, pathToWrite, StandardCopyOption.REPLACE_EXISTING);
                }
            }

            // Ownership and mode are applied only after the content is written, so a failure here
            // leaves the new file in place with default attributes.
            if (!Strings.isNullOrEmpty(uid)) {
                Files.setAttribute(pathToWrite, POSIX_UID, Integer.valueOf(uid));
            }

            if (!Strings.isNullOrEmpty(gid)) {
                Files.setAttribute(pathToWrite, POSIX_GID, Integer.valueOf(gid));
            }

            if (!Strings.isNullOrEmpty(mode)) {
                final FileAttribute<Set<PosixFilePermission>> permissions = FileUtils
                        .getFileMode(Integer.valueOf(Integer.parseInt(mode, 8)));
                Files.setPosixFilePermissions(pathToWrite, permissions.value());
            }
        } catch (NumberFormatException e) {
            throw new PluginOperationFailedException("Failed to set POSIX attribute on file " + pathToWrite, e);
        } catch (IOException e) {
            throw new PluginOperationFailedException("Failed to write file " + pathToWrite, e);
        }
    }

    @Override
    protected void delete(
            PluginSession session,
            Action action,
            Document d
    ) throws PluginOperationFailedException {
        final String name =
                getStringConfigProperty(action.getConfig(), PROPERTY_DELETE_FILENAME.getName(), d, true);
        final String relativePath =
                getStringConfigProperty(action.getConfig(), PROPERTY_DELETE_RELATIVE_PATH.getName(), d, true);

        // Unlike write, no base-path property is inserted between the base folder and the relative
        // path.
        final Path pathToDelete = Paths.get(baseFolderString, relativePath, name).normalize();
        if (!isUnderBaseFolder(pathToDelete)) {
            throw new PluginOperationFailedException("Path is not in this DataSource: " + pathToDelete);
        }
        log.debug("Deleting file {}", pathToDelete);

        try {
            // A missing target is not an error. Parent cleanup runs only when this call does not
            // throw, so a non-empty directory target also skips the parents.
            Files.deleteIfExists(pathToDelete);
            final boolean deleteEmptyParents =
                    Boolean.parseBoolean(action.getConfig().getPropertyValue(PROPERTY_DELETE_EMPTY_PARENTS));
            if (deleteEmptyParents) {
                deleteParentDirectories(pathToDelete);
            }
        } catch (DirectoryNotEmptyException e) {
            log.debug("Delete of directory {} failed because it is not empty", pathToDelete, e);
        } catch (IOException e) {
            throw new PluginOperationFailedException("Failed to delete file " + pathToDelete, e);
        }
    }

    /**
     * The method recurses up to the first existing ancestor and then creates directories top-down,
     * setting ownership only on the directories it creates. For example, with "/out" existing and
     * path "/out/a/b", it creates "/out/a" and then "/out/a/b", giving each the uid and gid.
     */
    private void createParentDirectory(
            Path path,
            Integer uid,
            Integer gid
    ) throws IOException {
        // create all directories above path. path itself will be created below
        if (path != null
                && path.getParent() != null
                && Files.notExists(path.getParent())) {
            createParentDirectory(path.getParent(), uid, gid);
        }

        if (path != null) {
            if (Files.notExists(path)) {
                log.debug("Creating directory {}", path);
                try {
                    Files.createDirectory(path);
                } catch (FileAlreadyExistsException e) {
                    log.debug("Directory {} already exists", path);
                    return;
                }
                if (uid != null) {
                    Files.setAttribute(path, POSIX_UID, uid);
                }
                if (gid != null) {
                    Files.setAttribute(path, POSIX_GID, gid);
                }
            }
        }
    }

    /**
     * Directories are removed from the deleted path's parent upward, stopping before the base
     * folder. For example, after deleting "/base/a/b/f.txt" it tries "/base/a/b" and then
     * "/base/a", and never "/base".
     */
    private void deleteParentDirectories(Path path) throws IOException {
        final Path base = Paths.get(baseFolderString).toAbsolutePath().normalize();
        for (Path parent = path.getParent();
             parent != null && !parent.toAbsolutePath().normalize().equals(base);
             parent = parent.getParent()) {
            try {
                log.debug("Deleting directory {}", parent);
                Files.delete(parent);
            } catch (DirectoryNotEmptyException e) {
                log.debug("Delete of directory {} failed because it is not empty", parent, e);
                // The first non-empty directory ends the walk, since every ancestor above it is
                // also non-empty.
                return;
            } catch (NoSuchFileException e) {
                // A directory that is already gone is skipped and the walk continues upward.
                log.debug("Delete of directory {} failed because it is not there", parent, e);
            }
        }
    }

    /**
     * Lazily maps directory entries to Documents through AbstractIterator; the stream is closed
     * when the entries run out or an error occurs.
     */
    private class DirectoryIterator extends AbstractIterator<Document> {
        private DirectoryStream<Path> directoryStream;
        private Iterator<Path> directoryIterator;

        public DirectoryIterator(DirectoryStream<Path> directoryStream) {
            this.directoryStream = directoryStream;
            this.directoryIterator = directoryStream.iterator();
        }

        @Override
        protected Document computeNext() {
            try {
                // Rejected entries continue the loop, so one computeNext call may consume many
                // entries before returning a Document.
                while (directoryIterator.hasNext()) {
                    File file = directoryIterator.next().toFile();

                    String absolutePath = file.getAbsolutePath();
                    String canonicalPath = file.getCanonicalPath();

                    // Any entry whose absolute and canonical paths differ is skipped, including
                    // symbolic links, so crawling never follows a link out of the tree.
                    if (!absolutePath.equals(canonicalPath)) {
                        log.debug("Skipping symbolic link: {}", absolutePath);
                        continue;
                    }

                    file = getFile(canonicalPath);
                    if (file.isFile()) {
                        final boolean canRead = file.canRead();
                        // Regular files are returned only when readable and no larger than
                        // maxFileSize. For example, with a limit of 100, a 101-byte file is
                        // skipped while a 100-byte file is returned.
                        if (!canRead || !(file.length() <= maxFileSize)) {
                            if (!canRead) {
                                log.debug("Skipping unreadable: {}", file.toURI());
                            } else {
                                log.debug("File {} exceeds the maximum size ({}) " +
                                        "specified for this data source. Skipping.", file.toURI(), maxFileSize);
                            }
                        } else {
                            return documentFromFile(file);
                        }
                    } else if (file.isDirectory()) {
                        // Directories are filtered by their path relative to the base folder.
                        // Entries that are neither regular files nor directories fall through and
                        // are skipped without a log line.
                        if (shouldCrawlDirectory(getRelativePath(baseFolderString, file.getPath()))) {
                            return documentFromFile(file);
                        } else {
                            log.debug("Directory {} is blacklisted. Skipping", file.toURI());
                        }
                    }
                }
            } catch (DirectoryIteratorException | IOException | URISyntaxException e) {
                this.close();
                throw new PluginOperationRuntimeException(
                        new PluginOperationFailedException("Failed to list directory", e)
                );
            } catch (DocumentNotFoundException e) {
                this.close();
                throw new PluginOperationRuntimeException(e);
            }

            this.close();
            // endOfData tells AbstractIterator that iteration is finished, so computeNext is not
            // called again after this return.
            return endOfData();
        }

        private void close() {
            // The shared IOUtils helper closes the directory stream; it is called from every exit
            // of computeNext.
            IOUtils.close(directoryStream);
        }
    }
}
