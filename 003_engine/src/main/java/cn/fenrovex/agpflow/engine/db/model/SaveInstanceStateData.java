/*
 * Update list sent as a WFSaveInstanceState message that keeps only operations on instance, task,
 * task user, instance state and task-done entities. It mirrors the history list and differs only
 * in its message tag and the set of accepted classes.
 */
package cn.fenrovex.agpflow.engine.db.model;

import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.OptType;
import cn.fenrovex.agpflow.engine.entity.TaskDoneInfo;
import cn.fenrovex.agpflow.engine.entity.TaskInfo;
import cn.fenrovex.agpflow.engine.entity.TaskUserInfo;
import cn.fenrovex.agpflow.engine.entity.UpdateList;
import cn.fenrovex.agpflow.engine.mq.MQMessageTag;
import cn.fenrovex.agpflow.engine.mq.MQMessageType;

@MQMessageTag(type = MQMessageType.WFSaveInstanceState)
public class SaveInstanceStateData extends UpdateList {

	public SaveInstanceStateData() {

	}

	public SaveInstanceStateData(UpdateList update) {
		this.fillFromUpdateList(update);
	}

	/**
	 * Exact class match, so subclasses of these entities do not qualify.
	 */
	protected boolean checkClass(Class clazz) {
		return clazz.equals(InstanceInfo.class) || clazz.equals(TaskInfo.class) || 
			   clazz.equals(TaskUserInfo.class) ||
				clazz.equals(InstanceState.class) || 
				clazz.equals(TaskDoneInfo.class);
	}

	@Override
	protected boolean checkOpt(OptItem opt) {
		Object v = opt.firstParam();
		// Rejects Custom operations and null first parameters before checking the class. A
		// TaskUserInfo update passes, while a HistoryTaskInfo one fails.
		return !opt.getOpt().equals(OptType.Custom) &&
				v != null &&
				(checkClass(v.getClass()));
	}

}
