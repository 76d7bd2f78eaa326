/*
 * Property entity describing one review option: a numeric id, a code, a display name and a display
 * order, each exposed through a plain getter and setter. Nothing is validated or derived, so
 * values are returned exactly as they were set.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

/**
 * 审批项
 */
public class ReviewOptionItem extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * 主键id
	 */
	private int optionId;
	/**
	 * 编码
	 */
	private String optionCode;
	/**
	 * 名称
	 */
	private String optionName;
	/**
	 * 显示排序
	 */
	private int displayOrder;

	public int getOptionId() {
		return optionId;
	}

	public void setOptionId(int value) {
		optionId = value;
	}

	public String getOptionCode() {
		return optionCode;
	}

	public void setOptionCode(String value) {
		optionCode = value;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String value) {
		optionName = value;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int value) {
		displayOrder = value;
	}

}
