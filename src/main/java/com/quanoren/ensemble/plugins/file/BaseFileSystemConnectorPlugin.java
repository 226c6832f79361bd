/*
 * Holds the shared base for file-system connector plugins: the configuration properties and groups
 * shown to users, the three document actions (writeFile, delete, outputFile), and helpers for
 * directory filtering and path handling. Subclasses supply write and delete. executeAction walks a
 * batch of documents, dispatches each one by action name, and returns documents rebuilt from the
 * inputs. output turns an outputFile configuration into a writeFile or delete configuration and
 * calls the matching abstract method, so both actions share one implementation. The configuring
 * constructor validates the config before reading the max file size, and the filter helpers read
 * the filter type and directory tables from that same stored configuration.
 */
package com.quanoren.ensemble.plugins.file;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.quanoren.commons.util.StorageUnit;
import com.quanoren.ensemble.sdk.action.Action;
import com.quanoren.ensemble.sdk.action.ActionType;
import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.config.ConfigPropertyInfo;
import com.quanoren.ensemble.sdk.config.PropertyGroupType;
import com.quanoren.ensemble.sdk.config.PropertyType;
import com.quanoren.ensemble.sdk.connector.ConnectorMode;
import com.quanoren.ensemble.sdk.connector.ConnectorOptionalMethod;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.connector.ConnectorPluginCategory;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.DocumentPagedResults;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Implements both the connector and the action-processor contracts, so getActionProcessor can
 * return the plugin itself; concrete subclasses must provide write and delete.
 */
public abstract class BaseFileSystemConnectorPlugin implements ConnectorPlugin, DocumentActionProcessor {

  /**
   * Converted to bytes through StorageUnit and truncated to a long; its decimal string becomes the
   * default value of the max visited file size property.
   */
  protected static final long DEFAULT_MAX_FILE_SIZE = (long) StorageUnit.GB.toB(100.0);
  /**
   * Optional property. The configuring constructor falls back to this default string when the
   * config has no value, and validateConfig rejects any value that is not a positive long.
   */
  protected static final ConfigPropertyInfo PROPERTY_MAX_VISITED_FILE_SIZE = new ConfigProperty.Builder()
      .setName("maxVisitedFileSize")
      .setValue(String.valueOf(DEFAULT_MAX_FILE_SIZE))
      .setRequired(false)
      .setUserVisibleName("Max Visited File Size (bytes)")
      .setUserVisibleDescription("Files larger than this size will be skipped. Default is 100 GiB.")
      .build();

  /**
   * Group name used in the visibility triggers below, so the whitelist and blacklist tables appear
   * according to the filterType value within this group.
   */
  protected static final String PATH_GROUP_NAME = "File Path";
  /**
   * These option strings are compared with equals in shouldCrawlDirectory and
   * shouldListFilesInDirectory, so the stored filterType must match the text exactly; editing the
   * text changes which stored configs match.
   */
  protected static final String FILTER_TYPE_NONE = "None (Crawl everything)";
  protected static final String FILTER_TYPE_WHITELIST = "Whitelist (Crawl only specific directories)";
  protected static final String FILTER_TYPE_BLACKLIST = "Blacklist (Crawl everything except specific directories)";

  /**
   * Radio choice among the three filter options, defaulting to no filtering; any value other than
   * the two list options is treated as no filtering.
   */
  protected static final ConfigPropertyInfo PROPERTY_FILTER_TYPE = new ConfigProperty.Builder()
      .setName("filterType")
      .setType(PropertyType.RADIO)
      .setOptions(ImmutableList.of(FILTER_TYPE_NONE, FILTER_TYPE_WHITELIST, FILTER_TYPE_BLACKLIST))
      .setValue(FILTER_TYPE_NONE)
      .setUserVisibleName("Filter type")
      .setUserVisibleDescription("Type of directory filtering to perform when crawling")
      .build();

  /**
   * The filter helpers look up this table by its group name. Each row's directory is taken from
   * the property's name rather than its value, and the table is shown only when filterType holds
   * the whitelist option.
   */
  protected static final ConfigPropertyGroup.Builder WHITELIST_TABLE_GROUP = new ConfigPropertyGroup.Builder(
      "Whitelist directories",
      "List of directories (relative to the base directory) to be crawled")
      .setConfigProperties(Lists.newLinkedList())
      .setType(PropertyGroupType.SINGLE_VALUE_TABLE)
      .setOptions(ImmutableList.of("Directory"))
      .setPropertyVisibilityTrigger(PATH_GROUP_NAME, PROPERTY_FILTER_TYPE.getName(), FILTER_TYPE_WHITELIST);

  /**
   * Same layout as the whitelist table, shown when filterType holds the blacklist option; each
   * row's property name is a directory to skip, together with everything below it.
   */
  protected static final ConfigPropertyGroup.Builder BLACKLIST_TABLE_GROUP = new ConfigPropertyGroup.Builder(
      "Blacklist directories",
      "List of directories (relative to the base directory) not to be crawled")
      .setConfigProperties(Lists.newLinkedList())
      .setType(PropertyGroupType.SINGLE_VALUE_TABLE)
      .setOptions(ImmutableList.of("Directory"))
      .setPropertyVisibilityTrigger(PATH_GROUP_NAME, PROPERTY_FILTER_TYPE.getName(), FILTER_TYPE_BLACKLIST);

  /**
   * getAction and executeAction match the literal "outputFile", so this constant and those
   * literals must stay equal.
   */
  public static final String OUTPUT_ACTION_NAME = "outputFile";

  /**
   * Property names for the writeFile config (write.*) and the delete config (delete.*); output
   * copies values into properties with these names.
   */
  protected static final String WRITE_FILENAME = "write.filename";
  protected static final String WRITE_RELATIVE_PATH = "write.relative.path";
  protected static final String WRITE_BASE_PATH = "write.base.path";
  protected static final String WRITE_STREAM = "write.stream";
  protected static final String WRITE_UID = "write.uid";
  protected static final String WRITE_GID = "write.gid";
  protected static final String WRITE_MODE = "write.mode";
  protected static final String DELETE_FILENAME = "delete.filename";
  protected static final String DELETE_RELATIVE_PATH = "delete.relative.path";
  protected static final String DELETE_EMPTY_PARENTS = "delete.empty.parents";

  /**
   * Mirror the write.* and delete.* names for the outputFile action; output reads each one and
   * moves its value into the matching write or delete property.
   */
  protected static final String OUTPUT_FILENAME = "output.filename";
  protected static final String OUTPUT_RELATIVE_PATH = "output.relative.path";
  protected static final String OUTPUT_BASE_PATH = "output.base.path";
  protected static final String OUTPUT_STREAM = "output.stream";
  protected static final String OUTPUT_UID = "output.uid";
  protected static final String OUTPUT_GID = "output.gid";
  protected static final String OUTPUT_MODE = "output.mode";
  protected static final String OUTPUT_EMPTY_PARENTS = "output.empty.parents";
  
  /**
   * Labels and descriptions shared by the write, delete and output properties, so the same field
   * looks identical in every action.
   */
  protected static final String PROP_VISIBLE_NAME_RELATIVE_PATH = "Relative path field";
  protected static final String PROP_DESCRIPTION_RELATIVE_PATH = "The field in the document with the relative path to use";
  protected static final String PROP_VISIBLE_NAME_BASE_PATH = "Base Path";
  protected static final String PROP_DESCRIPTION_BASE_PATH = "A sub path that will be prepended to the original document path";
  protected static final String PROP_VISIBLE_NAME_FILENAME = "Filename field";
  protected static final String PROP_DESCRIPTION_FILENAME = "The field that contains the file name";
  protected static final String PROP_VISIBLE_NAME_STREAM = "Stream";
  protected static final String PROP_DESCRIPTION_STREAM = "Stream that contains file contents";
  protected static final String PROP_VISIBLE_NAME_UID = "Owner UID";
  protected static final String PROP_VISIBLE_NAME_GID = "Owner GID";
  protected static final String PROP_VISIBLE_NAME_MODE = "Permissions";
  protected static final String PROP_DESCRIPTION_UID = "User ID (UID) to set on the created file. Can be either a document field (eg HCI_uid) or a value.";
  protected static final String PROP_DESCRIPTION_GID = "Group ID (GID) to set on the created file. Can be either a document field (eg HCI_gid) or a value.";
  protected static final String PROP_DESCRIPTION_MODE = "Posix file permissions (mode) to set on the created file. Can be either a document field (eg HCI_mode) or a value.";
  protected static final String PROP_VISIBLE_NAME_DELETE_EMPTY_PARENTS = "Delete Empty Parent Directories";
  protected static final String PROP_DESCRIPTION_DELETE_EMPTY_PARENTS = "Whether file's parent directories should be deleted if they become empty once the file itself is deleted.";

  /**
   * The value is the name of a document field (default HCI_relativePath), not a path;
   * getStringConfigProperty resolves a value like this against a document's metadata.
   */
  public static final ConfigPropertyInfo PROPERTY_WRITE_RELATIVE_PATH = new ConfigProperty.Builder()
      .setName(WRITE_RELATIVE_PATH).setValue("HCI_relativePath").setRequired(true)
      .setUserVisibleName(PROP_VISIBLE_NAME_RELATIVE_PATH)
      .setUserVisibleDescription(PROP_DESCRIPTION_RELATIVE_PATH)
      .setType(PropertyType.TEXT).build();

  /**
   * Optional, with an empty default.
   */
  public static final ConfigPropertyInfo PROPERTY_WRITE_BASE_PATH = new ConfigProperty.Builder()
      .setName(WRITE_BASE_PATH).setValue("").setRequired(false)
      .setUserVisibleName(PROP_VISIBLE_NAME_BASE_PATH)
      .setUserVisibleDescription(PROP_DESCRIPTION_BASE_PATH)
      .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_WRITE_FILENAME = new ConfigProperty.Builder()
      .setName(WRITE_FILENAME).setValue("HCI_filename").setRequired(true)
      .setUserVisibleName(PROP_VISIBLE_NAME_FILENAME)
      .setUserVisibleDescription(PROP_DESCRIPTION_FILENAME)
      .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_WRITE_STREAM = new ConfigProperty.Builder()
      .setName(WRITE_STREAM).setValue("HCI_content").setRequired(true)
      .setUserVisibleName(PROP_VISIBLE_NAME_STREAM)
      .setUserVisibleDescription(PROP_DESCRIPTION_STREAM)
      .setType(PropertyType.TEXT).build();

  /**
   * UID, GID and mode have no default and no required flag. Under getStringConfigProperty with
   * required false, a value that names no document field comes back unchanged, so it can be a
   * document field name or a literal such as a numeric id.
   */
  public static final ConfigPropertyInfo PROPERTY_WRITE_UID = new ConfigProperty.Builder()
      .setName(WRITE_UID)
      .setUserVisibleName(PROP_VISIBLE_NAME_UID)
      .setUserVisibleDescription(PROP_DESCRIPTION_UID)
      .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_WRITE_GID = new ConfigProperty.Builder()
      .setName(WRITE_GID)
      .setUserVisibleName(PROP_VISIBLE_NAME_GID)
      .setUserVisibleDescription(PROP_DESCRIPTION_GID)
      .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_WRITE_MODE = new ConfigProperty.Builder()
      .setName(WRITE_MODE)
      .setUserVisibleName(PROP_VISIBLE_NAME_MODE)
      .setUserVisibleDescription(PROP_DESCRIPTION_MODE)
      .setType(PropertyType.TEXT).build();

  /**
   * Delete reuses the filename and relative-path labels of the write properties but under delete.*
   * names.
   */
  public static final ConfigPropertyInfo PROPERTY_DELETE_FILENAME = new ConfigProperty.Builder()
      .setName(DELETE_FILENAME).setValue("HCI_filename").setRequired(true)
      .setUserVisibleName(PROP_VISIBLE_NAME_FILENAME)
      .setUserVisibleDescription(PROP_DESCRIPTION_FILENAME)
      .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_DELETE_RELATIVE_PATH = new ConfigProperty.Builder()
      .setName(DELETE_RELATIVE_PATH).setValue("HCI_relativePath").setRequired(true)
      .setUserVisibleName(PROP_VISIBLE_NAME_RELATIVE_PATH)
      .setUserVisibleDescription(PROP_DESCRIPTION_RELATIVE_PATH)
      .setType(PropertyType.TEXT).build();

  /**
   * Checkbox whose default is the string "true"; output copies the value of output.empty.parents
   * into this property.
   */
  public static final ConfigPropertyInfo PROPERTY_DELETE_EMPTY_PARENTS = new ConfigProperty.Builder()
      .setName(DELETE_EMPTY_PARENTS).setValue("true").setRequired(true)
      .setUserVisibleName(PROP_VISIBLE_NAME_DELETE_EMPTY_PARENTS)
      .setUserVisibleDescription(PROP_DESCRIPTION_DELETE_EMPTY_PARENTS)
      .setType(PropertyType.CHECKBOX).build();

  // Output action property duplicates
  public static final ConfigPropertyInfo PROPERTY_OUTPUT_RELATIVE_PATH = new ConfigProperty.Builder().setName(OUTPUT_RELATIVE_PATH)
          .setValue("HCI_relativePath").setRequired(true).setUserVisibleName(PROP_VISIBLE_NAME_RELATIVE_PATH)
          .setUserVisibleDescription(PROP_DESCRIPTION_RELATIVE_PATH)
          .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_OUTPUT_BASE_PATH = new ConfigProperty.Builder().setName(OUTPUT_BASE_PATH).setValue("")
          .setRequired(false).setUserVisibleName(PROP_VISIBLE_NAME_BASE_PATH)
          .setUserVisibleDescription(PROP_DESCRIPTION_BASE_PATH)
          .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_OUTPUT_FILENAME = new ConfigProperty.Builder().setName(OUTPUT_FILENAME)
          .setValue("HCI_filename").setRequired(true).setUserVisibleName(PROP_VISIBLE_NAME_FILENAME)
          .setUserVisibleDescription(PROP_DESCRIPTION_FILENAME)
          .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_OUTPUT_STREAM = new ConfigProperty.Builder().setName(OUTPUT_STREAM)
          .setValue("HCI_content").setRequired(true).setUserVisibleName(PROP_VISIBLE_NAME_STREAM)
          .setUserVisibleDescription(PROP_DESCRIPTION_STREAM)
          .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_OUTPUT_UID = new ConfigProperty.Builder().setName(OUTPUT_UID)
      .setUserVisibleName(PROP_VISIBLE_NAME_UID)
      .setUserVisibleDescription(PROP_DESCRIPTION_UID)
      .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_OUTPUT_GID = new ConfigProperty.Builder().setName(OUTPUT_GID)
      .setUserVisibleName(PROP_VISIBLE_NAME_GID)
      .setUserVisibleDescription(PROP_DESCRIPTION_GID)
      .setType(PropertyType.TEXT).build();

  public static final ConfigPropertyInfo PROPERTY_OUTPUT_MODE = new ConfigProperty.Builder().setName(OUTPUT_MODE)
      .setUserVisibleName(PROP_VISIBLE_NAME_MODE)
      .setUserVisibleDescription(PROP_DESCRIPTION_MODE)
      .setType(PropertyType.TEXT).build();

  /**
   * Default "true" as a string, like the delete flag; output copies it into delete.empty.parents
   * when a document is deleted.
   */
  public static final ConfigPropertyInfo PROPERTY_OUTPUT_EMPTY_PARENTS = new ConfigProperty.Builder().setName(OUTPUT_EMPTY_PARENTS)
          .setValue("true").setRequired(true).setUserVisibleName(PROP_VISIBLE_NAME_DELETE_EMPTY_PARENTS)
          .setUserVisibleDescription(PROP_DESCRIPTION_DELETE_EMPTY_PARENTS)
          .setType(PropertyType.CHECKBOX).build();


  /**
   * output rebuilds a group with this same name, so write gets the same group name whether it is
   * called directly or through outputFile.
   */
  public static final String WRITE_CONFIG_GROUP = "Write Action Config";
  /**
   * Seven write properties. output builds its replacement group from the same seven in a different
   * order, which works because lookups go by property name, not position.
   */
  public static final PluginConfig WRITE_CONFIG = PluginConfig.builder().addGroup(new ConfigPropertyGroup.Builder()
      .setName(WRITE_CONFIG_GROUP)
      .setConfigProperties(ImmutableList.of(
          new ConfigProperty.Builder(PROPERTY_WRITE_STREAM),
          new ConfigProperty.Builder(PROPERTY_WRITE_FILENAME),
          new ConfigProperty.Builder(PROPERTY_WRITE_RELATIVE_PATH),
          new ConfigProperty.Builder(PROPERTY_WRITE_BASE_PATH),
          new ConfigProperty.Builder(PROPERTY_WRITE_UID),
          new ConfigProperty.Builder(PROPERTY_WRITE_GID),
          new ConfigProperty.Builder(PROPERTY_WRITE_MODE))))
      .build();

  public static final String DELETE_CONFIG_GROUP = "Delete Action Config";
  /**
   * Three delete properties under one group; output rebuilds a group with this name and these
   * three properties.
   */
  public static final PluginConfig DELETE_CONFIG = PluginConfig.builder().addGroup(new ConfigPropertyGroup.Builder()
      .setName(DELETE_CONFIG_GROUP)
      .setConfigProperties(ImmutableList.of(
          new ConfigProperty.Builder(PROPERTY_DELETE_FILENAME),
          new ConfigProperty.Builder(PROPERTY_DELETE_RELATIVE_PATH),
          new ConfigProperty.Builder(PROPERTY_DELETE_EMPTY_PARENTS))))
      .build();

  public static final String OUTPUT_CONFIG_GROUP = "Output Action Config";
  /**
   * Holds the seven write properties plus the empty-parents flag, all under output.* names, so one
   * action can cover both the write case and the delete case.
   */
  public static final PluginConfig OUTPUT_CONFIG = PluginConfig.builder().addGroup(new ConfigPropertyGroup.Builder()
          .setName(OUTPUT_CONFIG_GROUP)
          .setConfigProperties(ImmutableList.of(new ConfigProperty.Builder(PROPERTY_OUTPUT_STREAM),
                  new ConfigProperty.Builder(PROPERTY_OUTPUT_FILENAME),
                  new ConfigProperty.Builder(PROPERTY_OUTPUT_RELATIVE_PATH),
                  new ConfigProperty.Builder(PROPERTY_OUTPUT_BASE_PATH),
                  new ConfigProperty.Builder(PROPERTY_OUTPUT_UID),
                  new ConfigProperty.Builder(PROPERTY_OUTPUT_GID),
                  new ConfigProperty.Builder(PROPERTY_OUTPUT_MODE),
                  new ConfigProperty.Builder(PROPERTY_OUTPUT_EMPTY_PARENTS))))
      .build();

  /**
   * Set during field initialisation through the overridable createWriteAction, so an override runs
   * before any subclass field is assigned and must not rely on one.
   */
  protected final Action WRITE_ACTION = createWriteAction();
  /**
   * Static and built once: STAGE type only, configured by DELETE_CONFIG; subclasses cannot replace
   * it the way they can replace the write and output actions.
   */
  protected static final Action DELETE_ACTION = Action.builder()
      .name("delete")
      .description("For each document, deletes the corresponding file from the data source. "
          + "Each document must have fields containing the path and name of the file "
          + "to delete.")
      .config(DELETE_CONFIG)
      .available(true)
      .types(EnumSet.of(ActionType.STAGE))
      .build();
  /**
   * Built through the overridable createOutputAction, with the same initialisation-order rule as
   * WRITE_ACTION.
   */
  protected final Action OUTPUT_ACTION = createOutputAction();


  /**
   * Stays null on an instance from the no-arg constructor; the filter helpers read it unchecked,
   * so they need an instance built with a config.
   */
  protected PluginConfig configuration;
  /**
   * executeAction uses it to get the document builder that rebuilds each document it returns.
   */
  protected PluginCallback callback;
  /**
   * Zero until the configuring constructor parses the property; nothing in this class reads it
   * after that.
   */
  protected long maxFileSize = 0L;

  /**
   * Leaves configuration and callback null and maxFileSize at zero. Such an instance can answer
   * methods that touch neither field, such as listActions and getAction, but executeAction needs
   * callback.
   */
  public BaseFileSystemConnectorPlugin() {
    configuration = null;
    callback = null;
  }

  /**
   * Fields are assigned first, then validateConfig runs, and only then is the size parsed.
   * Validation therefore rejects a value such as "0" or "abc" with a ConfigurationException before
   * Long.parseLong can see it.
   */
  protected BaseFileSystemConnectorPlugin(PluginConfig config, PluginCallback callback)
      throws ConfigurationException {
    this.configuration = config;
    this.callback = callback;

    validateConfig(config);
    // getPropertyValueOrDefault falls back to the property's own default string when the config
    // gives no value.
    maxFileSize = Long.parseLong(this.configuration.getPropertyValueOrDefault(PROPERTY_MAX_VISITED_FILE_SIZE.getName(), PROPERTY_MAX_VISITED_FILE_SIZE.getValue()));
  }

  @Override
  public ConnectorPluginCategory getCategory() {
    return ConnectorPluginCategory.FILE;
  }

   public String getSubCategory() {
       return "Built-In";
   }

  public ConnectorMode getMode() {
    // Crawl-and-list mode; getChanges below is not implemented in this class.
    return ConnectorMode.CRAWL_LIST;
  }

  public DocumentPagedResults getChanges(PluginSession pluginSession, String eventToken)
      throws ConfigurationException, PluginOperationFailedException {
    // Throws on every call in this base class.
    throw new PluginOperationFailedException("Operation not supported");
  }

  /**
   * Fall-through groups seven optional methods that return true; every other value reaches default
   * and returns false.
   */
  public boolean supports(ConnectorOptionalMethod connectorOptionalMethod) {
    boolean supports = false;
    switch (connectorOptionalMethod) {
      case ROOT:
      case LIST_CONTAINERS:
      case LIST:
      case GET_CHANGES:
      case PUT:
      case PUT_METADATA:
      case DELETE:
        supports = true;
        break;
      default:
        break;
    }
    return supports;
  }

  public String getHost() {
    // No host or port; both getters return null.
    return null;
  }

  public Integer getPort() {
    return null;
  }

  public PluginSession startSession() throws ConfigurationException, PluginOperationFailedException {
    // No per-session state: every call returns the shared no-op session.
    return PluginSession.NOOP_INSTANCE;
  }

  /**
   * First runs the generic check against getDefaultConfig(), then the max size check. A null or
   * empty size passes untouched; "1024" passes; "-5", "0" or "abc" raise NumberFormatException,
   * which becomes a ConfigurationException with one fixed message.
   */
  public void validateConfig(PluginConfig config)
      throws ConfigurationException {
    PluginConfig.validateConfig(getDefaultConfig(), config);

    // try parsing the max file size property as an integer
    try {
      String maxSize = config.getPropertyValue(PROPERTY_MAX_VISITED_FILE_SIZE);
      if (!Strings.isNullOrEmpty(maxSize)) {
        long i = Long.parseLong(maxSize);
        if(i <= 0) {
          // A non-positive number is routed through the same catch as an unparsable one, so both
          // cases give the same message.
          throw new NumberFormatException();
        }
      }
    } catch (NumberFormatException e) {
      throw new ConfigurationException("Max Visited File Size must be a positive integer");
    }

  }

  /**
   * Ignores its flag and returns a new mutable list holding write, delete and output, in that
   * order.
   */
  public List<Action> listActions(Boolean all) {
    List<Action> actions = new ArrayList<>();
    actions.add(WRITE_ACTION);
    actions.add(DELETE_ACTION);
    actions.add(OUTPUT_ACTION);
    return actions;
  }

  public Action getAction(String name) throws ConfigurationException {
    // Matches exact names; any other name throws ConfigurationException, and a null name makes the
    // String switch throw NullPointerException.
    switch (name) {
      case "writeFile":
        return WRITE_ACTION;
      case "delete":
        return DELETE_ACTION;
      case "outputFile":
        return OUTPUT_ACTION;
      default:
        throw new ConfigurationException(name + " is not a valid action");
    }
  }

  /**
   * Each document is handled in input order, and the action name chooses the method. An unknown
   * name calls nothing, and the document is still rebuilt and returned. Subclass
   * ConfigurationExceptions are wrapped as PluginOperationFailedException, while a
   * PluginOperationFailedException passes straight through; either way one failure ends the batch
   * and returns nothing for earlier documents.
   */
  public Iterator<Document> executeAction(PluginSession session, Action action, List<Document> documents) throws ConfigurationException, PluginOperationFailedException {
    ImmutableList.Builder<Document> docs = ImmutableList.builder();
    try {
      for (Document d : documents) {
        // The builder is created from the input document before the action runs, and its build is
        // added afterwards.
        DocumentBuilder builder = callback.documentBuilder().copy(d);
          switch (action.getName()) {
            case "writeFile":
              write(session, action, d);
              break;
            case "delete":
              delete(session, action, d);
              break;
            case "outputFile":
              output(session, action, d);
              break;
            default:
              break;
          }
        docs.add(builder.build());
      }
    }
    catch(ConfigurationException ex){
      throw new PluginOperationFailedException(ex);
    }

    // The iterator comes from an immutable list, so callers cannot remove from it.
    return docs.build().iterator();
  }

  /**
   * Overridable factory for the write action. It allows both OUTPUT and STAGE types and uses
   * WRITE_CONFIG; its name must stay "writeFile" to match getAction and executeAction.
   */
  protected Action createWriteAction() {
    return Action.builder()
        .name("writeFile")
        .description("For each document, writes the document's contents to a file in the "
            + "data source.  The destination for the write is made up of: the location from "
            + "the data connection; the file path from the data connection (if any); an "
            + "optional base path that you can specify; and the values for two document "
            + "fields, one containing a relative path, and the other a filename.")
        .config(WRITE_CONFIG)
        .available(true)
        .types(EnumSet.of(ActionType.OUTPUT, ActionType.STAGE))
        .build();
  }

  /**
   * Overridable factory for the output action, with the same types as write and OUTPUT_CONFIG as
   * its config.
   */
  protected Action createOutputAction() {
    return Action.builder()
            .name(OUTPUT_ACTION_NAME)
            .description("Performs a writeFile action if the value for a document's $HCI_operation field is " +
                "CREATED, or a delete action if the value is DELETED.")
            .config(OUTPUT_CONFIG)
            .available(true)
            .types(EnumSet.of(ActionType.OUTPUT, ActionType.STAGE))
            .build();
  }


  /**
   * Receives an action whose config holds the write.* properties in the write group, either
   * straight from a writeFile action or rebuilt by output.
   */
  protected abstract void write(PluginSession session, Action action, Document document) throws ConfigurationException, PluginOperationFailedException;
  /**
   * Receives an action whose config holds the three delete.* properties in the delete group,
   * either straight from a delete action or rebuilt by output.
   */
  protected abstract void delete(PluginSession session, Action action, Document document) throws ConfigurationException, PluginOperationFailedException;

  /**
   * Only d.isDeleted() chooses the branch: a deleted document goes to delete, and any other
   * document is written. Each target property starts from its declared definition, so name, type
   * and labels come from the write or delete property, and only the value is replaced. For
   * example, an output.filename of "myName" becomes the value of delete.filename or
   * write.filename.
   */
  protected void output(PluginSession session, Action action, Document d) throws ConfigurationException, PluginOperationFailedException {
    if (d.isDeleted()) {
      // Map values to delete action from output action
      Action.Builder builder = new Action.Builder();
      // The rebuilt action carries only a name and a config; no description or types are set on
      // it.
      builder.name(DELETE_ACTION.getName());

      // Build properties for delete action
      ConfigProperty.Builder deleteFilenameProp = new ConfigProperty.Builder(PROPERTY_DELETE_FILENAME);
      ConfigProperty.Builder deletePathProp = new ConfigProperty.Builder(PROPERTY_DELETE_RELATIVE_PATH);
      ConfigProperty.Builder deleteEmptyParentsProp = new ConfigProperty.Builder(PROPERTY_DELETE_EMPTY_PARENTS);

      // Values are read from the incoming output action's config by property info; empty-parents
      // is copied only in this branch, since write has no such property.
      deleteFilenameProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_FILENAME));
      deletePathProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_RELATIVE_PATH));
      deleteEmptyParentsProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_EMPTY_PARENTS));

      // Combine into config
      ConfigPropertyGroup.Builder configGroupBuilder = new ConfigPropertyGroup.Builder()
              .setName(DELETE_CONFIG_GROUP)
              .setConfigProperties(ImmutableList.of(
                      deleteFilenameProp,
                      deletePathProp,
                      deleteEmptyParentsProp));

      // A config with a single group, so delete sees only the three delete properties.
      PluginConfig config = PluginConfig.builder()
              .setGroup(configGroupBuilder).build();

      // Set and run with new action and configuration
      builder.config(config);
      // Calls delete with the caller's session and document, so delete cannot tell whether it came
      // from outputFile or a direct delete action.
      delete(session, builder.build(), d);
    }
    else{
      // Map values to writeFile action from output action
      Action.Builder builder = new Action.Builder();
      // The name "writeFile" is taken from WRITE_ACTION, so a subclass that overrides
      // createWriteAction controls the name write sees here.
      builder.name(WRITE_ACTION.getName());

      // Build properties for writeFile action
      ConfigProperty.Builder writeRelativePathProp = new ConfigProperty.Builder(PROPERTY_WRITE_RELATIVE_PATH);
      ConfigProperty.Builder writeBasePathProp = new ConfigProperty.Builder(PROPERTY_WRITE_BASE_PATH);
      ConfigProperty.Builder writeFilenameProp = new ConfigProperty.Builder(PROPERTY_WRITE_FILENAME);
      ConfigProperty.Builder writeStreamProp = new ConfigProperty.Builder(PROPERTY_WRITE_STREAM);
      ConfigProperty.Builder writeUidProp = new ConfigProperty.Builder(PROPERTY_WRITE_UID);
      ConfigProperty.Builder writeGidProp = new ConfigProperty.Builder(PROPERTY_WRITE_GID);
      ConfigProperty.Builder writeModeProp = new ConfigProperty.Builder(PROPERTY_WRITE_MODE);

      // All seven output values are copied, including UID, GID and mode, which may be document
      // field names or literals.
      writeRelativePathProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_RELATIVE_PATH));
      writeBasePathProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_BASE_PATH));
      writeFilenameProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_FILENAME));
      writeStreamProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_STREAM));
      writeUidProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_UID));
      writeGidProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_GID));
      writeModeProp.setValue(action.getConfig().getPropertyValue(PROPERTY_OUTPUT_MODE));

      // Combine into config
      ConfigPropertyGroup.Builder configGroupBuilder = new ConfigPropertyGroup.Builder()
              .setName(WRITE_CONFIG_GROUP)
              .setConfigProperties(ImmutableList.of(
                      writeRelativePathProp,
                      writeBasePathProp,
                      writeFilenameProp,
                      writeStreamProp,
                      writeUidProp,
                      writeGidProp,
                      writeModeProp));

      // A single-group config holding only the seven write properties.
      PluginConfig config = PluginConfig.builder()
              .setGroup(configGroupBuilder).build();

      // Set and run with new action and configuration
      builder.config(config);
      // Calls write with the caller's session and document, as for a direct writeFile action.
      write(session, builder.build(), d);
    }
  }


  /**
   * Nothing is buffered in this class, so there is nothing to flush.
   */
  public void flush(PluginSession session) {
    // Not needed
  }

  public DocumentActionProcessor getActionProcessor() {
    return this;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, which keeps equal objects' hashes equal; maxFileSize is
    // left out because it is parsed from configuration.
    return Objects.hash(configuration, callback);
  }

  @Override
  public String toString() {
    // Shows configuration only; callback is left out of the string.
    return MoreObjects
        .toStringHelper(this)
        .add("configuration", configuration)
        .toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof BaseFileSystemConnectorPlugin)) {
      return false;
    }
    BaseFileSystemConnectorPlugin that = (BaseFileSystemConnectorPlugin) obj;
    return Objects.equals(this.configuration, that.configuration) && Objects.equals(this.callback, that.callback);
  }

  /**
   * Returns the path, starting after the folderId (ie location without bucket/volume name)
   * @param baseFolder Base folder path
   * @param path Full folder path
   * @return path with everything up to and including baseFolder removed, ending with /
   */
  protected String getRelativePath(String baseFolder, String path) {
    // A null path is treated as the root folder "/"
    if (path == null) {
      // Once a trailing slash is ensured, the base folder, with its leading slash dropped, is cut
      // off at its first occurrence. Example: base "/vol" and path "/vol/docs" give "/vol/docs/",
      // then "vol" is found at index 1, and the result is "/docs/".
      path = "/";
    }
    else if (!path.endsWith("/")) {
      path = path + "/";
    }
    if (baseFolder != null) {
      // The leading slash is dropped so the base can match after the path's own leading slash, as
      // in the example above.
      baseFolder = baseFolder.startsWith("/") ? baseFolder.substring(1) : baseFolder;
      // baseFolder might not be a parent of path, so make sure that is the case before substring()
      int idx = path.indexOf(baseFolder);
      // When the base folder is not found, the whole path is returned with its trailing slash.
      if (idx != -1) {
        path = path.substring(idx + baseFolder.length());
      }
    }
    // Covers a remainder with no trailing slash: base "vol/" and path "/vol/" leave "", which
    // becomes "/".
    if(!path.endsWith("/")) {
      path = path + "/";
    }
    return path;
  }

  /**
   * Returns true if the given folder should be crawled.
   * -If folder filter option == None, always true
   * -If folder filter option == Whitelist, folder must be in, or lead to, a whitelisted directory
   * -If folder filter option == Blacklist, folder must not be in blacklist
   */
  protected boolean shouldCrawlDirectory(String relativePath) {
    // Read on every call; a missing value or the none option falls through to true.
    String filterType = configuration.getPropertyValue(PROPERTY_FILTER_TYPE);
    // Both sides are normalized to start and end with "/", so "a/b" matches "/a/b/", and "/a/bc/"
    // does not match the entry "/a/b/" because the trailing slash keeps the prefix test on
    // directory boundaries.
    relativePath = normalizeDirectoryPath(relativePath);

    if(FILTER_TYPE_WHITELIST.equals(filterType)) {
      // Directories come from each row's property name. An entry that normalizes to "/" is a
      // prefix of every path, so it lets everything through.
      for(ConfigProperty property : configuration.getGroup(WHITELIST_TABLE_GROUP.getName()).getProperties()) {
        String directory = property.getName();
        directory = normalizeDirectoryPath(directory);

        // Crawl relativePath if it lies inside a whitelist entry or is a parent of one
        // eg whitelist = [/a/b/]
        // crawl [/, /a/, /a/b/, /a/b/c/]
        // do not crawl [/a/c/, /b/]
        if(relativePath.startsWith(directory) || directory.startsWith(relativePath)) {
          return true;
        }
      }
      // No matching entry, or an empty whitelist table, means the directory is not crawled.
      return false;
    }
    else if(FILTER_TYPE_BLACKLIST.equals(filterType)) {
      // Blacklist matches by prefix only, so a listed directory and all its descendants are
      // skipped while its parents are still crawled; an empty table skips nothing.
      for(ConfigProperty property : configuration.getGroup(BLACKLIST_TABLE_GROUP.getName()).getProperties()) {
        String directory = property.getName();
        directory = normalizeDirectoryPath(directory);

        if(relativePath.startsWith(directory)) {
          return false;
        }
      }
      return true;
    }
    return true; //Filter type == none
  }

  /**
   * Returns true if the files in the given folder should be listed.
   * With a whitelist, files are listed only inside whitelisted directories
   * @param relativePath Path to check
   * @return true if files in relativePath should be listed
   */
  protected boolean shouldListFilesInDirectory(String relativePath) {
    // Stricter than shouldCrawlDirectory for whitelists. With whitelist [/a/b/], "/a/" is crawled
    // so the walk can reach /a/b/, but its own files are not listed; "/a/b/" and "/a/b/c/" are
    // listed.
    String filterType = configuration.getPropertyValue(PROPERTY_FILTER_TYPE);
    relativePath = normalizeDirectoryPath(relativePath);

    if(FILTER_TYPE_WHITELIST.equals(filterType)) {
      for(ConfigProperty property : configuration.getGroup(WHITELIST_TABLE_GROUP.getName()).getProperties()) {
        String directory = property.getName();
        directory = normalizeDirectoryPath(directory);

        // List relativePath only if it lies inside a whitelist entry
        // eg whitelist = [/a/b/, /a/b/c/]
        // list [/a/b/, /a/b/c/]
        // do not list [/a/, /a/c/]
        if(relativePath.startsWith(directory)) {
          return true;
        }
      }
      return false;
    }
    // No whitelist is set, list all files
    // Blacklist is not checked here because we do not know the names of the files that should be blacklisted
    return true;
  }

  /**
   * Works in two steps: the property's value names a document field, and that field's value is
   * returned. A missing property throws if required, else returns null. A document without that
   * field throws if required, else returns the property value itself. Example: write.uid set to
   * "1000" with no field by that name returns "1000"; set to "HCI_uid" with that field holding
   * "501", it returns "501".
   */
  protected String getStringConfigProperty(PluginConfig actionConfig, String propertyName, Document doc, boolean required)
          throws PluginOperationFailedException {
    ConfigProperty prop = actionConfig.getProperty(propertyName);
    if(prop == null) {
      if(required) {
        throw new PluginOperationFailedException("Config does not have property: " + propertyName);
      }
      else {
        return null;
      }
    }

    // Now check the value of property
    String val = doc.getStringMetadataValue(prop.getValue());
    if(val == null) {
      if(required) {
        throw new PluginOperationFailedException("Document does not have property: " + prop.getValue());
      }
      else {
        return prop.getValue();
      }
    }
    return val;
  }

  /**
   * Normalizes the path to:
   * -Start with /
   * -End with /
   * @param path Path to normalize
   * @return path
   */
  protected String normalizeDirectoryPath(String path) {
    // Null is returned as is. Otherwise a slash is added where missing: "a/b" becomes "/a/b/", and
    // "" becomes "/".
    if(path == null) return path;

    path = path.startsWith("/") ? path : "/" + path;
    path = path.endsWith("/") ? path : path + "/";
    return path;
  }

}
