/*
 * Read-only holder for an image's metadata with the same fields as DockerImage, exposed only
 * through getters.
 */
package com.quanoren.ensemble.util.docker.model;

import java.util.ArrayList;
import java.util.List;

public class Image {

    private String architecture;
    private Config config;

    private String container;
    private ContainerConfig containerConfig;
    private String created;

    private String dockerVersion;
    /**
     * Starts as an empty list rather than null; getHistory returns this same list, so changes made
     * by callers show up here.
     */
    private final List<History> history = new ArrayList<>();
    private String os;
    private Rootfs rootfs;

    public String getArchitecture() {
	return architecture;
    }

    public Config getConfig() {
	return config;
    }

    public String getContainer() {
	return container;
    }

    public ContainerConfig getContainerConfig() {
	return containerConfig;
    }

    public String getCreated() {
	return created;
    }

    public String getDockerVersion() {
	return dockerVersion;
    }

    public List<History> getHistory() {
	return history;
    }

    public String getOs() {
	return os;
    }

    public Rootfs getRootfs() {
	return rootfs;
    }

}
