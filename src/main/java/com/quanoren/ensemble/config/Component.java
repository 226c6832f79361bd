package com.quanoren.ensemble.config;

import com.google.common.base.Preconditions;
import com.quanoren.ensemble.config.model.ComponentReference;
import com.quanoren.ensemble.crypt.EncryptionException;
import com.quanoren.ensemble.sdk.exception.RetryException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A Component of the system is an object that can be stored, listed, enabled, or modified within Config.
 *
 * A sub-class of Component is a system component that controls or provides a function of the system. This
 * can be used for storage and retrieval of Configuration.
 *
 */
@SuppressWarnings("unchecked")
public abstract class Component<T extends Component<T>> implements Unique<T>, Serializable {

    private static final long serialVersionUID = 42L;

    /**
     * The all-zero UUID.
     */
    public static final UUID NULL_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");

    private final String name;

    private final String description;

    protected Component(final String name, final String description,
            final UUID uuid, final ProductVersion version) {
      Preconditions.checkArgument(uuid != null, "uuid must be provided");
      this.name = name;
      this.description = description;
      this.uuid = uuid;
      this.version = version;
    }

    protected Component(final String name, final String description, final UUID uuid) {
      this(name, description, uuid, ProductVersion.getLatest());
    }

    protected Component(final Builder<?, ?> builder) {
        this(builder.getName(), builder.getDescription(), builder.getUuid(),
                builder.getVersion());
    }

    public final String getDescription() {
        return description;
    }

    public final String getName() {
        return name;
    }

    private final UUID uuid;

    @Override
    public final UUID getUuid() {
      return this.uuid;
    }

    private final ProductVersion version;

    public ProductVersion getVersion() {
        return this.version;
    }

    public abstract ComponentType getComponentType();

    public abstract Builder<?, ?> copy();

    /**
     * Hook for encrypting sensitive data before export. The default implementation
     * returns this component unchanged.
     * @return the component to export
     * @throws EncryptionException
     * @throws RetryException
     */
    public T encryptForExport() throws EncryptionException, RetryException {
        return (T) this;
    }

    /**
     * Hook for decrypting sensitive data after import. The default implementation
     * returns this component unchanged.
     * @return the imported component
     * @throws EncryptionException
     * @throws RetryException
     */
    public T decryptForImport() throws EncryptionException, RetryException {
        return (T) this;
    }

    public abstract Set<UUID> containedComponents();

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        if (that instanceof Component<?>) {
            final Component<?> thatComponent = (Component<?>) that;
            return Objects.equals(this.getUuid(), thatComponent.getUuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getUuid());
    }

    @SafeVarargs
    protected final Set<UUID> containedComponents(final Collection<ComponentReference> component,
            final Collection<ComponentReference>...  components) {
        Stream<UUID> stream = component.stream().map(i -> i.getUuid());
        for (Collection<ComponentReference> comp : components) {
          stream = Stream.concat(stream, comp.stream().map(i -> i.getUuid()));
        }
        return stream.collect(Collectors.toSet());
    }

    protected Set<UUID> containedComponents(final Collection<ComponentReference> components) {
        return components.stream().map(i -> i.getUuid()).collect(Collectors.toSet());
    }

    /**
     * Builder pattern for creating a new Component.
     * <p>
     * This builder provides a way to create a new object without the requirement to
     * provide all values in the constructor. This is useful when elements are optional and
     * the class provides the bookkeeping for how those elements are set. Implementing this
     * type of builder, it will be required that the base
     * {@link Component} constructor is called.
     */
    public static abstract class Builder<C extends Component<C>, T extends Builder<C, T>> {

        protected Builder(final C component) {
            this.name = component.getName();
            this.description = component.getDescription();
            this.uuid = component.getUuid();
            this.version = component.getVersion();
        }

        protected Builder() {
        }

        protected abstract T getThis();

        public abstract C build();

        private String description;

        public String getDescription() {
            return description;
        }

        public T setDescription(final String description) {
            this.description = description;
            return getThis();
        }

        private String name;

        public String getName() {
            return name;
        }

        public T setName(final String name) {
            this.name = name;
            return getThis();
        }

        private UUID uuid;

        public UUID getUuid() {
            return uuid;
        }

        public T setUuid(final UUID uuid) {
            this.uuid = uuid;
            return getThis();
        }

        private ProductVersion version;

        public ProductVersion getVersion() {
            return this.version;
        }

        public T setVersion(final ProductVersion version) {
            this.version = version;
            return getThis();
        }
    }
}
