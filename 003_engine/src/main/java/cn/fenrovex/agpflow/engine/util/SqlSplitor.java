/*
 * Splits a SQL script into statements by replacing carriage returns and newlines with spaces and
 * then cutting at every ';'. Blank pieces are dropped, and a LinkedHashSet removes exact
 * duplicates while keeping first-seen order. Null or empty input returns null.
 */
package cn.fenrovex.agpflow.engine.util;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class SqlSplitor {

	public static String[] splitSql(String sqlContent) {
		if(StringUtils.isEmpty(sqlContent)) {
			return null;
		}
		sqlContent = sqlContent.replaceAll("\r", " ");
		sqlContent = sqlContent.replaceAll("\n", " ");
		String pattern = ";";
		String[] allSql = sqlContent.split(pattern);
		Set<String> sqls = new LinkedHashSet<>();
		for(String sql : allSql) {
			if(StringUtils.isBlank(sql)) {
				continue;
			}
			sqls.add(sql);
		}
		allSql = new String[sqls.size()];
		allSql = sqls.toArray(allSql);
		return allSql;
	}
}
