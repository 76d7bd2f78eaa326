/*
 * Loads event handler configuration rows from SRV_EVENTDEALER for a process definition, or for a
 * node within it. Both queries use the branch number from the application context. With no branch,
 * only rows with an empty BRHNO are returned. With a branch, the FlowBrhNoHelper filter returns
 * that branch's rows plus shared rows that the branch has not excluded.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.EventDealer;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件处理器DAL
 */
public class EventDealerRepository extends BaseRepository<EventDealer> {

	public EventDealerRepository(IDB db) {
		super(db);
	}

	/**
	 * 获取流程事件处理程序
	 * 
	 * @param definitionId
	 *         流程id
	 * @return
	 * @throws Exception
	 */
	public List<EventDealer> getEventDealersByDefinitionId(String definitionId) throws Exception {
		String brhNo = FlowBrhNoHelper.getBrhNo();
		String cmd = String.format("select * from %s a where %s = %s",
				"SRV_EVENTDEALER", // 事件处理程序配置
				"EVENTSRCID", // 事件源id
				db.buildParamHolder("EVENTSRCID"));
		Map<String, Object> arg = new HashMap<>();
		arg.put("EVENTSRCID", definitionId);

		// The branch filter is added last, so it joins the base condition with its leading " and".
		// Only the branched path binds an extra BrhNo parameter.
		if (StringUtils.isBlank(brhNo)) {
			cmd += FlowBrhNoHelper.getNoFilter("a");

		} else {
			arg.put(db.buildParameterName("BrhNo"), brhNo);
			cmd += FlowBrhNoHelper.getEventDealerFilter(db.buildParamHolder("BrhNo"), "a");
		}

		return executeSelectSqlList(cmd, arg, EventDealer.class);
	}

	/**
	 * 获取节点事件处理程序
	 * 
	 * @param definitionId
	 *         流程id
	 * @param nodeId
	 *         节点id
	 * @return
	 * @throws Exception
	 */
	public List<EventDealer> getEventDealersByNodeId(String definitionId, String nodeId) throws Exception {
		String brhNo = FlowBrhNoHelper.getBrhNo();

		// Node ids are stored in EVENTSRCSUBID, so this query needs both the definition id and the
		// node id to match.
		String cmd = String.format("select * from %s a where %s = %s and %s = %s ",
				"SRV_EVENTDEALER", // 事件处理程序配置
				"EVENTSRCID", // 事件源id
				db.buildParamHolder("EVENTSRCID"),
				"EVENTSRCSUBID", // 业务实体id,节点也这个字段存储
				db.buildParamHolder("EVENTSRCSUBID"));
		Map<String, Object> arg = new HashMap<>();
		arg.put("EVENTSRCID", definitionId);
		arg.put("EVENTSRCSUBID", nodeId);

		if (StringUtils.isBlank(brhNo)) {
			cmd += FlowBrhNoHelper.getNoFilter("a");

		} else {
			arg.put(db.buildParameterName("BrhNo"), brhNo);
			// The branch filter still links exclusions through EVENTSRCID, which is the definition
			// id and not the node id.
			cmd += FlowBrhNoHelper.getEventDealerFilter(db.buildParamHolder("BrhNo"), "a");
		}

		return executeSelectSqlList(cmd, arg, EventDealer.class);
	}
}
