/*
 * Holds an immutable snapshot of one histogram's statistics for a pipeline stage. The values are
 * copied field by field from a HistogramMetric, and the task and stage UUIDs are parsed from the
 * histogram's name and sub-id. Only the stage name can change afterwards; it starts null and is
 * filled by a separate setter call.
 */
package com.quanoren.ensemble.pipeline.model;

import com.quanoren.ensemble.metrics.model.HistogramMetric;

import java.util.UUID;

public class StageMetric
{
    /**
     * The only non-final field, left null by the constructor, so getStageName returns null until
     * setStageName is called.
     */
    private String stageName;
    private final UUID taskId;
    private final UUID stageId;
    private final long count;
    private final long min;
    private final long max;
    private final double mean;
    private final double median;
    private final double stdDev;
    private final double p75;
    private final double p95;
    private final double p98;
    private final double p99;
    private final double p999;
    
    public StageMetric(HistogramMetric histogram)
    {
        // UUID.fromString throws IllegalArgumentException when the name is not in UUID form, so
        // only histograms named by a task UUID with a stage UUID sub-id can be converted; nothing
        // is caught here.
        taskId = UUID.fromString(histogram.getName());
        stageId = UUID.fromString(histogram.getSubId());
        
        count = histogram.getCount();
        min = histogram.getMin();
        max = histogram.getMax();
        mean = histogram.getMean();
        median = histogram.getMedian();
        stdDev = histogram.getStdDev();
        p75 = histogram.getP75();
        p95 = histogram.getP95();
        p98 = histogram.getP98();
        p99 = histogram.getP99();
        p999 = histogram.getP999();
    }
    
    public String getStageName()
    {
        return stageName;
    }
    
    public void setStageName(String name)
    {
        stageName = name;
    }
    
    public UUID getTaskId()
    {
        return taskId;
    }
    
    public UUID getStageId()
    {
        return stageId;
    }
    
    public long getCount()
    {
        return count;
    }
    
    public long getMin()
    {
        return min;
    }
    
    public long getMax()
    {
        return max;
    }
    
    public double getMean()
    {
        return mean;
    }
    
    public double getMedian()
    {
        return median;
    }
    
    public double getStdDev()
    {
        return stdDev;
    }
    
    public double get75thPercentile()
    {
        return p75;
    }
    
    public double get95thPercentile()
    {
        return p95;
    }
    
    public double get98thPercentile()
    {
        return p98;
    }
    
    public double get99thPercentile()
    {
        return p99;
    }
    
    public double get999thPercentile()
    {
        return p999;
    }
}
