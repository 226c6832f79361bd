/*
 * How a connector finds documents: by crawling from its root with list calls, or by asking for
 * the changes since the last call with getChanges.
 */
package com.quanoren.ensemble.sdk.connector;

/**
 * Returned from {@link ConnectorPlugin#getMode()}.
 */
public enum ConnectorMode {
    CRAWL_LIST, CRAWL_GET_CHANGES;
}
