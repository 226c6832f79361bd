/*
 * Immutable entry returned by StoragePlugin.list for one child of a listed path. It holds the
 * child's path, its full path, and whether it is a container rather than a leaf.
 */
package com.quanoren.ensemble.storage;

public class StorageListItem {

    private final String path;

    private final String fullPath;

    private final boolean isContainer;

    public StorageListItem(String path, String fullPath, boolean isContainer) {
        this.path = path;
        this.fullPath = fullPath;
        this.isContainer = isContainer;
    }

    public String getPath() {
        return path;
    }

    public String getFullPath() {
        return fullPath;
    }

    public boolean isContainer() {
        return isContainer;
    }

}
