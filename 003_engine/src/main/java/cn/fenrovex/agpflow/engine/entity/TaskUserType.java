/*
 * Assignee kinds, each with a Chinese display label returned by getName. TaskUserInfo stores the
 * ordinal (User 0, Role 1, Department 2), and valueOf passes User to EnumUtil as the fallback.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum TaskUserType implements EnumUtil.IEnumValue {

    /// <summary>
    /// 用户
    /// </summary>
    User("用户"),
    /// <summary>
    /// 角色
    /// </summary>
    Role("角色"),
    /// <summary>
    /// 部门
    /// </summary>
    Department("部门");

    TaskUserType(String name) {
        this.name = name;
    }
    public static TaskUserType valueOf(Integer value) {
        return (TaskUserType) EnumUtil.valueOf(TaskUserType.values(), value, TaskUserType.User);
    }
    private String name;

    public String getName() {
        return name;
    }
}
