/*
 * Turns calendar XML into a BusinessCalendar: the root's hoursperday attribute, one Day per
 * weekday child element, and the holiday and workday children, each with a date period.
 * Parse(String) builds the DOM and hands the root to Parse(Element), which fills the calendar in
 * that order. Weekday and workday elements both go through ParseDayXmlNode, which splits an
 * "hours" attribute into indexed DayParts. Workday elements reuse the holiday period parsing, so
 * both use the same MM/dd/yyyy range format and the same exclusive end date.
 */
package cn.fenrovex.agpflow.engine.core;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.model.DayOfWeek;
import cn.fenrovex.agpflow.engine.model.calender.BusinessCalendar;
import cn.fenrovex.agpflow.engine.model.calender.Day;
import cn.fenrovex.agpflow.engine.model.calender.DayPart;
import cn.fenrovex.agpflow.engine.model.calender.Holiday;
import cn.fenrovex.agpflow.engine.model.calender.Workday;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 工作日历解析类
 */

public class BusinessCalendarParser {
    /**
     * Any failure, including malformed XML or a bad period or hours value thrown further down, is
     * printed and turned into a null return, so callers must handle null rather than catch an
     * exception.
     */
    public BusinessCalendar Parse(String calendarXml) {
        try {
            SAXReader reader = new SAXReader();
            // 禁止 DOCTYPE，防止外部实体注入
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = reader.read(new StringReader(calendarXml));
            return Parse(doc.getRootElement());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The weekday and holiday results are stored before the workdays are parsed, so the calendar
     * is partly filled by the time a workday element fails.
     */
    public BusinessCalendar Parse(Element element) throws Exception {
        BusinessCalendar businessCalendar = new BusinessCalendar();

        //1. 每天工作时，初始值为8
        double hoursPerDay = 8;


        // When the attribute is missing or empty, the default of 8 stays in place.
        String hoursPerDayString = getStringValue(element, "hoursperday");
        if (StringUtils.isEmpty(hoursPerDayString) == false) {
            hoursPerDay = Convert.toDouble(hoursPerDayString);
        }


        businessCalendar.setHoursPerDay(hoursPerDay);

        //2. 解析周一到周日
        Day[] days = new Day[8];

        // Each Day is stored at the ordinal of its DayOfWeek constant, so the array can be indexed
        // directly by weekday; a missing weekday element still gets a Day, just without parts.
        days[DayOfWeek.Sunday.ordinal()] = ParseWeekDay(element, "sunday", businessCalendar);
        days[DayOfWeek.Monday.ordinal()] = ParseWeekDay(element, "monday", businessCalendar);
        days[DayOfWeek.Tuesday.ordinal()] = ParseWeekDay(element, "tuesday", businessCalendar);
        days[DayOfWeek.Wednesday.ordinal()] = ParseWeekDay(element, "wednesday", businessCalendar);
        days[DayOfWeek.Thursday.ordinal()] = ParseWeekDay(element, "thursday", businessCalendar);
        days[DayOfWeek.Friday.ordinal()] = ParseWeekDay(element, "friday", businessCalendar);
        days[DayOfWeek.Saturday.ordinal()] = ParseWeekDay(element, "saturday", businessCalendar);

        businessCalendar.setDays(days);

        //3.解析节假日。<holiday period="01/01/2010-01/03/2010" />
        Holiday[] holidays = null;


        // With no holiday elements the array stays null rather than empty, and setHolidays
        // receives null.
        List holidayElements = element.elements("holiday");

        if (holidayElements.size() > 0) {
            holidays = new Holiday[holidayElements.size()];
        }

        for (int i = 0; i < holidayElements.size(); i++) {
            holidays[i] = ParseHoliday((Element) holidayElements.get(i));
        }

        businessCalendar.setHolidays(holidays);


        //4.加载工作日加班节点
        // <workday period="08/02/2010 - 08/02/2010" hours="9:00 - 14:00 and 15:00 - 18:00"  />
        Workday[] workdays = ParseWorkDayNodes(element, businessCalendar);
        businessCalendar.setWorkdays(workdays);


        return businessCalendar;


    }

    /**
     * Mirrors the holiday handling: returns null, not an empty array, when there are no workday
     * elements.
     */
    private Workday[] ParseWorkDayNodes(Element element, BusinessCalendar businessCalendar) throws Exception {


        Workday[] workdays = null;
        List workdayElements = element.elements("workday");

        if (workdayElements.size() > 0) {
            workdays = new Workday[workdayElements.size()];
        }

        for (int i = 0; i < workdayElements.size(); i++) {
            workdays[i] = ParseWorkDayItem((Element) workdayElements.get(i), businessCalendar);
        }

        return workdays;

    }


    /**
     * 获得指定节点和指定属性的值
     */
    private String getStringValue(Element node, String attributeName) {
        return node.attributeValue(attributeName);
    }

    /**
     * 指定节点下获得指定名称的子节点，并解析这个子节点
     */
    private Day ParseWeekDay(Element daysElement, String dayText, BusinessCalendar businessCalendar) throws Exception {


        Element dayElement = null;

        // Only the first child with this name is used; further duplicates are ignored.
        List elements = daysElement.elements(dayText);

        if (elements.size() > 0) {
            dayElement = (Element) elements.get(0);
        }


        Day day = ParseDayXmlNode(businessCalendar, dayElement);
        return day;
    }

    /**
     * A null element yields a Day linked to the calendar whose DayParts are left unset; otherwise
     * the element's "hours" attribute fills the parts.
     */
    private Day ParseDayXmlNode(BusinessCalendar businessCalendar, Element dayElement) throws Exception {

        Day day = new Day();


        day.BusinessCalendar = businessCalendar;


        if (dayElement != null) {
            String hours = getStringValue(dayElement, "hours");


            List<DayPart> dayParts = ParseHoursStringToDayParts(day, hours);

            day.DayParts = (DayPart[]) CollectionUtil.toArray(dayParts);

        }
        return day;
    }

    /**
     * Splits a value such as "9:00 - 14:00 and 15:00 - 18:00" on "and" into ranges, then splits
     * each range at its first dash and parses both sides with the "HH:mm" pattern. Each part gets
     * an index in order, so this example gives part 0 = 9:00 to 14:00 and part 1 = 15:00 to 18:00.
     * A range without a dash aborts the whole parse with AppException.
     */
    private List<DayPart> ParseHoursStringToDayParts(Day day, String hours) throws Exception {

        List<DayPart> dayParts = new ArrayList<>();

        String[] dayStrings = StringUtils.splitRemoveEmpty(hours, "and");
        int dayPartIndex = 0;

        for (String dayString : dayStrings) {


            int dashIndex = dayString.indexOf('-');

            if (dashIndex == -1) {
                throw new AppException("no dash (-)");
            } else {
                String fromText = dayString.substring(0, dashIndex).trim().toLowerCase();
                String toText = dayString.substring(dashIndex + 1).trim().toLowerCase();


                Date from = Convert.toDate(fromText,"HH:mm");
                Date to = Convert.toDate(toText,"HH:mm");


                int fromHour = from.getHours();
                int fromMinute = from.getMinutes();
                int toHour = to.getHours();


                // An end of 00:00 is read as midnight at the end of the day, so "18:00 - 00:00"
                // ends at hour 24 rather than before its own start.
                if (toHour == 0) {
                    toHour = 24;
                }

                int toMinute = to.getMinutes();

                DayPart dayPart = new DayPart();
                dayPart.Day = day;
                dayPart.setIndex(dayPartIndex);
                dayPart.setFromHour(fromHour);
                dayPart.setFromMinute(fromMinute);
                dayPart.setToHour(toHour);
                dayPart.setToMinute(toMinute);
                dayParts.add(dayPart);
                dayPartIndex += 1;
            }
        }

        return dayParts;
    }

    /**
     * The period is split at its first dash, and a value with no dash is a single day. The end
     * date is moved one day forward, which makes it exclusive: "01/01/2010-01/03/2010" gives from
     * 01/01/2010 to 01/04/2010, and "05/01/2010" alone gives 05/01/2010 to 05/02/2010.
     */
    private Holiday ParseHoliday(Element holidayNode) throws Exception {

        String holidayPeriodText = getStringValue(holidayNode, "period");


        if (StringUtils.isEmpty(holidayPeriodText)) {
            // A missing or empty period is an error and fails the whole calendar parse.
            throw new Exception(holidayNode.getName() + "must have attribute 'period'");
        } else {

            int dashIndex = holidayPeriodText.indexOf('-');

            String fromDateText;
            String toDateText;

            if (dashIndex != -1) {
                fromDateText = holidayPeriodText.substring(0, dashIndex).trim().toLowerCase();
                toDateText = holidayPeriodText.substring(dashIndex + 1).trim().toLowerCase();
            } else {
                fromDateText = holidayPeriodText.trim().toLowerCase();
                toDateText = fromDateText;
            }


            // Dates are read month first, so "08/02/2010" is August 2.
            SimpleDateFormat sft = new SimpleDateFormat("MM/dd/yyyy");


            Date fromDate = sft.parse(fromDateText);
            Date toDate = sft.parse(toDateText);


            toDate = GeneralUtil.addDay(toDate, 1);

            Holiday holiday = new Holiday(fromDate, toDate);


            holiday.Note = getStringValue(holidayNode, "note");
            return holiday;


        }
    }

    /**
     * The workday's period and note are taken from a Holiday built from the same node, so the
     * workday's end date is also exclusive. The working hours come from the node's own "hours"
     * attribute.
     */
    private Workday ParseWorkDayItem(Element node, BusinessCalendar businessCalendar) throws Exception {


        Holiday holiday = ParseHoliday(node);

        Workday workday = new Workday(holiday.getFromDay(), holiday.getToDay());

        workday.Note = holiday.Note;

        Day day = ParseDayXmlNode(businessCalendar, node);

        workday.Day = day;
        return workday;
    }

}
