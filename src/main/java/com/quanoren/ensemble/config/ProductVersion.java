package com.quanoren.ensemble.config;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.quanoren.commons.version.Version;
import com.quanoren.commons.version.VersionKey;

import java.util.EnumSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;

/**
 * Enumeration indicating the release version of the product.
 */
public enum ProductVersion implements VersionKey<ProductVersion> {

  /** In the absence of a version, ignore version compatibility checking. */
  UNSET("0.0.0"),

  /** Ensemble 1.0.0 */
  VERSION_100("1.0.0"),

  /** Ensemble 1.1.0 */
  VERSION_110("1.1.0");

  private static final NavigableMap<Version, ProductVersion> versions = Maps.newTreeMap();

  static {
    for (ProductVersion pv : values()) {
      versions.put(pv.versionValue, pv);
    }
  }

  private final String versionString;

  private final Version versionValue;

  /**
   * Creates a ProductVersion from the specified version string.
   * 
   * @param versionString the version string for the product version
   */
  private ProductVersion(final String versionString) {
    Objects.requireNonNull(versionString);

    this.versionString = versionString;
    this.versionValue = Version.create(versionString);
  }

  public static ProductVersion getLatest() {
    return ProductVersion.VERSION_100;
  }

  @Override
  public String getVersionString() {
    return this.versionString;
  }

  @Override
  public boolean isGreaterThan(final ProductVersion version) {
    return this.versionValue.compareTo(version.versionValue) > 0;
  }

  @Override
  public boolean isLessThan(final ProductVersion version) {
    return this.versionValue.compareTo(version.versionValue) < 0;
  }

  @Override
  public boolean isGreaterThanOrEqualTo(final ProductVersion version) {
    return this.versionValue.compareTo(version.versionValue) >= 0;
  }

  @Override
  public boolean isLessThanOrEqualTo(final ProductVersion version) {
    return this.versionValue.compareTo(version.versionValue) <= 0;
  }

  /**
   * Returns a ProductVersion based on the specified version string: the highest
   * ProductVersion that is not greater than the version string. If no such ProductVersion
   * exists, or the version string is null, it will return UNSET.
   * 
   * @param versionString the version string matching ProductVersion
   * @return the highest ProductVersion not above the versionString
   * @throws InvalidVersionStringException (if the version supplied cannot be parsed)
   * @see #getVersionString
   */
  public static ProductVersion getValueFromVersionString(final String versionString)
      throws InvalidVersionStringException {
    if (versionString == null) {
      return UNSET;
    }

    String vsCopy = versionString.trim();

    Map.Entry<Version, ProductVersion> entry = null;
    try {
      entry = versions.floorEntry(Version.create(vsCopy));
    } catch (NumberFormatException e) {
      throw new InvalidVersionStringException(vsCopy);
    }

    return entry == null ? UNSET : entry.getValue();
  }

  @Override
  public String toString() {
    return this.getVersionString();
  }

  public static String getVersionListCsv() {
    Joiner joiner = Joiner.on(",");
    Set<ProductVersion> set = EnumSet.allOf(ProductVersion.class);
    // REMOVE UNSET VERSION
    set.remove(UNSET);
    return joiner.join(set);
  }
}
