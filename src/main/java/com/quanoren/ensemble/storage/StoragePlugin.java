package com.quanoren.ensemble.storage;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A simple interface for doing various filesystem operations. Paths to different file systems
 * (file://, swift://, etc) may be supported, depending on the particular implementation.
 */
public interface StoragePlugin extends Plugin {

    /**
     * Obtain an InputStream for reading bytes from the file at the given path. It is the caller's responsibility
     * to close the stream explicitly.
     * @param session The PluginSession in which the stream will be opened.
     * @param path The fully qualified path which may start with hcfs://, hdfs://, file://, etc.
     * @return the InputStream
     * @throws PluginOperationFailedException
     */
    public InputStream openInputStream(PluginSession session, String path) throws PluginOperationFailedException;

    /**
     * Obtain an OutputStream for writing bytes to the file at the given path. If the stream is obtained
     * successfully, the caller is responsible for explicitly closing the stream.
     * @param session The PluginSession in which the stream will be opened.
     * @param path The fully qualified path which may start with hcfs://, hdfs://, file://, etc.
     * @return the OutputStream
     * @throws PluginOperationFailedException
     */
    public OutputStream openOutputStream(PluginSession session, String path) throws PluginOperationFailedException;


    /**
     * List the contents of a directory
     * @param session The PluginSession in scope.
     * @param path Fully qualified path which may start with hcfs://, hdfs://, file://, etc.
     * @return A list of StorageListItem's
     * @throws PluginOperationFailedException
     */
    public List<StorageListItem> list(PluginSession session, String path) throws PluginOperationFailedException;

    /**
     * Delete a directory or file
     * @param session The PluginSession in scope.
     * @param path The fully qualified path which may start with hcfs://, hdfs://, file://, etc.
     * @param recursive If the path is a directory, the recursive flag indicates that all child directories may be
     *          deleted as well.
     * @throws PluginOperationFailedException
     */
    public void delete(PluginSession session, String path, boolean recursive) throws PluginOperationFailedException;

    /**
     * Check to see if the directory or file exists
     * @throws PluginOperationFailedException
     */
    public boolean exists(PluginSession session, String path) throws PluginOperationFailedException;

    /**
     * Start a plugin session.
     *
     * @return handle to the plugin session
     * @throws ConfigurationException If the plugin has not been configured properly
     * @throws PluginOperationFailedException If an issue caused the session to fail to be created.
     */
    public PluginSession startSession() throws ConfigurationException, PluginOperationFailedException;

    /**
     * Obtain an OutputStream for writing bytes to the given path using the given block size and replication factor.
     */
    public OutputStream openOutputStream(PluginSession session, String targetPath, CreateOptions createOptions) throws Exception;

    /**
     * Executes an action in context
     * @param <T>
     * @param action To execute in context
     * @return T
     * @throws PluginOperationFailedException
     */
    public <T> T executeActionInContext(ActionBody<T> action) throws PluginOperationFailedException;

    @FunctionalInterface
    public interface ActionBody<T> {
        public T action() throws Exception;
    }
}
