package cn.fenrovex.agpflow.engine.repository;

import java.util.List;
import java.util.Map;

/**
 * 实体仓储基类，实现CRUD，定义GetById，GetAll
 * 分页处理，在print session设计中加入时处理 所以流程引擎采用全量数据
 */
public interface Repository<T> {

	/** 插入 **/
	int insert(T model) throws Exception;

	/** 插入数据,根据model对应的实体,插入到表名为tableName的表 **/
	int insert(T model, String tableName) throws Exception;

	/** 更新实体数据，根据ID **/
	int update(T model) throws Exception;

	/** 更新实体数据,根据model对应的实体,更新表名为tableName的表 **/
	int update(T model, String tableName) throws Exception;

	/** 删除数据 **/
	int delete(T model) throws Exception;

	/** 按id删除实体 **/
	<T1> int delete(Class<T1> modelClz, Object id) throws Exception;

	/** 按条件删除实体 **/
	<T1> int delete(Class<T1> modelClz, Map<String, Object> arg) throws Exception;

	/** 按条件删除tableName表中的数据 **/
	int delete(String tableName, Map<String, Object> arg) throws Exception;

	/** 根据id获取实体数据 **/
	<T1> T1 getById(Class<T1> modelClz, Object id) throws Exception;

	<T1> List<T1> getAll(Class<T1> modelClz) throws Exception;

	/** 获取总记录 **/
	long countAll(Class<T> modelClz) throws Exception;

	/**
	 * 按一定文档获取集合
	 * 区别于上方法只用于定制临时用，
	 * 自动实现简单条件数据集合获取，
	 * 如需特殊条件需要定制sql或方案
	 * @param orderAsc
	 * 是否按id升序
	 * @return
	 */
	<T1> List<T1> executeSelectList(Class<T1> clazz, Map<String, Object> arg, boolean orderAsc) throws Exception;

	<T1> List<T1> executeSelectList(Class<T1> modelClz, Map<String, Object> arg, List<String> fieldNames,
			String orderField, boolean isDistinct)
			throws Exception;

	/**
	 * 根据id获取实体数据
	 * @param table
	 * @param id
	 * @return
	 */
	<T1> T1 getById(Class<T1> model, String table, Object id);

	/**
	 * 对指定的域进行跟新，这里不考虑并发（使用这个必须跟心要小心）
	 * @param model
	 * @param fieldNames
	 * @return
	 * @throws Exception
	 */
	int updateFields(T model, List<String> fieldNames) throws Exception;
}
