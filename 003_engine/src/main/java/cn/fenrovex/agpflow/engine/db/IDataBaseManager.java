/*
 * Interface that gives an id and five IDB handles: default, config, attachment, help and history.
 * setAppId changes which databases they reach, using a project and parent project id.
 */
package cn.fenrovex.agpflow.engine.db;

import cn.fenrovex.agp.platform.core.db.IDB;

public interface IDataBaseManager {
	public String getId();

	/**
	 * 默认Db操作工具
	 */
	public IDB getDefaultDatabase();

	/**
	 * 配置库操作工具
	 */
	public IDB getConfigDatabase();

	/**
	 * 附件库操作工具
	 */
	public IDB getAttachDatabase();

	/**
	 * 帮助库通用数据辅助操作工具
	 */
	public IDB getHelpDatabase();

	/**
	 * 历史数据库操作工具
	 */
	public IDB getHistoryDatabase();

	/**
	 * 根据工程ID切换数据库
	 */
	public void setAppId(String appId, String parentAppId);
}
