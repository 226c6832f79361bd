/*
 * A stage plugin for the harness tests: its working instance, made by build(), returns a copy of
 * each input document with the configured field set to the single string "yes". The no-argument
 * instance only supplies name, defaults and validation; process() needs a built instance, since it
 * reads config and callback.
 */
package com.quanoren.ensemble.sdk.plugin.test;

import com.google.common.collect.Iterators;
import com.quanoren.ensemble.sdk.config.ConfigProperty;
import com.quanoren.ensemble.sdk.config.ConfigPropertyGroup;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.PluginCallback;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.PluginSession;
import com.quanoren.ensemble.sdk.stage.StagePlugin;
import com.quanoren.ensemble.sdk.stage.StagePluginCategory;

import java.util.Iterator;

/**
 * A stage for harness tests, packed into a bundle jar: adds the configured field to each document.
 */
public class TinyStagePlugin implements StagePlugin {
    static final String NAME = "com.quanoren.test.tinyStage";
    private final PluginConfig config;
    private final PluginCallback callback;

    public TinyStagePlugin() {
        this(null, null);
    }

    private TinyStagePlugin(PluginConfig config, PluginCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override public String getDisplayName() { return "Tiny stage"; }
    @Override public String getName() { return NAME; }
    @Override public String getDescription() { return "Adds a field"; }
    @Override public StagePluginCategory getCategory() { return StagePluginCategory.ENRICH; }
    @Override public String getSubCategory() { return "Test"; }
    @Override public String getHost() { return null; }
    @Override public Integer getPort() { return null; }
    @Override public PluginSession startSession() { return PluginSession.NOOP_INSTANCE; }

    @Override
    public PluginConfig getDefaultConfig() {
        // One required property, "field", defaulting to "tiny_seen"; an empty value makes the
        // harness report it as missing.
        return PluginConfig.builder().addGroup(ConfigPropertyGroup.builder("Settings", "")
                .addProperty(ConfigProperty.builder().setName("field").setValue("tiny_seen").setRequired(true))).build();
    }

    @Override
    public void validateConfig(PluginConfig config) throws ConfigurationException {
        // Checked against the defaults; with an empty field this fails before build().
        PluginConfig.validateConfig(getDefaultConfig(), config);
    }

    @Override
    public StagePlugin build(PluginConfig config, PluginCallback callback) {
        return new TinyStagePlugin(config, callback);
    }

    @Override
    public Iterator<Document> process(PluginSession session, Document document) {
        // The copy keeps the input's fields, so with field "seen" the output differs only by seen:
        // [yes]; exactly one document is returned.
        return Iterators.singletonIterator(callback.documentBuilder().copy(document)
                .setMetadata(config.getPropertyValue("field"), StringDocumentFieldValue.builder().setString("yes").build()).build());
    }
}
