/*
 * Holds one leaf condition of a condition tree: its name, description, code reference (CodeId,
 * CodeCode), display order and argument list. Its serialization hooks do nothing, because a leaf
 * has no children to split or merge. FindArgumentByName is the only method with logic.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.List;

public class ConditionInfo implements ICriteria {
	public String ConditionName;
	public String Description;
	public Integer CodeId;
	public String CodeCode;
	public Integer DisplayOrder;
	public List<Argument> Args;

	public ConditionInfo() {
	}

	@Override
	public void beforeSerialize() {
	}

	@Override
	public void afterDeserialize() {
	}

	/**
	 * Checks the name in two steps: null raises ArgumentNullException and "" raises AppException.
	 * It then returns the Args entry that CollectionUtil.findOne picks by exact, case-sensitive
	 * Name match. If nothing matches, it throws a plain Exception rather than AppException, so
	 * callers must handle the checked Exception.
	 */
	public Argument FindArgumentByName(String argumentName) throws Exception {
		if (argumentName == null) {
			throw new ArgumentNullException("argumentName");
		}
		if ("".equals(argumentName)) {
			throw new AppException("argumentName can not be empty.");
		}
		// Each entry is compared by calling equals on its own Name, so every Args entry needs a
		// non-null Name.
		Argument arg = (Argument) CollectionUtil.findOne(Args, t -> t.Name.equals(argumentName));
		if (arg == null) {
			throw new Exception(String.format("can not find argument [%s].", argumentName));
		}
		return arg;
	}

	public String getConditionName() {
		return ConditionName;
	}

	public String getDescription() {
		return Description;
	}

	public Integer getCodeId() {
		return CodeId;
	}

	public String getCodeCode() {
		return CodeCode;
	}

	@Override
	public Integer getDisplayOrder() {
		return DisplayOrder;
	}

	public List<Argument> getArgs() {
		return Args;
	}
	
	public void setConditionName(String ConditionName) {
		this.ConditionName = ConditionName;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public void setCodeId(Integer CodeId) {
		this.CodeId = CodeId;
	}

	public void setCodeCode(String CodeCode) {
		this.CodeCode = CodeCode;
	}

	@Override
	public void setDisplayOrder(Integer DisplayOrder) {
		this.DisplayOrder = DisplayOrder;
	}

	public void setArgs(List<Argument> Args) {
		this.Args = Args;
	}

}
