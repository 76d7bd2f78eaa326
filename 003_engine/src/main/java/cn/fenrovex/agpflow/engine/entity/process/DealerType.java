/*
 * Codes where a task's dealers come from, each constant carrying an Integer code.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 处理人的来源类型
 */
public enum DealerType {
    Role(0),
    Department(1),//部门
    Sql(2),
    DynamicGroup(3),
    Startor(4),
    User(5);
	
    Integer val;
    
    DealerType(Integer val) {
         this.val = val;
    }

	/**
	 * @return the value
	 */
	public Integer getVal() {
		return val;
	}
	
	
    /**
     * Delegates to EnumUtil.valueOf, passing User as the second argument.
     */
    public static DealerType valueOf(Integer val) {
        return (DealerType) EnumUtil.valueOf(val, DealerType.User);
    }
}
