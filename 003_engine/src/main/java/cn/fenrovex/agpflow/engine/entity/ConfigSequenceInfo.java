package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 流水号配置表。 用于支持流水号、单据号的规则化配置管理。
 * 
 * 命名规则： 一般的默认规则为 A-B-C，标准情形如下 <br>
 * 1）A：当前年度的全称，如2011、2012等等 <br>
 * 2）B：所有部门、类型、序列必须使用的内容，从系统参数设置中取。
 * 例如可以为组织代码、系列代码等等，由公司在流水号部分统一约定好，编码时输入 <br>
 * 3）C：流水号，随规则自动生成。需要包括4个0，例如0001，0002之分。
 * （可能需要支持不同步长的直接增长）
 * 
 * 规则实现方式： <br>
 * 1）本表中的码表数据，以应用系统为准（每个系统单独管理此表） <br>
 * 2）规则需要提供JAVA可运行的功能，在配置期间校验 <br>
 * 3）提供加载系统参数的接口，用于获取B
 * 
 * 每个流水号只能支持一个有效的规则。
 * 
 * 例如对请假流水号（SEQUENCECODE = LEAVECODE），规则为A-B-C，内容应该填为 <br>
 * FORMAT = yyyy-[PARAM1]-xxxx[SEQUENCEVALUE], <br>
 * SEQUENCENAME = 2011-HR-0001 <br>
 * 那么当流水号取下一个值并且写入数据库的表记录后，本表SEQUENCEVALUE域的值会自增量，下次生成的流水号
 * 即为2011-HR-0002，自动填写这些外层固定内容 <br>
 */
@Table(name = ConfigSequenceInfo.DbTableName)
public class ConfigSequenceInfo extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * id uuid
	 */
	@Id
	@Column(name=ConfigSequenceInfo._SequenceId )
	private String sequenceId;
	/**
	 * 规则代码
	 */
	@Column(name=ConfigSequenceInfo._SequenceCode )
	private String sequenceCode;
	/**
	 * 规则名称
	 */
	@Column(name=ConfigSequenceInfo._SequenceName )
	private String sequenceName;

	/**
	 * 流水号跟踪步长。 由于某些流水号可能需要支持分段取号的要求，所以在这里需要设置步长，默认值为0
	 */
	@Column(name=ConfigSequenceInfo._Step )
	private Integer step=0;

	/**
	 * 流水号当前已经到达的数值。 初始值应该为0，获取到的取流水号规则的C部需要根据这个值分析
	 */
	@Column(name=ConfigSequenceInfo._SequenceValue )
	private Integer sequenceValue=0;
	/**
	 * 流水号规范。 规约例如：yyyy-[PARAM1]-[PARAM2]-xxxx[SEQUENCEVALUE] PARAM1、PARAM2 历史使用，
	 * 是为了之前在WFDefinition进行规则编辑（不规范）所使用的。
	 */
	@Column(name=ConfigSequenceInfo._Format )
	private String format;
	/**
	 * 描述
	 */
	@Column(name=ConfigSequenceInfo._Description )
	private String description;

	/**
	 * 系统标识。 应用系统标识，即 应用下面的某一个节点
	 */
	@Column(name=ConfigSequenceInfo._AppId )
	private String appId;

	public static final String DbTableName = "SYS_WFCONFIGSEQUENCE";
	public static final String DbResId = "SYS_WFConfigSequence";

	public static final String _SequenceId = "SEQUENCEID";
	public static final String _SequenceCode = "SEQUENCECODE";
	public static final String _SequenceName = "SEQUENCENAME";
	public static final String _SequenceValue = "SEQUENCEVALUE";
	public static final String _Step = "STEP";
	public static final String _Format = "FORMAT";

	public static final String _Description = "DESCRIPTION";
	public static final String _AppId = "APPID";
	
	/**
	 * @return 流水号规范ID。
	 */
	public String getSequenceId() {
		return sequenceId;
	}
	/**
	 * @return 流水号规范代码
	 */
	public String getSequenceCode() {
		// Per the class description each sequence code has only one valid rule. The primary key is
		// sequenceId, not this code.
		return sequenceCode;
	}
	/**
	 * @return 规则名称
	 */
	public String getSequenceName() {
		return sequenceName;
	}
	/**
	 * @return 流水号跟踪步长。 由于某些流水号可能需要支持分段取号的要求，所以在这里需要设置步长，默认值为0
	 */
	public Integer getStep() {
		// A new instance holds 0. Because the field is an Integer, the setter can still store
		// null.
		return step;
	}
	/**
	 * @return 流水号当前已经到达的数值。 初始值应该为0，获取到的取流水号规则的C部需要根据这个值分析
	 */
	public Integer getSequenceValue() {
		// The counter starts at 0. With FORMAT yyyy-[PARAM1]-xxxx[SEQUENCEVALUE], PARAM1 of HR,
		// year 2011 and a value of 1, the number reads 2011-HR-0001; the next one after the
		// increment reads 2011-HR-0002.
		return sequenceValue;
	}
	/**
	 * @return 流水号规范。 规约例如：yyyy-[PARAM1]-[PARAM2]-xxxx[SEQUENCEVALUE]
	 *         PARAM1、PARAM2 历史使用， 是为了之前在WFDefinition进行规则编辑（不规范）所使用的。
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @return 描述
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return 应用ID
	 */
	public String getAppId() {
		// Per the class description each application keeps its own rows, so the same sequence code
		// can appear under different appId values.
		return appId;
	}

	///setter/////
	/**
	 * @param sequenceId 流水号规范ID。
	 */
	public void setSequenceId(String sequenceId) {
		this.sequenceId = sequenceId;
	}
	/**
	 * @param sequenceCode 流水号规范代码
	 */
	public void setSequenceCode(String sequenceCode) {
		this.sequenceCode = sequenceCode;
	}
	/**
	 * @param sequenceName 规则名称
	 */
	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}
	/**
	 * @param step 流水号跟踪步长。 由于某些流水号可能需要支持分段取号的要求，所以在这里需要设置步长，默认值为0
	 */
	public void setStep(Integer step) {
		this.step = step;
	}
	/**
	 * @param sequenceValue 流水号当前已经到达的数值。 初始值应该为0，获取到的取流水号规则的C部需要根据这个值分析
	 */
	public void setSequenceValue(Integer sequenceValue) {
		this.sequenceValue = sequenceValue;
	}
	/**
	 * @param format 流水号规范。 规约例如：yyyy-[PARAM1]-[PARAM2]-xxxx[SEQUENCEVALUE]
	 *         PARAM1、PARAM2 历史使用， 是为了之前在WFDefinition进行规则编辑（不规范）所使用的。
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * @param description 描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param appId 应用ID
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

}
