package com.quanoren.commons.time;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimerHelper {

	public static long purgeThreshold=50;
	
	private static final Logger logger = Logger.getLogger(TimerHelper.class.getName() );
	
	
	
	/**
	 * Set the percentage of cancelled tasks at which a purge is needed.
	 * 
	 * @param threshold the purge threshold in percent
	 */
	public static void initializePurgeThreshold(long threshold){
		logger.log(Level.WARNING, "Initializing purge threshold to {0}",threshold);
		purgeThreshold=threshold;
	}
	
	public static boolean needToPurgeTasks(long numCancTasks,long maxCanc,long totalTasks){
		if(numCancTasks>=maxCanc){
			return true;
		}
		
		//avoid division by zero exception
		if(totalTasks<=0){
			return false;
		}
		
		if((long)(((double)numCancTasks/totalTasks)*100) >= purgeThreshold){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Purge the specified timer if needToPurgeTasks is true.  Returns true if the timer was purged.
	 */
	public static boolean doPurge(Timer timerToPurge,long numCancTasks,
						long maxCanc,long totalTasks,String taskDesc){
		boolean didPurge=false;
		if(TimerHelper.needToPurgeTasks(numCancTasks,maxCanc,totalTasks)){
			logger.log(Level.FINE, "Purging all cancelled tasks from timer due to: {0}",taskDesc);
			timerToPurge.purge();
			didPurge=true;
		}
		
		return didPurge;
	}
	
}
