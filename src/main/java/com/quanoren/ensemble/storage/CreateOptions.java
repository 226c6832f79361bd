/*
 * Immutable pair of block size and replication factor that StoragePlugin.openOutputStream uses
 * when it creates a file.
 */
package com.quanoren.ensemble.storage;

public class CreateOptions {

    private final int blockSize;

    private final short replicationFactor;

    public CreateOptions(int blockSize, short replicationFactor) {
        this.blockSize = blockSize;
        this.replicationFactor = replicationFactor;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public short getReplicationFactor() {
        return replicationFactor;
    }
}
