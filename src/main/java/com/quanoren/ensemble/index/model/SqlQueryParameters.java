/*
 * Carries an SQL statement and the schema it targets. Instances are built only through the nested
 * Builder, following the same pattern as QueryParameters. build() copies the two strings into a
 * new instance, and builder(SqlQueryParameters) starts a Builder from existing values so a variant
 * can be made. Neither value is checked, so a Builder with nothing set produces an instance whose
 * getters return null.
 */
package com.quanoren.ensemble.index.model;

import java.io.Serializable;

/**
 * SqlQueryParameters for building an index SQL query.
 */
public class SqlQueryParameters implements Serializable {
    private static final long serialVersionUID = -2711093037703772701L;

    private final String sqlStatement;
    private final String schemaName;

    private SqlQueryParameters(Builder builder){
        this.sqlStatement = builder.sqlStatement;
        this.schemaName = builder.schemaName;
    }

    public String getSqlStatement() {
        return sqlStatement;
    }

    public String getSchemaName(){
        return schemaName;
    }

    public static Builder builder(SqlQueryParameters query){
        return new Builder(query);
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder{
        private String sqlStatement;
        private String schemaName;

        private Builder(){
        }

        /**
         * Seeds the Builder with both values of the given instance, so changing one setter derives
         * a new query and leaves the original unchanged.
         */
        private Builder(SqlQueryParameters queryParameters) {
            this.sqlStatement = queryParameters.sqlStatement;
            this.schemaName = queryParameters.schemaName;
        }

        public Builder setSqlStatement(String sqlStatement){
            this.sqlStatement = sqlStatement;
            return this;
        }

        public Builder setSchemaName(String schemaName){
            this.schemaName = schemaName;
            return this;
        }

        /**
         * Each call returns a new instance from the current values, so one Builder can produce
         * several queries.
         */
        public SqlQueryParameters build(){
            return new SqlQueryParameters(this);
        }

    }
}
