package com.quanoren.commons.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Map;

public class SystemUtil {
    public static final Object STACK_TRACE_LOG_OBJECT = new Object() {
        @Override
        public String toString() {
            return getStackTraces();
        }
    };

    /**
     * Returns the stack traces of all threads in the virtual machine in a human readable form.
     * 
     * @return string containing all thread stack traces.
     */
    public static String getStackTraces() {
        Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();

        StringBuilder builder = new StringBuilder();

        for (Map.Entry<Thread, StackTraceElement[]> entry : traceMap.entrySet()) {
            Thread th = entry.getKey();
            StackTraceElement[] trace = entry.getValue();

            builder.append(th.getName());

            builder.append("    (priority=");
            builder.append(th.getPriority());
            builder.append(", id=");
            builder.append(th.getId());
            builder.append(", state=");
            builder.append(th.getState());
            builder.append(")\n");

            for (StackTraceElement stackElem : trace) {
                builder.append("    ");
                builder.append(stackElem.toString());
                builder.append('\n');
            }
        }

        return builder.toString();
    }

    /**
     * Detects deadlocks in the current jvm. Mostly useful to call when the JVM has hung to see if its
     * deadlock.
     * 
     * @see #getStackTraces()
     * @return lots of information about deadlocks or empty if none are detected.
     */
    public static String getDeadlocks() {
        StringBuilder sb = new StringBuilder();
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        long[] deadlocked = threadBean.isSynchronizerUsageSupported() ? threadBean.findDeadlockedThreads()
                : threadBean.findMonitorDeadlockedThreads();
        if (deadlocked != null) {
            for (long threadid : deadlocked) {
                ThreadInfo info = threadBean.getThreadInfo(threadid);
                sb.append(info.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Provides a report on thread time in all running threads. Empty if thread cpu time is not supported.
     * 
     * @return string of all threads and cpu times in msec
     */
    public static String getThreadTimes() {
        StringBuilder sb = new StringBuilder();
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        if (threadBean.isThreadCpuTimeSupported()) {
            long[] threadIds = threadBean.getAllThreadIds();
            for (long threadId : threadIds) {
                long cpuTime = threadBean.getThreadCpuTime(threadId) / 1000000L;
                sb.append(String.format("%4d %12d msec", threadId, cpuTime)).append("\n");
            }
        }
        return sb.toString();
    }

}
