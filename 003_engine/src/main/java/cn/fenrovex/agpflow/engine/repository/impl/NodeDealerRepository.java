/*
 * Loads the dealer rows of a workflow node from SYS_WFNODEDEALER, narrowed by the current branch
 * number taken from FlowBrhNoHelper.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.NodeDealer;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeDealerRepository extends BaseRepository<NodeDealer> {
    public NodeDealerRepository(IDB db) {
        super(db);
    }

    public List<NodeDealer> getNodeDealersByNodeId(String nodeId) throws Exception {
        String brhNo = FlowBrhNoHelper.getBrhNo();
        String cmd = String.format("select * from %s a where %s = %s",
                "SYS_WFNODEDEALER", "NODEID", db.buildParamHolder("NODEID"));
        Map<String, Object> arg = new HashMap<>();
        arg.put("NODEID", nodeId);
        // With no current branch, the helper's no-filter clause for alias "a" is appended.
        // Otherwise the branch is bound under the key produced by db.buildParameterName, while
        // NODEID uses a plain key, and the helper's dealer filter is appended.
        if (StringUtils.isBlank(brhNo)) {
            cmd += FlowBrhNoHelper.getNoFilter("a");
        } else {
            arg.put(db.buildParameterName("BrhNo"), brhNo);
            cmd += FlowBrhNoHelper.getNodeDealersFilter(db.buildParamHolder("BrhNo"), "a");
        }
        return executeSelectSqlList(cmd, arg, NodeDealer.class);
    }
}
