/*
 * One cluster node with an IP string, a name and its ports. All three values are required and
 * cannot be changed afterward.
 */
package com.quanoren.ensemble.index.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class IndexNode {
  private final String ip;
  private final String name;
  private final List<Integer> ports;
  
  /**
   * The argument order is ip, ports, name, and any null argument throws NullPointerException. The
   * ports list is copied and made unmodifiable.
   */
  public IndexNode(String ip, List<Integer> ports, String name) {
    this.ip = Objects.requireNonNull(ip);
    this.ports = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(ports)));
    this.name = Objects.requireNonNull(name);
  }

  public String getIp() {
    return ip;
  }

  public List<Integer> getPorts() {
    return ports;
  }

  public String getName() {
    return name;
  }
}
