/*
 * Reads and updates SYS_WFINSSTART rows that queue workflow instances for automatic start.
 * getNeedStartWorkflowRecords selects the queued rows by their flag value.
 * updateAutoStartWorkflowResultWithVersion writes the start outcome back, guarded by an optimistic
 * check on DATAVERSION. The caller passes in a row that was read earlier.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.entity.InsStartInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsStartRepository extends BaseRepository<InsStartInfo> {
    public InsStartRepository(IDB db) {
        super(db);
    }

    public List<InsStartInfo> getNeedStartWorkflowRecords() throws Exception {
        Map<String, Object> condition = new HashMap<>();
        // FLAGID holds the enum ordinal, so reordering the AutoStartWorkflowFlag constants would
        // change which rows are selected.
        condition.put("FLAGID", InsStartInfo.AutoStartWorkflowFlag.NeedStart.ordinal());
        return executeSelectList(InsStartInfo.class, condition);
    }

    /**
     * The new UUID is stored on the passed entity before the update runs, so when this returns
     * false the entity already carries a version the row does not hold.
     */
    public boolean updateAutoStartWorkflowResultWithVersion(InsStartInfo insStartInfo) throws SQLException {
        String oldVersion = insStartInfo.DataVersion;
        String newVersion = GeneralUtil.UUID();
        insStartInfo.DataVersion = newVersion;

        Map<String, Object> fields = new HashMap<>();
        fields.put("FLAGID", insStartInfo.FlagId);
        fields.put("INSTANCEID", insStartInfo.InstanceId);
        fields.put("STARTNOTE", insStartInfo.StartNote);
        fields.put("STARTEDON", insStartInfo.StartedOn);
        fields.put("DATAVERSION", insStartInfo.DataVersion);
        Map<String, Object> condition = new HashMap<>();
        condition.put("INSSTARTID", insStartInfo.InsStartId);

        String format = "update %s set %s where %s ";
        // A row that has never been versioned needs "is null", because a "= null" comparison in
        // SQL matches no row.
        if (oldVersion == null) {
            format += "and %s is null";
        } else {
            format += "and %s = %s";
        }
        String sql = String.format(format,
                "SYS_WFINSSTART",
                buildUpdateFieldSql(fields),
                buildWhereFieldSql(condition),
                "DATAVERSION", buildParamHolder("OldVersion")
        );

        // Values are added only after the SQL text is built; the map then binds INSSTARTID,
        // OldVersion and the five updated fields. OldVersion is bound even in the "is null"
        // branch, where the SQL does not use it.
        condition.put("OldVersion", oldVersion);
        condition.putAll(fields);
        int r = db.executeUpdate(sql, condition);
        // Zero affected rows means DATAVERSION no longer matched the old value or the row is gone,
        // and the caller gets false.
        return r > 0;
    }
}
