/*
 * Holds the root filesystem type and its list of layer diff ids.
 */
package com.quanoren.ensemble.util.docker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rootfs {

	/**
	 * Gson reads the JSON key diff_ids into this field.
	 */
	@SerializedName("diff_ids")
	private List<String> diffIds;

	private String type;

	public List<String> getDiffIds() {
		return diffIds;
	}

	public String getType() {
		return type;
	}
}
