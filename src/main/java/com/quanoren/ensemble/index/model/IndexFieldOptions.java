/*
 * Bundles the available field use cases and field attributes into one value. Each list is copied
 * on construction, and a null list stays null.
 */
package com.quanoren.ensemble.index.model;

import java.util.ArrayList;
import java.util.List;

public class IndexFieldOptions {
    private final List<IndexFieldUseCase> indexFieldUseCases;
    private final List<IndexFieldAttribute> indexFieldAttributes;

    public IndexFieldOptions(List<IndexFieldUseCase> indexFieldUseCases,
                             List<IndexFieldAttribute> indexFieldAttributes) {
        this.indexFieldUseCases = indexFieldUseCases == null ? null : new ArrayList<IndexFieldUseCase>(indexFieldUseCases);
        this.indexFieldAttributes = indexFieldAttributes == null ? null : new ArrayList<IndexFieldAttribute>(indexFieldAttributes);
    }

    public List<IndexFieldUseCase> getIndexFieldUseCases() {
        // The getters return the internal copies, so changes made through them change this object.
        return indexFieldUseCases;
    }

    public List<IndexFieldAttribute> getIndexFieldAttributes() {
        return indexFieldAttributes;
    }
}
