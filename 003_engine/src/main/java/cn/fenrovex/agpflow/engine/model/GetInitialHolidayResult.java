/*
 * Result entity carrying a single string of holiday data.
 */
package cn.fenrovex.agpflow.engine.model;

public class GetInitialHolidayResult extends BaseEntity
{

    private static final long serialVersionUID = 1L;

    private String HolidayData;

    public String getHolidayData()
    {
        return HolidayData;
    }

    public void setHolidayData(String holidayData)
    {
        HolidayData = holidayData;
    }

}
