/*
 * Describes one use case for an index field: a name, title, description and impact level, plus
 * four lists of attribute names. Two lists are requirements, one where all must apply and one
 * where any may, and two are conflicts of the same kinds. This class only stores the lists; it
 * does not check any field against them. Each list is copied and made unmodifiable at
 * construction.
 */
package com.quanoren.ensemble.index.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexFieldUseCase {

    private final String name;
    private final String title;
    private final String description;
    private final ImpactLevel impactLevel;
    private final List<String> fieldAttributeRequirementsAll;
    private final List<String> fieldAttributeRequirementsAny;
    private final List<String> fieldAttributeConflictsAll;
    private final List<String> fieldAttributeConflictsAny;

    /**
     * All four lists have the same type, so arguments in the wrong order still compile; the order
     * is requirements-all, requirements-any, conflicts-all, conflicts-any.
     */
    public IndexFieldUseCase(String name,
                             String title,
                             String description,
                             ImpactLevel impactLevel,
                             List<String> fieldAttributeRequirementsAll,
                             List<String> fieldAttributeRequirementsAny,
                             List<String> fieldAttributeConflictsAll,
                             List<String> fieldAttributeConflictsAny) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.impactLevel = impactLevel;
        // A null list stays null instead of becoming empty, so readers must check for null before
        // iterating.
        this.fieldAttributeRequirementsAll = fieldAttributeRequirementsAll == null ? null : Collections.unmodifiableList(new ArrayList<String>(fieldAttributeRequirementsAll));
        this.fieldAttributeRequirementsAny = fieldAttributeRequirementsAny == null ? null : Collections.unmodifiableList(new ArrayList<String>(fieldAttributeRequirementsAny));
        this.fieldAttributeConflictsAll = fieldAttributeConflictsAll == null ? null : Collections.unmodifiableList(new ArrayList<String>(fieldAttributeConflictsAll));
        this.fieldAttributeConflictsAny = fieldAttributeConflictsAny == null ? null : Collections.unmodifiableList(new ArrayList<String>(fieldAttributeConflictsAny));
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ImpactLevel getImpactLevel() {
        return impactLevel;
    }

    public List<String> getFieldAttributeRequirementsAll() {
        return fieldAttributeRequirementsAll;
    }

    public List<String> getFieldAttributeRequirementsAny() {
        return fieldAttributeRequirementsAny;
    }

    public List<String> getFieldAttributeConflictsAll() {
        return fieldAttributeConflictsAll;
    }

    /**
     * Like the other list getters, this returns the unmodifiable copy, so callers cannot change it
     * in place.
     */
    public List<String> getFieldAttributeConflictsAny() {
        return fieldAttributeConflictsAny;
    }
}
