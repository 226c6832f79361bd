/*
 * Checks that `CustomUpdateAction.create` refuses a config without `update-action`. Otherwise it
 * builds a reference with the action's `ID`, an id that begins with that `ID`, the sub-action name
 * and a dot, and the given config, including `DISPLAY`, unchanged.
 */
package com.quanoren.ensemble.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ActionsTest {

    @Test
    void customUpdateActionNeedsItsSubActionAndKeepsAGivenDisplay() throws Exception {
        assertThrows(ConfigurationException.class, () -> Actions.CustomUpdateAction.create(Map.of("DISPLAY", "x")));

        ActionReference ref = Actions.CustomUpdateAction.create(Map.of("update-action", "migrate", "DISPLAY", "Mine"));
        assertEquals(Actions.CustomUpdateAction.ID, ref.getActionId());
        // Only the prefix of the id is fixed; the rest is not asserted.
        assertTrue(ref.getId().startsWith(Actions.CustomUpdateAction.ID + "migrate."), ref.getId());
        assertEquals(Map.of("update-action", "migrate", "DISPLAY", "Mine"), ref.getConfig());
    }
}
