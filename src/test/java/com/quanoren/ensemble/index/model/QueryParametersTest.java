/*
 * Covers four areas of the index model. First, query settings turn facetable fields into facet
 * requests, and QueryParameters takes its facet limit from those requests. Second, each index
 * status reads back from its own text. Third, a builder seeded from existing parameters leaves the
 * source untouched. Fourth, each index type sets its own capability flags.
 */
package com.quanoren.ensemble.index.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quanoren.ensemble.index.config.IndexType;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class QueryParametersTest {

    /**
     * Passing null for min or max leaves that facet count unset.
     */
    private static FieldConfig field(String name, boolean facetable, Integer min, Integer max) {
        return FieldConfig.builder().setName(name).setFacetable(facetable).setFacetMinCount(min).setFacetMaxCount(max).build();
    }

    @Test
    void facetLimitOfAQueryBuiltFromTheQuerySettingsFacetRequests() {
        QuerySettings settings = QuerySettings.builder().setFields(List.of(
                field("size", true, 2, 50), field("type", true, null, null), field("path", false, 1, 500))).build();
        // Only facetable fields give requests, so path is dropped, and unset counts become -1,
        // giving "type:-1--1".
        List<FacetRequest> requests = settings.getFacetRequests();
        assertEquals("size:2-50 type:-1--1", requests.stream()
                .map(r -> r.getFieldName() + ":" + r.getMinCount() + "-" + r.getMaxCount()).collect(Collectors.joining(" ")));

        QueryParameters query = QueryParameters.builder().setQueryString("q").setFacetRequests(requests).build();
        // The limit is the largest max count among the requests: max(50, -1) = 50.
        assertEquals(50, query.getFacetLimit());
    }

    @Test
    void indexStatusReadsBackItsOwnText() throws Exception {
        // Every status text round-trips, and unknown text such as "Sick" throws
        // ConfigurationException.
        for (IndexClusterInfo.IndexStatus status : IndexClusterInfo.IndexStatus.values()) {
            assertEquals(status, IndexClusterInfo.IndexStatus.fromString(status.toString()));
        }
        assertThrows(ConfigurationException.class, () -> IndexClusterInfo.IndexStatus.fromString("Sick"));
    }

    @Test
    void facetLimitWithoutRequestsOrMaxima() {
        // With no requests, or an empty list, the limit is 0, but one request whose max is the
        // default -1 gives -1; so 0 is used only when there is nothing to take a maximum over.
        assertEquals(0, QueryParameters.builder().build().getFacetLimit());
        assertEquals(0, QueryParameters.builder().setFacetRequests(List.of()).build().getFacetLimit());
        assertEquals(-1, QueryParameters.builder().setFacetRequests(List.of(FacetRequest.builder().build())).build().getFacetLimit());
        // Settings without fields give an empty list, not null.
        assertEquals(List.of(), QuerySettings.builder().build().getFacetRequests());
    }

    @Test
    void aCopiedBuilderLeavesTheSourceParametersAlone() {
        QueryParameters original = QueryParameters.builder().addSortField(new SortField()).addCustomParam("a", "1").setRows(10).build();
        // The copied builder gets its own sort-field list and custom-param map, so adding to it
        // leaves the original with one sort field and {a=1}, while rows=10 carries over and the
        // offset is set only on the copy.
        QueryParameters copy = QueryParameters.builder(original).addSortField(new SortField()).addCustomParam("b", "2").setOffset(5).build();
        assertEquals(1, original.getSortFields().size());
        assertEquals(Map.of("a", "1"), original.getCustomParams());
        assertEquals(2, copy.getSortFields().size());
        assertEquals(Map.of("a", "1", "b", "2"), copy.getCustomParams());
        assertEquals("10 5", copy.getRows() + " " + copy.getOffset());
    }

    @Test
    void theIndexTypeDecidesWhatAnIndexOffers() {
        StringBuilder flags = new StringBuilder();
        // Each type adds five letters, Q, I, M, E and S for queryable, indexable, managed,
        // external and system, with a dash where the flag is false, then a space.
        for (IndexType type : IndexType.values()) {
            Index index = Index.builder().setIndexType(type).setUuid(UUID.randomUUID()).setPluginName("p")
                    .setPluginConfig(PluginConfig.builder().build()).build();
            flags.append(index.isQueryable() ? 'Q' : '-').append(index.isIndexable() ? 'I' : '-').append(index.isManaged() ? 'M' : '-')
                    .append(index.isExternal() ? 'E' : '-').append(index.isSystem() ? 'S' : '-').append(' ');
        }
        // EXTERNAL_QUERY, EXTERNAL_INDEXER, EXTERNAL_INDEX_MANAGER, INTERNAL_INDEX_MANAGER, INTERNAL_SYSTEM
        assertEquals("Q--E- QI-E- QIME- QIM-- ----S ", flags.toString());
    }
}
