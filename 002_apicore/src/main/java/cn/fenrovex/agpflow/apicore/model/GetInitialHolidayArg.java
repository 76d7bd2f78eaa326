package cn.fenrovex.agpflow.apicore.model;

/**
 * The year whose statutory holidays are to be proposed. Null until set.
 */
public class GetInitialHolidayArg {
    private Integer year;

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
