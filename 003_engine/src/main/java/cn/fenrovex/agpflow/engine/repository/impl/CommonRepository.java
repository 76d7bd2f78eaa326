/*
 * Runs generic SQL against any table: evaluates a condition on one record, loads one record as
 * column maps, executes a multi-statement script, and calls stored procedures. Each single-record
 * query binds the key value through a parameter built from the key field name. Table names, field
 * names and criteria are put into the SQL text as they are given.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共基础方法的执行
 */
public class CommonRepository extends BaseRepository<Object> {
	public CommonRepository(IDB db) {
		super(db);
	}

	/**
	 * 实现对sql的“简单”表达式的执行
	 * 
	 * @param criteria
	 *         如 state==1
	 * @return
	 * @throws Exception
	 */
	public boolean evaluateSimpleSqlExpression(String tableName, String pkField, String recordId, String criteria)
			throws Exception {
		if (StringUtils.isEmpty(criteria))
			return false;

		// A criteria that starts with "case " is used as the selected expression, and its value
		// decides the result. Any other criteria becomes an extra WHERE clause, and the row's
		// presence yields 1.
		boolean isCaseWhen = criteria.toLowerCase().startsWith("case ");
		String sql;
		if (!isCaseWhen)
			sql = String.format("SELECT 1 FROM %s WHERE %s=%s and ( %s )", tableName, pkField,
					db.buildParamHolder(pkField), criteria);
		else
			sql = String.format("SELECT %s FROM %s WHERE %s=%s", criteria, tableName, pkField,
					db.buildParamHolder(pkField));

		Map<String, Object> pars = new HashMap<>();
		pars.put(db.buildParameterName(pkField), recordId);
		Object obj = db.executeScalar(sql, pars);
		// The scalar is turned into text with %s, so a null result becomes "null". An integer 1 or
		// the string "1" passes, while a value such as 1.0 does not.
		String s = String.format("%s", obj);
		return "1".equals(s);
	}

	public List<Map<String, Object>> getRecordData(String tableName, String pkField, String recordId) {
		String sql = String.format("SELECT * FROM %s WHERE %s=%s", tableName, pkField, db.buildParamHolder(pkField));
		Map<String, Object> pars = new HashMap<>();
		pars.put(db.buildParameterName(pkField), recordId);
		return db.selectMaps(sql, pars);
	}

	/**
	 * 默认使用分号为执行结束符，将一个块中的脚本语句逐一执行
	 * 
	 * @param sqlContent
	 * @throws Exception
	 */
	public void executeSqlBlock(String sqlContent) throws Exception {
		if (StringUtils.isBlank(sqlContent))
			return;

		// 包含;的正则，正则匹配忽略大小写匹配
		String pattern = ";\\s*$";
		// With MULTILINE, the $ matches at every line end. A script "a;\nb;" therefore splits into
		// "a" and "b", while a semicolon in the middle of a line is not a split point.
		Pattern reg = Pattern.compile(pattern, Pattern.MULTILINE | Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		String[] allSql = reg.split(sqlContent);
		for (String sql : allSql) {
			if (StringUtils.isBlank(sql))
				continue;
			// Each piece runs on its own with no parameters, and blank pieces are skipped.
			db.executeUpdate(sql, null);
		}
	}

	/**
	 * 执行存储过程
	 * 
	 * @param storageName
	 *         过程名称
	 * @param dicParam
	 *         执行参数，包括动态得到的输出参数
	 * @param outputParams
	 *         输出参数描述
	 * @return 输出结果
	 */
	public Map<String, Object> executeProcedure(String storageName, Map<String, Object> dicParam,
			Map<String, Integer> outputParams) throws Exception {
		return db.executeProcedure(storageName, dicParam, outputParams);
	}

}
