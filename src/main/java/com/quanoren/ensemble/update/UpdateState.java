/*
 * Immutable snapshot of the update process: its status, the UUIDs of the related task, upload and
 * update, and the package manifest. The Builder applies no checks, so status defaults to NONE and
 * every other field stays null until set. copy starts a builder from an existing state, so a
 * caller can change one field and build a new state without touching the original.
 */
package com.quanoren.ensemble.update;

import com.google.common.base.MoreObjects;
import com.quanoren.ensemble.license.HCIPackageManifest;

import java.util.UUID;

/**
 * Represents the current state of any updates on an ensemble system.
 *
 */
public class UpdateState {

    /**
     * Not null unless status(null) was called on the builder, because the builder starts at NONE.
     */
    private final UpdateStatus status;
    /**
     * This and the next two UUIDs, and the manifest, are null when the builder never set them.
     */
    private final UUID taskUuid;
    private final UUID uploadUuid;
    private final UUID updateUuid;
    private final HCIPackageManifest manifest;

    private UpdateState(Builder builder) {
        this.status = builder.status;
        this.taskUuid = builder.taskUuid;
        this.uploadUuid = builder.uploadUuid;
        this.updateUuid = builder.updateUuid;
        this.manifest = builder.manifest;
    }

    public UpdateStatus getStatus() {
        return status;
    }

    public UUID getTaskUuid() {
        return taskUuid;
    }

    public UUID getUploadUuid() {
        return uploadUuid;
    }

    public UUID getUpdateUuid() {
        return updateUuid;
    }

    public HCIPackageManifest getManifest() {
        return manifest;
    }

    public Builder copy() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("status", status)
                          .add("taskUuid", taskUuid)
                          .add("uploadUuid", uploadUuid)
                          .add("updateUuid", updateUuid)
                          .add("manifest", manifest)
                          .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * NONE is the starting status, so a state built with no calls reports that no update has
         * been uploaded.
         */
        private UpdateStatus status = UpdateStatus.NONE;
        private UUID taskUuid;
        private UUID uploadUuid;
        private UUID updateUuid;
        private HCIPackageManifest manifest;

        public Builder() {
        }

        /**
         * Copies the state field by field; the manifest object is shared, not cloned.
         */
        public Builder(UpdateState state) {
            this.status = state.getStatus();
            this.taskUuid = state.getTaskUuid();
            this.uploadUuid = state.getUploadUuid();
            this.updateUuid = state.getUpdateUuid();
            this.manifest = state.getManifest();
        }

        public Builder status(UpdateStatus status) {
            this.status = status;
            return this;
        }

        public Builder taskUuid(UUID uuid) {
            this.taskUuid = uuid;
            return this;
        }

        public Builder uploadUuid(UUID uploadUuid) {
            this.uploadUuid = uploadUuid;
            return this;
        }

        public Builder updateUuid(UUID updateUuid) {
            this.updateUuid = updateUuid;
            return this;
        }

        public Builder manifest(HCIPackageManifest manifest) {
            this.manifest = manifest;
            return this;
        }

        /**
         * Nothing is validated, so any mix of status and UUIDs can be built.
         */
        public UpdateState build() {
            return new UpdateState(this);
        }
    }

}
