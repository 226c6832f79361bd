/*
 * Adds component-level queries to the disk store: lookup by name, lookup of components that
 * reference a UUID, and a store that enforces unique names. Each query reads the whole file
 * through listAll and scans it in stored order, so results reflect the file at call time. store
 * checks the name first and then hands off to storeSingle, which replaces entries by UUID.
 */
package com.quanoren.ensemble.config;

import com.google.common.reflect.TypeToken;
import com.quanoren.ensemble.context.EnsembleContext;
import com.quanoren.ensemble.exception.ComponentUnavailableException;
import com.quanoren.ensemble.exception.DuplicateComponentException;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public abstract class LocalComponentDiskPersistence<T extends Component<T>> extends
LocalDiskPersistence<T> implements Persistence<T> {

    public LocalComponentDiskPersistence(final File storageDirectory,
            final String storageFilename, final TypeToken<List<T>> tokenType) {
      super(storageDirectory, storageFilename, tokenType);
    }

    public LocalComponentDiskPersistence(final EnsembleContext context,
            final String storageFilename, final TypeToken<List<T>> tokenType) {
      super(context, storageFilename, tokenType);
    }

    /**
     * Method to return the component by name.
     * @param name - name of component to fetch
     * @return the component if found, null otherwise
     * @throws ComponentUnavailableException
     */
    @Override
    public final T getByName(final String name) throws ComponentUnavailableException {
        Objects.requireNonNull(name);
        // Returns the first match in stored order; a stored component with a null name never
        // matches.
        for (final T t : this.listAll()) {
            if (name.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }

    @Override
    public final List<T> listUsing(final UUID uuid) throws ComponentUnavailableException {
        // Matches through each component's containedComponents set, so a component whose
        // references include X is returned for listUsing(X).
        return this.listAll().stream().filter(e -> e.containedComponents().contains(uuid))
                .collect(Collectors.toList());
    }

    @Override
    public final void store(final T t) throws DuplicateComponentException,
            ComponentUnavailableException {
        Objects.requireNonNull(t);
        final T existingByName = this.getByName(t.getName());
        // The same name with the same UUID is allowed so an existing component can be updated in
        // place; the same name under a different UUID is rejected. A component with a null name
        // fails the requireNonNull in getByName.
        if (existingByName != null && !existingByName.getUuid().equals(t.getUuid())) {
            throw new DuplicateComponentException(String.format(
                    "Component exists with name %s and uuid %s", existingByName.getName(),
                    existingByName.getUuid()));
        }
        super.storeSingle(t);
    }
}
