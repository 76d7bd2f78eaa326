/*
 * Pairs an attachment's id with its name; both public fields can be set directly or through the
 * setters.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

/**
 * 消息附件：附件Id 与名称。
 */
public class Attachment extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	public String Id;

	public String Name;

	public void setId(String id) {
		Id = id;
	}

	public void setName(String name) {
		Name = name;
	}
}
