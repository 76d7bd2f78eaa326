/*
 * Queries running workflow instances, choosing the instance table from the process definition that
 * IDefinitionService finds through ServiceContext. SelectInstancesByRecordAndProcessId lists the
 * instances of one process and record. GetCompleteInstanceForTransfer collects the ids of
 * instances that finished before a cutoff time. The set of finished statuses comes from
 * GetCompleteInstanceStatus.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.IDefinitionService;
import cn.fenrovex.agpflow.engine.ServiceContext;
import cn.fenrovex.agpflow.engine.entity.InstanceInfo;
import cn.fenrovex.agpflow.engine.entity.InstanceStatus;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceInfoRepository extends BaseRepository<InstanceInfo> {
    public InstanceInfoRepository(IDB db) {
        super(db);
    }

    /**
     * With a blank processId the default run-instance table is searched, but PROCESSID is still
     * put into the condition. A non-blank id that has no process definition throws
     * IllegalArgumentException rather than returning an empty list.
     */
    public List<InstanceInfo> SelectInstancesByRecordAndProcessId(String processId, String recordId) throws Exception {
        Map<String, Object> condition = new HashMap<>();
        condition.put("PROCESSID", processId);
        condition.put("RECORDID", recordId);
        String table = ProcessInfo.getDefaultRunInstanceTable();
        if (StringUtils.isNotBlank(processId)) {
            IDefinitionService definitionService = ServiceContext.find(IDefinitionService.class);
            ProcessInfo processInfo = definitionService.getProcessById(processId);
            if (processInfo == null) {
                throw new IllegalArgumentException("Process definition not found: " + processId);
            }
            table = processInfo.getInstanceTable();
        }
        return executeSelectList(InstanceInfo.class, table, condition);
    }

    public List<String> GetCompleteInstanceForTransfer(Date historyTime, ProcessInfo processInfo) throws Exception {
        // The status list is inlined as literal ordinals, while the process id and cutoff are
        // bound as parameters. For example, if the ordinals were 2, 3 and 4, the clause would read
        // STATUSID in (2,3,4) and PROCESSID = ? and COMPLETEDON < ?.
        String sql = String.format(
                "select i.%1$s from %2$s i where i.%3$s in (%4$s) and i.%5$s = %6$s and i.%7$s < %8$s",
                "INSTANCEID",
                processInfo.getInstanceTable(),
                "STATUSID",
                StringUtils.join(",", GetCompleteInstanceStatus()),
                "PROCESSID",
                buildParamHolder("PROCESSID"),
                "COMPLETEDON",
                buildParamHolder("COMPLETEDON")
        );
        Map<String, Object> condition = new HashMap<>();
        condition.put("PROCESSID", processInfo.getProcessId());
        condition.put("COMPLETEDON", historyTime);
        // A row from executeSelectObjs may come back as an Object[] or as a single value, so both
        // shapes are handled below.
        List<?> list = executeSelectObjs(sql, condition);
        List<String> result = new ArrayList<>();
        if (list != null) {
            list.forEach(x -> {
                String instanceId = null;
                // For an array row only the first column is taken, which is INSTANCEID, the only
                // column the query selects.
                if (x.getClass().isArray()) {
                    Object[] objArr = (Object[]) x;
                    instanceId = String.format("%1$s", objArr[0]);
                } else {
                    instanceId = String.format("%1$s", x);
                }
                // Blank ids are skipped, so the result holds only non-blank strings and is empty
                // rather than null when nothing matches.
                if (StringUtils.isNotBlank(instanceId)) {
                    result.add(instanceId);
                }
            });
        }
        return result;
    }

    /**
     * Finished statuses are given as enum ordinals because STATUSID is compared against numbers;
     * adding a finished status means extending this array.
     */
    private Object[] GetCompleteInstanceStatus() {
        return new Object[]{
                InstanceStatus.Complete.ordinal(),
                InstanceStatus.Terminate.ordinal(),
                InstanceStatus.Cancel.ordinal()
        };
    }
}
