/*
 * Checks how TaskMetric derives its in and out counts, which defaults it gives to unset or
 * unparsable values, and that discovered fields, MIME types and status messages read back as they
 * were set.
 */
package com.quanoren.ensemble.metrics.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.ensemble.sdk.model.DocumentField;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TaskMetricTest {

    @Test
    void inAndOutFallBackToTheRequestAndPerformedTotals() {
        TaskMetric metric = TaskMetric.builder().updateRequests(8).deleteRequests(2).updatesPerformed(7)
                .deletesPerformed(3).build();
        // in = update requests + delete requests = 8 + 2; out = updates performed + deletes
        // performed = 7 + 3.
        assertEquals(10, metric.getIn());
        assertEquals(10, metric.getOut());
        // A stored "in" of 0 is used as it is, while a stored "out" of -5 is ignored and out falls
        // back to the computed 10.
        TaskMetric stored = TaskMetric.builder(metric).addMetadata("in", "0").addMetadata("out", "-5").build();
        assertEquals(0, stored.getIn());
        assertEquals(10, stored.getOut());
    }

    @Test
    void unsetValuesHaveDefaultsAndDiscoveryRoundTrips() {
        // The failures value "x" is not a number, so failures reads 0; the duration that was never
        // set reads -1, and fields is an empty list rather than null.
        TaskMetric empty = TaskMetric.builder().mostActive(null).addMetadata("failures", "x").build();
        assertNull(empty.getMostActive());
        assertEquals(-1, empty.getMostActiveDuration());
        assertEquals(0, empty.getFailures());
        assertTrue(empty.getFields().isEmpty());

        DocumentField field = DocumentField.builder("author", "string", Set.of("ann"), 1L).build();
        TaskMetric metric = TaskMetric.builder().fields(List.of(field)).mimeTypes(Map.of("text/plain", 4L))
                .statusMessages(List.of("done")).build();
        assertEquals(List.of(field), metric.getFields());
        assertEquals(Map.of("text/plain", 4L), metric.getMimeTypes());
        assertEquals(List.of("done"), metric.getStatusMessages());
    }
}
