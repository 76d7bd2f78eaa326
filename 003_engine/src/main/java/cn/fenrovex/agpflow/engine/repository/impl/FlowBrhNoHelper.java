/*
 * Builds SQL fragments that limit workflow rows to the current branch, and strips branch suffixes
 * from ids. Every fragment starts with " and", so it can be appended to an existing WHERE clause.
 * An alias, when present, prefixes the BRHNO and key column references.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.utils.StringUtils;

/**
 * 用于处理流程机构相关的只能
 */
public class FlowBrhNoHelper {
	/**
	 * 过滤综述：<br/>
	 * 1、当前机构查询BRHNO = ":BRHNO"
	 * 2、当前机构缺省查询BRHNO不存在 <br/>
	 * 
	 * 参数：
	 * 1：机构编号占位符
	 * 2: 数据编号字段名
	 * 3：数据所属分业表名字符串常量
	 * 4：表的别名前缀
	 */
	public static final String BaseFilter = " and (%4$sBRHNO=%1$s or (ISNULL(%4$sBRHNO,'')='' and not exists(select 1 from SysBrhDel where BRHNO=%1$s and OBJECTID=%4$s%2$s and OBJECTTYPE='%3$s')))";

	/** 获取当前机构编号 **/
	public static final String getBrhNo() {
		String brhNo;
		brhNo = AppContext.getCurrentBrhNo();
		return brhNo;
	}

	/** 获取过滤Sql **/
	public static final String getFilter(String brhNoHolder, String brhNoField, String brhNoDataObjectType,
			String tbAlias) {
		// A blank alias gives an empty prefix, so the columns are referenced without
		// qualification.
		String prefix = StringUtils.isBlank(tbAlias) == false ? tbAlias + "." : "";
		return String.format(BaseFilter, brhNoHolder, brhNoField, brhNoDataObjectType, prefix);
	}

	/** 获取非机构范围数据的Sql，这种数据查询不需要根据当前机构编号进行过滤 **/
	public static final String getNoFilter(String tbAlias) {
		String prefix = StringUtils.isBlank(tbAlias) == false ? tbAlias + "." : "";
		return String.format(" and ISNULL(%sBRHNO,'')=''", prefix);
	}

	/** 流程线机构编号的查询sql过滤 **/
	public static final String getFlowLineInfoFilter(String brhNoHolder, String tbAlias) {
		return getFilter(brhNoHolder, "FLOWLINEID", "SYS_WFFLOWLINE", tbAlias);
	}

	/** 节点机构编号的查询sql过滤 **/
	public static final String getNodeInfoFilter(String brhNoHolder, String tbAlias) {
		return getFilter(brhNoHolder, "NODEID", "SYS_WFNODE", tbAlias);
	}

	/** 事件处理程序机构编号的查询sql过滤 **/
	public static final String getEventDealerFilter(String brhNoHolder, String tbAlias) {
		return getFilter(brhNoHolder, "EVENTSRCID", "SRV_EVENTDEALER", tbAlias);
	}

	/** 节点处理人机构编号的查询sql过滤 **/
	public static final String getNodeDealersFilter(String brhNoHolder, String tbAlias) {
		return getFilter(brhNoHolder, "NODEDEALERID", "SYS_WFNODEDEALER", tbAlias);
	}

	/**
	 * 对于有机构编号的数据，在一些机构数据复制的情景中需要使用，
	 * 比如机构a的数据要在新机构b中要有对应的数据，为了减少修改，可以将原编号去掉机构部分
	 * 作为数据编号使用
	 * 
	 * @param brhNoId
	 *         带机构编号的数据编号
	 * @param brhNo
	 *         机构编号
	 * @return
	 */
	public static String getOriId(String brhNoId, String brhNo) {
		if (StringUtils.isBlank(brhNoId) || StringUtils.isBlank(brhNo) || FlowBrhNoHelper.unEnabledBrhNo())
			return brhNoId;

		// Example: brhNoId "N1_BRH01" with brhNo "01" gives the suffix "_BRH01", so "N1" is
		// returned. An id without that exact suffix is returned unchanged, as it is when branches
		// are disabled.
		String brhSufix = "_BRH" + brhNo;
		if (brhNoId.endsWith(brhSufix)) {
			return brhNoId.substring(0, brhNoId.length() - brhSufix.length());
		}
		return brhNoId;
	}

	/** 在当前环境中判断多机构特征是否被禁用 **/
	public static boolean unEnabledBrhNo() {
		return AppContext.unEnabledBrhNo();
	}
}
