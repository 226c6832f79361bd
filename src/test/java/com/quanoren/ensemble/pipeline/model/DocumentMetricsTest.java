/*
 * Builds stage metrics for parse and index and merges them, together with an empty set, into a
 * total. It checks the summed counts and durations, which stage is kept as most and least active,
 * the merged MIME and extension counts, and that getBuilder rebuilds an equal object.
 */
package com.quanoren.ensemble.pipeline.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DocumentMetricsTest {

    @Test
    void mergedStageMetricsAddUpAndKeepMostAndLeastActive() {
        // parse: one update request, one update performed, one delete request, 2 dropped and 40
        // ns.
        DocumentMetrics parse = DocumentMetrics.builder().incrementUpdateRequests().incrementUpdatesPerformed()
                .incrementDeleteRequests().setDropped(2).setTotalDurationNanos(40).setMostActiveStage("parse", 40)
                .setLeastActiveStage("parse", 40).addMimeType("text/plain", 1L).build();
        DocumentMetrics index = DocumentMetrics.builder().setUpdateRequests(3).setDeletesPerformed(1)
                .setTotalDurationNanos(5).setMostActiveStage("index", 5).setLeastActiveStage("index", 5)
                .addMimeType("text/plain", 2L).addExtension("txt", 1L).build();
        // Merging an empty set changes nothing; in particular it does not replace index as the
        // least active stage.
        DocumentMetrics total = DocumentMetrics.builder().merge(parse).merge(index)
                .merge(DocumentMetrics.builder().build()).build();
        // input = update and delete requests (1 + 3) + 1 = 5; output = performed 1 + 1 = 2.
        assertEquals(5, total.getInput());
        assertEquals(2, total.getOutput());
        assertEquals(2, total.getDropped());
        // Durations add up: 40 + 5 ns.
        assertEquals(45, total.getTotalDurationNanos());
        // The merge keeps the larger stage time as most active (parse 40) and the smaller as least
        // active (index 5).
        assertEquals("parse", total.getMostActiveStage());
        assertEquals(40, total.getMostActiveStageDurationNanos());
        assertEquals("index", total.getLeastActiveStage());
        assertEquals(5, total.getLeastActiveStageDurationNanos());
        // MIME counts are summed per key: 1 + 2.
        assertEquals(Map.of("text/plain", 3L), total.getMimeTypes());
        assertEquals(Map.of("txt", 1L), total.getExtensions());
        assertEquals(total, total.getBuilder().build());
    }
}
