package com.quanoren.ensemble.index.config;

/**
 * Display field types used by query results.
 */
public enum DisplayFieldType {
    /** Title of the search result. For instance, name of the file. */
    TITLE,

    /** Icon of the search result. */
    TITLE_ICON,

    /** Link to the original search result. For instance, URL link allowing to open the file.*/
    LINK,

    /** Excerpt (snippet) of the search result text. */
    SNIPPET,

    /** Generic (non-document) metadata item to be displayed in search result. */
    METADATA,

    /** Metadata item value, to be displayed in search result along with the name. */
    LABELED_METADATA,

    /** Original document representation for search result. */
    IMAGE,

    /** Original document representation for search result. */
    AUDIO,

    /** Original document representation for search result. */
    VIDEO,

    /** Interpretation of the HTML document in the search result. */
    HTML,

    /** Document metadata for search result. */
    DOCUMENT_METADATA
}
