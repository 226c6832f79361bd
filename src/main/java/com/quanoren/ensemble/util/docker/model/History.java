/*
 * Read-only record of one history entry: its creation time, creating command and empty-layer flag.
 */
package com.quanoren.ensemble.util.docker.model;

public class History {
	private String created;
	private String createdBy;
	/**
	 * Boxed, so null when never set.
	 */
	private Boolean emptyLayer;

	public String getCreated() {
		return created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public Boolean getEmptyLayer() {
		return emptyLayer;
	}
}
