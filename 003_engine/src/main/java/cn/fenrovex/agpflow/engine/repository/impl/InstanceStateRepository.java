/*
 * Reads and locks workflow instance state rows. getInstanceState resolves the state table from the
 * process definition and, when nothing is found, retries by joining on the record id.
 * lockOrUnlockInstanceState writes the lock fields under an optimistic DATAVERSION check.
 * getNeedInitTimeInfoInstanceStates lists the rows marked through OUTERID.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IDefinitionService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.InstanceState;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceStateRepository extends BaseRepository<InstanceState> {
    public InstanceStateRepository(IDB db) {
        super(db);
    }

    /**
     * A non-blank processId that has no process definition raises AppException. A blank processId
     * reads the default run-instance state table.
     */
    public InstanceState getInstanceState(String instanceId, String processId) throws Exception {
        Map<String, Object> condition = new HashMap<>();
        condition.put("INSTANCEID", instanceId);
        IDefinitionService definitionService = ServiceContext.find(IDefinitionService.class);
        String table = ProcessInfo.getDefaultRunInstanceStateTable();
        if (StringUtils.isNotBlank(processId)) {
            ProcessInfo process = definitionService.getProcessById(processId);
            if (process == null) {
                throw new AppException(String.format("找不到流程：%s", processId));
            }
            table = process.getInstanceStateTable();
        }
        InstanceState state = executeSelect(InstanceState.class, table, condition);
        if (state == null) {
            // fall back to treating the given id as the record id of an instance
            String sql = String.format("select s.* from SYS_WFINSTANCESTATE s,SYS_WFInstance t where t.recordId = %s and s.instanceid = t.instanceid", buildParamHolder("RECORDID"));
            Map<String, Object> recordArg = new HashMap<>();
            recordArg.put("RECORDID", instanceId);
            state = super.executeSelectSql(sql, recordArg, InstanceState.class);
        }
        return state;
    }

    /**
     * Sets a new UUID on state before writing, then updates the row matched on INSTANCEID and the
     * old DATAVERSION. It returns true only if a row changed. False means the version moved on,
     * and the state object then already holds the new, unsaved version.
     */
    public boolean lockOrUnlockInstanceState(InstanceState state) throws Exception {
        String oldVersion = state.getDataVersion();
        state.setDataVersion(GeneralUtil.UUID());
        Map<String, Object> fields = new HashMap<>();
        fields.put("ISLOCKED", state.getIsLocked());
        fields.put("LOCKEDBY", state.getLockedBy());
        fields.put("LOCKEDTIME", state.getLockedTime());
        fields.put("LOCKEDCONTEXTID", state.getLockedContextId());
        fields.put("DATAVERSION", state.getDataVersion());
        Map<String, Object> arg = new HashMap<>();
        arg.put("DATAVERSION", oldVersion);
        arg.put("INSTANCEID", state.getInstanceId());
        // Needs getInstanceInfo() and getProcessInfo() to be set on the state. A blank table name
        // makes the update resolve its table from the InstanceState class instead.
        String tableName = state.getInstanceInfo().getProcessInfo().getInstanceStateTable();
        int affectRow = 0;
        if (StringUtils.isBlank(tableName)) {
            affectRow = update(InstanceState.class, fields, arg, "old", 5);
        } else {
            affectRow = update(tableName, fields, arg, "old", 5);
        }
        return affectRow > 0;
    }

    /**
     * Returns the state rows whose OUTERID equals the string "1", from the table mapped to
     * InstanceState.
     */
    public List<InstanceState> getNeedInitTimeInfoInstanceStates() throws Exception {
        Map<String, Object> arg = new HashMap<>();
        arg.put("OUTERID", "1");
        return executeSelectList(InstanceState.class, arg);
    }

}
