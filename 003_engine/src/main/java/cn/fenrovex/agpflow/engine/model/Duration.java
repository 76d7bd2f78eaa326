/*
 * Holds a length of time as a number plus a DurationUnit and converts it to whole minutes. It can
 * be built from a text such as "2 h", from a unit type code, or from a ready unit. When the count
 * is in days, the minute conversion uses a caller-supplied working-hours-per-day figure.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.StringUtils;

/** 时间持续值 */
public class Duration
{
	private final Number count;

	public Number getCount() {
		return count;
	}

	private final DurationUnit unit;

	public DurationUnit getUnit() {
		return unit;
	}

	/**
	 * Empty text, or text that does not split on single spaces into exactly two parts, yields zero
	 * minutes instead of an error.
	 */
	public Duration(String durationString)
	{
		if (StringUtils.isEmpty(durationString))
		{
			count = 0.0;
			unit = new DurationUnit(DurationUnitType.Minute);
			return;
		}
		String[] arr = durationString.split(" ");
		if (arr.length != 2)
		{
			count = 0.0;
			unit = new DurationUnit(DurationUnitType.Minute);
			return;
		}

		// A first part that is not a number makes parseDouble throw NumberFormatException.
		Double d = Double.parseDouble(arr[0]);

		DurationUnitType unitType = DurationUnitType.Minute;

		// The unit letter is matched without regard to case; any letter other than d, h or m keeps
		// the Minute default.
		if (StringUtils.equalsIgnoreCase(arr[1], "d"))
			unitType = DurationUnitType.Day;
		if (StringUtils.equalsIgnoreCase(arr[1], "h"))
			unitType = DurationUnitType.Hour;
		if (StringUtils.equalsIgnoreCase(arr[1], "m"))
			unitType = DurationUnitType.Minute;

		count = d;
		unit = new DurationUnit(unitType);

	}

	public Duration(Number count, int unitType)
	{
		this(count, new DurationUnit(unitType));
	}

	public Duration(Number count, DurationUnit unit)
	{
		this.count = count;
		this.unit = unit;
	}

	/** 计算为分钟（按天计算时每天按 hoursPerDay 小时计） */
	public int ToMinutes(float hoursPerDay)
	{
		// Days use hoursPerDay rather than the fixed 1440 rate: "1.5 d" with 8 gives 1.5*8*60 =
		// 720; "2 h" gives 2*60 = 120. The int cast truncates any fraction.
		if (unit.IsDayUnit())
		{
			float mHoursPerDay = hoursPerDay;

			return (int) (count.doubleValue() * mHoursPerDay * 60);
		}

		return (int) (count.doubleValue() * unit.getMinutesRate());
	}
}
