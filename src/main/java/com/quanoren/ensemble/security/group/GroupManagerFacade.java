/*
 * Lookup contract for groups: list every group or fetch one by name, with failures surfacing as
 * configuration or plugin-operation exceptions.
 */
package com.quanoren.ensemble.security.group;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.security.group.model.GroupFacade;

import java.util.List;

public interface GroupManagerFacade {

    /**
     * The wildcard element type lets implementations return a list of a GroupFacade subtype;
     * callers can read from it but cannot add to it.
     */
    List<? extends GroupFacade> listAll() throws ConfigurationException, PluginOperationFailedException;

    GroupFacade getByName(String group) throws ConfigurationException, PluginOperationFailedException;
}
