/*
 * Manages ProcessDefinitionInfo rows through equality conditions on PROCESSID or APPID. It can
 * delete every definition of a process, list the definitions of a process, or list those of an
 * application.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agpflow.engine.entity.ProcessDefinitionInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessDefinitionRepository extends BaseRepository<ProcessDefinitionInfo> {
    public ProcessDefinitionRepository(IDB db) {
        super(db);
    }

    /**
     * Removes every definition row with this process id and returns the count reported by delete.
     * A process may have several such rows, as getByProcessId returns a list.
     */
    public int deleteByProcessId(String processId) throws Exception {
        Map<String, Object> dic = new HashMap<>();
        dic.put("PROCESSID", processId);
        return delete(ProcessDefinitionInfo.class, dic);
    }

    public List<ProcessDefinitionInfo> getByProcessId(String processId) throws Exception {
        Map<String, Object> condition = new HashMap<>();
        condition.put("PROCESSID", processId);
        return executeSelectList(ProcessDefinitionInfo.class, condition);
    }

    /**
     * Matches APPID exactly, so only the application's own definitions are listed, with no
     * fallback to a parent application.
     */
    public List<ProcessDefinitionInfo> getProcessDefinitionsByAppId(String appId) throws Exception {
        Map<String, Object> condition = new HashMap<>();
        condition.put("APPID", appId);
        return executeSelectList(ProcessDefinitionInfo.class, condition);
    }
}
