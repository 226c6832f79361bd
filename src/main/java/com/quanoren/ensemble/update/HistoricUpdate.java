/*
 * Records one finished update as a Component of type HISTORIC_UPDATE, holding the old and new
 * version, the manifest and the completion time in epoch milliseconds. Instances are made only
 * through the Builder. For new records it assigns a random UUID and the current time, while copy
 * carries the record's fields over. resetUuid reuses copy to produce the same record under a fresh
 * UUID.
 */
package com.quanoren.ensemble.update;

import com.google.common.base.MoreObjects;
import com.quanoren.ensemble.config.Component;
import com.quanoren.ensemble.config.ComponentType;
import com.quanoren.ensemble.license.HCIPackageManifest;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Represents an update that is complete.
 *
 */
public class HistoricUpdate extends Component<HistoricUpdate> {

    private static final long serialVersionUID = 42L;

    private final long updateCompleteDate;
    private final String oldVersion;
    private final String newVersion;
    private final HCIPackageManifest manifest;

    private HistoricUpdate(Builder builder) {
        super(builder.newVersion, "Update from " + builder.oldVersion + " to " + builder.newVersion,
                                    builder.getUuid());
        this.updateCompleteDate = builder.updateCompleteDate;
        this.oldVersion = Objects.requireNonNull(builder.oldVersion);
        this.newVersion = Objects.requireNonNull(builder.newVersion);
        this.manifest = Objects.requireNonNull(builder.manifest);
    }

    public long getUpdateCompleteDate() {
        return updateCompleteDate;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public HCIPackageManifest getManifest() {
        return manifest;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.HISTORIC_UPDATE;
    }

    @Override
    public HistoricUpdate resetUuid() {
        // Goes through copy so the versions, manifest and completion date stay the same; only the
        // UUID changes.
        HistoricUpdate.Builder builder = copy();
        builder.setUuid(UUID.randomUUID());
        return builder.build();
    }

    @Override
    public Set<UUID> containedComponents() {
        // An update record has no child components to report.
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                            .add("date", updateCompleteDate)
                            .add("oldVersion", oldVersion)
                            .add("newVersion", newVersion)
                            .add("manifest", manifest)
                            .toString();
    }

    @Override
    public Builder copy() {
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends Component.Builder<HistoricUpdate, Builder> {
        private long updateCompleteDate;
        private String oldVersion;
        private String newVersion;
        private HCIPackageManifest manifest;

        /**
         * Defaults for a new record are a random UUID and the current time as the completion time,
         * which setUpdateCompletionDate can override.
         */
        private Builder() {
            setUuid(UUID.randomUUID());
            this.updateCompleteDate = System.currentTimeMillis();
        }

        /**
         * Copies the completion date, versions and manifest unchanged, so a copy keeps the
         * original completion time rather than taking the current time as the no-argument
         * constructor does.
         */
        private Builder(HistoricUpdate historicUpdate) {
            super(historicUpdate);
            this.updateCompleteDate = historicUpdate.getUpdateCompleteDate();
            this.oldVersion = historicUpdate.getOldVersion();
            this.newVersion = historicUpdate.getNewVersion();
            this.manifest = historicUpdate.getManifest();
        }

        /**
         * Returns the concrete builder so the generic Component.Builder can hand back this type
         * from its own methods.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

        public Builder setUpdateCompletionDate(long updateCompleteDate) {
            this.updateCompleteDate = updateCompleteDate;
            return this;
        }

        public Builder setOldVersion(String oldVersion) {
            this.oldVersion = oldVersion;
            return this;
        }

        public Builder setNewVersion(String newVersion) {
            this.newVersion = newVersion;
            return this;
        }

        public Builder setManifest(HCIPackageManifest manifest) {
            this.manifest = manifest;
            return this;
        }

        @Override
        public HistoricUpdate build() {
            return new HistoricUpdate(this);
        }
    }
}
