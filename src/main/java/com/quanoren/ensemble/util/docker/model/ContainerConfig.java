package com.quanoren.ensemble.util.docker.model;

/**
 * The configuration of the container a docker image was committed from. None of its members are
 * read.
 */
public class ContainerConfig {
}
