/*
 * Entity repository that turns entity metadata into SQL text and parameter maps and hands them to
 * IDB. Inserts and most reads pass straight through to IDB, while updates and deletes by key are
 * built here by updateColumns and deleteByKey from the reflected column map and the @Id column.
 * Table names come from tableOf, which prefers a PropertyEntity's own _TableName over the class
 * annotation. The column map is worked out once per class into a static cache that every
 * repository instance and thread shares.
 */
package cn.fenrovex.agpflow.engine.repository;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.encoder.EncoderFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.WorkflowException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 实体仓储基类：按实体元数据生成SQL，通过 IDB 执行。
 * Table: the object's _TableName when set, else @Table(name). Key: the @Id field. Columns: the
 * non-static, non-@Transient fields, named by @Column(name) or the field name upper-cased. Every
 * value goes in as a named parameter whose name is the column name.
 */
public class BaseRepository<T> implements Repository<T> {

	/**
	 * Entity class to (column name to field) map, filled by columns(); computeIfAbsent on a
	 * ConcurrentHashMap runs the reflection at most once per class, even under concurrent use.
	 */
	private static final Map<Class<?>, Map<String, Field>> COLUMNS = new ConcurrentHashMap<>();

	protected IDB db;

	public BaseRepository(IDB db) {
		this.db = db;
	}

	// region insert / update / delete

	@Override
	public int insert(T model) {
		// Inserts are left to IDB, which maps the entity itself; only update and delete by key
		// build their SQL in this class.
		return db.insert(model);
	}

	@Override
	public int insert(T model, String tableName) {
		return db.insert(model, tableName);
	}

	/**
	 * Each element goes to IDB on its own, so the list may mix entity types; the result is the sum
	 * of the per-row counts, and an exception stops the loop without undoing earlier inserts.
	 */
	public int insert(List list) {
		int count = 0;
		for (Object model : list)
			count += db.insert(model);
		return count;
	}

	@Override
	public int update(T model) {
		// tableOf(model) is used rather than the class annotation, so a PropertyEntity carrying
		// its own _TableName updates that table.
		return updateColumns(model, tableOf(model), null);
	}

	@Override
	public int update(T model, String tableName) {
		return updateColumns(model, tableName, null);
	}

	public int update(List list) {
		int count = 0;
		// Each element's runtime class supplies its own columns and key, so a mixed list works.
		for (Object model : list)
			count += updateColumns(model, tableOf(model), null);
		return count;
	}

	/** 按指定的域更新；fields 为空时更新全部列 **/
	public int update(List list, List<String> fields) {
		int count = 0;
		for (Object model : list)
			count += updateColumns(model, tableOf(model), fields);
		return count;
	}

	@Override
	public int updateFields(T model, List<String> fieldNames) {
		return updateColumns(model, tableOf(model), fieldNames);
	}

	/**
	 * update table set fields where conditions. The condition parameters are named wherePrefix +
	 * column, so a column may be both set and tested (e.g. a new and an old DATAVERSION). The
	 * statement times out after timeout seconds.
	 */
	public int update(String tableName, Map<String, Object> fields, Map<String, Object> where, String wherePrefix,
			int timeout) {
		// The prefix keeps set and condition parameters apart, e.g. fields {DATAVERSION: 3}, where
		// {DATAVERSION: 2}, prefix "OLD_" gives "update T set DATAVERSION = <DATAVERSION> where
		// DATAVERSION = <OLD_DATAVERSION>". An empty where map becomes "1=1", which updates every
		// row.
		String sql = String.format("update %s set %s where %s", tableName, buildUpdateFieldSql(fields),
				buildWhereFieldSql(where, wherePrefix));
		// Set values are bound under their column names as given, and condition values under
		// db.buildParameterName(wherePrefix + column).
		Map<String, Object> args = new HashMap<>(fields);
		for (Map.Entry<String, Object> en : where.entrySet())
			args.put(db.buildParameterName(wherePrefix + en.getKey()), en.getValue());
		return db.executeUpdate(sql, args, timeout);
	}

	public <T1> int update(Class<T1> modelClz, Map<String, Object> fields, Map<String, Object> where,
			String wherePrefix, int timeout) {
		// The table comes from the class's @Table; without one, tableOf throws WorkflowException
		// before any SQL runs.
		return update(tableOf(modelClz), fields, where, wherePrefix, timeout);
	}

	@Override
	public int delete(T model) {
		return deleteByKey(model);
	}

	public int delete(List list) {
		int count = 0;
		for (Object model : list)
			count += deleteByKey(model);
		return count;
	}

	@Override
	public <T1> int delete(Class<T1> modelClz, Object id) {
		// The key column is the first @Id field in column order; IDB turns this column-to-value
		// map into the delete condition.
		Map<String, Object> where = new HashMap<>();
		where.put(keyColumn(modelClz), id);
		return db.delete(tableOf(modelClz), where);
	}

	@Override
	public <T1> int delete(Class<T1> modelClz, Map<String, Object> arg) {
		return db.delete(tableOf(modelClz), arg);
	}

	@Override
	public int delete(String tableName, Map<String, Object> arg) {
		return db.delete(tableName, arg);
	}

	// endregion

	// region select

	@Override
	public <T1> T1 getById(Class<T1> modelClz, Object id) {
		return getById(modelClz, tableOf(modelClz), id);
	}

	@Override
	public <T1> T1 getById(Class<T1> model, String table, Object id) {
		String key = keyColumn(model);
		Map<String, Object> arg = new HashMap<>();
		arg.put(db.buildParameterName(key), id);
		// The key value is bound under db.buildParameterName(key), and the placeholder is built
		// from the same name; the first row or null is returned.
		String sql = String.format("select * from %s where %s = %s", table, key, db.buildParamHolder(key));
		return first(db.select(sql, arg, model));
	}

	@Override
	public <T1> List<T1> getAll(Class<T1> modelClz) {
		// No condition at all, so the whole table is read into entities.
		return db.select(String.format("select * from %s", tableOf(modelClz)), null, modelClz);
	}

	@Override
	public long countAll(Class<T> modelClz) {
		Object count = db.executeScalar(String.format("select count(*) from %s", tableOf(modelClz)), null);
		// The cast goes through Number so that whatever numeric type the driver returns for
		// count(*), such as Integer, Long or BigDecimal, converts.
		return ((Number) count).longValue();
	}

	public <T1> List<T1> executeSelectList(Class<T1> modelClz, Map<String, Object> arg) {
		return executeSelectList(modelClz, tableOf(modelClz), arg);
	}

	public <T1> List<T1> executeSelectList(Class<T1> modelClz, String tableName, Map<String, Object> arg) {
		return executeSelectList(modelClz, tableName, arg, null, null, false);
	}

	/** orderAsc: true 按id升序，false 按id降序 **/
	@Override
	public <T1> List<T1> executeSelectList(Class<T1> clazz, Map<String, Object> arg, boolean orderAsc) {
		String key = keyColumn(clazz);
		// Orders by the key column name, e.g. "ID desc".
		return executeSelectList(clazz, tableOf(clazz), arg, null, key + (orderAsc ? " asc" : " desc"), false);
	}

	@Override
	public <T1> List<T1> executeSelectList(Class<T1> modelClz, Map<String, Object> arg, List<String> fieldNames,
			String orderField, boolean isDistinct) {
		return executeSelectList(modelClz, tableOf(modelClz), arg, fieldNames, orderField, isDistinct);
	}

	/**
	 * select [distinct] fields (all when none) from table where conditions [order by orderField].
	 */
	public <T1> List<T1> executeSelectList(Class<T1> modelClz, String tableName, Map<String, Object> arg,
			List<String> fieldNames, String orderField, boolean isDistinct) {
		// arg is used twice: its keys become the column names in the where text, and the same map
		// is bound as the parameters, so each key must be a plain column name.
		String sql = buildSelectSql(tableName, arg, fieldNames, orderField, isDistinct);
		return db.select(sql, arg, modelClz);
	}

	/** 读取配置数据（流程、定义、节点等）：按条件取实体表中的全部匹配行 **/
	public <T1> List<T1> executeConfigSelectList(Class<T1> modelClz, Map<String, Object> arg) {
		return executeSelectList(modelClz, arg);
	}

	/** 按条件取第一条，没有时为 null **/
	public <T1> T1 executeSelect(Class<T1> modelClz, String tableName, Map<String, Object> arg) {
		// The query has no row limit, so every match is read before the first is taken; no match
		// gives null.
		return first(executeSelectList(modelClz, tableName, arg));
	}

	public <T1> T1 executeSelectSql(String sql, Map<String, Object> arg, Class<T1> modelClz) {
		return first(db.select(sql, arg, modelClz));
	}

	public <T1> List<T1> executeSelectSqlList(String sql, Map<String, Object> arg, Class<T1> modelClz) {
		return db.select(sql, arg, modelClz);
	}

	/** 执行查询SQL，行以 Map 返回 **/
	public List<Map<String, Object>> executeSelectMap(String sql, Map<String, Object> arg) {
		return db.selectMaps(sql, arg);
	}

	/** 按条件查询表中的 fields 列（为空时全部列），行以 Map 返回 **/
	public List<Map<String, Object>> executeSelectMap(String tableName, Map<String, Object> arg, List<String> fields,
			String orderField) {
		// Same rule as executeSelectList: each key of arg is both a column name and a parameter
		// name.
		return db.selectMaps(buildSelectSql(tableName, arg, fields, orderField, false), arg);
	}

	/** 每行一个元素：单列时为值，多列时为 Object[] **/
	public List executeSelectObjs(String sql, Map<String, Object> arg) {
		return db.selectObjs(sql, arg);
	}

	public Object executeScalar(String sql) {
		return db.executeScalar(sql, null);
	}

	public int executeNonQuerySql(String sql) {
		return db.executeUpdate(sql, null);
	}

	public int executeUpdate(String sql, Map<String, Object> arg) {
		return db.executeUpdate(sql, arg);
	}

	public boolean checkDbTableExist(String tableName) {
		// Both sides are upper-cased, so "Wf_Task" matches WF_TASK; there is no schema filter, so
		// a table of that name in any schema the view shows counts.
		String sql = String.format("select count(*) from INFORMATION_SCHEMA.TABLES where UPPER(TABLE_NAME) = %s",
				db.buildParamHolder("TABLENAME"));
		Map<String, Object> arg = new HashMap<>();
		arg.put(db.buildParameterName("TABLENAME"), tableName.toUpperCase());
		Object count = db.executeScalar(sql, arg);
		return ((Number) count).intValue() > 0;
	}

	// endregion

	// region sql helpers

	public String buildParamHolder(String name) {
		return db.buildParamHolder(name);
	}

	/** "COL1 = :COL1 and COL2 = :COL2"; "1=1" when there is no condition **/
	public String buildWhereFieldSql(Map<String, Object> arg) {
		// An empty prefix makes every placeholder name equal its column name.
		return buildWhereFieldSql(arg, "");
	}

	/** "COL1 = :COL1, COL2 = :COL2" **/
	public String buildUpdateFieldSql(Map<String, Object> fields) {
		List<String> items = new ArrayList<>();
		// Items follow the map's iteration order; updateColumns passes a LinkedHashMap, so the
		// entity's column order is kept.
		for (String column : fields.keySet())
			items.add(column + " = " + db.buildParamHolder(column));
		return String.join(", ", items);
	}

	/** in 列表的文本：数字原样，其余按字符串加引号 **/
	public String buildInSql(Object[] values) {
		List<String> items = new ArrayList<>();
		for (Object value : values)
			items.add(value instanceof Number ? value.toString() : "'" + safeSql(String.valueOf(value)) + "'");
		return String.join(",", items);
	}

	/** 转义SQL字符串常量中的单引号 **/
	public String safeSql(String value) {
		return EncoderFactory.createEncoder(EncoderFactory.EncoderType.Sql).Encode(value);
	}

	private String buildWhereFieldSql(Map<String, Object> arg, String paramPrefix) {
		// A null or empty map gives "1=1", so a select with no condition reads every row.
		if (arg == null || arg.isEmpty())
			return "1=1";
		List<String> items = new ArrayList<>();
		for (String column : arg.keySet())
			items.add(column + " = " + db.buildParamHolder(paramPrefix + column));
		return String.join(" and ", items);
	}

	private String buildSelectSql(String tableName, Map<String, Object> arg, List<String> fields, String orderField,
			boolean isDistinct) {
		String columns = fields == null || fields.isEmpty() ? "*" : String.join(", ", fields);
		String sql = String.format("select %s%s from %s where %s", isDistinct ? "distinct " : "", columns, tableName,
				buildWhereFieldSql(arg));
		// orderField is appended as written, so it may carry a direction; a blank value adds no
		// order clause.
		if (StringUtils.isNotBlank(orderField))
			sql += " order by " + orderField;
		return sql;
	}

	// endregion

	// region entity metadata

	/** update table set <columns> where key = :key; all non-key columns when fieldNames is empty **/
	private int updateColumns(Object model, String tableName, List<String> fieldNames) {
		Map<String, Field> columns = columns(model.getClass());
		String key = keyColumn(model.getClass());
		Map<String, Object> values = new LinkedHashMap<>();
		// With no field names every column except the key is set, including fields whose value is
		// null, which then overwrite the stored value.
		if (fieldNames == null || fieldNames.isEmpty()) {
			for (String column : columns.keySet())
				if (!column.equals(key))
					values.put(column, valueOf(columns.get(column), model));
		} else {
			for (String name : fieldNames) {
				// Each name resolves through findColumn; an unknown name throws WorkflowException
				// before any SQL runs.
				String column = findColumn(columns, name);
				values.put(column, valueOf(columns.get(column), model));
			}
		}
		String sql = String.format("update %s set %s where %s = %s", tableName, buildUpdateFieldSql(values), key,
				db.buildParamHolder(key));
		Map<String, Object> args = new HashMap<>(values);
		// Unlike the set values, which are bound by column name, the key value is bound under
		// db.buildParameterName(key). Example: fields id (@Id) and name give "update T set NAME =
		// <NAME> where ID = <ID>".
		args.put(db.buildParameterName(key), valueOf(columns.get(key), model));
		return db.executeUpdate(sql, args);
	}

	private int deleteByKey(Object model) {
		String key = keyColumn(model.getClass());
		Map<String, Object> where = new HashMap<>();
		where.put(key, valueOf(columns(model.getClass()).get(key), model));
		// The key value is read from the model by reflection, and the table follows the same
		// _TableName rule as update.
		return db.delete(tableOf(model), where);
	}

	private static String tableOf(Object model) {
		// A non-blank _TableName wins over the annotation, so one entity class can serve several
		// tables.
		if (model instanceof PropertyEntity && StringUtils.isNotBlank(((PropertyEntity) model).get_TableName()))
			return ((PropertyEntity) model).get_TableName();
		return tableOf(model.getClass());
	}

	private static String tableOf(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		if (table == null)
			throw new WorkflowException("实体未指定表名：" + clazz.getName());
		return table.name();
	}

	/** The mapped fields by column name, subclass fields first; worked out once per class. */
	private static Map<String, Field> columns(Class<?> clazz) {
		return COLUMNS.computeIfAbsent(clazz, k -> {
			Map<String, Field> columns = new LinkedHashMap<>();
			// Walks from the class up to, but not including, Object; putIfAbsent lets a subclass
			// field shadow a superclass field that maps to the same column.
			for (Class<?> c = k; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class))
						continue;
					Column column = f.getAnnotation(Column.class);
					// Without a named @Column the field name is only upper-cased, e.g. taskId
					// becomes TASKID, not TASK_ID.
					String name = column != null && !column.name().isEmpty() ? column.name() : f.getName().toUpperCase();
					// Done once here so that valueOf can read private fields.
					f.setAccessible(true);
					columns.putIfAbsent(name, f);
				}
			}
			return columns;
		});
	}

	private static String keyColumn(Class<?> clazz) {
		// Only the first @Id field in column order (subclass fields first) is used; a class
		// without one throws WorkflowException.
		for (Map.Entry<String, Field> en : columns(clazz).entrySet())
			if (en.getValue().isAnnotationPresent(Id.class))
				return en.getKey();
		throw new WorkflowException("实体未指定主键：" + clazz.getName());
	}

	/** The column named by a column or field name, ignoring case. */
	private static String findColumn(Map<String, Field> columns, String name) {
		for (Map.Entry<String, Field> en : columns.entrySet())
			if (en.getKey().equalsIgnoreCase(name) || en.getValue().getName().equalsIgnoreCase(name))
				return en.getKey();
		throw new WorkflowException("实体没有字段：" + name);
	}

	private static Object valueOf(Field field, Object model) {
		try {
			return field.get(model);
		} catch (IllegalAccessException e) {
			// Wrapped as WorkflowException so callers need not handle the checked reflection
			// exception.
			throw new WorkflowException(e);
		}
	}

	private static <T1> T1 first(List<T1> list) {
		// A null or empty list gives null.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	// endregion
}
