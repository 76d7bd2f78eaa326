/*
 * Holds a named string parameter; the setter normalises line endings.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.StringUtils;

/**
 * <p>
 * Title:函数参数项
 * </p>
 */
public class Argument extends PropertyEntity {
    private static final long serialVersionUID = 1L;

    public Argument() {
	
    }
	public Argument(String name, String value) {
    // This constructor assigns Value directly, so text passed here keeps its original line
    // endings.
    Name = name;
    Value = value;
    }
    public String Value;

	// 统一换行符为 \r\n
	public void setValue(String value) {

		String s = value;
		if (!StringUtils.isEmpty(s)) {
			// Collapsing CRLF first keeps the next step from turning it into CR CR LF, so
			// "a\r\nb\nc" becomes "a\r\nb\r\nc".
			s = s.replace("\r\n", "\n");
			s = s.replace("\n", "\r\n");
		}
		Value = s;
	}

    public String Name;

	public String getValue() {
		return Value;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
