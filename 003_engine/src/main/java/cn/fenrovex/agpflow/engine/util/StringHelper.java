/*
 * Three string checks, each returning false for blank input. isSelectSql checks for a leading
 * "select" in any case, isVar checks for a whole "@@word@@" token, and isMobliePhoneNumber checks
 * for 11 digits starting with 1.
 */
package cn.fenrovex.agpflow.engine.util;

import cn.fenrovex.agp.platform.utils.StringUtils;

public class StringHelper {

	public static boolean isSelectSql(String str) {
		if(StringUtils.isBlank(str)) {
			return false;
		}
		return str.trim().toLowerCase().startsWith("select");
	}
	
	public static boolean isVar(String str) {
		if(StringUtils.isBlank(str)) {
			return false;
		}
		return str.matches("^@@[\\d_\\w]+@@$");
	}

	public static boolean isMobliePhoneNumber(String str) {
		if (StringUtils.isBlank(str)) {
			return false;
		}
		
		return str.matches("^1[0-9]{10}$");
	}
}
