package com.quanoren.ensemble.index.model;

import com.quanoren.ensemble.index.config.DisplayFieldType;
import com.quanoren.ensemble.index.config.DisplayOption;

import java.io.Serializable;
import java.util.List;

/**
 * Model class for query result display field. The class stores all attributes of the field to be
 * displayed in the query result on a client side.
 * The immutable class is created using Builder to prevent multiple constructors.
 */
@SuppressWarnings("WeakerAccess")
public class DisplayField implements Serializable {
    private static final long serialVersionUID = 42L;

    private final String name;
    private final DisplayFieldType type;
    private final String value;
    private final List<DisplayOption> options;

    private DisplayField(Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.value = builder.value;
        this.options = builder.options;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public DisplayFieldType getType() {
        return type;
    }

    public List<DisplayOption> getOptions() {
        return options;
    }

    /**
     * Get builder object to create DisplayField.
     * @return new Builder to edit object.
     */
    public static Builder builder() {
        return new Builder();
    }

    public Builder build() {
        return new Builder(this);
    }

    /**
     * Builder class to create DisplayField object.
     */
    public static class Builder {
        private String name;
        private DisplayFieldType type;
        private String value;
        private List<DisplayOption> options;

        private Builder() {
        }

        private Builder(DisplayField original) {
            this.name = original.name;
            this.type = original.type;
            this.value = original.value;
            this.options = original.options;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
        public Builder setType(DisplayFieldType type) {
            this.type = type;
            return this;
        }
        public Builder setDisplayOptions(List<DisplayOption> options) {
            this.options = options;
            return this;
        }
        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Build DisplayField instance.
         * @return created DisplayField object.
         */
        public DisplayField build() {
            return new DisplayField(this);
        }
    }
}
