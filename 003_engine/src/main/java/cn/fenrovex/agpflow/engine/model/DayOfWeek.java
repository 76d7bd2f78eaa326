/*
 * Days of the week, numbered from Sunday as 0 to Saturday as 6. getValue returns the ordinal, so
 * the order of the constants fixes the numbers.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum DayOfWeek {
	Sunday, // 0;
	Monday,//1;
	Tuesday,//2;
	Wednesday,//3;
	Thursday,//4;
	Friday,//5;
	Saturday; //6;

    public static DayOfWeek valueOf(Integer i){
        return EnumUtil.valueOf(DayOfWeek.class, i);
    }

    public int getValue(){
	    return ordinal();
    }
}
