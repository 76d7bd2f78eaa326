/*
 * Names one code entry by id and code text with its argument list, and looks arguments up by name,
 * throwing an exception rather than returning null.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ArgumentNullException;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.List;

/**
 * <p>
 * Title:编码实例项
 * </p>
 */
public class CodeInstance {

    public CodeInstance() {

    }

    public CodeInstance(String codeCode, List<Argument> args) {
	// The two-argument form fixes the id at 0; the no-argument constructor leaves CodeId, CodeCode
	// and Args null.
	this(codeCode, args, 0);
    }

    public CodeInstance(String codeCode, List<Argument> args, int codeId) {
	CodeId = codeId;
	CodeCode = codeCode;
	Args = args;
    }

    public Integer CodeId;
    public String CodeCode;
    public List<Argument> Args;

    /**
     * 根据参数名查找参数
     * 
     * @param argumentName
     * @return
     */
    public Argument findArgumentByName(String argumentName) {
        if (StringUtils.isEmpty(argumentName)) {
	    throw new ArgumentNullException("argumentName");
	}
	// Matching uses String.equals, so it is case-sensitive: looking up "Name" will not find an
	// argument named "name".
	Argument arg = (Argument) CollectionUtil.findOne(Args, t -> t.Name.equals(argumentName));
	if (arg == null) {
	    // A missing argument raises AppException naming it, so callers get either a non-null
	    // result or an exception.
	    throw new AppException(String.format("can not find argument [%s].", argumentName));
	}
	return arg;
    }

	public Integer getCodeId() {
		return CodeId;
	}

	public String getCodeCode() {
		return CodeCode;
	}

	public List<Argument> getArgs() {
		return Args;
	}

	public void setCodeId(Integer codeId) {
		CodeId = codeId;
	}

	public void setCodeCode(String codeCode) {
		CodeCode = codeCode;
	}

	public void setArgs(List<Argument> args) {
		Args = args;
	}

}
