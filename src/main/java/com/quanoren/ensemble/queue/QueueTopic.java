package com.quanoren.ensemble.queue;

public interface QueueTopic {
    String getTopic();

    /**
     * This will direct how the plugin handles synchronous behavior.
     * @return True for synchronous. This doesn't force behavior, some plugins queue by default.
     */
    boolean isSync();
}
