package cn.fenrovex.agpflow.engine.entity;

import java.util.HashMap;

/**
 * 业务记录数据：token（如 @@TITLE@@）到取值的映射。The id is the process definition the tokens were
 * read for.
 */
public class RecordData extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
