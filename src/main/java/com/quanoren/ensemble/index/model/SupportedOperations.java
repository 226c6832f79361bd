/*
 * Records which features an index plugin supports. A Builder collects features, and build()
 * freezes them into a read-only set that supports() checks.
 */
package com.quanoren.ensemble.index.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Set of features supported by an index plugin.
 */
public class SupportedOperations {
    private final Set<Features> supportedFeatures;

    protected SupportedOperations(Builder builder) {
        // Copying the Builder's set means features added to the same Builder after build() do not
        // change this instance.
        this.supportedFeatures = Collections.unmodifiableSet(new HashSet<>(builder.supportedFeatures));
    }

    /**
     * Returns true if the index supports the specified feature.
     */
    public boolean supports(Features feature) {
        // Membership relies on the equals and hashCode of the Features implementation; for enum
        // constants, these are identity.
        return getSupportedFeatures().contains(feature);
    }

    public Set<Features> getSupportedFeatures() {
        return Collections.unmodifiableSet(supportedFeatures);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The Builder uses a HashSet, so adding the same feature twice keeps only one entry.
         */
        private Set<Features> supportedFeatures = new HashSet<>();

        private Builder() {
        }

        public Builder addFeature(Features feature) {
            this.supportedFeatures.add(feature);
            return this;
        }

        public SupportedOperations build() {
            return new SupportedOperations(this);
        }

    }

}
