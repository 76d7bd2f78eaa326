/*
 * Dynamic group for a return step, adding the group's id and name and the task it returns to, both
 * by id and as an object.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agpflow.engine.entity.TaskInfo;

public class ReturnDynamicGroup extends DynamicGroup
{
    private static final long serialVersionUID = 1L;
	public String GroupId;
    public String GroupName;
    public String ToTaskId;
    public TaskInfo ToTask;
}
