/*
 * Declares no fields, so as the getBusinessCalendar argument it carries no data.
 */
package cn.fenrovex.agpflow.apicore.model;

public class GetBusinessCalendarArg {
}
