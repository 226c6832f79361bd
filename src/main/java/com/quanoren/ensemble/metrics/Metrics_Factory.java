/*
 * Builds Metrics instances for Dagger, wrapping each provider so Metrics receives Lazy handles
 * that it resolves on demand.
 */
package com.quanoren.ensemble.metrics;

import com.quanoren.ensemble.queue.QueuePlugin;
import com.quanoren.ensemble.queue.QueueTopic;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class Metrics_Factory implements Factory<Metrics> {

  private final Provider<QueueTopic> topicProvider;

  private final Provider<QueuePlugin> queuePluginProvider;

  public Metrics_Factory(Provider<QueueTopic> topicProvider, Provider<QueuePlugin> queuePluginProvider) {  
    assert topicProvider != null;
    this.topicProvider = topicProvider;
    assert queuePluginProvider != null;
    this.queuePluginProvider = queuePluginProvider;
  }

  @Override
  public Metrics get() {  
    // DoubleCheck.lazy calls the provider at most once, on the first get(), and returns that same
    // instance afterwards, so the queue plugin and topic are not obtained until Metrics first
    // reports.
    return new Metrics(DoubleCheck.lazy(topicProvider), DoubleCheck.lazy(queuePluginProvider));  }

  public static Factory<Metrics> create(Provider<QueueTopic> topicProvider, Provider<QueuePlugin> queuePluginProvider) {  
    return new Metrics_Factory(topicProvider, queuePluginProvider);
  }
};
