/*
 * Holds a day's ordered working parts; ResetPartIndex numbers each non-null part by its array
 * position and does nothing when there are none.
 */
package cn.fenrovex.agpflow.engine.model.calender;

/**   
 * 一天
 */
public class Day {
    /**
     * 所在业务日历
     */
    public BusinessCalendar BusinessCalendar;

    /**
     * 时段
     */
    public DayPart[] DayParts;

    /**
     * 重置每个时段的索引
     */
    public void ResetPartIndex(){
        if (DayParts == null || DayParts.length == 0) return;

        for (int i = 0; i < DayParts.length; i++){
        	DayPart part = DayParts[i];
            if (part != null) part.setIndex(i);
        }
    }
}
