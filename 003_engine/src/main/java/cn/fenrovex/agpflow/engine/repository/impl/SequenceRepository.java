/*
 * Produces the next value of a named sequence in SYS_WFSEQUENCE whose counter restarts each day.
 * The stored counter is advanced first, then read back together with the stored FORMAT pattern.
 * The pattern is rendered with the current date and the counter.
 */
package cn.fenrovex.agpflow.engine.repository.impl;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agpflow.engine.entity.SequenceInfo;
import cn.fenrovex.agpflow.engine.repository.BaseRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SequenceRepository extends BaseRepository<SequenceInfo> {
    public SequenceRepository(IDB db) {
        super(db);
    }

    public String generateSequence(String sequenceId) throws Exception {
        Date now = GeneralUtil.Now();
        // The day key is inlined into the SQL as a quoted yyyyMMdd literal and compared with
        // SEQUENCEDATA to decide whether to increment or restart.
        String sequenceData = StringUtils.toString(now, "yyyyMMdd");
        Map<String, Object> seqArg = new HashMap<>();
        seqArg.put("SEQUENCEID", sequenceId);
        // 先递增序列值，日期变化时重置为 1
        String updateSql = String.format("update %3$s set %4$s= (case when %5$s = '%2$s' then %4$s + 1 else 1 end), %5$s = '%2$s' where SEQUENCEID=%1$s",
                buildParamHolder("SEQUENCEID"),
                sequenceData,
                "SYS_WFSEQUENCE",
                "SEQUENCEVALUE",
                "SEQUENCEDATA"
        );
        // The update has to run before the select; reading first would return the value left by
        // the previous call.
        db.executeUpdate(updateSql, seqArg, 20);
        String seqSql = String.format("SELECT %3$s, %4$s FROM %2$s WHERE SEQUENCEID=%1$s", buildParamHolder("SEQUENCEID"), "SYS_WFSEQUENCE", "SEQUENCEVALUE", "FORMAT");
        Map<String,Object> dr=db.selectMapOne(seqSql,seqArg);
        // The row is wrapped in CaseMap before FORMAT and SEQUENCEVALUE are read by their
        // upper-case names.
        dr = new CaseMap(dr);
        String format = Convert.toString(dr.get("FORMAT"));
        Integer seq = Convert.toInteger(dr.get("SEQUENCEVALUE"));
        // A single quote directly before "{" or after "}" is doubled before formatting; for
        // example '{0}' becomes ''{0}''.
        format = format.replace("'{", "''{");
        format = format.replace("}'", "}''");
        // FormatNet gets the pattern with the date as its first argument and the counter as its
        // second.
        String v = StringUtils.FormatNet(format, now, seq);
        return v;
    }
}
