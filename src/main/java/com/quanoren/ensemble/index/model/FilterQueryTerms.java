package com.quanoren.ensemble.index.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Class to store received queries filtering metadata terms.
 */
@SuppressWarnings("WeakerAccess")
public class FilterQueryTerms implements Serializable {
    private static final long serialVersionUID = 42L;

    private final HashMap<String, List<String>> terms = Maps.newHashMap();

    /**
     * Add term field name and value.
     * @param name field name.
     * @param value field value.
     */
    public void add(String name, String value) {
        synchronized (terms) {
            List<String> value_list = terms.get(name);
            if (value_list == null) {
                value_list = Lists.newArrayList();
                terms.put(name, value_list);
            }
            value_list.add(value);
        }
    }

    /**
     * Get set of term names.
     * @return set of term names.
     */
    public Set<String> nameSet() {
        return terms.keySet();
    }

    /**
     * Get values of term for field name.
     * @param name field name.
     * @return list of values, or null if field name cannot be found.
     */
    public List<String> getValues(String name) {
        return terms.get(name);
    }

    /**
     * Find out if the metadata terms list is empty.
     * @return true, if the class has no field terms assigned.
     */
    public boolean isEmpty() {
        return terms.isEmpty();
    }
}
