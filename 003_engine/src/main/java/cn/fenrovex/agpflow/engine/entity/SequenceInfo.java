/*
 * Holds one row of the SYS_WFSEQUENCE table as a persistable entity: a sequence's id, code, name,
 * current value, step, format, description, data and data version. The public fields carry the
 * values, the getters and setters read and write those same fields, and the upper-case string
 * constants give the matching column names. An instance is either built empty and filled field by
 * field, or copied from a ConfigSequenceInfo, which fills every field except SequenceData and
 * DataVersion.
 */
package cn.fenrovex.agpflow.engine.entity;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import javax.persistence.Id;
import javax.persistence.Table;

/** 业务流水号 */
@Table(name = "SYS_WFSEQUENCE")
public class SequenceInfo extends PropertyEntity {

	private static final long serialVersionUID = 1L;

	/** 编号; 主键 PK; */
	@Id
	public String SequenceId;

	/** 序列代码 */
	public String SequenceCode;

	/** 序列名称 */
	public String SequenceName;

	/** 当前值 */
	public Integer SequenceValue = 0;

	/** 步进值 */
	public Integer Step = 0;

	/** 格式 */
	public String Format;

	/** 备注 */
	public String Description;

	/** 序列数据 */
	public String SequenceData;

	/** 数据版本 */
	public String DataVersion;

	/** 数据库表名 */
	public static final String DbTableName = "SYS_WFSEQUENCE";

	/** 资源实体Id */
	public static final String DbResId = "SYS_WFSequence";

	/** 编号; 主键 PK */
	public static final String _SequenceId = "SEQUENCEID";

	/** 序列代码 */
	public static final String _SequenceCode = "SEQUENCECODE";

	/** 序列名称 */
	public static final String _SequenceName = "SEQUENCENAME";

	/** 当前值 */
	public static final String _SequenceValue = "SEQUENCEVALUE";

	/** 步进值 */
	public static final String _Step = "STEP";

	/** 格式 */
	public static final String _Format = "FORMAT";

	/** 备注 */
	public static final String _Description = "DESCRIPTION";

	/** 序列数据 */
	public static final String _SequenceData = "SEQUENCEDATA";

	/** 数据版本 */
	public static final String _DataVersion = "DATAVERSION";

	/**
	 * Leaves every String field null; SequenceValue and Step start at 0 from their initializers.
	 */
	public SequenceInfo() {
	}

	/**
	 * Copies seven values from the config object. SequenceData and DataVersion stay null, and the
	 * 0 defaults of SequenceValue and Step are replaced by whatever the config returns.
	 */
	public SequenceInfo(ConfigSequenceInfo configSequence) {
		this.SequenceId = configSequence.getSequenceId();
		this.SequenceCode = configSequence.getSequenceCode();
		this.SequenceName = configSequence.getSequenceName();
		this.SequenceValue = configSequence.getSequenceValue();
		this.Step = configSequence.getStep();
		this.Format = configSequence.getFormat();
		this.Description = configSequence.getDescription();
	}



	/**
	 * The getters return the public fields themselves, so code that reads a field directly and
	 * code that calls its getter see the same value.
	 */
	public String getSequenceId() {
		return this.SequenceId;
	}

	public String getSequenceCode() {
		return this.SequenceCode;
	}

	public String getSequenceName() {
		return this.SequenceName;
	}

	public Integer getSequenceValue() {
		return this.SequenceValue;
	}

	public Integer getStep() {
		return this.Step;
	}

	public String getFormat() {
		return this.Format;
	}

	public String getDescription() {
		return this.Description;
	}

	public String getSequenceData() {
		return this.SequenceData;
	}

	public String getDataVersion() {
		return this.DataVersion;
	}



	/**
	 * Each setter assigns its field with no check, so null can be stored, SequenceValue and Step
	 * included.
	 */
	public void setSequenceId(String SequenceId)
	{
		this.SequenceId = SequenceId;
	}

	public void setSequenceCode(String SequenceCode)
	{
		this.SequenceCode = SequenceCode;
	}

	public void setSequenceName(String SequenceName)
	{
		this.SequenceName = SequenceName;
	}

	public void setSequenceValue(Integer SequenceValue)
	{
		this.SequenceValue = SequenceValue;
	}

	public void setStep(Integer Step)
	{
		this.Step = Step;
	}

	public void setFormat(String Format)
	{
		this.Format = Format;
	}

	public void setDescription(String Description)
	{
		this.Description = Description;
	}

	public void setSequenceData(String SequenceData)
	{
		this.SequenceData = SequenceData;
	}

	public void setDataVersion(String DataVersion)
	{
		this.DataVersion = DataVersion;
	}

}
