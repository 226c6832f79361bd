/*
 * Keeps a list of UUID-keyed objects as a single JSON file, converted through a Gson helper using
 * the supplied list type token. Each read goes through listAll, which loads the whole file. Each
 * write rebuilds the full list and passes it to the private store, so every change is a
 * read-modify-write with no locking. Writes go to a temporary file that is then atomically moved
 * over the target, and an empty list deletes the file instead.
 */
package com.quanoren.ensemble.config;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.quanoren.ensemble.context.EnsembleContext;
import com.quanoren.ensemble.exception.ComponentUnavailableException;
import com.quanoren.ensemble.util.json.EnsembleGsonHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class LocalDiskPersistence<T extends Unique<T>> {

    /**
     * Subdirectory under the Ensemble home directory, used when the store is built from a context.
     */
    private static final String PERSISTENCE_DIR = "config";

    private final File storageDirectory;

    private final String storageFilename;

    /**
     * Carries the generic List<T> type so deserialization can rebuild the concrete element type.
     */
    private final TypeToken<List<T>> tokenType;

    public LocalDiskPersistence(final File storageDirectory, final String storageFilename,
            final TypeToken<List<T>> tokenType) {
      this.storageDirectory = Objects.requireNonNull(storageDirectory);
      this.storageFilename = Objects.requireNonNull(storageFilename);
      this.tokenType = Objects.requireNonNull(tokenType);
    }

    public LocalDiskPersistence(final EnsembleContext context, final String storageFilename,
            final TypeToken<List<T>> tokenType) {
      this(getStorageDirectory(context), storageFilename, tokenType);
    }

    /**
     * This is a linear scan that returns null rather than throwing when nothing matches. A null
     * argument never matches, because equals is called on the stored UUID.
     */
    public final T get(final UUID uuid) throws ComponentUnavailableException {
        for (final T t : this.listAll()) {
            if (t.getUuid().equals(uuid)) {
                return t;
            }
        }

        return null;
    }

    /**
     * Removes every entry with the UUID, duplicates included, and rewrites the file even when
     * nothing matched. It returns the last entry removed, or null if none matched.
     */
    public T delete(final UUID uuid) throws ComponentUnavailableException {
        final List<T> all = listAll();
        T deleted = null;
        final Iterator<T> it = all.iterator();
        while (it.hasNext()) {
            final T t = it.next();
            if (t.getUuid().equals(uuid)) {
                it.remove();
                deleted = t;
            }
        }

        store(all);

        return deleted;
    }

    public final Iterator<T> iterateAll() throws ComponentUnavailableException {
        return this.listAll().iterator();
    }

    public final List<T> listAll() throws ComponentUnavailableException {
        final List<T> elements = Lists.newArrayList();

        // A missing directory or file yields an empty list rather than an error.
        if (this.storageDirectory.exists()) {
            try {
                final File localFile = get(this.storageDirectory, this.storageFilename, false);

                if (localFile.exists()) {
                    final String str = new String(Files.readAllBytes(Paths
                            .get(localFile.toURI())));
                    final List<T> loadedElements = this.deserialize(str);

                    // A null result from the helper is treated as no elements.
                    if (loadedElements != null) {
                        elements.addAll(loadedElements);
                    }
                }
            } catch (final IOException e) {
                throw new ComponentUnavailableException(e);
            }
        }

        return elements;
    }

    public final void storeSingle(final T t) throws ComponentUnavailableException {
        Objects.requireNonNull(t);

        final List<T> loadedElements = this.listAll();

        // Replaces by UUID: matching entries are dropped and the new one is appended, so an update
        // moves the item to the end of the stored order.
        loadedElements.removeIf(e -> e.getUuid().equals(t.getUuid()));
        loadedElements.add(t);

        this.store(loadedElements);
    }

    private final void store(final List<T> t) throws ComponentUnavailableException {
        Objects.requireNonNull(t);

        try {
            // An empty list deletes the file, and listAll then returns an empty list.
            if (!t.isEmpty()) {
                // mkdir creates only the last path level, so this fails when a parent directory is
                // missing.
                if (!this.storageDirectory.exists() && !this.storageDirectory.mkdir()) {
                    throw new ComponentUnavailableException("Unable to create "
                            + this.storageDirectory.getAbsolutePath());
                }

                // Checked before anything is written, so an entry without a UUID throws and the
                // existing file is left as it was.
                for (final T unique : t) {
                    Objects.requireNonNull(unique.getUuid());
                }

                // The temp file is created in the same directory so the atomic move stays on one
                // file system.
                final File tmpLocal = File.createTempFile(this.storageFilename, null,
                        this.storageDirectory);

                try (FileWriter writer = new FileWriter(tmpLocal)) {
                    writer.append(this.serialize(t));
                }

                final File localFile = get(this.storageDirectory, this.storageFilename, true);

                Files.move(tmpLocal.toPath(), localFile.toPath(),
                        StandardCopyOption.ATOMIC_MOVE);
            } else {
                final File localFile = get(this.storageDirectory, this.storageFilename, false);

                if (localFile.exists() && !localFile.delete()) {
                  throw new ComponentUnavailableException("Unable to delete "
                      + localFile.getAbsolutePath());
                }
            }
        } catch (final IOException e) {
            throw new ComponentUnavailableException(e);
        }
    }

    /**
     * With create set to true, an empty file is created when it is absent, and a failed creation
     * throws.
     */
    private static File get(final File storageDirectory, final String storageFilename, final boolean create)
            throws IOException, ComponentUnavailableException {
        final File f = new File(storageDirectory, storageFilename);

        if (!f.exists() && create && !f.createNewFile()) {
            throw new ComponentUnavailableException("Unable to create " + f.getAbsolutePath());
        }

        return f;
    }

    private static File getStorageDirectory(final EnsembleContext context) {
        // Gives the config subdirectory of the home directory; File drops the trailing separator.
        return new File(context.getEnsembleHomeDir() + File.separator + PERSISTENCE_DIR
                + File.separator);
    }

    private List<T> deserialize(final String str) {
        final Type listOfComponents = this.tokenType.getType();
        final List<T> fromJson = EnsembleGsonHelper.fromJson(str, listOfComponents);

        return fromJson;
    }

    private String serialize(final List<T> elements) {
        return EnsembleGsonHelper.toJson(elements);
    }
}
