/*
 * Checks how ActionBase resolves per-step settings. Entries in an action reference's config for
 * display name, retries, sleep time and required override the values given to the constructor.
 * Entries that cannot be parsed, or are blank, fall back to those values. shouldRun refuses a step
 * when the callback reports it as canceled or already checkpointed. A fixed anonymous subclass
 * with an empty run, and the callback() helper, supply the inputs.
 */
package com.quanoren.ensemble.task.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.action.Actions;
import com.quanoren.ensemble.task.system.model.ActionCallback;
import com.quanoren.ensemble.task.system.model.ActionReference;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ActionBaseTest {

    /**
     * The constructor values "Own display", 3, 5L and false are the fallbacks the second test
     * expects; the subclass only adds an id and a run that does nothing.
     */
    private static final ActionBase ACTION = new ActionBase("Own display", 3, 5L, false) {
        @Override
        public String getId() {
            return "test";
        }

        @Override
        public void run(ActionReference ref) {
        }
    };

    /**
     * The callback reports the given cancel flag and treats only the step id equal to checkpointed
     * as done; with null, equals is false for every id, so nothing counts as checkpointed.
     */
    private static ActionCallback callback(boolean canceled, String checkpointed) {
        return new ActionCallback() {
            @Override
            public boolean isCanceled() {
                return canceled;
            }

            @Override
            public boolean isCheckpointed(String stepId) {
                return stepId.equals(checkpointed);
            }
        };
    }

    @Test
    void stepConfigOverridesRetriesSleepRequiredAndDisplay() throws Exception {
        ActionReference ref = Actions.CustomUpdateAction.create(Map.of(Actions.CustomUpdateAction.ACTION, "migrate",
                "RETRIES", "2", "SLEEP_TIME_MILLIS", "7", "REQUIRED", "true"));
        assertEquals("Execute custom update action: migrate", ACTION.getDisplayName(ref));
        assertEquals(2, ACTION.getMaxRetries(ref));
        assertEquals(7L, ACTION.getRetrySleepTime(ref));
        assertTrue(ACTION.isRequired(ref));
        // The checkpointed id "other" differs from the reference's id, so the step still runs.
        assertTrue(ACTION.shouldRun(callback(false, "other"), ref));
    }

    @Test
    void missingOrInvalidEntriesFallBackToTheActionsOwnValues() {
        // "many" is not a number and the sleep time is empty, so the test expects 3 and 5 from the
        // constructor.
        ActionReference ref = ActionReference.builder("a", "s").config("RETRIES", "many").config("SLEEP_TIME_MILLIS", "").build();
        assertEquals("Own display", ACTION.getDisplayName(ref));
        assertEquals(3, ACTION.getMaxRetries(ref));
        assertEquals(5L, ACTION.getRetrySleepTime(ref));
        assertFalse(ACTION.isRequired(ref));
    }

    @Test
    void doesNotRunWhenCanceledOrCheckpointed() {
        ActionReference ref = ActionReference.builder("a", "s").build();
        assertFalse(ACTION.shouldRun(callback(true, null), ref));
        // Checkpointing the reference's own id stops it even though the callback is not canceled.
        assertFalse(ACTION.shouldRun(callback(false, ref.getId()), ref));
    }
}
