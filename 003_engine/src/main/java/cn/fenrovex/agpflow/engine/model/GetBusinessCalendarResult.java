/*
 * Result entity carrying a single string of business calendar data.
 */
package cn.fenrovex.agpflow.engine.model;

public class GetBusinessCalendarResult extends BaseEntity
{

    private static final long serialVersionUID = 1L;

    private String calendarData;

    public String getCalendarData()
    {
        return calendarData;
    }

    public void setCalendarData(String calendarData)
    {
        this.calendarData = calendarData;
    }

}
