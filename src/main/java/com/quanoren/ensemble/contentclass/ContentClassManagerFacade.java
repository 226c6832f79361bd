/*
 * Interface for looking up content classes by name, listing their names, and testing one content
 * class, chosen by UUID, against an input stream. The test yields a list of ContentPropertyTest
 * results.
 */
package com.quanoren.ensemble.contentclass;

import com.quanoren.ensemble.contentclass.model.ContentClassException;
import com.quanoren.ensemble.contentclass.model.ContentClassFacade;
import com.quanoren.ensemble.contentclass.model.ContentPropertyTest;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public interface ContentClassManagerFacade {
    ContentClassFacade getByName(String name) throws ConfigurationException, PluginOperationFailedException;
    List<String> listNames() throws ConfigurationException, PluginOperationFailedException;
    /**
     * Reports content-class failures as ContentClassException, where the lookup methods report
     * plugin failures instead.
     */
    List<ContentPropertyTest> test(UUID contentClassUuid, InputStream input) throws ConfigurationException, ContentClassException ;
}
