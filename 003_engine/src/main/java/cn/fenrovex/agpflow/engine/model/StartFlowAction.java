/*
 * How a flow is started: save the instance only, or save and submit; valueOf passes SaveStart to
 * EnumUtil as the default.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum StartFlowAction implements EnumUtil.IEnumValue {
	SaveStart,// "保存实例";
	SaveStartSubmit;// "保存实例并提交";

	public static StartFlowAction valueOf(Integer i) {
		return EnumUtil.valueOf(values(), i, SaveStart);
	}
}
