/*
 * Pairs one activity a task can be returned to with its return groups; ReturnToActivityUsers reads
 * both fields when it builds its result.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agpflow.engine.entity.process.Activity;

import java.util.ArrayList;
import java.util.List;

public class ReturnToActivityUserItem extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	public Activity Activity;

	public List<ReturnDynamicGroup> DynamicGroups = new ArrayList<>();
}
