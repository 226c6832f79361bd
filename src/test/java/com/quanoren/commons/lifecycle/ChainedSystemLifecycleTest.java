/*
 * Records every lifecycle call made on Step objects in a shared list, then checks the order
 * ChainedSystemLifecycle uses. The chain is built from varargs and from a list. The second case
 * checks that a failing start stops the chain.
 */
package com.quanoren.commons.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChainedSystemLifecycleTest {

    /**
     * Step is an inner class, so every Step writes to this test instance's list.
     */
    final List<String> calls = new ArrayList<>();

    class Step extends AbstractSystemLifecycle {
        final String name;

        Step(String name) {
            this.name = name;
        }

        @Override
        public void construct() {
            calls.add(name + " construct");
        }

        @Override
        public void initialize() {
            calls.add(name + " initialize");
        }

        @Override
        public void start() throws SystemLifecycleException {
            calls.add(name + " start");
            // Only a step named "broken" fails, which lets the chain's abort path be tested.
            if (name.equals("broken")) {
                throw new SystemLifecycleException("cannot start");
            }
        }

        @Override
        public void stopping() {
            calls.add(name + " stopping");
        }

        @Override
        public void stop() {
            calls.add(name + " stop");
        }
    }

    @Test
    void startsInOrderAndStopsInReverse() throws Exception {
        ChainedSystemLifecycle chain = new ChainedSystemLifecycle(new Step("a"), new Step("b"));
        chain.construct();
        chain.initialize();
        chain.start();
        chain.stopping();
        chain.stop();
        // construct, initialize and start run a then b. stopping and stop run b then a.
        assertEquals(List.of("a construct", "b construct", "a initialize", "b initialize", "a start", "b start",
                "b stopping", "a stopping", "b stop", "a stop"), calls);

        calls.clear();
        // Uses the list constructor, with the failing step first.
        ChainedSystemLifecycle failing = new ChainedSystemLifecycle(List.<SystemLifecycle>of(new Step("broken"), new Step("c")));
        assertThrows(SystemLifecycleException.class, failing::start);
        // Step c never starts once broken throws, and no stopping or stop calls follow.
        assertEquals(List.of("broken start"), calls);
    }
}
