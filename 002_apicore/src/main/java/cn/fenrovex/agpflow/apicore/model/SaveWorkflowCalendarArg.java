/*
 * Carries calendarData as one unparsed string for saveWorkflowCalendar, outside the WorkflowArg
 * hierarchy.
 */
package cn.fenrovex.agpflow.apicore.model;

public class SaveWorkflowCalendarArg {
    private String calendarData;

    public String getCalendarData() {
        return calendarData;
    }

    public void setCalendarData(String calendarData) {
        this.calendarData = calendarData;
    }
}
