/*
 * Business-calendar contract for the engine. It computes an int duration between two dates, adds
 * an int duration to a date, reads and saves the calendar, and returns initial holiday days for a
 * year.
 */
package cn.fenrovex.agpflow.engine;

import cn.fenrovex.agpflow.engine.model.calender.BusinessCalendarDTO;

import java.util.Date;
import java.util.List;

public  interface ICalendarService extends IAgpflowEngine.IWFService {
    int calculateDuration(Date startTime, Date now) throws Exception;

    Date addDurationToTime(Date estimateFinishTime, int currentProgress) throws Exception;

    BusinessCalendarDTO getBusinessCalendar();

    void saveCalendar(String carriernamespase) throws Exception;

    List<BusinessCalendarDTO.CalendarDay> getInitialHoliday(Integer year);
}
