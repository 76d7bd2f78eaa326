/*
 * Loads the flow lines of a process definition from SYS_WFFLOWLINE, limited by the current branch.
 * A blank branch keeps only unbranched rows. Otherwise the branch's rows are returned along with
 * shared rows not excluded through FLOWLINEID in SysBrhDel.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.FlowLineInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程线仓储基类，实现CRUD，定义GetById，GetAll
 * 分页处理，在print session设计中加入时处理 所以流程引擎采用全量数据
 */
public class FlowLineRepository extends BaseRepository<FlowLineInfo> {

	public FlowLineRepository(IDB db) {
		super(db);
	}

	/**
	 * 根据流程定义获取流程线信息
	 * 
	 * @param definitionId
	 *         流程id
	 * @return 流程线信息
	 */
	public List<FlowLineInfo> getFlowLinesByDefintionId(String definitionId) throws Exception {
		String brhNo = FlowBrhNoHelper.getBrhNo();

		String cmd = String.format("select * from %s a where %s = %s", "SYS_WFFLOWLINE", "DEFINITIONID",
				db.buildParamHolder("DEFINITIONID"));
		Map<String, Object> arg = new HashMap<>();
		arg.put("DEFINITIONID", definitionId);
		if (StringUtils.isBlank(brhNo)) {
			cmd += FlowBrhNoHelper.getNoFilter("a");

		} else {
			// The parameter key comes from buildParameterName, while the SQL placeholder comes
			// from buildParamHolder with the same name, so the two must stay paired.
			arg.put(db.buildParameterName("BrhNo"), brhNo);
			cmd += FlowBrhNoHelper.getFlowLineInfoFilter(db.buildParamHolder("BrhNo"), "a");
		}

		// Rows from SYS_WFFLOWLINE are mapped to FlowLineInfo objects by the base repository.
		return executeSelectSqlList(cmd, arg, FlowLineInfo.class);
	}
}
