/*
 * Turns a DurationUnitType into a minutes-per-unit rate and Chinese display words. The rate is the
 * single piece of state: IsDayUnit and the display text are both derived from it, and Duration
 * multiplies a count by it.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agpflow.engine.WorkflowException;

public class DurationUnit
{

	protected static Logger logger = LoggerFactory.getLogger(DurationUnit.class);

	public static final int DayMinutes = 1440;
	public static final int HourMinutes = 60;
	public static final int MinuteMinutes = 1;

	private final int minutesRate;

	public int getMinutesRate() {
		return minutesRate;
	}

	public String PluralForm;
	public String SingularForm;

	/**
	 * Duration.ToMinutes uses this check to replace the 1440-minute day with working hours.
	 */
	public boolean IsDayUnit()
	{
		return minutesRate == DayMinutes;
	}

	/**
	 * The code goes through DurationUnitType.valueOf, so a code it does not map ends up as Empty.
	 */
	public DurationUnit(int unitType)
	{
		this(DurationUnitType.valueOf(unitType));
	}

	public DurationUnit(DurationUnitType unitType)
	{
		switch (unitType)
		{
			case Day:
				minutesRate = DayMinutes;
				break;
			case Hour:
				minutesRate = HourMinutes;
				break;
			case Minute:
				minutesRate = MinuteMinutes;
				break;
			// Empty and any other type get rate 1, so they behave and display as minutes.
			default:
				minutesRate = 1;
				break;
		}
		// Must run after minutesRate is set, because the display text is chosen from the rate.
		SetDispalyText();
	}

	private void SetDispalyText()
	{
		switch (minutesRate)
		{
			case MinuteMinutes:
				PluralForm = "分钟";
				SingularForm = "分钟";
				break;
			case HourMinutes:
				PluralForm = "小时";
				SingularForm = "小时";
				break;
			case DayMinutes:
				PluralForm = "天";
				SingularForm = "天";
				break;
			default:
				logger.info(new WorkflowException(String.format("minutesRate [%s] is wrong.", minutesRate)));
				break;
		}
	}
}
