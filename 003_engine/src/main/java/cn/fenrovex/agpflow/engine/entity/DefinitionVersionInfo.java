/*
 * Persistent record of the latest definition version of a process, one row per process rather than
 * per node. ProcessDefinitionId is the key, ProcessId names the process, and InnerVersion counts
 * internal revisions.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流程定义表， 不是按照单个节点为单位存储流程定义而是按照每个流程进行存储
 */
@Table(name=DefinitionVersionInfo.DbTableName)
public class DefinitionVersionInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * 当前流程最新的流程定义ID 流程实例记录最近一次的流程定义ID，如果流程再次修改，则会提升版本号和加大版本号
	 */
	@Id
	@Column(name=DefinitionVersionInfo._ProcessDefinitionId )
	public String ProcessDefinitionId;
	/**
	 * 流程ID
	 */
	@Column(name=DefinitionVersionInfo._ProcessId )
	public String ProcessId;

	/**
	 * 流程内部修改版本ID。
	 */
	@Column(name=DefinitionVersionInfo._InnerVersion )
	public Integer InnerVersion;

	public static final String DbTableName = "SYS_WFDEFINITIONVERSION";

	public static final String DbResId = "SYS_WFDefinitionVersion";

	public static final String _ProcessDefinitionId = "PROCESSDEFINITIONID";
	public static final String _ProcessId = "PROCESSID";
	public static final String _InnerVersion = "INNERVERSION";

	/**
	 * @return 当前流程最新的定义ID
	 */
	public String getProcessDefinitionId() {
		// The fields are public as well as exposed through these accessors, so code may read or
		// write them either way with the same effect.
		return ProcessDefinitionId;
	}

	/**
	 * @return 流程ID
	 */
	public String getProcessId() {
		return ProcessId;
	}

	/**
	 * @return 流程内部修改版本ID。
	 */
	public Integer getInnerVersion() {
		// InnerVersion is an Integer and stays null until set, not 0.
		return InnerVersion;
	}

	/**
	 * @param ProcessDefinitionId 当前流程最新的定义ID
	 */
	public void setProcessDefinitionId(String ProcessDefinitionId) {
		this.ProcessDefinitionId = ProcessDefinitionId;
	}

	/**
	 * @param ProcessId 流程ID
	 */
	public void setProcessId(String ProcessId) {
		this.ProcessId = ProcessId;
	}

	/**
	 * @param InnerVersion 流程内部修改版本ID。
	 */
	public void setInnerVersion(Integer InnerVersion) {
		this.InnerVersion = InnerVersion;
	}
}
