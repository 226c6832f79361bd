/*
 * Highlighting settings for one field: the field name, a fragment size, and the maximum number of
 * snippets. They are set through the nested Builder and fixed after build(), since no setters
 * exist on the built object.
 */
package com.quanoren.ensemble.index.model;

public class HighlightField {

    /**
     * These constants are public static but not final, so code can reassign them. Each Builder
     * reads the default pair when it is created, so a reassignment affects only builders made
     * afterwards.
     */
    public static int MAX_HIGHLIGHT_SNIPPETS_DEFAULT = 5;
    /**
     * The full-text pair is not applied anywhere in this class; a caller has to pass these values
     * to the builder setters.
     */
    public static int MAX_HIGHLIGHT_SNIPPETS_FULL_TEXT = 1;
    public static int FRAGMENT_SIZE_DEFAULT = 50;
    public static int FRAGMENT_SIZE_FULL_TEXT = 0;
    private String highlightField;
    private Integer fragmentSize;
    private Integer maxHighlightSnippets;

    private HighlightField(Builder builder) {
        this.highlightField = builder.highlightField;
        this.fragmentSize = builder.fragmentSize;
        this.maxHighlightSnippets = builder.maxHighlightSnippets;
    }

    public String getHighlightField() {
        return highlightField;
    }

    public Integer getFragmentSize() {
        return fragmentSize;
    }

    public Integer getMaxHighlightSnippets() {
        return maxHighlightSnippets;
    }

    public static Builder builder() {
        return new Builder();
    }
    public static class Builder {

        private String highlightField;
        private Integer fragmentSize;
        private Integer maxHighlightSnippets;

        /**
         * Each builder starts with the default fragment size of 50 and at most 5 snippets, so
         * setting only the field name gives those values.
         */
        private Builder() {
            this.fragmentSize = HighlightField.FRAGMENT_SIZE_DEFAULT;
            this.maxHighlightSnippets = HighlightField.MAX_HIGHLIGHT_SNIPPETS_DEFAULT;
        }

        public HighlightField.Builder setHighlightField(String highlightField) {
            this.highlightField = highlightField;
            return this;
        }

        /**
         * Passing null replaces the default with null; nothing restores the default.
         */
        public HighlightField.Builder setFragmentSize(Integer fragmentSize) {
            this.fragmentSize = fragmentSize;
            return this;
        }

        public HighlightField.Builder setMaxHighlightSnippets(Integer maxHighlightSnippets) {
            this.maxHighlightSnippets = maxHighlightSnippets;
            return this;
        }

        public HighlightField build() {
            return new HighlightField(this);
        }
    }
}
