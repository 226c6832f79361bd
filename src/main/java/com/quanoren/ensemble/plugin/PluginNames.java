/*
 * Gathers the fully qualified string identifiers of the plugins as public static final constants,
 * with no behaviour of their own. Each value is a dotted name whose middle segment groups related
 * plugins, such as expand, extract, map or hcp. Because these are compile-time String constants,
 * Java inlines them into the classes that read them, so a changed value only takes effect in
 * callers after they are recompiled.
 */
package com.quanoren.ensemble.plugin;

/**
 * Names of the EMv2 plugins
 */
public class PluginNames
{
    /**
     * Stage identifiers that share a middle segment, such as drop for DROP_STAGE and REJECT_STAGE,
     * or parse for PARSER_STAGE and READ_LINES_STAGE, belong to the same group even when their
     * constant names are far apart alphabetically.
     */
    public static final String ACTION_STAGE = "com.quanoren.ensemble.plugins.action.actionStage";
    public static final String ACCESS_STAGE = "com.quanoren.ensemble.plugins.access.accessControlStage";
    public static final String APPEND_STAGE = "com.quanoren.ensemble.plugins.append.appendStage";
    public static final String CONTENT_CLASS_EXTRACTION_STAGE = "com.quanoren.ensemble.plugins.extract.contentClassStage";
    public static final String DATE_CONVERSION_STAGE =  "com.quanoren.ensemble.plugins.map.dateConversionStage";
    public static final String DETECT_STAGE = "com.quanoren.ensemble.plugins.detect.detectStage";
    public static final String DROP_STAGE = "com.quanoren.ensemble.plugins.drop.dropStage";
    public static final String ELASTIC_INDEX = "com.quanoren.ensemble.plugins.elastic.elasticIndex";
    /**
     * The expansion stages for email, mbox, PST, tar and zip all share the expand segment and
     * differ only in the final segment.
     */
    public static final String EMAIL_EXPANSION_STAGE = "com.quanoren.ensemble.plugins.expand.emailExpandStage";
    public static final String EMAIL_NOTIFIER = "com.quanoren.ensemble.plugins.notification.emailNotifier";
    public static final String EXTRACT_STAGE = "com.quanoren.ensemble.plugins.extract.extractStage";
    public static final String FILESYSTEM_CONNECTOR = "com.quanoren.ensemble.plugins.filesystem.fileSystemConnector";
    public static final String FILTER_STAGE = "com.quanoren.ensemble.plugins.filter.filterStage";
    public static final String GEOCODE_STAGE = "com.quanoren.ensemble.plugins.geocode.geocodeStage";
    /**
     * Three HCP connectors share the hcp segment; only the last segment tells them apart, so they
     * must stay distinct strings.
     */
    public static final String HCP_ANYWHERE_CONNECTOR = "com.quanoren.ensemble.plugins.hcp.hcpAnywhereConnector";
    public static final String HCP_CONNECTOR = "com.quanoren.ensemble.plugins.hcp.hcpConnector";
    public static final String HCP_MQE_CONNECTOR = "com.quanoren.ensemble.plugins.hcp.hcpMqeConnector";
    public static final String HDDS3_INDEX = "com.quanoren.ensemble.plugins.hdds.hdds3Index";
    public static final String KAFKA_QUEUE = "com.quanoren.ensemble.plugins.kafka.kafkaQueue";
    /**
     * Four identity provider names sit under security.identity, a deeper path than the stage
     * names; the last segment of LDAP_IDENTITY_PROVIDER is a prefix of the other three, so prefix
     * matching on these strings would not separate them.
     */
    public static final String LDAP_389_IDENTITY_PROVIDER = "com.quanoren.ensemble.plugins.security.identity.ldap389";
    public static final String LDAP_AD_IDENTITY_PROVIDER = "com.quanoren.ensemble.plugins.security.identity.ldapAd";
    public static final String LDAP_IDENTITY_PROVIDER = "com.quanoren.ensemble.plugins.security.identity.ldap";
    public static final String LDAP_OPENLDAP_IDENTITY_PROVIDER = "com.quanoren.ensemble.plugins.security.identity.ldapOpenLdap";
    public static final String MAP_STAGE = "com.quanoren.ensemble.plugins.map.mapStage";
    public static final String MBOX_EXPANSION_STAGE = "com.quanoren.ensemble.plugins.expand.mboxExpandStage";
    public static final String PARSER_STAGE = "com.quanoren.ensemble.plugins.parse.parserStage";
    public static final String PST_EXPANSION_STAGE = "com.quanoren.ensemble.plugins.expand.pstExpandStage";
    public static final String QUARTZ_SCHEDULER = "com.quanoren.ensemble.plugins.quartz.quartzScheduler";
    public static final String READ_LINES_STAGE = "com.quanoren.ensemble.plugins.parse.readLinesStage";
    public static final String REJECT_STAGE = "com.quanoren.ensemble.plugins.drop.rejectStage";
    /**
     * Both S3 connectors sit under aws.s3, one segment deeper than most others.
     */
    public static final String S3_COMPATIBLE_CONNECTOR = "com.quanoren.ensemble.plugins.aws.s3.s3CompatibleConnector";
    public static final String S3_CONNECTOR = "com.quanoren.ensemble.plugins.aws.s3.s3Connector";
    public static final String SNIPPET_EXTRACT_STAGE = "com.quanoren.ensemble.plugins.extract.snippetExtractStage";
    public static final String SOLR_INDEX = "com.quanoren.ensemble.plugins.solr.solrIndex";
    public static final String SRT_EXTRACT_STAGE = "com.quanoren.ensemble.plugins.extract.srtExtractStage";
    public static final String TAG_STAGE = "com.quanoren.ensemble.plugins.tag.tagStage";
    public static final String TAR_EXPANSION_STAGE = "com.quanoren.ensemble.plugins.expand.tarExpandStage";
    public static final String TEMP_STREAM_STAGE = "com.quanoren.ensemble.plugins.store.tempStreamStage";
    public static final String TOKEN_STAGE = "com.quanoren.ensemble.plugins.token.tokenStage";
    public static final String URL_ENCODER_DECODER_STAGE = "com.quanoren.ensemble.plugins.map.urlEncoderDecoderStage";
    public static final String ZIP_EXPANSION_STAGE = "com.quanoren.ensemble.plugins.expand.zipExpandStage";
    public static final String XML_FORMATTER_STAGE = "com.quanoren.ensemble.plugins.format.xmlFormatterStage";
    /**
     * Unlike the other entries, this value is not under the plugins segment and ends in a
     * capitalised segment.
     */
    public static final String UPDATE = "com.quanoren.ensemble.update.UpdatePlugin";
}
