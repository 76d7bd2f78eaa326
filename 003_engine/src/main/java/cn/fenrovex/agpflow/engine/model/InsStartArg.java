/*
 * Property entity used as the argument for starting a process instance; it declares no fields of
 * its own.
 */
package cn.fenrovex.agpflow.engine.model;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

/** 流程实例启动实体 */
public class InsStartArg extends PropertyEntity
{

	private static final long serialVersionUID = 1L;

}
