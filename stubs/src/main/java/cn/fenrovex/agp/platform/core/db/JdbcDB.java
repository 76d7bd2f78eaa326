// Stand-in for the maker's platform (cn.fenrovex.agp): IDB over Spring's JdbcTemplate and
// NamedParameterJdbcTemplate on one pooled DataSource. Statements join the thread's
// DataSourceTransactionScope when one is open.
package cn.fenrovex.agp.platform.core.db;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.LinkedCaseInsensitiveMap;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.sql.DataSource;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class JdbcDB implements IDB {
    /** Per class: column name (@Column(name), else the field name upper-cased) to field. */
    private static final Map<Class<?>, Map<String, Field>> COLUMNS = new ConcurrentHashMap<>();

    private final String name;
    private final DataSource dataSource;
    private final JdbcTemplate jdbc;
    private final NamedParameterJdbcTemplate named;

    JdbcDB(String name, DataSource dataSource) {
        this.name = name;
        this.dataSource = dataSource;
        this.jdbc = new JdbcTemplate(dataSource);
        this.named = new NamedParameterJdbcTemplate(jdbc);
    }

    @Override
    public String buildParamHolder(String name) {
        return ":" + name;
    }

    @Override
    public String buildParameterName(String name) {
        return name;
    }

    @Override
    public int executeUpdate(String sql, Map<String, Object> args) {
        return update(named, sql, args);
    }

    @Override
    public int executeUpdate(String sql, Map<String, Object> args, int timeoutSeconds) {
        JdbcTemplate template = new JdbcTemplate(dataSource);
        template.setQueryTimeout(timeoutSeconds);
        return update(new NamedParameterJdbcTemplate(template), sql, args);
    }

    private int update(NamedParameterJdbcTemplate template, String sql, Map<String, Object> args) {
        DataSourceTransactionScope.join(dataSource);
        return args == null ? template.getJdbcOperations().update(sql) : template.update(sql, args);
    }

    private <T> T query(String sql, Map<String, Object> args, ResultSetExtractor<T> extractor) {
        DataSourceTransactionScope.join(dataSource);
        return args == null ? jdbc.query(sql, extractor) : named.query(sql, args, extractor);
    }

    @Override
    public <T> List<T> select(String sql, Map<String, Object> args, Class<T> cls) {
        RowMapper<T> mapper = (rs, rowNum) -> toEntity(rs, cls);
        return query(sql, args, new RowMapperResultSetExtractor<>(mapper));
    }

    @Override
    public List<Object> selectObjs(String sql, Map<String, Object> args) {
        RowMapper<Object> mapper = (rs, rowNum) -> {
            int count = rs.getMetaData().getColumnCount();
            if (count == 1)
                return JdbcUtils.getResultSetValue(rs, 1);
            Object[] row = new Object[count];
            for (int i = 0; i < count; i++)
                row[i] = JdbcUtils.getResultSetValue(rs, i + 1);
            return row;
        };
        return query(sql, args, new RowMapperResultSetExtractor<>(mapper));
    }

    @Override
    public List<Map<String, Object>> selectMaps(String sql, Map<String, Object> args) {
        return query(sql, args, new RowMapperResultSetExtractor<>(new ColumnMapRowMapper()));
    }

    @Override
    public Map<String, Object> selectMapOne(String sql, Map<String, Object> args) {
        ResultSetExtractor<Map<String, Object>> first = rs -> rs.next() ? new ColumnMapRowMapper().mapRow(rs, 0) : null;
        return query(sql, args, first);
    }

    @Override
    public Object executeScalar(String sql, Map<String, Object> args) {
        ResultSetExtractor<Object> first = rs -> rs.next() ? JdbcUtils.getResultSetValue(rs, 1) : null;
        return query(sql, args, first);
    }

    @Override
    public Map<String, Object> executeProcedure(String name, Map<String, Object> in, Map<String, Integer> out) {
        List<Object> inValues = in == null ? Collections.emptyList() : new ArrayList<>(in.values());
        Map<String, Integer> outTypes = out == null ? Collections.emptyMap() : out;
        String call = "{call " + name + "(" + String.join(",", Collections.nCopies(inValues.size() + outTypes.size(), "?")) + ")}";
        DataSourceTransactionScope.join(dataSource);
        return jdbc.execute(call, (CallableStatement cs) -> {
            int index = 1;
            for (Object value : inValues)
                StatementCreatorUtils.setParameterValue(cs, index++, SqlTypeValue.TYPE_UNKNOWN, value);
            int firstOut = index;
            for (Integer type : outTypes.values())
                cs.registerOutParameter(index++, type);
            cs.execute();
            Map<String, Object> result = new LinkedHashMap<>();
            index = firstOut;
            for (String outName : outTypes.keySet())
                result.put(outName, cs.getObject(index++));
            return result;
        });
    }

    @Override
    public int insert(Object entity) {
        String table = entity instanceof PropertyEntity ? ((PropertyEntity) entity).get_TableName() : null;
        if (table == null || table.isEmpty()) {
            Table annotation = entity.getClass().getAnnotation(Table.class);
            if (annotation == null)
                throw new IllegalArgumentException("No table for " + entity.getClass().getName());
            table = annotation.name();
        }
        return insert(entity, table);
    }

    @Override
    public int insert(Object entity, String table) {
        Map<String, Field> columns = columns(entity.getClass());
        List<Object> values = new ArrayList<>();
        try {
            for (Field field : columns.values())
                values.add(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String sql = String.format("insert into %s (%s) values (%s)", table, String.join(",", columns.keySet()),
                String.join(",", Collections.nCopies(values.size(), "?")));
        DataSourceTransactionScope.join(dataSource);
        return jdbc.update(sql, values.toArray());
    }

    @Override
    public int delete(String table, Map<String, Object> where) {
        StringBuilder sql = new StringBuilder("delete from ").append(table);
        String join = " where ";
        for (String column : where.keySet()) {
            sql.append(join).append(column).append(" = ").append(buildParamHolder(column));
            join = " and ";
        }
        return executeUpdate(sql.toString(), where);
    }

    @Override
    public String getDBName() {
        return name;
    }

    /** The mapped fields of a class, subclass fields first; static and @Transient fields are skipped. */
    private static Map<String, Field> columns(Class<?> cls) {
        return COLUMNS.computeIfAbsent(cls, c -> {
            Map<String, Field> map = new LinkedCaseInsensitiveMap<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class))
                        continue;
                    Column column = f.getAnnotation(Column.class);
                    String key = column != null && !column.name().isEmpty() ? column.name() : f.getName().toUpperCase();
                    if (!map.containsKey(key)) {
                        f.setAccessible(true);
                        map.put(key, f);
                    }
                }
            }
            return Collections.unmodifiableMap(map);
        });
    }

    private static <T> T toEntity(ResultSet rs, Class<T> cls) throws java.sql.SQLException {
        Map<String, Field> columns = columns(cls);
        T entity;
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            Field field = columns.get(JdbcUtils.lookupColumnName(meta, i));
            if (field == null)
                continue;
            Object value = convert(JdbcUtils.getResultSetValue(rs, i), field.getType());
            if (value == null && field.getType().isPrimitive())
                continue;
            try {
                field.set(entity, value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Cannot set " + cls.getSimpleName() + "." + field.getName() + " from column "
                        + meta.getColumnLabel(i), e);
            }
        }
        return entity;
    }

    /** Converts a JDBC value to a field type: numbers, booleans as 0/1, dates, text. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null)
            return null;
        if (type == Date.class) {
            if (value instanceof Date)
                return new Date(((Date) value).getTime());
            if (value instanceof LocalDateTime)
                return new Date(java.sql.Timestamp.valueOf((LocalDateTime) value).getTime());
            if (value instanceof LocalDate)
                return new Date(java.sql.Date.valueOf((LocalDate) value).getTime());
        }
        if (type.isInstance(value))
            return value;
        if (type == String.class)
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Number)
                return ((Number) value).intValue() != 0;
            String text = value.toString().trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (value instanceof Boolean)
            value = (Boolean) value ? 1 : 0;
        if (value instanceof String)
            value = new BigDecimal(((String) value).trim());
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class)
                return n.intValue();
            if (type == Long.class || type == long.class)
                return n.longValue();
            if (type == Double.class || type == double.class)
                return n.doubleValue();
            if (type == Float.class || type == float.class)
                return n.floatValue();
            if (type == Short.class || type == short.class)
                return n.shortValue();
            if (type == BigDecimal.class)
                return new BigDecimal(n.toString());
        }
        return value;
    }
}
