/*
 * Looks up process definitions in SYS_WFPROCESS, either by application or by a single id that may
 * be a process id or a process code. When one id matches several processes, the current
 * application from AppContext and its parent decide which one is returned.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agpflow.engine.entity.ProcessInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessRepository extends BaseRepository<ProcessInfo> {
    public ProcessRepository(IDB db) {
        super(db);
    }

    public List<ProcessInfo> getByAppId(String appId) throws Exception {
        Map<String, Object> condition = new HashMap<>();
        condition.put("APPID", appId);
        return executeSelectList(ProcessInfo.class, condition);
    }

    /**
     * Binds the same value to both processId and processCode, so one call accepts either; the rows
     * that match are then narrowed by application.
     */
    public ProcessInfo getByIdOrCode(String id) {
        String sql = String.format(" select * from SYS_WFPROCESS where processId = %1$s or processCode = %2$s",
                buildParamHolder("ProcessId"), buildParamHolder("ProcessCode"));
        Map<String, Object> arg = new HashMap<>();
        arg.put("ProcessId", id);
        arg.put("ProcessCode", id);
        List<ProcessInfo> processInfos = executeSelectSqlList(sql, arg, ProcessInfo.class);
        if (processInfos == null || processInfos.isEmpty()) {
            return null;
        }
        String appId = AppContext.getCurrentAppIdNoBrno();
        // With no current application, a single match is returned and two or more matches give
        // null instead of an arbitrary pick.
        if (StringUtils.isBlank(appId)) {
            if (processInfos.size() == 1) {
                return processInfos.get(0);
            } else {
                return null;
            }
        } else {
            // Application ids are compared ignoring case. For example, with rows for apps A and B
            // and current app B, B's row is returned. With current app C whose parent is A, the
            // parent check below returns A's row.
            ProcessInfo r = CollectionUtil.findOne(processInfos, pi -> pi.getAppId().equalsIgnoreCase(appId));
            if (r != null) {
                return r;
            }
            // fall back to the parent application's process
            SysAppCfg app = SysAppCfg.getSysAppCfg(appId, true);
            if (app != null && app.getParentAppCfg() != null) {
                r = CollectionUtil.findOne(processInfos, pi -> pi.getAppId().equalsIgnoreCase(app.getParentAppCfg().getAppId()));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
