/*
 * Holds a package manifest's descriptive fields as mutable strings, stored without any validation.
 * The class is abstract but declares no abstract method, so only subclasses are instantiated, and
 * they inherit the value-based equality below. isLicense classifies a manifest by comparing its
 * type with the license constant.
 */
package com.quanoren.commons.io.packaging.manifest;

import com.google.common.base.Objects;

/**
 * This class describes package manifest
 *
 */
public abstract class PackageManifest {

    //filename for package manifest
    public static final String PACKAGE_MANIFEST_FILE_NAME = "package.manifest";

    /**
     * Matched case-sensitively by isLicense.
     */
    public static final String PACKAGE_TYPE_LICENSE = "License";

    private String title;

    private String description;

    private String impact;

    private String impactDescription;

    private String type;

    private String version;

    private String hotfix;

    public PackageManifest() {
    }

    /**
     * Null is accepted for every field, and equals treats two nulls as equal.
     */
    public PackageManifest(final String title, final String description, final String impact, final String impactDescription, final String type, final String version, final String hotfix) {
        this.title = title;
        this.description = description;
        this.impact = impact;
        this.impactDescription = impactDescription;
        this.type = type;
        this.version = version;
        this.hotfix = hotfix;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getImpact() {
        return this.impact;
    }

    public void setImpact(final String impact) {
        this.impact = impact;
    }

    public String getImpactDescription() {
        return this.impactDescription;
    }

    public void setImpactDescription(final String impactDescription) {
        this.impactDescription = impactDescription;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getHotfix() {
        return this.hotfix;
    }

    public void setHotfix(final String hotfix) {
        this.hotfix = hotfix;
    }

    public boolean isLicense() {
        // Requires type to be set: a null type throws NullPointerException, while any other string
        // that is not an exact match gives false.
        return type.equals(PACKAGE_TYPE_LICENSE);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof PackageManifest)) {
            return false;
        }
        PackageManifest that = (PackageManifest) other;
        // Version is not compared, so manifests that differ only in version are equal. The
        // instanceof test accepts any subclass, so instances of two different subclasses with the
        // same fields are also equal.
        return Objects.equal(this.getType(), that.getType()) &&
                Objects.equal(this.getTitle(), that.getTitle()) &&
                Objects.equal(this.getImpact(), that.getImpact()) &&
                Objects.equal(this.getImpactDescription(), that.getImpactDescription()) &&
                Objects.equal(this.getDescription(), that.getDescription()) &&
                Objects.equal(this.getHotfix(), that.getHotfix());
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares and leaves out version, so equal
        // manifests get equal hash codes.
        return Objects.hashCode(getType(), getTitle(), getImpact(), getImpactDescription(), getDescription(), getHotfix());
    }
}
