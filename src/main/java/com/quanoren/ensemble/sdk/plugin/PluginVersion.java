package com.quanoren.ensemble.sdk.plugin;

import com.quanoren.ensemble.sdk.exception.InvalidVersionException;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Plugin version. Plugin version is always construed as
 * major.minor.revision.build
 * 
 * Following this scheme all values are integers, or fields omitted maps to zero
 * to enable easy comparison between versions for example 4.2.2 is 4.2.2.0
 * 
 *
 */
public class PluginVersion implements Comparable<PluginVersion> {

	/**
	 * Construct an instance based on major minor revision build version
	 * numbers.
	 * 
	 * @param major
	 * @param minor
	 * @param revision
	 * @param build
	 */
	public PluginVersion(final int major, final int minor, final int revision, final int build) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.build = build;
	}

	@Override
	public boolean equals(final Object that) {
		if (this == that) {
			return true;
		}
		if (that instanceof PluginVersion) {
			final PluginVersion thatVersion = (PluginVersion) that;
			return this.getMajor() == thatVersion.getMajor() && this.getMinor() == thatVersion.getMinor()
					&& this.getRevision() == thatVersion.getRevision() && this.getBuild() == thatVersion.getBuild();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.getMajor(), this.getMinor(), this.getRevision(), this.getBuild());
	}

	@Override
	public int compareTo(final PluginVersion that) {
		if (this.getMajor() < that.getMajor()) {
			return -1;
		}

		if (this.getMajor() > that.getMajor()) {
			return 1;
		}

		if (this.getMinor() < that.getMinor()) {
			return -1;
		}

		if (this.getMinor() > that.getMinor()) {
			return 1;
		}

		if (this.getRevision() < that.getRevision()) {
			return -1;
		}

		if (this.getRevision() > that.getRevision()) {
			return 1;
		}

		if (this.getBuild() < that.getBuild()) {
			return -1;
		}

		if (this.getBuild() > that.getBuild()) {
			return 1;
		}

		return 0;
	}

	/**
	 * @return plugin version major
	 */
	public int getMajor() {
		return this.major;
	};

	/**
	 * @return plugin version minor
	 */
	public int getMinor() {
		return this.minor;
	}

	/**
	 * @return plugin version revision
	 */
	public int getRevision() {
		return this.revision;
	}

	/**
	 * @return plugin version build
	 */
	public int getBuild() {
		return this.build;
	}

	/**
	 * Parses input of delimited string in form of versions like x.y.z to a
	 * {@link PluginVersion} object. Also supports null, empty string and
	 * "latest" which map to the latest {@link PluginVersion}.
	 * 
	 * @param pluginVersionString
	 * @return parsed {@link PluginVersion}
	 * @throws InvalidVersionException
	 */
	public static PluginVersion fromString(final String pluginVersionString) throws InvalidVersionException {
		if (pluginVersionString == null || pluginVersionString.isEmpty()
				|| pluginVersionString.equalsIgnoreCase(LATEST_STRING)) {
			return LATEST;
		}

		Integer major = null;
		Integer minor = null;
		Integer revision = null;
		Integer build = null;

		final ArrayList<String> elements = new ArrayList<>();
		for (final String split : pluginVersionString.split("\\.", 4)) {
			elements.add(split.trim());
		}

		for (final String element : elements) {
			try {
				if (major == null) {
					major = Integer.valueOf(element);
				} else if (minor == null) {
					minor = Integer.valueOf(element);
				} else if (revision == null) {
					revision = Integer.valueOf(element);
				} else if (build == null) {
					build = Integer.valueOf(element);
				}
			} catch (final NumberFormatException nfe) {
				throw new InvalidVersionException("Invalid version number " + pluginVersionString);
			}
		}

		if (major == null) {
			throw new InvalidVersionException("Invalid version number");
		}

		if (minor == null) {
			minor = 0;
		}

		if (revision == null) {
			revision = 0;
		}

		if (build == null) {
			build = 0;
		}

		return new PluginVersion(major, minor, revision, build);
	}

	@Override
	public String toString() {
		return Integer.toString(this.getMajor()) + "." + Integer.toString(this.getMinor()) + "."
				+ Integer.toString(this.getRevision()) + "." + Integer.toString(this.getBuild());
	}

	private final int major;
	private final int minor;
	private final int revision;
	private final int build;

	public static final String LATEST_STRING = "latest";

	public static final PluginVersion LATEST = new PluginVersion(-1, 0, 0, 0);

}
