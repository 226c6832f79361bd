package com.quanoren.ensemble.storage;

import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extension of StoragePlugin which adds the ability to create temp files
 * and to get the base directory in which temp files and dataset files are stored.
 */
public interface WorkflowClusterStorage extends StoragePlugin {

    /**
     * Write the content of the input stream to a temp file that can later be deleted
     * using the {@link #delete} method.
     *
     * @param session the plugin session
     * @param stream the stream to write
     * @return the full URL of the temp file
     */
    String createTempFile(PluginSession session, InputStream stream) throws IOException;

    /**
     * Write the content of the input stream to a temp file that can later be deleted
     * using the {@link #delete} method.
     *
     * @param session the plugin session
     * @param stream the stream to write
     * @param extension extension to use for the temp file
     * @return the full URL of the temp file
     */
    String createTempFile(PluginSession session, InputStream stream, String extension) throws IOException;

    /**
     * Get the default base path at which temp files and dataset files will be created.
     */
    String getBasePath();
}
