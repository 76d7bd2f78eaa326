/*
 * Loads the nodes of a process definition from SYS_WFNODE, limited by the current branch. A blank
 * branch keeps only rows with an empty BRHNO. Otherwise the branch's own rows are returned, plus
 * shared rows that have no SysBrhDel exclusion for their NODEID.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.NodeInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程节点仓储基类，实现CRUD，定义GetById，GetAll
 * 分页处理，在print session设计中加入时处理 所以流程引擎采用全量数据
 */
public class FlowNodeRepository extends BaseRepository<NodeInfo> {

	public FlowNodeRepository(IDB db) {
		super(db);
	}

	/**
	 * 根据流程定义Id获取流程节点
	 * 
	 * @param definitionId
	 *         流程定义id
	 * @return 流程节点集合
	 * @throws Exception
	 */
	public List<NodeInfo> getNodeInfosByDefinitionId(String definitionId) throws Exception {
		String brhNo = FlowBrhNoHelper.getBrhNo();
		String cmd = String.format("select * from %s a where %s = %s",
				"SYS_WFNODE",
				"DEFINITIONID", db.buildParamHolder("DEFINITIONID"));
		Map<String, Object> arg = new HashMap<>();
		arg.put("DEFINITIONID", definitionId);

		if (StringUtils.isBlank(brhNo)) {
			cmd += FlowBrhNoHelper.getNoFilter("a");

		} else {
			// The BrhNo value is bound under the name from buildParameterName so that it matches
			// the placeholder the filter puts into the SQL.
			arg.put(db.buildParameterName("BrhNo"), brhNo);
			cmd += FlowBrhNoHelper.getNodeInfoFilter(db.buildParamHolder("BrhNo"), "a");
		}

		// Each returned row of SYS_WFNODE is mapped to a NodeInfo by the base repository.
		return executeSelectSqlList(cmd, arg, NodeInfo.class);
	}

}
