/*
 * Adds to the shared plugin-component model a pipeline stage that can point at an action through a
 * component reference. Copies go through Builder: copy(), builder(Stage) and resetUuid each seed a
 * builder from an existing stage, carrying over its inherited fields and its action reference, and
 * build() hands both back to the constructor.
 */
package com.quanoren.ensemble.pipeline.model;

import com.quanoren.ensemble.config.ComponentType;
import com.quanoren.ensemble.config.model.ComponentReference;
import com.quanoren.ensemble.plugin.PluginComponent;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Represents a particular stage of an ETL pipeline
 */
@SuppressWarnings("unchecked")
public class Stage extends PluginComponent<Stage> {

    private static final long serialVersionUID = 42L;
    private final ComponentReference actionReference;

    private Stage(PluginBuilder<?, ?> builder) {
        super(builder);
        // Stages made through this constructor have no action reference.
        this.actionReference = null;
    }

    private Stage(PluginBuilder<?, ?> builder, ComponentReference actionReference) {
        super(builder);
        this.actionReference = actionReference;
    }

    @Override
    public Stage resetUuid() {
        // Builds a new stage from a builder seeded with this one's fields, replacing only the UUID
        // with a random one.
        return new Builder(this)
                .setUuid(UUID.randomUUID())
                .build();
    }

    @Override
    public Set<UUID> containedComponents() {
        return Collections.emptySet(); //Stages cannot contain components.
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.STAGE;
    }
    
    public ComponentReference getActionReference() {
        return actionReference;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Stage component) {
        return new Builder(component);
    }

    @Override
    public Builder copy() {
        return new Builder(this);
    }

    public static class Builder extends PluginBuilder<Stage, Builder> {
        private ComponentReference actionReference;
        
        private Builder(Stage component) {
            super(component);
            // Copying the action reference here is what lets copy(), builder(Stage) and resetUuid
            // keep it.
            this.actionReference = component.actionReference;
        }

        private Builder() {
        }
        
        public Builder setActionReference(ComponentReference actionReference) {
            this.actionReference = actionReference;
            return getThis();
        }

        @Override
        protected Builder getThis() {
            // Lets the inherited setters of the generic PluginBuilder return this concrete Builder
            // type, so chains can reach setActionReference.
            return this;
        }

        @Override
        public Stage build() {
            return new Stage(this, actionReference);
        }
    }
}
