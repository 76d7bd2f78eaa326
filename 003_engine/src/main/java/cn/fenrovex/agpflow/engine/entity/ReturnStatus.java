/*
 * Lists the values of ReturnHistoryInfo.returnStatus, which starts at Processing.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 退回记录的状态：退回后等待返回时为 Processing，返回完成后为 Finish。
 */
public enum ReturnStatus implements EnumUtil.IEnumValue {
	Processing, Finish
}
