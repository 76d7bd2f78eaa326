/*
 * Mutable cursor shared by the BusinessCalendar walks: CurrentTime moves as parts are found and
 * consumed, while StartTime keeps the original instant.
 */
package cn.fenrovex.agpflow.engine.model.calender;

import java.util.Date;

public class CalendarContext {
    
	public Date StartTime;
    public Date CurrentTime;
    public long TotalSeconds;
    /**
     * Stays 0 under the one-argument constructor used for durations; Add's loops count it down
     * from TotalSeconds towards zero.
     */
    public long RemainSeconds = 0;
    
    public CalendarContext(Date startTime){
    	this.StartTime = startTime;
    	this.CurrentTime = startTime;
    }
    
    public CalendarContext(Date startTime,long totalSeconds)
    {
    	this(startTime);
        this.TotalSeconds = totalSeconds;
        this.RemainSeconds = totalSeconds;
    }


	public Date getStartTime() {
		return StartTime;
	}

	public Date getCurrentTime() {
		return CurrentTime;
	}

	public long getTotalSeconds() {
		return TotalSeconds;
	}

	public long getRemainSeconds() {
		return RemainSeconds;
	}

	public void setStartTime(Date startTime) {
		StartTime = startTime;
	}

	public void setCurrentTime(Date currentTime) {
		CurrentTime = currentTime;
	}

	public void setTotalSeconds(long totalSeconds) {
		TotalSeconds = totalSeconds;
	}

	public void setRemainSeconds(long remainSeconds) {
		RemainSeconds = remainSeconds;
	}
    
    
}
