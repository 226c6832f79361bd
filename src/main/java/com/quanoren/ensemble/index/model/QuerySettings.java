/*
 * Holds one immutable, serializable set of query settings built through the nested Builder, and
 * derives display and facet views from its stored lists. The private constructor copies the
 * builder's lists into immutable lists, so later edits to those lists do not reach a built
 * instance. Every display getter goes through one of two private lookups that filter displayFields
 * by DisplayFieldType, and getFacetRequests turns facetable FieldConfig entries into FacetRequest
 * objects. To change a built instance, call build() to get a Builder seeded from it, set the
 * changed values, and then call the Builder's build().
 */
package com.quanoren.ensemble.index.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.quanoren.ensemble.index.config.DisplayFieldType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class QuerySettings implements Serializable {

  private static final long serialVersionUID = 8871515282576378416L;

  private final String name;
  private final String description;
  private final UUID uuid;
  private final List<FieldConfig> fields;
  private final List<DisplayField> displayFields;
  private final List<BoostedField> boostedFields;
  private final boolean enabled;
  private final ACLQuerySetting aclSettings;
  private final String indexDisplayName;
  private final boolean autocomplete;

  private QuerySettings(QuerySettings.Builder builder) {
    this.name = builder.name;
    this.description = builder.description;
    this.uuid = builder.uuid;
    // A null list stays null rather than becoming empty, so getFields, getDisplayFields and
    // getBoostedFields can return null; ImmutableList.copyOf throws NullPointerException if a list
    // holds a null element.
    this.fields = builder.fields == null ? null : ImmutableList.copyOf(builder.fields);
    this.displayFields = builder.displayFields == null ? null : ImmutableList.copyOf(builder.displayFields);
    this.boostedFields = builder.boostedFields == null ? null : ImmutableList.copyOf(builder.boostedFields);
    this.enabled = builder.enabled;
    this.aclSettings = builder.aclSettings;
    this.indexDisplayName = builder.indexDisplayName;
    this.autocomplete = builder.autocomplete;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public UUID getUuid() {
    return uuid;
  }

  public List<FieldConfig> getFields() {
    return fields;
  }

  /**
   * Returns the first display field of type TITLE, or null when none matches or no display fields
   * are set; the title icon and link getters below behave the same for their types.
   */
  public DisplayField getDisplayTitleField() {
    return getDisplayType(DisplayFieldType.TITLE);
  }

  public DisplayField getDisplayTitleIconField() {
    return getDisplayType(DisplayFieldType.TITLE_ICON);
  }

  public DisplayField getDisplayLinkField() {
    return getDisplayType(DisplayFieldType.LINK);
  }

  /**
   * Returns every SNIPPET field in stored order, and an empty list rather than null when nothing
   * matches or no display fields are set; the other list-returning display getters work the same
   * way.
   */
  public List<DisplayField> getDisplayPreviewTextFields() {
    return getAllDisplayTypes(DisplayFieldType.SNIPPET);
  }

  public List<DisplayField> getDisplayMetadataFields() {
    // Labeled metadata fields come first, then plain metadata fields, each group in stored order,
    // in a new mutable list. With METADATA, LABELED_METADATA, METADATA stored in that order, the
    // result is the labeled field followed by the two plain ones.
    List<DisplayField> allDisplayFields = Lists.newArrayList(getAllDisplayTypes(DisplayFieldType.LABELED_METADATA));
    allDisplayFields.addAll(getAllDisplayTypes(DisplayFieldType.METADATA));
    return allDisplayFields;
  }

  public List<DisplayField> getDisplayAudioFields() {
    return getAllDisplayTypes(DisplayFieldType.AUDIO);
  }

  public List<DisplayField> getDisplayVideoFields() {
    return getAllDisplayTypes(DisplayFieldType.VIDEO);
  }

  public List<DisplayField> getDisplayImageFields() {
    return getAllDisplayTypes(DisplayFieldType.IMAGE);
  }

  public List<DisplayField> getDisplayHtmlFields() {
    return getAllDisplayTypes(DisplayFieldType.HTML);
  }

  public DisplayField getDisplayDocumentMetadataField() {
    // Only the first DOCUMENT_METADATA field is returned, or null if there is none.
    return getAllDisplayTypes(DisplayFieldType.DOCUMENT_METADATA).stream().findFirst().orElse(null);
  }

  /**
   * Builds a new list on each call with one FacetRequest per facetable field, in field order,
   * carrying that field's name and its facet min and max counts; the list is empty when fields is
   * null or no field is facetable.
   */
  public List<FacetRequest> getFacetRequests() {
    List<FacetRequest> facetRequests = Lists.newArrayList();
    if (fields != null) {
      for (FieldConfig fieldConfig : this.fields) {
        if (fieldConfig.getFacetable()) {
          facetRequests.add(FacetRequest.builder().setFieldName(fieldConfig.getName())
              .setMinCount(fieldConfig.getFacetMinCount()).setMaxCount(fieldConfig.getFacetMaxCount()).build());
        }
      }
    }
    return facetRequests;
  }

  public List<DisplayField> getDisplayFields() {
    return displayFields;
  }

  public List<BoostedField> getBoostedFields() {
    return boostedFields;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public ACLQuerySetting getAclSettings() {
    return aclSettings;
  }

  public String getIndexDisplayName() {
    return indexDisplayName;
  }

  public boolean getAutocomplete() {
    return autocomplete;
  }

  /**
   * A fresh Builder starts with a random UUID, autocomplete true and enabled false.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a Builder seeded with every value of this instance, including its UUID, so a modified
   * copy keeps the same identifier unless setUuid is called.
   */
  public Builder build() {
    return new Builder(this);
  }

  /**
   * Returns type {@link DisplayField} List or empty list if nothing was found.
   *
   * @return List<DisplayField>
   */
  private List<DisplayField> getAllDisplayTypes(final DisplayFieldType type) {
    // The empty default is Collections.emptyList, which is immutable, while a non-null
    // displayFields yields a new list from the stream, so callers should not count on being able
    // to modify the result.
    List<DisplayField> allDisplayFields = Collections.emptyList();
    if (displayFields != null) {
      allDisplayFields = displayFields.stream().filter(c -> c.getType().equals(type)).collect(Collectors.toList());
    }
    return allDisplayFields;
  }
  
  /**
   * Returns type {@link DisplayField} or {@code null}.
   *
   * @return DisplayField
   */
  private DisplayField getDisplayType(final DisplayFieldType type) {
    // Scans in stored order and stops at the first field whose type equals the requested one.
    if (displayFields != null) {
      for (DisplayField displayField : displayFields) {
        if (displayField.getType().equals(type)) {
          return displayField;
        }
      }
    }
    return null;
  }

  public static class Builder {

    private String name;
    private String description;
    private UUID uuid;
    private List<FieldConfig> fields;
    private List<DisplayField> displayFields;
    private List<BoostedField> boostedFields;
    private boolean enabled;
    private ACLQuerySetting aclSettings;
    private String indexDisplayName;
    /**
     * Autocomplete is true for a builder that starts empty; the copy constructor overwrites it
     * with the source value.
     */
    private boolean autocomplete = true;

    private Builder() {
      // Each empty builder gets its own random UUID, so two settings built without setUuid get
      // different identifiers.
      this.uuid = UUID.randomUUID();
    }

    private Builder(QuerySettings querySettings) {
      setName(querySettings.getName());
      setDescription(querySettings.getDescription());
      setUuid(querySettings.getUuid());
      // These are the source's immutable lists, stored as they are; the QuerySettings constructor
      // copies them again on build.
      setFields(querySettings.getFields());
      setDisplayFields(querySettings.getDisplayFields());
      setBoostedFields(querySettings.getBoostedFields());
      setEnabled(querySettings.getEnabled());
      setAclSettings(querySettings.getAclSettings());
      setIndexDisplayName(querySettings.getIndexDisplayName());
      setAutocomplete(querySettings.getAutocomplete());
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder setUuid(UUID uuid) {
      this.uuid = uuid;
      return this;
    }

    public Builder setFields(List<FieldConfig> fields) {
      this.fields = fields;
      return this;
    }

    public Builder setDisplayFields(List<DisplayField> displayFields) {
      this.displayFields = displayFields;
      return this;
    }

    public Builder setBoostedFields(List<BoostedField> boostedFields) {
      this.boostedFields = boostedFields;
      return this;
    }

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder setAclSettings(ACLQuerySetting aclSettings) {
      this.aclSettings = aclSettings;
      return this;
    }

    public Builder setIndexDisplayName(String indexDisplayName) {
      this.indexDisplayName = indexDisplayName;
      return this;
    }

    public Builder setAutocomplete(boolean autocomplete) {
      this.autocomplete = autocomplete;
      return this;
    }

    /**
     * Each call creates a new instance from the builder's current values, so one builder can yield
     * several settings that share the same UUID.
     */
    public QuerySettings build() {
      return new QuerySettings(this);
    }
  }
}
