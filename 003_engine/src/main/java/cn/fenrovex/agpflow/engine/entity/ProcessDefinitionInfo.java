/*
 * Maps a row of SYS_WFPROCESSDEFINITION onto a PropertyEntity bean holding a process definition's
 * XML, version and deployment fields, plus two non-persisted links to a ProcessInfo and a parsed
 * ProcessDefinition. setDefinitionXml drops the cached ProcessDefinition whenever the XML changes.
 * deploy builds a separate, deployed copy with a fresh id instead of changing this object. Static
 * constants hold the upper-case column names.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.entity.process.ProcessDefinition;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Table(name = "SYS_WFPROCESSDEFINITION")
public class ProcessDefinitionInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;

	@Id
	private String processDefinitionId;
	private String processId;
	private String designerXml;
	private String definitionXml;
	private String description;
	/**
	 * The numeric version fields start at 0 and isDeployed at false. A freshly built instance
	 * therefore never reads null for them unless a setter passes null.
	 */
	private Integer engineVersion = 0;
	private Boolean isDeployed = false;
	private String versionName;
	private Integer versionNumber = 0;
	private String deployedBy;
	private Date deployedDate;
	private String deployedNote;
	private Integer innerVersion = 0;
	private String createdBy;
	private String appId;

	/**
	 * Marked transient, so it is not stored in a column; it lives only on the in-memory object and
	 * is set through setProcessInfo.
	 */
	@Transient
	private ProcessInfo processInfo;

	/**
	 * Parsed form of definitionXml, kept beside it. setDefinitionXml resets it to null, while
	 * setDefinition assigns it without touching the XML, so keeping the two in step is up to the
	 * caller.
	 */
	@Transient
	private ProcessDefinition definition;

	public static final String _ProcessDefinitionId = "PROCESSDEFINITIONID";
	public static final String _ProcessId = "PROCESSID";
	public static final String _DesignerXml = "DESIGNERXML";
	public static final String _DefinitionXml = "DEFINITIONXML";
	public static final String _Description = "DESCRIPTION";
	public static final String _EngineVersion = "ENGINEVERSION";
	public static final String _IsDeployed = "ISDEPLOYED";
	public static final String _VersionName = "VERSIONNAME";
	public static final String _VersionNumber = "VERSIONNUMBER";
	public static final String _DeployedBy = "DEPLOYEDBY";
	public static final String _DeployedDate = "DEPLOYEDDATE";
	public static final String _DeployedNote = "DEPLOYEDNOTE";
	public static final String _InnerVersion = "INNERVERSION";
	public static final String _CreatedBy = "CREATEDBY";
	public static final String _AppId = "APPID";

	/**
	 * Clearing definition here stops a ProcessDefinition built from the old XML from being
	 * returned alongside new XML. After this call, getDefinition returns null until setDefinition
	 * supplies a new one.
	 */
	public void setDefinitionXml(String definitionXml) {
		this.definitionXml = definitionXml;
		this.definition = null;
	}

	public ProcessDefinitionInfo() {

	}

	/**
	 * Returns a new instance, leaves this one unchanged and saves nothing. The copy gets a new
	 * UUID as its id, isDeployed true, the given version name, deployer and note, deployedDate
	 * from GeneralUtil.Now, and createdBy equal to deployedBy. processId, designerXml,
	 * description, engineVersion, innerVersion and appId are copied. definitionXml, processInfo
	 * and definition stay null, and versionNumber stays 0.
	 */
	public ProcessDefinitionInfo deploy(String versionName, String deployedBy, String deployedNote) {
		ProcessDefinitionInfo newDefinition = new ProcessDefinitionInfo();
		newDefinition.processDefinitionId = GeneralUtil.UUID();
		newDefinition.processId = this.processId;
		newDefinition.designerXml = this.designerXml;
		newDefinition.description = this.description;
		newDefinition.engineVersion = this.engineVersion;
		newDefinition.isDeployed = true;
		newDefinition.versionName = versionName;
		newDefinition.innerVersion = this.innerVersion;
		newDefinition.deployedBy = deployedBy;
		newDefinition.deployedNote = deployedNote;
		newDefinition.deployedDate = GeneralUtil.Now();
		newDefinition.createdBy = deployedBy;
		newDefinition.appId = this.appId;
		return newDefinition;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getProcessId() {
		return processId;
	}

	public String getDesignerXml() {
		return designerXml;
	}

	public String getDefinitionXml() {
		return definitionXml;
	}

	public String getDescription() {
		return description;
	}

	public Integer getEngineVersion() {
		return engineVersion;
	}

	public Boolean getIsDeployed() {
		return isDeployed;
	}

	public String getVersionName() {
		return versionName;
	}

	public Integer getVersionNumber() {
		return versionNumber;
	}

	public String getDeployedBy() {
		return deployedBy;
	}

	public Date getDeployedDate() {
		return deployedDate;
	}

	public String getDeployedNote() {
		return deployedNote;
	}

	public Integer getInnerVersion() {
		return innerVersion;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getAppId() {
		return appId;
	}

	public ProcessInfo getProcessInfo() {
		return processInfo;
	}

	/**
	 * Returns the cached object only and does not parse definitionXml. It is null unless
	 * setDefinition was called after the last setDefinitionXml.
	 */
	public ProcessDefinition getDefinition() {
		return definition;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void setDesignerXml(String designerXml) {
		this.designerXml = designerXml;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEngineVersion(Integer engineVersion) {
		this.engineVersion = engineVersion;
	}

	public void setIsDeployed(Boolean isDeployed) {
		this.isDeployed = isDeployed;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionNumber(Integer versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setDeployedBy(String deployedBy) {
		this.deployedBy = deployedBy;
	}

	public void setDeployedDate(Date deployedDate) {
		this.deployedDate = deployedDate;
	}

	public void setDeployedNote(String deployedNote) {
		this.deployedNote = deployedNote;
	}

	public void setInnerVersion(Integer innerVersion) {
		this.innerVersion = innerVersion;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setProcessInfo(ProcessInfo processInfo) {
		this.processInfo = processInfo;
	}

	public void setDefinition(ProcessDefinition definition) {
		this.definition = definition;
	}

	
}
