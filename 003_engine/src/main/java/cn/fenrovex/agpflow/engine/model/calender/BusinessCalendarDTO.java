/*
 * Converts a BusinessCalendar into an editable form with one shared weekday pattern, Saturday and
 * Sunday patterns, and lists of holiday and workday periods, and writes that form out as
 * business-calendar XML. fromCalendar reads the calendar's arrays into CalendarDay and
 * CalendarDayPart objects and turns each period's stored end into the last day it covers.
 * toCalendarXml derives hours per day from the weekday parts and emits one element per weekday. It
 * then emits holidays and workdays sorted by start date. CalendarDay exposes its dates as text
 * through JSON-named getters and parses them back in its setters.
 */
package cn.fenrovex.agpflow.engine.model.calender;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BusinessCalendarDTO extends PropertyEntity{
    
	private static final long serialVersionUID = 1L;
	/**
	 * Parts shared by Monday to Friday; fromCalendar reads them from Monday alone and
	 * toCalendarXml writes them to all five days.
	 */
	public List<CalendarDayPart> NormalDayParts = new ArrayList<CalendarDayPart>();
    public List<CalendarDayPart> SaturdayParts = new ArrayList<CalendarDayPart>();
    public List<CalendarDayPart> SundayParts = new ArrayList<CalendarDayPart>();        
    public List<CalendarDay> Holidays = new ArrayList<CalendarDay>();
    public List<CalendarDay> Workdays = new ArrayList<CalendarDay>();
    
    /**
     * Requires getDays() to hold at least seven entries; only indexes 0, 1 and 6 are read, so
     * Tuesday to Friday parts are not read.
     */
    public static BusinessCalendarDTO fromCalendar(BusinessCalendar c)
    {
        BusinessCalendarDTO dto = new BusinessCalendarDTO();
            
        // days 按星期日(0)到星期六(6)排列
        dto.NormalDayParts = GetDayParts(c.getDays()[1]);
        dto.SaturdayParts = GetDayParts(c.getDays()[6]);
        dto.SundayParts = GetDayParts(c.getDays()[0]);

        List<CalendarDay> lstWorkDay = null;

        // Workday entries are built only for a non-empty array; otherwise dto.Workdays keeps the
        // empty list created with the object.
        if (c.getWorkdays() != null && c.getWorkdays().length > 0)
        {
            lstWorkDay = new ArrayList<CalendarDay>();
            
            for(Workday item:c.getWorkdays())
            {
                CalendarDay day = new CalendarDay(CalendarDay.WorkDayType);
                day.from =  item.getFromDay();
                // The end is moved back one day; when its text then equals the from text the
                // period is a single day and to is cleared.
                day.to = GeneralUtil.addDay(item.getToDay(), -1);
                if (day.getFromText().equals(day.getToText())) day.to = null;
                
                day.DayParts = GetDayParts(item.Day);
                day.Note = item.Note;
                // Year is taken from the start day only.
                day.Year = GeneralUtil.getYear(item.getFromDay());
                
                lstWorkDay.add(day);
            }

            dto.Workdays.addAll(lstWorkDay);
        }
        
        if (c.getHolidays() != null && c.getHolidays().length > 0)
        {
            List<CalendarDay> lstHoliday = new ArrayList<CalendarDay>();

            for(Holiday item:c.getHolidays()){
                CalendarDay day = new CalendarDay(CalendarDay.HolidayType);
                day.from =  item.getFromDay();
                // Same end handling as for workdays, but holidays carry no day parts.
                day.to = GeneralUtil.addDay(item.getToDay(),-1);
                if (day.getFromText().equals(day.getToText())) day.to = null;
                day.Note = item.Note;

                day.Year = GeneralUtil.getYear(item.getFromDay());
                
                lstHoliday.add(day);
            }

            dto.Holidays.addAll(lstHoliday);
        }

        return dto;
    }
    
    public static String toCalendarXml(BusinessCalendarDTO dto){
    	  String dayPartsString = GetDayPartsString(dto.NormalDayParts);
          List<CalendarDayPart> dayParts = dto.NormalDayParts;
          String saturdayPartsString = GetDayPartsString(dto.SaturdayParts);
          String sundayPartsString = GetDayPartsString(dto.SundayParts);
         
          double hoursPerDay = 0;

          // Hours per day come only from the weekday parts, in minutes: 8:30-12:00 (210) plus
          // 13:30-18:00 (270) gives 480 minutes, which is 8.0 hours after the division below.
          for(CalendarDayPart item:dayParts)
          {
              hoursPerDay += (item.ToHour*60 + item.ToMinute) - (item.FromHour*60 + item.FromMinute);
          }
          
          hoursPerDay = hoursPerDay / 60;
          
          // Rounded to two decimals, so 7.3333 becomes 7.33.
          hoursPerDay = Math.round(hoursPerDay * 100) / 100.0;
          
          Document doc =DocumentHelper.createDocument();;      

          Element root = doc.addElement("business-calendar");
          root.addAttribute("hoursperday",hoursPerDay + "");

          String[] dayOfWeeks = new String[] { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };

          Element temp = null;

          // Indexes 1 to 5 of dayOfWeeks are Monday to Friday, each written with the same weekday
          // hours string.
          for (int i = 1; i <= 5; i++)
          {
              temp = root.addElement(dayOfWeeks[i]);
              temp.addAttribute("hours",dayPartsString);
          }

          temp = root.addElement(dayOfWeeks[6]);
          temp.addAttribute("hours",saturdayPartsString);

          temp = root.addElement(dayOfWeeks[0]);
          temp.addAttribute("hours",sundayPartsString);
          
          // Holidays and workdays are merged so the output follows start dates regardless of type.
          List<CalendarDay> allDays = new ArrayList();
          
          allDays.addAll(dto.Holidays);
          allDays.addAll(dto.Workdays);
          
          CollectionUtil.sort(allDays,l->{       	  
				CalendarDay x = l.get(0);				
				CalendarDay y = l.get(1);
				if(x.from.getTime() < y.from.getTime())
				{
					return -1;
				}
				else if(x.from.getTime() > y.from.getTime()) {
					return 1;
				}else {
					// Entries starting at the same instant put the workday (7) before the holiday
					// (8).
					return x.DayNumber - y.DayNumber;
				}              	  
          });

          for (CalendarDay item :allDays)
          {
              if (item.DayNumber == CalendarDay.HolidayType)
              {
                  temp = root.addElement("holiday");

                  if (!StringUtils.isEmpty(item.Note))
                  {
                      temp.addAttribute("note",item.Note);
                  }

                  // The period is one date, or a range when to lies after from.
                  temp.addAttribute("period",item.GetPeriodString());
              }

              if (item.DayNumber == CalendarDay.WorkDayType)
              {
                  temp = root.addElement("workday");

                  if (!StringUtils.isEmpty(item.Note))
                  {
                      temp.addAttribute("note",item.Note);
                  }

                  temp.addAttribute("period",item.GetPeriodString());
                  // The hours written are those of the normal weekday parts.
                  temp.addAttribute("hours",dayPartsString);
              }
          }
          
          String xml = doc.asXML();
          
          return xml;
    }
    
    /**
     * Joins the parts' text with " and "; an empty list gives an empty string and one part gives
     * its own text unchanged.
     */
    private static String GetDayPartsString(List<CalendarDayPart> lst)
    {
        String split = " and ";
        String parts = "";
        for(CalendarDayPart item :lst)
        {
            if (!parts.isEmpty()) parts += split;

            parts += item;
        }

        return parts;
    }
    
    /**
     * A null day or null parts array yields an empty list, never null; otherwise each DayPart's
     * hours and minutes are copied into a new CalendarDayPart.
     */
    private static List<CalendarDayPart> GetDayParts(Day day)
    {
        List<CalendarDayPart> lst = new ArrayList<CalendarDayPart>();

        if (day != null && day.DayParts != null)
        {
            for (int i = 0; i < day.DayParts.length; i++)
            {
                DayPart item  = day.DayParts[i];

                CalendarDayPart cdp = new CalendarDayPart();

                cdp.FromHour = item.getFromHour();
                cdp.FromMinute = item.getFromMinute();
                cdp.ToHour = item.getToHour();
                cdp.ToMinute = item.getToMinute();
                lst.add(cdp);
            }

            return lst;
        }
        else
        {
            return lst;
        }
    }
    
    /**
     * Day part
     */
    public static class CalendarDayPart extends PropertyEntity
    {
		private static final long serialVersionUID = 1L;

		public int FromHour;

        public int FromMinute;

        public int ToHour;

        public int ToMinute;

        /**
         * Packs the time as hour*100+minute, so 8:30 gives 830 and 18:00 gives 1800, and with
         * minutes below 60 the numbers order like the times.
         */
        @JSONField(name = "FromNumber")
        public int getFromNumber() 
        {
            return FromHour * 100 + FromMinute;
         
        }

        @JSONField(name = "ToNumber")
        public int getToNumber() 
        {
            return ToHour * 100 + ToMinute;
        }

        @Override
        public String toString()
        {
            // Formats as "from - to" with .NET-style two-digit fields, the text GetDayPartsString
            // joins.
            return StringUtils.FormatNet("{0:d2}:{1:d2} - {2:d2}:{3:d2}", FromHour, FromMinute, ToHour, ToMinute);
        }
    }
    
    
    public static class CalendarDay extends PropertyEntity
    {
		private static final long serialVersionUID = 1L;

        /**
         * Indexed by DayNumber: 0 to 6 are Sunday to Saturday, 7 is WorkDayType and 8 is
         * HolidayType, so any other DayNumber makes getDayText throw.
         */
        private static final String[] days = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "工作日", "节假日" };

        public static final String  DefaultDayParts = "8:30 - 12:00 and 13:30 - 18:00";

        public static final int  WorkDayType = 7;

        public static final int HolidayType = 8;
        
        @JSONField(name = "DayText")
        public String getDayText(){
        	return days[DayNumber];
        }
        
        private String getTimeStr(Date d)
        {
        	if(d==null)return "";
        	// Writes date and time joined by T, or an empty string for null; fromCalendar compares
        	// two of these strings to detect a single-day period.
        	return StringUtils.toString(d, "yyyy-MM-dd") +"T" + StringUtils.toString(d, "HH:mm:ss");
        }
        
        private Date parseTime(String str)
        {
        	// Accepts the T-separated form produced above by turning the T into a space before
        	// Convert.toDate parses it.
        	if(str.contains("T"))str=str.replace("T", " ");
        	return Convert.toDate(str);
        }
        
        private Date to;
        
        @JSONField(name = "FromText")
        public String getFromText()
        {
        	return getTimeStr(from);
        }
        
        @JSONField(name = "From")
        public String getFrom()
        {
        	return getTimeStr(from);
        }
        
        @JSONField(name = "ToText")
        public String getToText()
        {
        	return getTimeStr(to);
        }
        
        @JSONField(name = "To")
        public String getTo()
        {
        	return getTimeStr(to);
        }
        
        public void setTo(String value) 
        {
            // A to equal to the from text is stored as null to mark a single-day period; the
            // comparison uses whatever from holds at the time, so it matches only if from was set
            // first.
            if (value == null || value.equals(getFrom())){
                to = null;
            }else{
            	to=parseTime(value);
            }        
        }
        
        public void setFrom(String value)
        {
            if (value == null){
                from = null;
            }else{
            	from=parseTime(value);
            }
        }
        
        public int DayNumber;

        public int Year;
        
        private Date from;

        public List<CalendarDayPart> DayParts;

        public String Note;

        public CalendarDay(){};

        public CalendarDay(int dayNumber)
        {
            DayNumber = dayNumber;
        }

        public CalendarDay(int dayNumber,int year){
        	this(dayNumber,year,"");
        }

        public CalendarDay(int dayNumber, int year, String note)
        {
            DayNumber = dayNumber;
            Year = year;
            Note = note;
        }

        public CalendarDay(int dayNumber, Date from, String note)
        {
            this(dayNumber, from, null, note);
        }

        /**
         * Year is taken from the from date.
         */
        public CalendarDay(int dayNumber, Date from, Date to, String note)
        {
            DayNumber = dayNumber;
            this.from = from;
            this.to = to;
            Note = note;
            Year = GeneralUtil.getYear(from);
        }       

        @JSONField(serialize = false)
        public String GetPeriodString(){
            String dateFormate = "MM/dd/yyyy";
            String period = StringUtils.toString(from, dateFormate);
            if (to != null && to.after(from))
            {
                period += " - " +StringUtils.toString(to, dateFormate);
            }

            return period;
        }
    }
    
}
