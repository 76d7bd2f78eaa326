package cn.fenrovex.agpflow.engine.model.calender;

import java.util.Date;

/**
 * A run of make-up working days, with the same period rules as a holiday. Its Day replaces the
 * weekday's parts for the dates it covers.
 */
public class Workday extends Holiday {
    /**
     * 工作日的时段
     */
    public Day Day;

    public Workday(Date fromDay, Date toDay) {
        super(fromDay, toDay);
    }
}
