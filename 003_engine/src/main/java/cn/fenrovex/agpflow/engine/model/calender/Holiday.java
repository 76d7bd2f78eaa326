package cn.fenrovex.agpflow.engine.model.calender;

import java.util.Date;

/**
 * A run of days off. The end day is exclusive: a holiday from Jan 1 to Jan 4 covers Jan 1, 2
 * and 3.
 */
public class Holiday {
    private Date fromDay;

    private Date toDay;

    /**
     * 说明
     */
    public String Note;

    public Holiday(Date fromDay, Date toDay) {
        this.fromDay = fromDay;
        this.toDay = toDay;
    }

    public Date getFromDay() {
        return fromDay;
    }

    public Date getToDay() {
        return toDay;
    }

    /**
     * 指定时间是否在期间内：fromDay <= date < toDay
     */
    public boolean Includes(Date date) {
        return !date.before(fromDay) && date.before(toDay);
    }
}
