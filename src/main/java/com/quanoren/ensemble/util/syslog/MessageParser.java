/*
 * Contract for syslog message parsers: shouldParse decides whether a raw line applies, then
 * parseMessage fills a DocumentBuilder from it.
 */
package com.quanoren.ensemble.util.syslog;

import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;

public interface MessageParser {
    boolean shouldParse(String message);

    void parseMessage(DocumentBuilder doc, String message) throws PluginOperationFailedException;
}
