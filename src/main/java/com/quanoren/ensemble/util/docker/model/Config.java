package com.quanoren.ensemble.util.docker.model;

/**
 * The "config" object of a docker image configuration: the settings a container of the image
 * runs with. None of its members are read.
 */
public class Config {
}
