/*
 * Disk store for one component class: it names the storage file after the class's simple name and
 * hands everything else to the component-aware disk persistence base.
 */
package com.quanoren.ensemble.config;

import com.google.common.reflect.TypeToken;
import com.quanoren.ensemble.context.EnsembleContext;

import java.io.File;
import java.util.List;

public class ComponentPersistence<T extends Component<T>> extends LocalComponentDiskPersistence<T> {

    public ComponentPersistence(final File storageDirectory, final Class<T> cls,
            final TypeToken<List<T>> storageToken) {
        // For example, a class whose simple name is User is kept in a file named User.
        super(storageDirectory, cls.getSimpleName(), storageToken);
    }

    public ComponentPersistence(final EnsembleContext context, final Class<T> cls,
            final TypeToken<List<T>> storageToken) {
        super(context, cls.getSimpleName(), storageToken);
    }
}
