/*
 * Defines an immutable histogram metric whose count, min, max, mean, median, standard deviation
 * and percentiles are all stored as strings in the inherited fieldMap. Values go in through the
 * nested Builder, which writes each one as text under a fixed key. build() then hands the Builder
 * to MetricBase, which copies the map. Getters parse the text back to long or double and fall back
 * to zero when a key is absent or cannot be parsed. The metric type is always forced to HISTOGRAM
 * at construction, whatever the builder held before.
 */
package com.quanoren.ensemble.metrics.model;

import com.quanoren.ensemble.sdk.model.Document;

public class HistogramMetric extends MetricBase<HistogramMetric>
{
    private static final long serialVersionUID = 42L;
    
    public static final String METRIC_TYPE = "HISTOGRAM";

    /**
     * Keys within fieldMap; every statistic is kept as text, so a value added through addMetadata
     * under one of these keys is read back by the matching getter.
     */
    private static final String SUB_ID = "sub_id";
    private static final String COUNT = "count";
    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String MEAN = "mean";
    private static final String MEDIAN = "median";
    private static final String STDDEV = "stddev";
    private static final String P75 = "p75";
    private static final String P95 = "p95";
    private static final String P98 = "p98";
    private static final String P99 = "p99";
    private static final String P999 = "p999";
    
    private HistogramMetric(Builder builder)
    {
        // Calling type() here overwrites any type copied from a source document and also changes
        // the builder itself, so a reused builder keeps TYPE set to HISTOGRAM.
        super(builder.type(METRIC_TYPE));
    }

    public static String getSubIdField()
    {
        // The "fieldMap." prefix matches the name of the inherited map field, giving a dotted path
        // to the sub_id key inside that map.
        return "fieldMap." + SUB_ID;
    }

    public String getSubId()
    {
        return fieldMap.get(SUB_ID);
    }

    /**
     * A missing key or text such as "abc" or "1.5" yields 0, so an unset count cannot be told
     * apart from a real zero.
     */
    public long getCount()
    {
        return getLong(fieldMap.get(COUNT), 0L);
    }

    public long getMin()
    {
        return getLong(fieldMap.get(MIN), 0L);
    }

    public long getMax()
    {
        return getLong(fieldMap.get(MAX), 0L);
    }

    /**
     * Same fallback as the long getters: for example, a stored "2.5" parses to 2.5, while a
     * missing key gives 0.0.
     */
    public double getMean()
    {
        return getDouble(fieldMap.get(MEAN), 0.0);
    }

    public double getMedian()
    {
        return getDouble(fieldMap.get(MEDIAN), 0.0);
    }

    public double getStdDev()
    {
        return getDouble(fieldMap.get(STDDEV), 0.0);
    }

    public double getP75()
    {
        return getDouble(fieldMap.get(P75), 0.0);
    }

    public double getP95()
    {
        return getDouble(fieldMap.get(P95), 0.0);
    }

    public double getP98()
    {
        return getDouble(fieldMap.get(P98), 0.0);
    }

    public double getP99()
    {
        return getDouble(fieldMap.get(P99), 0.0);
    }

    public double getP999()
    {
        return getDouble(fieldMap.get(P999), 0.0);
    }
    
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Starts from a copy of the document's raw metadata and streams, so setters below override
     * only the keys they touch.
     */
    public static Builder builder(Document document)
    {
        return new Builder(document);
    }

    /**
     * Each setter writes into the inherited fields map and returns this, so calls can be chained
     * before build().
     */
    public static class Builder extends MetricBase.Builder<HistogramMetric, Builder>
    {
        @Override
        protected Builder getThis()
        {
            return this;
        }

        private Builder()
        {
            super();
        }

        private Builder(Document document)
        {
            super(document);
        }

        /**
         * A null subId is stored as a null value, which ImmutableMap.copyOf in the MetricBase
         * constructor rejects with a NullPointerException when build() runs; addMetadata avoids
         * this by mapping null to an empty string.
         */
        public Builder subId(String subId)
        {
            fields.put(SUB_ID, subId);
            return this;
        }

        public Builder count(long count)
        {
            fields.put(COUNT, Long.toString(count));
            return this;
        }

        public Builder min(long min)
        {
            fields.put(MIN, Long.toString(min));
            return this;
        }

        public Builder max(long max)
        {
            fields.put(MAX, Long.toString(max));
            return this;
        }

        public Builder mean(double mean)
        {
            // Double.toString keeps the form that Double.parseDouble in getMean reads back, for
            // example 12.0 is stored as "12.0".
            fields.put(MEAN, Double.toString(mean));
            return this;
        }

        public Builder median(double median)
        {
            fields.put(MEDIAN, Double.toString(median));
            return this;
        }

        public Builder stddev(double stddev)
        {
            fields.put(STDDEV, Double.toString(stddev));
            return this;
        }

        public Builder p75(double val)
        {
            fields.put(P75, Double.toString(val));
            return this;
        }

        public Builder p95(double val)
        {
            fields.put(P95, Double.toString(val));
            return this;
        }

        public Builder p98(double val)
        {
            fields.put(P98, Double.toString(val));
            return this;
        }

        public Builder p99(double val)
        {
            fields.put(P99, Double.toString(val));
            return this;
        }

        public Builder p999(double val)
        {
            fields.put(P999, Double.toString(val));
            return this;
        }

        public HistogramMetric build()
        {
            // Each call makes a new metric from a snapshot of the current fields, so the builder
            // can go on being changed and built again.
            return new HistogramMetric(this);
        }
    }
}
